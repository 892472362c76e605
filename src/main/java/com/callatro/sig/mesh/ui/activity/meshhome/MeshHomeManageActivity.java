/*
 * Lists the user's mesh homes and lets the user create a new one. initViews builds a RecyclerView
 * adapter over the application's home list; tapping a row child opens MeshHomeSettingActivity with
 * that row's position. The add button opens a name dialog that checks for duplicates, shows a
 * loading state, starts a countdown and sends an add-home request through SocketClient. Replies
 * come back as event-bus events registered in onCreate: "event_add_home" reports creation, and
 * "event_update_home_list" triggers a redraw. The list also redraws on resume when the
 * "refresh_home_list" flag is true; the settings screen sets that flag after a rename.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.MeshHomeAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;

import java.util.List;

import com.callatro.sig.mesh.base.rx.ActionCallback;

public class MeshHomeManageActivity extends BaseActivity implements IntCallback {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.mesh_add_home)
    TextView meshAddHome;
    @BindView(R.id.mesh_home_lv)
    RecyclerView meshHomeLv;

    private MeshHomeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mesh_home_manage;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto ActivityStack here and removed again in onBackPressed.
        ActivityStack.getInstance().pushActivity(this);
        // Registration happens once per creation, before the add dialog can send a request whose
        // reply these handlers expect.
        registerEvents();
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(R.string.home_mmanagement);

        meshHomeLv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes the list returned by getMeshHomes, so row positions follow that list's
        // order. The settings screen relies on this order when it indexes the same list.
        adapter = new MeshHomeAdapter(BaseApplication.getInstance().getMeshHomes());
        adapter.setOnItemChildClickListener(itemChildClickListener);
        meshHomeLv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once: the list redraws and the flag is reset to false. Later
        // resumes skip the redraw until another rename sets it again.
        if (SecurePrefs.getBooleanWithDefault(BaseApplication.context(), "refresh_home_list", false)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            SecurePrefs.putBoolean(BaseApplication.context(), "refresh_home_list", false);
        }
    }

    @OnClick({R.id.toolbar_back, R.id.mesh_add_home})
    public void UIClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.mesh_add_home:
                showCreateHomeDialog();
                break;
        }
    }

    /**
     * The clicked position is passed as "homePosition", and MeshHomeSettingActivity calls
     * getMeshHomes().get(position) with it, so position 2 opens the third home in the list.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            Intent intent = new Intent(MeshHomeManageActivity.this, MeshHomeSettingActivity.class);
            intent.putExtra("homePosition", position);
            startActivity(intent);
        }
    };

    private void registerEvents() {
        eventBus.register("event_add_home", new ActionCallback() {
            public void handleAddHomeResult(Integer status) {
                hideLoading();
                // Status 1 means the home was created, and any other value shows the failure
                // toast. The event data must be a non-null Integer for the cast and unboxing in
                // call to succeed.
                if (status == 1) {
                    makeResToastInstance(R.string.create_home_success, R.drawable.ic_toast_success);
                    // Sets the "refresh" flag and then leaves through finishAllExceptMain rather
                    // than onBackPressed.
                    SecurePrefs.putBoolean(BaseApplication.context(), "refresh", true);
                    ActivityStack.getInstance().finishAllExceptMain();
                } else {
                    makeResToastInstance(R.string.create_home_failed, R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void call(Object data) {
                handleAddHomeResult((Integer) data);
            }
        }, this);

        eventBus.register("event_update_home_list", new ActionCallback() {
            public void handleUpdateListResult(Integer result) {
                // Only results 0 and 1 redraw the list; any other value is ignored.
                switch (result) {
                    case 0:
                    case 1:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }

            @Override
            public void call(Object data) {
                handleUpdateListResult((Integer) data);
            }
        }, this);
    }

    private void showCreateHomeDialog() {
        // Without a network the add button does nothing: no dialog and no message.
        if (!NetworkUtils.isNetworkAvailable()) return;

        // inputRange(1, 10) keeps the confirm button disabled until the text has 1 to 10
        // characters, and the false argument to input disallows empty input. The length is checked
        // on the raw text, before trimming.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.create_home)
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(1, 10)
                .positiveText(R.string.confirm)
                .input(R.string.input_home_name, R.string.empty, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Names are trimmed before the duplicate check, so "Garden "
                                // collides with an existing "Garden". The comparison is
                                // case-sensitive, so "garden" does not collide.
                                String newName = input.toString().trim();

                                List<MeshHomeEntity> homes = BaseApplication.getInstance().getMeshHomes();

                                for (MeshHomeEntity home : homes) {
                                    if (home.getMeshName().equals(newName)) {
                                        makeResToastInstance(R.string.home_name_repeat, R.drawable.ic_toast_notice);
                                        return;
                                    }
                                }

                                // The loading indicator is hidden either by the "event_add_home"
                                // handler or by onResult, which this class hands to startCountdown
                                // as its IntCallback.
                                showLoading();
                                startCountdown(10, 1, MeshHomeManageActivity.this);
                                // The request carries the user id stored under "userId" and the
                                // trimmed name; the outcome arrives later as "event_add_home".
                                SocketClient.sendData(CommandMessages.buildAddHomeRequest(
                                        SecurePrefs.getInt(BaseApplication.context(), "userId"),
                                        input.toString().trim()));
                            }
                        })
                .build();

        // Showing a dialog on a finishing activity can fail with a window error, so the dialog is
        // skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the screen is also removed from ActivityStack, matching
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
