/*
 * Lets the user share a mesh home with other accounts and revoke those shares. The home arrives as
 * an intent extra in initData, and onStart asks for its current share list over SocketClient.
 * Replies come back later through the eventManager callbacks registered in onCreate, which rewrite
 * the shareUsers list shown by the adapter and refresh the count label. Sharing takes an account
 * name typed into a dialog or returned by the QR scanner, and revoking follows a confirmation
 * dialog. Each send shows a loading indicator and starts a countdown with this activity as the
 * IntCallback, and onResult hides the indicator again.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.adapter.MeshHomeShareUserAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.ShareUser;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.callatro.sig.mesh.util.permission.PermissionListener;
import com.callatro.sig.mesh.util.permission.PermissionManager;
import com.callatro.sig.mesh.ui.activity.main.PermissionReminderActivity;
import com.callatro.sig.mesh.ui.activity.user.ScanQrCodeShareActivity;

import com.callatro.sig.mesh.base.rx.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Mesh分享
 */

public class MeshHomeShareActivity extends BaseActivity implements IntCallback, PermissionListener {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.account_share_rl)
    RelativeLayout accountShareRl;
    @BindView(R.id.rl_scan_qr_code_rl)
    RelativeLayout scanQrCodeShareRl;
    @BindView(R.id.share_user_count)
    TextView shareUserCount;

    private MeshHomeShareUserAdapter shareUserAdapter;
    @BindView(R.id.share_account_lv)
    RecyclerView shareAccountLv;

    /**
     * Backing list handed to the adapter. It is changed in place (clear, addAll, remove) and never
     * reassigned, so the adapter always sees the same instance.
     */
    private List<ShareUser> shareUsers = new ArrayList<>();
    /**
     * Row index saved when a delete is tapped. The cancel-share reply handler later removes this
     * index, which assumes the list has not been reordered since the tap.
     */
    private int clickedPosition;
    /**
     * Home being shared, read from the extras. It stays null when there are no extras, and then
     * the load, share and cancel paths send nothing.
     */
    private MeshHomeEntity meshHomeEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mesh_home_share;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with finishActivity in onBackPressed.
        ActivityStack.getInstance().pushActivity(this);
        // Done in onCreate so the listeners exist before onStart sends the first share-list
        // request.
        registerEventListeners();
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.share_home));
        shareAccountLv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the shareUsers reference, so later in-place changes only need
        // notifyDataSetChanged.
        shareUserAdapter = new MeshHomeShareUserAdapter(this, R.layout.camera_share_user_item, shareUsers);
        shareUserAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Logger.debug("MeshHomeShareActivity--onItemChildClick position=" + position);
                // The position is stored here because the server's confirmation of the cancel
                // arrives asynchronously, long after this click.
                clickedPosition = position;
                MeshHomeShareActivity.this.showDeleteShareDialog(position);
            }
        });
        shareAccountLv.setAdapter(shareUserAdapter);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meshHomeEntity = extras.getParcelable("MESH_HOME_DETAIL");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the QR scanner or from the background refetches
        // the list.
        loadShareUsers();
    }

    private void registerEventListeners() {
        eventManager.register("event_home_share", new ActionCallback() {
            @Override
            public void call(Object args) {
                handleHomeShareResult((Integer) args);
            }

            public void handleHomeShareResult(Integer status) {
                hideLoading();
                // Only status 1 counts as success. Any other value shows the failure toast.
                if (status == 1) {
                    makeToast(getString(R.string.share_success), R.drawable.ic_toast_success);
                    // On success the whole list is fetched again rather than inserting a row
                    // locally.
                    loadShareUsers();
                } else {
                    showToastRes(R.string.camera_share_fail);
                }
            }
        }, this);
        eventManager.register("event_get_share_users", new ActionCallback() {
            @Override
            public void call(Object args) {
                handleShareUsersResult((String) args);
            }

            public void handleShareUsersResult(String result) {
                // A null or empty parse result clears the list, so the count label then shows 0.
                List<ShareUser> users = CommandMessages.parseShareUsers(result);
                if (!ListUtils.isEmpty(users)) {
                    setShareUsers(users);
                } else {
                    clearShareUsers();
                }
            }
        }, this);
        eventManager.register("event_cancel_share", new ActionCallback() {
            @Override
            public void call(Object args) {
                handleCancelShareResult((Integer) args);
            }

            public void handleCancelShareResult(Integer status) {
                hideLoading();
                if (status == 1) {
                    if (!isFinishing()) {
                        showToastRes(R.string.delete_share_success);
                        // The size check stops an out-of-range remove if a reload shortened the
                        // list after the tap. In that case no row is removed, but the count is
                        // still refreshed.
                        if (!ListUtils.isEmpty(shareUsers) && shareUsers.size() > clickedPosition) {
                            shareUsers.remove(clickedPosition);
                            shareUserAdapter.notifyDataSetChanged();
                        }
                        shareUserCount.setText(String.format(getString(R.string.share_count), shareUsers.size()));
                    }
                } else {
                    showToastRes(R.string.camera_cancel_share_fail);
                }
            }
        }, this);
    }

    /**
     * Replaces the contents, not the list object, for the adapter's sake.
     */
    private void setShareUsers(List<ShareUser> users) {
        shareUsers.clear();
        shareUsers.addAll(users);
        shareUserAdapter.notifyDataSetChanged();
        shareUserCount.setText(String.format(getString(R.string.share_count), shareUsers.size()));
    }

    private void clearShareUsers() {
        shareUsers.clear();
        shareUserAdapter.notifyDataSetChanged();
        shareUserCount.setText(String.format(getString(R.string.share_count), shareUsers.size()));
    }

    @OnClick({R.id.toolbar_back, R.id.account_share_rl, R.id.rl_scan_qr_code_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_share_rl:
                // Without a network no dialog opens and showError reports the problem.
                if (NetworkUtils.isNetworkAvailable()) {
                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .title(R.string.share_home)
                            .content(R.string.input_share_account)
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                            .inputRange(6, 40)
                            .positiveText(R.string.confirm)
                            .input(R.string.empty, R.string.empty, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    // The countdown's onResult also hides loading, which covers
                                    // the case where no reply ever arrives.
                                    showLoading();
                                    startCountdown(10, 1, MeshHomeShareActivity.this);
                                    // Input is trimmed, so surrounding spaces do not cause a
                                    // mismatch in the self-share check.
                                    shareToAccount(input.toString().trim());
                                }
                            }).build();
                    // Avoids showing a dialog on an activity that is already finishing.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    showError(785);
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.rl_scan_qr_code_rl:
                // When the camera permission is missing it is requested with this activity as the
                // listener, and the outcome returns through onPermissionGranted or
                // onPermissionDeniedForever. When it is already granted, onPermissionGranted is
                // called directly, so both routes open the scanner the same way.
                if (!PermissionManager.getInstance().setActivity(this).hasPermission(Manifest.permission.CAMERA)) {
                    PermissionManager.getInstance().setActivity(this).requestPermission(this, Manifest.permission.CAMERA);
                } else {
                    onPermissionGranted(Manifest.permission.CAMERA);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only sends the request. The list itself arrives through the event_get_share_users callback.
     */
    private void loadShareUsers() {
        if (NetworkUtils.isNetworkAvailable() && meshHomeEntity != null) {
            SocketClient.sendData(CommandMessages.buildShareUsersRequest(meshHomeEntity.getMeshId()));
        }
    }

    private void shareToAccount(String accountName) {
        // Sharing with your own account is refused locally, and loading is hidden at once.
        if (AppConfig.getAccountName().equals(accountName)) {
            hideLoading();
            showToastRes(R.string.socket_netwrork_share_invaild);
        } else {
            // With no client id nothing is sent and no message is shown. Loading is only hidden.
            if (TextUtils.isEmpty(BaseApplication.getInstance().getClientId())) {
                hideLoading();
            } else {
                // With a null home nothing is sent, and loading stays visible until the
                // countdown's onResult.
                if (meshHomeEntity != null) {
                    String description = String.format(getString(R.string.push_desc_share), AppConfig.getDisplayName(), meshHomeEntity.getMeshName());
                    SocketClient.sendData(CommandMessages.buildShareMeshRequest(meshHomeEntity.getMeshId(), accountName, getString(R.string.share_push), description, TimeUtil.currentDateTimeString()));
                }
            }
        }
    }

    /**
     * Unlike shareToAccount there is no self-account check here, because the target comes from the
     * existing share list.
     */
    private void sendCancelShare(String accountName) {
        if (TextUtils.isEmpty(BaseApplication.getInstance().getClientId())) {
            hideLoading();
        } else {
            if (meshHomeEntity != null) {
                String description = String.format(getString(R.string.push_desc_cancel_share), AppConfig.getDisplayName(), meshHomeEntity.getMeshName());
                SocketClient.sendData(CommandMessages.buildCancelShareRequest(meshHomeEntity.getMeshId(), accountName, getString(R.string.push_title_cancel_share), description, TimeUtil.currentDateTimeString()));
            }
        }
    }

    private void showDeleteShareDialog(int position) {
        final ShareUser shareUser = shareUsers.get(position);
        String userName;
        // For way values 3 and 4 the label is a resource prefix plus the nickname. Every other
        // value uses the user name.
        if (shareUser.getWay() == 3) {
            userName = getString(R.string.qq_user) + ":\b" + shareUser.getNickname();
        } else if (shareUser.getWay() == 4) {
            userName = getString(R.string.wechat_user) + ":\b" + shareUser.getNickname();
        } else {
            userName = shareUser.getUserName();
        }
        // The request always uses getUserName, whatever label is displayed.
        final String accountName = shareUser.getUserName();
        Logger.debug("MeshHomeShareActivity--showDeleteShareDialog userName=" + userName);
        Spanned sp = StringUtils.fromHtml(String.format(getString(R.string.is_cancel_camera_share), userName));
        // When fromHtml returns null no dialog appears, though clickedPosition has already been
        // set.
        if (sp != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.delete_share)
                    .content(sp)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                            showLoading();
                            startCountdown(10, 1, MeshHomeShareActivity.this);
                            sendCancelShare(accountName);
                        }
                    }).build();
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 matches the startActivityForResult call in onPermissionGranted. A
        // cancelled scan or missing data does nothing.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {
            String accountName = data.getStringExtra("qr_username");
            Logger.debug("MeshHomeShareActivity onActivityResult username:" + accountName);
            if (TextUtils.isEmpty(accountName)) {
                showToast(getString(R.string.qr_scan_no_result));
            } else {
                showLoading();
                startCountdown(10, 1, this);
                shareToAccount(accountName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes this activity from ActivityStack after the default back handling.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager turns the raw result into calls on the PermissionListener methods
        // below.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the activity reference that the PermissionManager singleton held from
        // setActivity.
        PermissionManager.getInstance().setActivity(null);
    }

    @Override
    public void onResult(int status) {
        // Hides loading whatever status the countdown reports, so a reply that never arrives
        // cannot leave the indicator on screen.
        hideLoading();
    }

    @Override
    public void onPermissionGranted(String tag) {
        // Only the CAMERA tag opens the scanner. Other tags are ignored.
        if (tag.equals(Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, ScanQrCodeShareActivity.class), 16);
        }
    }

    /**
     * A rationale needs no handling here, so nothing is shown.
     */
    @Override
    public void onPermissionRationale(String tag) {

    }

    @Override
    public void onPermissionDeniedForever(String tag) {
        // A permanently denied camera permission opens a reminder screen and passes the permission
        // as permission_tag.
        if (tag.equals(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, PermissionReminderActivity.class);
            intent.putExtra("permission_tag", Manifest.permission.CAMERA);
            startActivity(intent);
        }
    }
}
