/*
 * Updates the current device's firmware over the mesh. The user picks a .bin file through
 * LFilePicker. onActivityResult passes the first returned path to loadFirmware, which reads the
 * whole file into firmwareData and shows a version taken from its header bytes. Start sends the
 * device MAC and firmwareData to MeshService.startOta and disables the controls. OTA events from
 * the mesh library report progress and results through messageHandler. Success, failure and scan
 * timeout re-enable the controls. controlsEnabled also blocks the back key while an update runs.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.ListUtils;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.OtaEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.model.OtaDeviceInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DeviceOtaActivity extends BaseActivity implements EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.selectFile)
    TextView selectFileTV;
    @BindView(R.id.log)
    TextView infoTV;
    @BindView(R.id.progress)
    TextView progressTV;
    @BindView(R.id.tv_version_info)
    TextView versionInfoTV;
    @BindView(R.id.startOta)
    TextView startOtaBtn;

    /**
     * Stays null until a file loads and goes back to null on a read error; Start refuses while it
     * is null.
     */
    private byte[] firmwareData;
    /**
     * False from the start of an update until a success, failure or scan-timeout event;
     * onBackPressed does nothing while it is false.
     */
    private boolean controlsEnabled = true;
    private ElinkDeviceInfo deviceInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_ota;
    }


    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_upgrade));
    }

    @Override
    protected void initData() {
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // These listeners stay registered until onDestroy removes them.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
        // idle is called with false here and on success, and with true on failure and scan
        // timeout.
        MeshService.getInstance().idle(false);
    }


    @OnClick({R.id.toolbar_back, R.id.selectFile, R.id.startOta})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.selectFile:
                // Request code 1 is the one onActivityResult accepts. Only .bin files are offered,
                // and the chosen paths come back in the "paths" extra.
                new LFilePicker()
                        .withActivity(this)
                        .withRequestCode(1)
                        .withTitle(getString(R.string.select_update_file))
                        .withIconStyle(0)
                        .withMutilyMode(false)
                        .withStartPath("/storage/emulated/0")
                        .withIsGreater(false)
                        .withFileSize(100 * 5120L)
                        .withChooseMode(true)
                        .withFileFilter(new String[]{".bin"})
                        .withTheme(R.style.FilePickerTheme)
                        .start();
                break;
            case R.id.startOta:
                // Without loaded firmware, the update is not started.
                if (firmwareData == null) {
                    showToast(getString(R.string.select_firmware));
                    return;
                }
                infoTV.setText(getString(R.string.device_start_ota));
                progressTV.setText("");
                // The controls are disabled right after the start request. They stay disabled
                // until an end event re-enables them, so neither Start nor back can be used during
                // the update.
                MeshService.getInstance().startOta(deviceInfo.getDeviceInfo().macAddress, firmwareData);
                setControlsEnabled(false);
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // View changes here go through messageHandler or runOnUiThread because they must run on
        // the UI thread, whichever thread delivered the event.
        switch (event.getType()) {
            case "com.telink.sig.mesh.OTA_SUCCESS":
                MeshService.getInstance().idle(false);
                messageHandler.obtainMessage(MSG_INFO, getString(R.string.ota_success)).sendToTarget();
                enableControlsOnUi();
                // On success this screen leaves ActivityStack and DeviceSettingActivity is
                // finished. This activity is not finished here.
                ActivityStack.getInstance().removeActivity(this);
                ActivityStack.getInstance().finishActivityByClass(DeviceSettingActivity.class);
                break;
            case "com.telink.sig.mesh.OTA_FAIL":
                MeshService.getInstance().idle(true);
                messageHandler.obtainMessage(MSG_INFO, getString(R.string.ota_fail)).sendToTarget();
                enableControlsOnUi();
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS":
                // A progress event must be an OtaEvent, or this cast throws ClassCastException.
                OtaDeviceInfo otaDeviceInfo = ((OtaEvent) event).getDeviceInfo();
                messageHandler.obtainMessage(MSG_PRO, otaDeviceInfo.progress).sendToTarget();
                break;
            case "com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT":
                messageHandler.obtainMessage(MSG_INFO, getString(R.string.scan_timeout)).sendToTarget();
                MeshService.getInstance().idle(true);
                enableControlsOnUi();
                break;
            case "com.telink.sig.mesh.DISCONNECTED":
                // A disconnect only writes to the log; the controls stay as they are.
                messageHandler.obtainMessage(MSG_INFO, getString(R.string.disconnected)).sendToTarget();
                break;
        }
    }

    private void enableControlsOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setControlsEnabled(true);
            }
        });
    }

    /**
     * Touches views, so it must run on the UI thread; event handlers reach it through
     * enableControlsOnUi.
     */
    private void setControlsEnabled(boolean enable) {
        startOtaBtn.setEnabled(enable);
        com.c.a.rxview.RxViewActions.gone(toolbarBack).call(enable);
        this.controlsEnabled = enable;
    }


    /**
     * Created during construction on the main thread, so its callback runs there. MSG_PRO shows
     * the value with a percent sign, for example 42 becomes "42%". MSG_INFO appends a new line to
     * the log. Returning false lets Handler's own handleMessage run too.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRO:
                    progressTV.setText(String.valueOf(msg.obj) + "%");
                    break;
                case MSG_INFO:
                    infoTV.append("\n" + msg.obj);
                    break;
            }
            return false;
        }
    });
    private static final int MSG_PRO = 11;
    private static final int MSG_INFO = 12;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is used. An empty or missing paths list
        // loads nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            List<String> paths = data.getStringArrayListExtra("paths");
            if (!ListUtils.isEmpty(paths)) {
                String path = paths.get(0);
                Logger.tag("OTA").debug("onActivityResult:" + paths.size() + ", path：" + paths.get(0));
                loadFirmware(path);
            }
        }
    }

    private void loadFirmware(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer size comes from available(), and a single read fills it.
            int length = in.available();
            Logger.tag("OTA").debug("readFirmware length:" + length);
            firmwareData = new byte[length];
            in.read(firmwareData);
            in.close();
            byte[] versionBytes = new byte[4];
            //版本号 index:2~5 bytes
            System.arraycopy(firmwareData, 2, versionBytes, 0, 4);
            String versionStr = "V" + versionBytes[0] + "." + versionBytes[1] + "." + (versionBytes[2] + "." + versionBytes[3]);
            versionInfoTV.setText(getString(R.string.version, versionStr));
            selectFileTV.setText(path);
        } catch (IOException | IndexOutOfBoundsException e) {
            // A file shorter than the six bytes that hold the version is refused as well.
            e.printStackTrace();
            // Clearing the data makes Start refuse until another file loads.
            firmwareData = null;
            versionInfoTV.setText(getString(R.string.version, "null"));
            selectFileTV.setText(getString(R.string.file_error));
        }
    }


    /**
     * 处理返回键
     */
    @Override
    public void onBackPressed() {
        // While an update runs the back key is ignored.
        if (controlsEnabled) {
            super.onBackPressed();
            ActivityStack.getInstance().removeActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeEventListener(this);
    }
}
