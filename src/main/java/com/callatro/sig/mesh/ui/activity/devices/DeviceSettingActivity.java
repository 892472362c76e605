/*
 * Shows settings for the current mesh device and removes the device from the mesh and from the
 * server. To delete a reachable device, the screen first asks MeshService to kick it out.
 * kickDirect records whether that device is the phone's own connection, which decides whether the
 * socket delete request goes out on the DISCONNECTED event or on the kick-out confirmation. A
 * device whose on/off state is -1 skips the kick-out and gets only the socket delete. A countdown
 * bounds the wait, and the server's success event refreshes the device list, drops the device from
 * the mesh and leaves the screen.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;

import rx.functions.Action1;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.TimeUtil;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.model.Group;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceSettingActivity extends BaseActivity implements IntCallback, EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.device_name_txt)
    TextView deviceNameTxt;
    @BindView(R.id.key_name_txt)
    TextView keyNameTxt;

    @BindView(R.id.firmware_version_txt)
    TextView firmwareVersionTxt;
    @BindView(R.id.ll_key_name_setting)
    LinearLayout keyNameSettingLL;
    @BindView(R.id.delete_device_btn)
    TextView deleteBtn;

    /**
     * Read once from the application in initData and may be null; the click handlers, the delete
     * dialog and kickOutDevice check for null before using it.
     */
    private ElinkDeviceInfo curElinkDeviceInfo;

    /**
     * Set only after a successful kickOut call, and cleared when the countdown ends. True means
     * the target's MAC equals the phone's connected device, so the delete request waits for
     * DISCONNECTED. False means it waits for EVENT_TYPE_KICK_OUT_CONFIRM.
     */
    private boolean kickDirect;

    private int operationMode = 0;

    private List<Group> groups;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_setting));
    }

    @Override
    protected void initData() {

        curElinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        groups = BaseApplication.getInstance().getMesh().groups;

        if (curElinkDeviceInfo != null) {
            // The seventh firmware byte is masked to 0..255, so the check below hides the key-name
            // row only when that byte is exactly 0. For example, 0x00 hides the row and 0x02 keeps
            // it. getFirmwareVersion must return at least seven bytes.
            int firmwareType = curElinkDeviceInfo.getDeviceInfo().getFirmwareVersion()[6] & 0xff;
            if (firmwareType <= 0) {
                RxViewActions.gone(keyNameSettingLL).call(false);
            }

            deviceNameTxt.setText(curElinkDeviceInfo.getDeviceInfo().getDeviceName());

            // The version text comes from MeshHomeRepository, not from the firmware bytes read
            // above.
            String versionWithPrefix = MeshHomeRepository.getFirmwareVersionWithPrefix();

            firmwareVersionTxt.setText(versionWithPrefix);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with finishActivity in onBackPressed, which takes this screen off the stack again.
        ActivityStack.getInstance().pushActivity(this);

        // Both listeners are removed together in onDestroy. Their events drive performed, which
        // sends the socket delete.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM", this);

        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);

        // Subscribes to the server's delete success and failure events, which end the delete flow
        // that the dialog starts.
        registerDeleteListeners();
    }

    @OnClick({R.id.toolbar_back, R.id.device_name_btn, R.id.device_group_location, R.id.device_timing, R.id.device_upgrade, R.id.key_name_rl, R.id.delete_device_btn})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.device_name_btn:
                Intent intentToName = new Intent(this, DeviceNameSettingActivity.class);
                // Request code 257 is matched in onActivityResult, which shows the new name
                // returned by the name screen.
                startActivityForResult(intentToName, 257);
                break;
            case R.id.device_group_location:
                // An on/off value of -1 counts as not connected. Grouping, timing and firmware
                // upgrade are refused with a toast in that state, while renaming, key names and
                // delete are not checked.
                if (curElinkDeviceInfo == null
                        || curElinkDeviceInfo.getDeviceInfo().getOnOff() == -1) {
                    makeResToastInstance(R.string.device_not_connect, R.drawable.ic_toast_failed);
                    return;
                }
                startActivity(new Intent(this, DeviceGroupSettingActivity.class));
                break;
            case R.id.device_timing:
                if (curElinkDeviceInfo == null
                        || curElinkDeviceInfo.getDeviceInfo().getOnOff() == -1) {
                    makeResToastInstance(R.string.device_not_connect, R.drawable.ic_toast_failed);
                    return;
                }
                startActivity(new Intent(this, TimingKeyActivity.class));
                break;
            case R.id.device_upgrade:
                if (curElinkDeviceInfo == null
                        || curElinkDeviceInfo.getDeviceInfo().getOnOff() == -1) {
                    makeResToastInstance(R.string.device_not_connect, R.drawable.ic_toast_failed);
                    return;
                }

                startActivity(new Intent(this, DeviceFirmwareActivity.class));

                break;
            case R.id.key_name_rl:
                startActivity(new Intent(this, KeyNameSettingActivity.class));
                break;
            case R.id.delete_device_btn:
                Logger.tag("DeviceSettingActivity").debug("--UIClick--delete_device_btn curElinkDevice:" + curElinkDeviceInfo);
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.confirm) + getString(R.string.delete_device_hint) + "?")
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                        // An unreachable device cannot be kicked out, so only the socket delete is
                        // sent. The countdown reports back through onResult, which hides the
                        // loading view. With no current device, kickOutDevice shows the failure.
                        if(curElinkDeviceInfo != null && curElinkDeviceInfo.getDeviceInfo().getOnOff() == -1){
                            showLoading();
                            startCountdown(10, 1, DeviceSettingActivity.this);
                            socketDeleteDevice();
                        } else{
                            kickOutDevice();
                        }
                    }
                }).build();
        if (!isFinishing())
            dialog.show();
    }

    private void kickOutDevice() {
        // kickOut reports success as a boolean. A false result, or no current device, shows the
        // failure toast and starts no countdown.
        if (curElinkDeviceInfo != null && MeshService.getInstance().kickOut(curElinkDeviceInfo.getDeviceInfo())) {
            // Compares the target's MAC with the phone's connected device. Kicking the connected
            // device is expected to end the connection, so the delete is sent on the disconnect
            // instead of the confirmation.
            kickDirect = curElinkDeviceInfo.getDeviceInfo().macAddress.equals(MeshService.getInstance().getCurDeviceMac());
            Logger.tag("DeviceSettingActivity").debug("--kickOut kickDirect:" + kickDirect);
            showLoading();
            startCountdown(10, 1, DeviceSettingActivity.this);
        } else {
            showToastRes(R.string.delete_device_failed);
        }
    }


    /**
     * 打包删除节点包
     */
    private void socketDeleteDevice() {
        Logger.tag("DeviceSettingActivity").debug("--socketDeleteDevice curElinkDevice:" + curElinkDeviceInfo);
        // Needs a non-null current device and mesh home, because both are dereferenced when the
        // request is built.
        MeshHomeDetail currentMeshHome = BaseApplication.getInstance().getMeshHomeDetail();
        int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");

        // The push alert text is the localized template filled with the app's display name.
        String alert = String.format(getString(R.string.push_desc_node_delete), AppConfig.getDisplayName());
        String currentDate = TimeUtil.currentDateTimeString();

        String jsonString = CommandMessages.buildDeleteNodeRequest(
                curElinkDeviceInfo.getDeviceInfo().getNodeId(),
                currentMeshHome.getMeshId(),
                userId,
                getString(R.string.push_node_delete),
                alert,
                currentDate);
        SocketClient.sendData(jsonString);

        Logger.debug("socketDeleteDevice packageDeleteNode json ---> " + jsonString);
    }

    @Override
    public void performed(Event<String> event) {
        // Exactly one of the two events sends the delete for a given kick-out, chosen by
        // kickDirect. A DISCONNECTED event from any other cause sends nothing while kickDirect is
        // false.
        if (event.getType().equals("com.telink.sig.mesh.DISCONNECTED")) {
            if (kickDirect) {
                socketDeleteDevice();
            }
        } else if (event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM")) {
            if (!kickDirect) {
                socketDeleteDevice();
            }
        }
    }

    @Override
    public void onResult(int status) {
        hideLoading();
        // The kick-out timed out: a later disconnect must not send the delete.
        kickDirect = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result of the name screen opened with code 257 is handled. A cancelled screen
        // or missing data leaves the shown name unchanged.
        if (requestCode == 257 && resultCode == RESULT_OK && data != null) {

            String newName = data.getStringExtra("newName");

            deviceNameTxt.setText(newName);

        }
    }

    private void registerDeleteListeners() {
        // 删除成功
        eventManager.subscribe("event_delete_node_success", new Action1<Integer>() {
            @Override
            public void call(Integer meshId) {
                if (!isFinishing()) {
                    // The mesh address is copied before the timer runs, because the timer clears
                    // the current device and the address would no longer be reachable.
                    final int meshAddress = curElinkDeviceInfo.getDeviceInfo().meshAddress;
                    RxBus.getInstance().post("event_sync_device_list", meshAddress);

                    // After posting the sync event, the screen waits 2000 ms on the main thread
                    // before it removes the device from the mesh, clears the current device and
                    // goes back.
                    Observable.timer(2000L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    BaseApplication.getInstance().getMesh().removeDeviceByMeshAddress(meshAddress);
                                    BaseApplication.getInstance().setCurElinkDeviceInfo(null);

                                    // The screen goes back only when isTimeoutError(1) is false.
                                    // Otherwise the device is still removed but the screen stays
                                    // open.
                                    if (!isTimeoutError(1))
                                        onBackPressed();
                                }
                            });
                }
            }
        }, this);
        // 删除失败
        eventManager.subscribe("event_delete_node_failed", new Action1<Integer>() {
            @Override
            public void call(Integer tag) {
                // The failure toast shows only when isTimeoutError(1) is false, so no second
                // failure message follows the timeout path.
                if (!isTimeoutError(1)) {
                    Logger.error("--EVENT_DELETE_NODE_FAILED--type:" + tag);
                    showToastRes(R.string.delete_device_failed);
                }
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this listener, which was registered for both mesh event types in onCreate, so no
        // events reach a destroyed screen.
        BaseApplication.getInstance().removeEventListener(this);
    }
}
