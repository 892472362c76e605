/*
 * Shows the current device's installed and newest firmware versions, and runs an over-the-air
 * upgrade. initData reads the device and its version, then fetches upgrade info; a type 0 result
 * is kept in firmwareUpgrade and enables the start button only when its version is newer. Tapping
 * start downloads the binary into a public Downloads subfolder. On completion, startOtaWithFile
 * reads it into memory and hands it to MeshService.startOta with the device MAC. Progress,
 * success, failure and scan-timeout events arrive through performed and are drawn via uiHandler
 * messages, while otaEnabled blocks back navigation during an upgrade.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import butterknife.BindView;
import butterknife.OnClick;

import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.api.FirmwareUpgrade;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.OtaEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.model.OtaDeviceInfo;

import rx.functions.Action1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import zlc.season.rxdownload.entity.DownloadStatus;

/**
 * Receives the mesh events registered in onCreate through performed; onDestroy unregisters them
 * all at once with removeEventListener(this).
 */
public class DeviceFirmwareActivity extends BaseActivity implements EventListener<String> {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.cur_ver)
    TextView curVer;
    @BindView(R.id.newest_ver)
    TextView newestVer;
    @BindView(R.id.update_log_txt)
    TextView updateLogTxt;
    @BindView(R.id.startOta)
    TextView startOta;
    @BindView(R.id.upgrade_reminder)
    TextView upgradeReminder;
    @BindView(R.id.upgrade_progressBar)
    DonutProgress upgradeProgressBar;
    @BindView(R.id.upgrade_reminder_title)
    TextView upgradeReminderTitle;
    private ElinkDeviceInfo deviceInfo;
    /**
     * Whole firmware image as read from disk; set back to null when reading fails.
     */
    private byte[] firmwareData;
    /**
     * Stays null until the server returns a type 0 upgrade, and the start click does nothing while
     * it is null. onCompleted also reads its name to rebuild the downloaded file's path.
     */
    private FirmwareUpgrade firmwareUpgrade = null;
    /**
     * True while idle; false from the start click until restoreOtaButton runs, and while false
     * onBackPressed ignores the press.
     */
    private boolean otaEnabled = true;
    /**
     * Static, so it is shared by every instance of this screen; onDestroy cancels whatever it
     * holds.
     */
    private static Subscription downloadSubscription;

    /**
     * Two message kinds reach the progress ring: what 11 carries an Integer percent, so 42 gives
     * the label "42%" and progress 42, and what 12 carries a ready-made status string. Returning
     * false also lets the Handler's own empty handleMessage run.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 11) {
                DeviceFirmwareActivity.this.upgradeProgressBar.setInnerBottomText(msg.obj + "%");
                DeviceFirmwareActivity.this.upgradeProgressBar.setProgress((Integer) msg.obj);
            } else if (msg.what == 12) {
                DeviceFirmwareActivity.this.upgradeProgressBar.setInnerBottomText((String) msg.obj);
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_upgrade));
    }

    @Override
    protected void initData() {
        // The device's MAC address from this object is what startOtaWithFile passes to startOta.
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        curVer.setText(MeshHomeRepository.getFirmwareVersionWithPrefix());
        // The product id is sent to fetchFirmwareUpgrade unchanged.
        requestVersionInfo("18");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.OTA_FAIL", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT", this);
    }

    @OnClick({R.id.toolbar_back, R.id.startOta})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.startOta:
                if (firmwareUpgrade != null) {
                    RxViewActions.gone(upgradeReminderTitle).call(true);
                    RxViewActions.gone(upgradeReminder).call(true);
                    RxViewActions.gone(upgradeProgressBar).call(true);
                    // The button is disabled and otaEnabled cleared right after the download
                    // starts. Only success, failure, scan timeout, a file read error or a download
                    // error re-enable it.
                    startFirmwareDownload(firmwareUpgrade);
                    setOtaButtonEnabled(false);
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.sig.mesh.OTA_SUCCESS":
                // On success the service gets idle(false), while failure and scan timeout below
                // pass idle(true).
                MeshService.getInstance().idle(false);
                uiHandler.obtainMessage(12, getString(R.string.ota_success)).sendToTarget();
                restoreOtaButton();
                // Success closes this screen and also any open DeviceSettingActivity.
                ActivityStack.getInstance().finishActivity(this);
                ActivityStack.getInstance().finishActivityByClass(DeviceSettingActivity.class);
                break;
            case "com.telink.sig.mesh.OTA_FAIL":
                MeshService.getInstance().idle(true);
                uiHandler.obtainMessage(12, getString(R.string.ota_fail)).sendToTarget();
                restoreOtaButton();
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS":
                // This local shadows the deviceInfo field, and the cast assumes every progress
                // event is an OtaEvent.
                OtaDeviceInfo deviceInfo = ((OtaEvent) event).getDeviceInfo();
                uiHandler.obtainMessage(11, deviceInfo.progress).sendToTarget();
                break;
            case "com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT":
                uiHandler.obtainMessage(12, getString(R.string.scan_timeout)).sendToTarget();
                MeshService.getInstance().idle(true);
                restoreOtaButton();
                break;
            case "com.telink.sig.mesh.DISCONNECTED":
                uiHandler.obtainMessage(12, getString(R.string.disconnected)).sendToTarget();
                break;
        }
    }

    private void restoreOtaButton() {
        // performed can be reached from whatever thread posts the mesh event, so the button change
        // is posted to the UI thread.
        runOnUiThread(() -> {
            DeviceFirmwareActivity.this.setOtaButtonEnabled(true);
        });
    }

    private void setOtaButtonEnabled(boolean enabled) {
        startOta.setEnabled(enabled);
        // The same flag drives the start button, the back icon and otaEnabled, so the three always
        // change together.
        RxViewActions.gone(toolbarBack).call(enabled);
        this.otaEnabled = enabled;
    }

    /**
     * Reads the file whole, sizing the buffer from available(), then starts OTA. Any IOException
     * clears firmwareData, shows the file error text in the ring and re-enables the button.
     */
    private void startOtaWithFile(String filePath) {
        try {
            InputStream in = new FileInputStream(filePath);
            int fileLength = in.available();

            Logger.tag("DeviceFirmwareActivity").debug("readFirmware length:" + fileLength);
            firmwareData = new byte[fileLength];
            in.read(firmwareData);
            in.close();

            // The service is set to idle(false) before startOta is handed the image.
            MeshService.getInstance().idle(false);
            MeshService.getInstance().startOta(deviceInfo.getDeviceInfo().macAddress, firmwareData);
        } catch (IOException e) {
            e.printStackTrace();
            firmwareData = null;
            uiHandler.obtainMessage(12, getString(R.string.file_error)).sendToTarget();
            restoreOtaButton();
        }
    }

    @Override
    public void onBackPressed() {
        // While an upgrade runs the press is swallowed: neither super nor finishActivity is
        // called.
        if (otaEnabled) {
            super.onBackPressed();
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeEventListener(this);
        cancelSubscription(downloadSubscription);
    }

    public void requestVersionInfo(String productId) {
        AccountApi.getInstance()
                .fetchFirmwareUpgrade(productId)
                .subscribe(new Action1() {
                          @Override
                          public void call(Object upgrade) {
                              handleUpgrade((FirmwareUpgrade) upgrade);
                          }

                          public void handleUpgrade(FirmwareUpgrade result) {
                              Logger.info("Firmware Upgrade version = " + result.toString());
                              // Only type 0 results are used; any other type leaves
                              // firmwareUpgrade null, so the start button click has no effect.
                              if (result.getType() == 0) {
                                  firmwareUpgrade = result;
                                  // 升级日志中带有html格式字符，需解析
                                  updateLogTxt.setText(Html.fromHtml(result.getDescription()));
                                  newestVer.setText(String.format("v%s", result.getVersion()));
                                  // An empty server version gives diff 0 and a disabled button.
                                  // Only a positive result from compareVersion, the server version
                                  // against the installed one, enables the start button.
                                  int diff = !TextUtils.isEmpty(result.getVersion()) ? StringUtils.compareVersion(result.getVersion(), MeshHomeRepository.getFirmwareVersion()) : 0;
                                  Logger.info("AppUpgradeUtil  checkVersion  diff = " + diff);
                                  if (diff > 0) {
                                      RxViewActions.enabled(startOta).call(true);
                                  } else {
                                      RxViewActions.enabled(startOta).call(false);
                                  }
                              }
                          }
                      }, new Action1() {
                          @Override
                          public void call(Object error) {
                              handleError((Throwable) error);
                          }
                          // Fetch errors are only logged, and the version views keep their initial
                          // text.
                          public void handleError(Throwable e) {
                              Logger.debug(e.toString());
                          }
                      }
                );
    }


    private void startFirmwareDownload(FirmwareUpgrade result) {
        // Downloads with up to 5 threads and 10 retries. The base URL comes from AppConfig when
        // AccountApi.serviceType is 1, otherwise from a fixed base, followed by the upgrade path.
        // The file is saved as name plus ".bin" in mesh_bin under public Downloads; work runs on
        // io and callbacks arrive on the main thread.
        downloadSubscription = zlc.season.rxdownload.RxDownload.getInstance()
                .maxThread(5)
                .maxRetryCount(10)
                .download((AccountApi.serviceType == 1 ? com.callatro.sig.mesh.base.AppConfig.getServerUrl(1) : "http://firmware.example/") + result.getPath(), result.getName().concat(".bin"), FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS, "mesh_bin").getAbsolutePath())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleProgress((DownloadStatus) o);
                    }
                    @Override
                    public void onCompleted() {
                        Logger.info("Firmware download completed !!!!!!!!!!!!!!!!");
                        // This path must match the folder and file name given to download above,
                        // since OTA reads exactly this file.
                        File firmwareFile = new File(FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS, "mesh_bin").getAbsolutePath() + File.separator + firmwareUpgrade.getName() + ".bin");
                        startOtaWithFile(firmwareFile.getAbsolutePath());
                    }
                    @Override
                    public void onError(Throwable e) {

                        Logger.error("FirmwareUpgrade onError" + e.toString());
                        // A failed download only shows a toast and re-enables the button; the
                        // progress ring is left hidden.
                        makeResToastInstance(R.string.download_error, R.drawable.ic_toast_failed);
                        restoreOtaButton();
                    }

                    public void handleProgress(DownloadStatus status) {
                    }
                });
    }

}
