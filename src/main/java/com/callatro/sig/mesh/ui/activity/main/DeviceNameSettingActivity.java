/*
 * Lets the user rename the current device. initData loads the current name into the field. The
 * confirm button checks the input with validateName, stores the trimmed name in the device info
 * and saves the mesh. It then returns the name to the caller as the "newName" extra with RESULT_OK
 * and closes. The screen is pushed onto ActivityStack when created and removed when going back.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.EditTextUtil;
import com.callatro.sig.mesh.util.StringUtils;

public class DeviceNameSettingActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_name_edt)
    EditText deviceNameEdit;

    private ElinkDeviceInfo deviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_name_setting;
    }


    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_name));
    }

    @Override
    protected void initData() {
        // The name field below dereferences this without a null check, so a current device must be
        // set before this screen opens.
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        deviceNameEdit.setText(deviceInfo.getDeviceInfo().getDeviceName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }


    /**
     * Both bound buttons come here, and the view id picks the action.
     */
    @OnClick({R.id.toolbar_back, R.id.confirm_btn})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.confirm_btn:
                if (validateName()) {
                    String newName = deviceNameEdit.getText().toString().trim();
                    // The name is written before saveOrUpdate so that the saved mesh holds the new
                    // value.
                    deviceInfo.getDeviceInfo().setDeviceName(newName);
                    makeToast(getString(R.string.set_success), R.drawable.ic_toast_success);
                    BaseApplication.getInstance().getMesh().saveOrUpdate(this);
                    Intent intent = new Intent();
                    intent.putExtra("newName", newName);
                    // The result is set before onBackPressed finishes the activity, so the caller
                    // receives "newName".
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Returns true only for a trimmed name that is non-empty, differs from the current name, has a
     * getByteLength of 1 to 20, and has no illegal characters. Each failure shows its own
     * toast, except an unchanged name, which shows nothing and leaves the screen open.
     */
    private boolean validateName() {
        if (EditTextUtil.isEmpty(deviceNameEdit)) {
            // An empty field stops here before any trimming or length counting.
            makeResToast(this, R.string.please_input, R.drawable.ic_toast_failed);
            return false;
        }
        String name = deviceNameEdit.getText().toString().trim();
        if (name.equals(deviceInfo.getDeviceInfo().getDeviceName())) {
            ActivityStack.getInstance().removeActivity(this);
            return false;
        }
        int length = StringUtils.getByteLength(name);
        // The length is counted by getByteLength, not by String.length(). The error text differs
        // when the name contains Chinese characters.
        if (length < 1 || length > 20) {
            if (StringUtils.containsChinese(name)) {
                makeResToast(this, R.string.cam_range_error_chinese, R.drawable.ic_toast_failed);
            } else {
                makeResToast(this, R.string.edit_camera_name_desc, R.drawable.ic_toast_failed);
            }
            return false;
        }
        // Illegal characters are checked only after the length check passes, so a name that fails
        // both shows the length message.
        if (StringUtils.hasIllegalChars(name)) {
            makeResToast(this, R.string.account_error, R.drawable.ic_toast_failed);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps ActivityStack in step with the back navigation.
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
