/*
 * Runs a firmware update on the current mesh device. The user picks a .bin file, which is read
 * whole into firmware, and its version bytes are shown. Start passes the file and the device MAC
 * to MeshService.startOta. OTA and connection events registered in onCreate arrive at performed,
 * which sends text and progress to the main-thread handler. Failure or scan timeout re-enables the
 * controls; success closes this screen and the device settings screen. While an update runs, the
 * start button is disabled and back is hidden and ignored. Listeners are removed in onDestroy.
 */
package com.callatro.sig.mesh.ui.activity.devices;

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

import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshHomeRepository;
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
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.cur_version_info)
    TextView curVersionTv;

    private ElinkDeviceInfo curDeviceInfo;

    /**
     * Null until a file reads successfully, and reset to null when reading fails. Start checks it
     * and shows a toast instead of starting OTA.
     */
    private byte[] firmware;
    /**
     * False while an update runs, which makes onBackPressed ignore the key.
     */
    private boolean backEnabled = true;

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
        curDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        curVersionTv.setText(String.format("%s:%s", getResources().getString(R.string.current_version), MeshHomeRepository.getFirmwareVersionWithPrefix()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

        // All five event types go to performed. The listener is removed in onDestroy.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
    }

    @OnClick({R.id.toolbar_back, R.id.selectFile, R.id.startOta})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.selectFile:
                // Request code 1 is matched in onActivityResult. The picker allows a single file
                // filtered to ".bin" and bounded by a 512000-byte size setting.
                new LFilePicker().withActivity(DeviceOtaActivity.this)
                        .withRequestCode(1)
                        .withTitle(getString(R.string.select_update_file))
                        .withIconStyle(0)
                        .withMutilyMode(false)
                        .withStartPath("/storage/emulated/0")
                        .withIsGreater(false)
                        .withFileSize(512000L)
                        .withChooseMode(true)
                        .withFileFilter(new String[]{".bin"})
                        .withTheme(R.style.FilePickerTheme)
                        .start();
                break;
            case R.id.startOta:
                if (firmware == null) {
                    showToast(getString(R.string.select_firmware));
                    return;
                }

                // The log and progress text are reset so each run starts from a clean view.
                infoTV.setText(getString(R.string.device_start_ota));
                progressTV.setText("");

                //ota前先进入待机模式
                MeshService.getInstance().idle(false);
                MeshService.getInstance().startOta(curDeviceInfo.getDeviceInfo().macAddress, firmware);

                // Controls are locked only after startOta is called. Success, failure or timeout
                // in performed unlocks them.
                setControlsEnabled(false);
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.sig.mesh.OTA_SUCCESS": {
                // Success and failure both leave idle mode with different flags: false here, true
                // on failure and timeout.
                MeshService.getInstance().idle(false);
                // View changes go through messageHandler and runOnUiThread, so they reach the
                // views on the main thread whichever thread delivers the event.
                messageHandler.obtainMessage(type_log, getString(R.string.ota_success)).sendToTarget();
                resetUiAfterOta();

                ActivityStack.getInstance().finishActivity(DeviceOtaActivity.this);
                // After success both this screen and any open DeviceSettingActivity are closed, so
                // the user returns past the device settings.
                ActivityStack.getInstance().finishActivityByClass(DeviceSettingActivity.class);
                break;
            }
            case "com.telink.sig.mesh.OTA_FAIL":
                MeshService.getInstance().idle(true);
                messageHandler.obtainMessage(type_log, getString(R.string.ota_fail)).sendToTarget();
                resetUiAfterOta();
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS": {
                OtaDeviceInfo deviceInfo = ((OtaEvent) event).getDeviceInfo();
                // The progress value travels as the message object and is shown with a percent
                // sign, so 42 becomes "42%".
                messageHandler.obtainMessage(type_progress, deviceInfo.progress).sendToTarget();
                break;
            }

            case "com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT":
                messageHandler.obtainMessage(type_log, getString(R.string.scan_timeout)).sendToTarget();
                MeshService.getInstance().idle(true);
                resetUiAfterOta();
                break;
            case "com.telink.sig.mesh.DISCONNECTED":
                // A disconnect is only logged. Controls stay locked, so back remains unavailable
                // until success, failure or timeout arrives.
                messageHandler.obtainMessage(type_log, getString(R.string.disconnected)).sendToTarget();
                break;
        }
    }

    private static final int type_progress = 11;
    private static final int type_log = 12;
    /**
     * The handler is created with the activity, so it posts to that thread's looper. Returning
     * false has no effect, since a plain Handler does nothing more with the message.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == type_progress) {
                progressTV.setText(msg.obj + "%");
            } else if (msg.what == type_log) {
                // Each log message goes on a new line, keeping the history of the run.
                infoTV.append("\n" + msg.obj);
            }
            return false;
        }
    });

    private void resetUiAfterOta() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setControlsEnabled(true);
            }
        });
    }

    private void setControlsEnabled(boolean enable) {
        startOtaBtn.setEnabled(enable);
        RxViewActions.gone(toolbarBack).call(enable);
        backEnabled = enable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this screen's picker is handled. Of the returned paths, only
        // the first is read.
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<String> list = data.getStringArrayListExtra("paths");
            if (!ListUtils.isEmpty(list)) {
                String firmwarePath = list.get(0);
                Logger.tag("OTA").debug("onActivityResult:" + list.size() + ", path\uff1a" + list.get(0));
                readFirmware(firmwarePath);
            }
        }
    }

    private void readFirmware(String firmwareFilePath) {
        try {
            InputStream inputStream = new FileInputStream(firmwareFilePath);

            // The buffer is sized from available() and filled by one read call.
            int len = inputStream.available();
            Logger.tag("OTA").debug("readFirmware length:" + len);

            firmware = new byte[len];
            inputStream.read(firmware);
            inputStream.close();

            byte[] bytes = new byte[4];
            System.arraycopy(firmware, 2, bytes, 0, 4);
            String version = "V" + bytes[0] + "." + bytes[1] + "." + bytes[2] + "." + bytes[3];
            versionInfoTV.setText(getString(R.string.version, version));
            selectFileTV.setText(firmwareFilePath);
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            // A file shorter than six bytes holds no version and is refused like an unreadable one.
            // Clearing firmware makes the start button show the select-firmware toast rather than
            // send the previous file.
            firmware = null;
            versionInfoTV.setText(getString(R.string.version, "null"));
            selectFileTV.setText(getString(R.string.file_error));
        }
    }

    @Override
    public void onBackPressed() {
        // While an update runs, back does nothing at all, not even the default finish.
        if (backEnabled) {
            super.onBackPressed();
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops OTA and connection events from reaching this screen's views
        // after it is destroyed.
        BaseApplication.getInstance().removeEventListener(this);
    }
}
