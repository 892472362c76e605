/*
 * About screen: shows the current version name after a label and lets the user ask for an upgrade
 * check. Clicks on back and check_new_version both land in onClick, which calls onBackPressed or
 * checkUpdate. checkUpdate first needs a network connection, then on Lollipop and later calls the
 * Beta upgrade check only when upgrade info is already held; every other path shows a toast. The
 * activity registers with ActivityStack in onCreate and asks it to finish this screen on back.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolBarTitle;
    @BindView(R.id.about_version_tv)
    TextView versionTv;
    @BindView(R.id.check_new_version)
    TextView checkNewVersion;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initViews() {
        toolBarTitle.setText(getString(R.string.app_information));

        // The format joins label and version with a colon, so label L and version name N display
        // as L:N.
        versionTv.setText(String.format("%s:%s", getResources().getString(R.string.current_version), DeviceUtil.getVersionName()));
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.toolbar_back, R.id.check_new_version})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.check_new_version:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    public void checkUpdate() {
        // Without a connection the method returns right after the toast, so no upgrade request is
        // made.
        if (!NetworkUtils.isNetworkConnected()) {
            showToastRes(R.string.camera_netwrok_disconnect);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null getUpgradeInfo means no upgrade info is held, so checkUpgrade runs only when
            // info exists; the null case and the pre-Lollipop branch show the same update_hasnew
            // toast.
            if (Beta.getUpgradeInfo() == null) {
                showToastRes(R.string.update_hasnew);
            } else {
                Beta.checkUpgrade();
            }
        } else {
            showToastRes(R.string.update_hasnew);
        }
    }

    @Override
    public void onBackPressed() {
        // ActivityStack is told before the default back handling finishes the activity.
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }
}
