/*
 * Shows which permission the user refused without further prompting, chosen by the permission_tag
 * extra, and offers to open settings or to give up. Giving up on storage closes every activity on
 * ActivityStack; for any other permission it closes only this screen. The four text views are
 * injected through the generated ButterKnife binding before initViews uses them.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.c.a.rxview.RxViewActions;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.util.permission.PermissionSettingsHelper;

import rx.functions.Action1;

public class PermissionReminderActivity extends BaseActivity {
    @BindView(R.id.permission_title)
    TextView permissionTitle;
    @BindView(R.id.permission_name)
    TextView permissionName;
    @BindView(R.id.not_set)
    TextView notSet;
    @BindView(R.id.go_set)
    TextView goSet;

    /**
     * Created in initViews and released in onDestroy. The null check there covers the case where
     * it was never created.
     */
    private PermissionSettingsHelper permissionSettings = null;
    private String permissionTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().pushActivity(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_reminder;
    }

    @Override
    protected void initViews() {
        // The title is the app name followed directly by the need_to_perm text, with no separator.
        permissionTitle.setText(String.format("%s%s",
                getString(R.string.app_name), getString(R.string.need_to_perm)));
        permissionSettings = new PermissionSettingsHelper(PermissionReminderActivity.this);
        Intent intent = getIntent();
        int istatus = 0;
        if (intent != null) {
            permissionTag = intent.getStringExtra("permission_tag");
            // Requires the permission_tag extra. Maps the tag to an index that picks the label:
            // RECORD_AUDIO 0, storage 1, camera 2, coarse location 3. Any other tag gives -1 and
            // leaves the layout's label as it is.
            switch (permissionTag) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    istatus = 1;
                    break;
                case Manifest.permission.CAMERA:
                    istatus = 2;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    istatus = 3;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    istatus = 0;
                    break;
                default:
                    istatus = -1;
                    break;
            }
            switch (istatus) {
                case 0:
                    permissionName.setText(getString(R.string.microphone_perm));
                    break;
                case 1:
                    permissionName.setText(getString(R.string.write_read_perm));
                    break;
                case 2:
                    permissionName.setText(getString(R.string.camera_perm));
                    break;
                case 3:
                    permissionName.setText(getString(R.string.location_perm));
                    break;
                default:
                    break;
            }
            // The buttons are wired only when an intent exists.
            bindClickListeners();
        }
    }

    private void bindClickListeners() {
        RxViewActions.clicks(goSet).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                permissionSettings.goToSettings();
            }
        });

        RxViewActions.clicks(notSet).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                // Declining storage closes every activity on ActivityStack. Declining any other
                // permission goes back to the previous screen.
                if (permissionTag!= null &&permissionTag.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityStack.getInstance().finishAllActivities();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        // Removes the screen from ActivityStack before the normal back handling finishes it.
        ActivityStack.getInstance().finishActivity(PermissionReminderActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionSettings != null) {
            permissionSettings.release();
        }
    }

}
