/*
 * Lets the user rename the current mesh device. The device comes from the application, the typed
 * name is validated, and a node-config request is sent over the socket client. The outcome arrives
 * later as an "event_modify_node" event, handled by the listener registered in onCreate. Status 1
 * stores the new name, hands it back to the caller as the "newName" extra and closes the screen;
 * any other status shows a failure toast. This activity is also the callback of the countdown
 * started with each request, and its onResult only hides the loading indicator.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.EditTextUtil;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.telink.sig.mesh.model.DeviceInfo;

public class DeviceNameSettingActivity extends BaseActivity implements IntCallback {
    @BindView(R.id.device_name_edt)
    EditText deviceNameEdit;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    private ElinkDeviceInfo curDeviceInfo;
    /**
     * Trimmed name of the latest request. renameDevice sets it, and the result listener reads it
     * when the event arrives, so both use the value that was actually sent.
     */
    private String newName;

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
        // The edited device is whatever the application holds as current. The edit field starts
        // with that device's stored name, which checkInput later compares against.
        curDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();

        deviceNameEdit.setText(curDeviceInfo.getDeviceInfo().getDeviceName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

        // Registered once per creation, so each result event reaches this screen's handler.
        registerModifyListener();
    }

    @OnClick({R.id.toolbar_back, R.id.confirm_btn})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                // checkInput may itself finish the activity when the name is unchanged. It then
                // returns false, so no request is sent.
                if (checkInput()) {
                    renameDevice();
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    private void renameDevice() {
        showLoading();
        // Starts a countdown of 10 with step 1, with this activity as its IntCallback. onResult
        // hides the loading indicator, so the spinner does not wait forever for a reply.
        startCountdown(10, 1, this);

        newName = deviceNameEdit.getText().toString().trim();

        // With no current device the loading indicator is hidden at once. If the device info or
        // the built node is null, nothing is sent and only the countdown callback clears the
        // indicator.
        if (curDeviceInfo != null) {
            DeviceInfo deviceInfo = curDeviceInfo.getDeviceInfo();
            if (deviceInfo != null) {
                Node node = MeshConfigConverter.createNode(deviceInfo, BaseApplication.getInstance().getMeshHomeDetail(), false);
                if (node != null) {
                    String displayName = AppConfig.getDisplayName();
                    String nodeName = curDeviceInfo.getDeviceInfo().getDeviceName();
                    String desc = String.format(
                            getString(R.string.push_node_desc_rename),
                            displayName,
                            nodeName,
                            newName);
                    //发送ment指令
                    String data = CommandMessages.buildNodeConfigRequest(
                            BaseApplication.getInstance().getMeshHomeDetail().getMeshId(),
                            deviceInfo.getNodeId(),
                            newName,
                            node.getNodeVersion(),
                            node.getDeviceType(),
                            getString(R.string.push_node_title_rename),
                            desc,
                            TimeUtil.currentDateTimeString());
                    // Nothing is returned here. Success or failure is known only through the
                    // "event_modify_node" listener.
                    SocketClient.sendData(data);
                }
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Checks run in order: network, empty field, unchanged name, byte length from 1 to 20, then
     * illegal characters. Only a name passing every check returns true, and each failure shows its
     * own toast.
     */
    private boolean checkInput() {
        boolean isInputOk = false;

        if (!NetworkUtils.isNetworkAvailable()) {
            makeResToastInstance(R.string.camera_netwrok_disconnect, R.drawable.ic_toast_failed);
        } else if (EditTextUtil.isEmpty(deviceNameEdit)) {
            makeResToastInstance(R.string.please_input, R.drawable.ic_toast_failed);//请输入相关信息
        } else {
            String name = deviceNameEdit.getText().toString().trim();
            // The name is compared after trimming, so adding only spaces to the old name counts as
            // unchanged. The screen closes without a request or a result.
            if (name.equals(curDeviceInfo.getDeviceInfo().getDeviceName())) { //没有修改昵称
                ActivityStack.getInstance().finishActivity(this);
                return false;
            }

            // The limit applies to the byte length from StringUtils.getByteLength, not the
            // character count. Which error toast is shown depends on whether the name contains
            // Chinese characters.
            int len = StringUtils.getByteLength(name);
            if (len < 1 || len > 20) {
                if (StringUtils.containsChinese(name)) {
                    makeResToastInstance(R.string.cam_range_error_chinese, R.drawable.ic_toast_failed);//昵称字节不正确
                } else {
                    makeResToastInstance(R.string.edit_camera_name_desc, R.drawable.ic_toast_failed);//昵称字节不正确
                }
            } else {
                if (StringUtils.hasIllegalChars(name)) {
                    makeResToastInstance(R.string.account_error, R.drawable.ic_toast_failed);
                } else {
                    isInputOk = true;
                }
            }
        }

        return isInputOk;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is also removed from ActivityStack, so a later finish through the stack
        // does not act on it again.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * ment消息返回数据结果回调函数
     */
    private void registerModifyListener() {
        EventManager.register("event_modify_node", new rx.functions.Action1() {
            @Override
            public void call(final Object status) {
                // The event payload is cast to Integer. A payload of any other type would throw
                // ClassCastException here.
                onModifyResult((Integer) status);
            }

            public void onModifyResult(Integer operationStatus) {
                hideLoading();
                if (operationStatus.intValue() == 1) {
                    // The in-memory device name is updated only on status 1, so the shared device
                    // object shows the new name to other screens.
                    curDeviceInfo.getDeviceInfo().setDeviceName(newName);
                    BaseActivity.makeToast(getString(R.string.set_success), R.drawable.ic_toast_success);

                    Intent data = new Intent();
                    data.putExtra("newName", newName);
                    // The result is set before onBackPressed closes the screen, so the caller
                    // receives RESULT_OK with the "newName" extra.
                    setResult(RESULT_OK, data);
                    onBackPressed();
                } else {
                    showToastRes(R.string.op_failed);
                }
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(int countdown) {
        // The indicator is hidden whenever the countdown calls back, whether or not a result event
        // has arrived.
        hideLoading();
    }
}
