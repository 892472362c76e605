/*
 * Shows and edits one mesh home, chosen by its position in the application's home list: rename it,
 * open sharing, or delete or leave it. initData picks the home and looks up its stored record to
 * decide whether the user owns it (isMaster), then adapts the delete control. Rename and delete
 * follow one pattern: a dialog collects the choice, a loading state and countdown start, and a
 * request goes out through SocketClient. A result event registered in onCreate then updates
 * MeshHomeRepository, the screen and shared flags. After a deletion, the remaining screens are
 * finished through ActivityStack.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.TimeUtil;
import com.c.a.rxview.RxViewActions;

import java.util.List;
import java.util.regex.Pattern;

import com.callatro.sig.mesh.base.rx.ActionCallback;

/**
 * 家设置
 */
public class MeshHomeSettingActivity extends BaseActivity implements IntCallback {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.mesh_home_name_txt)
    TextView meshHomeNameTxt;
    @BindView(R.id.mesh_home_name_rl)
    RelativeLayout meshHomeNameRl;
    @BindView(R.id.mesh_home_share_rl)
    RelativeLayout meshHomeShareRl;
    @BindView(R.id.mesh_delete_home)
    TextView meshDeleteHome;
    @BindView(R.id.mesh_home_delete_ll)
    LinearLayout meshHomeDeleteLl;
    @BindView(R.id.conentet_ll)
    LinearLayout conentet_ll;

    /**
     * Accepts one or more ASCII letters, digits or CJK ideographs in the range U+4E00 to U+9FA5,
     * and nothing else. For example, "Home2" matches, while "Home 2" and "Home-2" fail on the
     * space and the hyphen.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");

    /**
     * Set in initData. onStart falls back to the label "Home" while it is null, and renameHome,
     * deleteShare and the delete handlers check it first.
     */
    private MeshHomeEntity meshHome;

    private MaterialDialog renameDialog;

    /**
     * True only when the stored record for this home has isMaster equal to 1. It stays false when
     * no record is found, which selects the share-leaving path on delete.
     */
    private boolean isMaster = false;

    /**
     * Holds the last trimmed name typed into the rename dialog. The rename result handler reads
     * it, so the text shown and stored is the most recent attempt, not a value carried in the
     * event.
     */
    private String newName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mesh_home_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        registerEvents();
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.home_mmanagement));
    }

    @Override
    protected void initData() {
        // A missing extra gives position 0, the first home. The position must still be valid for
        // the list, because get throws IndexOutOfBoundsException otherwise.
        int homePosition = getIntent().getIntExtra("homePosition", 0);

        meshHome = BaseApplication.getInstance().getMeshHomes().get(homePosition);

        // Ownership comes from the stored record looked up by mesh id, not from the list entry
        // itself.
        MeshHomeEntity meshEntity = MeshHomeRepository.getMeshHomeById(meshHome.getMeshId());

        Logger.debug("MeshUtils.findMesh ID = " + meshHome.getMeshId());

        if (meshEntity != null) {
            isMaster = (meshEntity.getIsMaster() == 1 ? true : false);

            Logger.debug("isMaster = " + isMaster);

            // Owners see the delete-home label and confirmation, and others see the delete-share
            // ones. Without a stored record, the label keeps its layout text.
            meshDeleteHome.setText(isMaster ? R.string.delete_home : R.string.delete_share);
            RxViewActions.gone(conentet_ll).call(isMaster);
        }
        // The delete control depends on the home count: the call receives true only while the list
        // holds more than one home.
        RxViewActions.gone(meshDeleteHome).call(BaseApplication.getInstance().getMeshHomes().size() > 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        meshHomeNameTxt.setText(meshHome == null ? "Home" : meshHome.getMeshName());
    }

    @OnClick({R.id.toolbar_back, R.id.mesh_home_name_rl, R.id.mesh_home_share_rl, R.id.mesh_delete_home})
    public void UIClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.mesh_home_name_rl:
                if (!NetworkUtils.isNetworkAvailable()) {
                    // With no network, error 785 is shown and no dialog opens.
                    showError(785);
                    return;
                }

                // The current name serves as both the hint and the prefilled text. inputRange(1,
                // 10) limits the raw text length before trimming.
                renameDialog = new MaterialDialog.Builder(this)
                        .title(R.string.home_rename)
                        .inputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .inputRange(1, 10)
                        .positiveText(R.string.confirm)
                        .input(meshHome.getMeshName(), meshHome.getMeshName(), false,
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        // Stored in the field before validation, so even a
                                        // rejected attempt replaces newName.
                                        newName = input.toString().trim();

                                        // Checks run in order: an unchanged name returns silently,
                                        // then the character pattern is tested, then duplicates
                                        // among all homes. Because an unchanged name has already
                                        // returned, a duplicate match below is always another
                                        // home.
                                        if (newName.equals(meshHome.getMeshName())) {
                                            return;
                                        }

                                        List<MeshHomeEntity> homes = BaseApplication.getInstance().getMeshHomes();

                                        if (!NAME_PATTERN.matcher(newName).matches()) {
                                            makeResToastInstance(R.string.mesh_name_format_error, R.drawable.ic_toast_notice);
                                            return;
                                        }

                                        for (MeshHomeEntity h : homes) {
                                            if (h.getMeshName().equals(newName)) {
                                                makeResToastInstance(R.string.home_name_repeat, R.drawable.ic_toast_notice);
                                                return;
                                            }
                                        }
                                        renameHome(newName);
                                    }
                                }).build();

                if (!isFinishing()) {
                    renameDialog.show();
                }
                break;
            case R.id.mesh_home_share_rl:
                // MeshHomeEntity is passed as a Parcelable under "MESH_HOME_DETAIL", so the share
                // screen receives the home itself rather than a list position.
                Intent intent = new Intent(this, MeshHomeShareActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("MESH_HOME_DETAIL", meshHome);
                intent.putExtras(args);
                startActivity(intent);
                break;
            case R.id.mesh_delete_home:
                DeviceUtil.vibrateLong();
                showDeleteConfirmDialog();
                break;
        }

    }

    private void showDeleteConfirmDialog() {
        // The text follows isMaster, and so does the request sent on confirm: owners delete the
        // home, while others remove only their share.
        String content = isMaster ? getString(R.string.delete_home_sure) : getString(R.string.delete_share_sure);

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(content)
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Loading and the countdown start here, before the request, in both
                        // branches. deleteShare hides loading itself only when the client id is
                        // empty.
                        showLoading();
                        startCountdown(10, 1, MeshHomeSettingActivity.this);
                        if (isMaster) {
                            unbindHome();
                        } else {
                            deleteShare();
                        }
                    }
                }).build();

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * @param name new name
     */
    private void renameHome(String name) {
        if (meshHome == null) return;
        showLoading();
        startCountdown(10, 1, MeshHomeSettingActivity.this);

        // A name equal to the current one dismisses the dialog and hides loading at once, without
        // sending anything.
        if (meshHome.getMeshName().equals(name)) {
            renameDialog.dismiss();
            hideLoading();
            return;
        }

        String displayName = AppConfig.getDisplayName();
        String oldName = meshHome.getMeshName();
        String descFormat = getString(R.string.push_desc_rename);
        // The arguments fill push_desc_rename in the order display name, old name, new name. A
        // format string with different placeholders would pair them wrongly or throw.
        String desc = String.format(descFormat, displayName, oldName, name);

        // The request carries the mesh id, the new name, the push title, the formatted description
        // and the current time string; its reply arrives as "event_rename_home".
        SocketClient.sendData(CommandMessages.buildRenameHomeRequest(meshHome.getMeshId(), name,
                getString(R.string.push_title_rename), desc, TimeUtil.currentDateTimeString()));
    }

    private void unbindHome() {
        String displayName = AppConfig.getDisplayName();
        String descFormat = getString(R.string.push_desc_unbind);
        String desc = String.format(descFormat, displayName);

        // push_desc_unbind takes only the display name, and the reply to this request arrives as
        // "event_delete_home".
        SocketClient.sendData(CommandMessages.buildDeleteHomeRequest(meshHome.getMeshId(),
                getString(R.string.push_title_unbind), desc, TimeUtil.currentDateTimeString()));
    }

    private void deleteShare() {
        // With an empty client id, loading is hidden and no request is sent.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getClientId())) {
            hideLoading();
            return;
        }

        if (meshHome == null) return;

        String displayName = AppConfig.getDisplayName();
        String descFormat = getString(R.string.push_desc_delete_share);
        String desc = String.format(descFormat, displayName, meshHome.getMeshName());

        // The description names both the user and the home; the reply arrives as
        // "event_delete_share".
        SocketClient.sendData(CommandMessages.buildDeleteShareRequest(meshHome.getMeshId(),
                getString(R.string.push_title_delete_share), desc, TimeUtil.currentDateTimeString()));
    }

    private void registerEvents() {
        eventBus.register("event_rename_home", new ActionCallback() {
            public void handleRenameResult(Integer result) {
                hideLoading();
                // Result 1 is success: the label, the stored record and the "refresh_home_list"
                // flag are updated from newName. That flag later makes MeshHomeManageActivity
                // redraw its list on resume. Any other value shows the failure toast and changes
                // nothing.
                if (result == 1) {
                    meshHomeNameTxt.setText(newName);
                    MeshHomeRepository.renameMeshHome(meshHome.getMeshId(), newName);
                    SecurePrefs.putBoolean(BaseApplication.context(), "refresh_home_list", true);
                    makeToast(getString(R.string.set_success), R.drawable.ic_toast_success);
                } else {
                    showToast(getString(R.string.home_rename_fail));
                }
            }

            @Override
            public void call(Object data) {
                handleRenameResult((Integer) data);
            }
        }, this);

        eventBus.register("event_delete_home", new ActionCallback() {
            public void handleDeleteResult(Integer result) {
                hideLoading();
                // On success, both stored entries for the mesh id are removed, the current home
                // detail is cleared and the "refresh" flag is set before finishAllExceptMain runs.
                // The event data must be a non-null Integer for the unboxing to succeed.
                if (result == 1) {
                    makeToast(getString(R.string.delete_home_success), R.drawable.ic_toast_success);
                    if (meshHome != null) {
                        MeshHomeRepository.removeMeshHome(meshHome.getMeshId());
                        MeshHomeRepository.removeMeshHomeDetail(meshHome.getMeshId());
                    }
                    BaseApplication.getInstance().setMeshHomeDetail(null);
                    SecurePrefs.putBoolean(BaseApplication.context(), "refresh", true);
                    ActivityStack.getInstance().finishAllExceptMain();
                } else {
                    showToast(getString(R.string.delete_home_fail));
                }
            }

            @Override
            public void call(Object data) {
                handleDeleteResult((Integer) data);
            }
        }, this);

        eventBus.register("event_delete_share", new ActionCallback() {
            public void handleDeleteShareResult(Integer result) {
                hideLoading();
                // The success steps match a home deletion, but a failure shows the share-cancel
                // message instead.
                if (result == 1) {
                    // If the screen is already finishing, only the toast is skipped; the local
                    // records below are still removed.
                    if (!isFinishing()) {
                        makeToast(getString(R.string.delete_home_success), R.drawable.ic_toast_success);
                    }
                    if (meshHome != null) {
                        MeshHomeRepository.removeMeshHome(meshHome.getMeshId());
                        MeshHomeRepository.removeMeshHomeDetail(meshHome.getMeshId());
                    }
                    BaseApplication.getInstance().setMeshHomeDetail(null);
                    SecurePrefs.putBoolean(BaseApplication.context(), "refresh", true);
                    ActivityStack.getInstance().finishAllExceptMain();
                } else {
                    showToastRes(R.string.camera_cancel_share_fail);
                }
            }

            @Override
            public void call(Object data) {
                handleDeleteShareResult((Integer) data);
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the screen is removed from ActivityStack, pairing with
        // the push in onCreate.
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(int result) {
        hideLoading();
    }

}
