/*
 * Shows the settings of the device the application currently has selected and lets the user rename
 * it, open its group or upgrade screens, or delete it from the mesh. Deletion runs from a confirm
 * dialog to kickOutDevice, which asks MeshService to kick the device out and records in kickDirect
 * whether it is the device the phone is connected to. Completion then arrives through performed (a
 * disconnect or a kick-out confirm), or through a 3000 ms timer for a remote device. Each of these
 * leads to onKickOutFinish, which drops the device from the mesh, saves the mesh and leaves the
 * screen.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.OnOperationResultListener;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.ListUtils;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.model.Group;

import java.util.List;

public class DeviceSettingActivity extends BaseActivity
        implements OnOperationResultListener, EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.delete_device_btn)
    TextView deleteBtn;
    @BindView(R.id.tv_panel_switch_1)
    TextView panelSwitchTv1;
    @BindView(R.id.tv_panel_switch_2)
    TextView panelSwitchTv2;
    @BindView(R.id.tv_panel_switch_3)
    TextView panelSwitchTv3;
    @BindView(R.id.device_name_txt)
    TextView deviceNameTxt;
    @BindView(R.id.key_name_txt)
    TextView keyNameTxt;
    @BindView(R.id.layout_panel_switch_1)
    LinearLayout switchBtn1;
    @BindView(R.id.layout_panel_switch_2)
    LinearLayout switchBtn2;
    @BindView(R.id.layout_panel_switch_3)
    LinearLayout switchBtn3;
    /**
     * Set in initData from the application's current device and read by every later step; nothing
     * here reassigns it.
     */
    private ElinkDeviceInfo elinkDevice;
    private List<Group> groups;
    private Handler handler = new Handler();
    /**
     * True while a kick-out targets the connected device; it decides which event in performed
     * counts as completion.
     */
    private boolean kickDirect;
    /**
     * No code here reads or changes this counter.
     */
    private int counter = 0;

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
        // Both values are taken once, when the screen's data is set up, so changes made elsewhere
        // afterwards are not reflected here.
        this.elinkDevice = BaseApplication.getInstance().getCurElinkDeviceInfo();
        this.groups = BaseApplication.getInstance().getMesh().groups;

        // Element addresses fill the panel labels in list order, so the first address goes to
        // panel 1. Panels past the list's size keep their layout text, and an empty or absent list
        // leaves all three untouched.
        if (!ListUtils.isEmpty(elinkDevice.getEleAdrList())) {
            int len = elinkDevice.getEleAdrList().size();
            TextView[] tvArray = {panelSwitchTv1, panelSwitchTv2, panelSwitchTv3};
            for (int i = 0; i < len; i++) {
                tvArray[i].setText(String.valueOf(elinkDevice.getEleAdrList().get(i)));
            }
        }
        deviceNameTxt.setText(elinkDevice.getDeviceInfo().getDeviceName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations and this ActivityStack entry are undone in onDestroy and onBackPressed.
        ActivityStack.getInstance().pushActivity(this);
        // These two type strings must match the cases in performed exactly, or the event never
        // reaches its branch.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
    }

    @OnClick({R.id.delete_device_btn, R.id.toolbar_back, R.id.device_name_btn,
            R.id.device_group_location, R.id.device_upgrade})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.delete_device_btn:
                Logger.tag("DeviceSettingActivity").debug("--UIClick--delete_device_btn curElinkDevice:" + elinkDevice);
                showDeleteConfirm();
                break;
            case R.id.device_upgrade:
                startActivity(new Intent(this, DeviceOtaActivity.class));
                break;
            case R.id.device_group_location:
                startActivity(new Intent(this, DeviceGroupSettingActivity.class));
                break;
            case R.id.device_name_btn:
                Intent intent = new Intent(this, DeviceNameSettingActivity.class);
                // The same request code is checked in onActivityResult to pick up the new name.
                startActivityForResult(intent, 0x101);
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    private void showDeleteConfirm() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.delete_device_hint))
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        kickOutDevice();
                    }
                })
                .build();


        // Skips showing the dialog when the activity is already finishing, since a dialog cannot
        // be attached to a window that is going away.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    private void kickOutDevice() {
        // The && short-circuits, so a null device goes straight to the failure toast. So does a
        // kickOut call that returns false.
        if (elinkDevice != null && MeshService.getInstance().kickOut(elinkDevice.getDeviceInfo())) {
            // Compares the device's MAC with the MAC MeshService reports as currently connected;
            // equal means the direct case.
            kickDirect = elinkDevice.getDeviceInfo().macAddress.equals(MeshService.getInstance().getCurDeviceMac());
            Logger.tag("DeviceSettingActivity").debug("--kickOut kickDirect:" + kickDirect);
            showLoading();
            // The countdown reports back through onOperationResult; arguments 20 and 1 are passed
            // as they stand.
            startCountdown(20, 1, this::onOperationResult);

            // a remote device may never confirm, so finish after a short delay anyway
            if (!kickDirect) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onKickOutFinish();
                    }
                }, 3000);
            }
        } else {
            showToast("kick out fail");
        }
    }

    /**
     * Can be reached from the timer, from either event, or from both; each call repeats the
     * removal, save and back steps.
     */
    private void onKickOutFinish() {
        Logger.tag("DeviceSettingActivity").debug("--onKickOutFinish curElinkDevice:" + elinkDevice);
        // Clears the pending 3000 ms timer, so a confirm that arrives first is not followed by a
        // second finish from the timer.
        handler.removeCallbacksAndMessages(null);
        BaseApplication.getInstance().getMesh().removeDeviceByMeshAddress(elinkDevice.getDeviceInfo().meshAddress);
        // Persists the mesh after the removal, using the application context so the save does not
        // hold this activity.
        BaseApplication.getInstance().getMesh().saveOrUpdate(getApplicationContext());
        hideLoading();
        onBackPressed();
    }

    /**
     * Example: when the connected device is kicked, kickDirect is true. A confirm event is then
     * ignored, and the next disconnect finishes. For a remote device the reverse holds.
     */
    @Override
    public void performed(Event<String> event) {
        // the directly connected device drops the connection instead of confirming
        switch (event.getType()) {
            case "com.telink.sig.mesh.DISCONNECTED":
                if (kickDirect) {
                    onKickOutFinish();
                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM":
                if (!kickDirect) {
                    onKickOutFinish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Reads the name the rename screen put under the "newName" extra.
                    String name = data.getStringExtra("newName");
                    deviceNameTxt.setText(name);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps ActivityStack from still listing this screen after back has finished it.
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onOperationResult(final int result) {
        // Result 1 ends the wait without touching the mesh; a later disconnect no longer counts
        // as the kick-out. Other results are ignored.
        switch (result) {
            case 1:
                kickDirect = false;
                hideLoading();
                break;
        }
    }

    /**
     * Undoes the registrations from onCreate and drops any pending timer, so onKickOutFinish
     * cannot run on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        BaseApplication.getInstance().removeEventListener(this);
        handler.removeCallbacksAndMessages(null);
    }
}
