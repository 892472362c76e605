/*
 * Shows the device model selection screen. The toolbar title is set when the views are set up, the
 * back button leaves, and tapping the device panel opens DeviceResetActivity. The activity
 * registers itself with ActivityStack on creation, and its back handling also removes it through
 * the stack.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;

/**
 * 设备型号选择
 */

public class DeviceModelSelectActivity extends BaseActivity {


    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_model_select;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_model_select));
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets DeviceProvisionActivity close this screen by class once
        // provisioning has ended.
        ActivityStack.getInstance().pushActivity(this);
    }

    @OnClick({R.id.toolbar_back, R.id.layout_device_panel})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                // The override below also finishes this activity through ActivityStack, so the
                // stack does not keep a closed screen.
                onBackPressed();
                break;
            case R.id.layout_device_panel:
                Intent intent = new Intent(this, DeviceResetActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }
}
