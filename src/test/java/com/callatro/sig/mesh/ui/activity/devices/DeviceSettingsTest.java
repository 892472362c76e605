package com.callatro.sig.mesh.ui.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.provision.DeviceModelSelectActivity;
import com.callatro.sig.mesh.ui.activity.provision.DeviceResetActivity;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.callatro.sig.mesh.widget.NumberPickerView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.MeshSimulation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** J10-J15 from the "more" button of a device row, against the server stand-in and the simulated switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceSettingsTest {
    private static final String MAC = "A4:C1:38:00:10:01";
    private AppDriver d;

    @After
    public void close() {
        d.close();
    }

    /** A new account whose home holds a 2-key switch (put on the server as control 7); the app runs, linked to it. */
    private void start(String user) throws Exception {
        MeshSimulation.reset();
        AppDriver.remember(user, "pass1234");
        AppDriver.addSwitches(user, "pass1234", 0, MAC);
        d = new AppDriver().launch();
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && MeshService.getInstance() != null
                && MeshService.getInstance().getCurDeviceMac() != null && BaseApplication.getInstance().getMesh().devices.get(0).getOnOff() != -1));
    }

    private void open(int id, Class<? extends Activity> screen) {
        d.run(50);
        d.top.findViewById(id).performClick();
        assertTrue(d.reach(screen, 3000));
        d.run(200);
    }

    private void settings() {
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.iv_panel_switch_more) != null && d.top.findViewById(R.id.iv_panel_switch_more).isShown()));
        open(R.id.iv_panel_switch_more, DeviceSettingActivity.class);
    }

    private void back(Class<? extends Activity> to) {
        d.top.onBackPressed();
        assertTrue(d.reach(to, 3000));
    }

    private boolean shows(String... texts) {
        return d.runUntil(5000, () -> d.texts().containsAll(Arrays.asList(texts)));
    }

    private View row(int list, int position) {
        return ((RecyclerView) d.top.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The user closes the app and starts it again; waits for the home's detail anew from the server. */
    private void restart() {
        Mesh before = BaseApplication.getInstance().getMesh();
        d.restart();
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && BaseApplication.getInstance().getMesh() != before));
    }

    @Test
    public void renameShowsInSettingsInTheListAndAfterRestart() throws Exception {
        start("devrename1");
        settings();
        open(R.id.device_name_btn, DeviceNameSettingActivity.class);
        ((EditText) d.top.findViewById(R.id.device_name_edt)).setText("Porch");
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000) && shows("Porch"));
        back(MainActivity.class);
        assertTrue(shows("Porch"));
        restart();
        assertTrue(shows("Porch"));
    }

    @Test
    public void groupTickSubscribesTheKeysAndTheGroupTabShowsTheDevice() throws Exception {
        start("devgroup1");
        settings();
        open(R.id.device_group_location, DeviceGroupSettingActivity.class);
        row(R.id.device_group_rv, 0).performClick();
        assertTrue(d.runUntil(5000, () -> MeshSimulation.getSubscriptions(3).equals(Collections.singletonList(0xC000))));
        assertEquals(Collections.singletonList(0xC000), MeshSimulation.getSubscriptions(1));
        assertTrue(d.runUntil(3000, () -> ((android.widget.CheckBox) row(R.id.device_group_rv, 0).findViewById(R.id.cb_client)).isChecked()));
        back(DeviceSettingActivity.class);
        back(MainActivity.class);
        tap("Living Room");
        assertTrue(d.runUntil(3000, () -> Collections.frequency(d.texts(), MAC) == 2));
        restart();
        tap("Living Room");
        assertTrue(d.runUntil(3000, () -> Collections.frequency(d.texts(), MAC) == 2));
    }

    @Test
    public void keyNameShowsInTheListAndAfterRestart() throws Exception {
        start("devkeys1");
        settings();
        open(R.id.key_name_rl, KeyNameSettingActivity.class);
        assertTrue(shows("按键1", "按键2"));
        row(R.id.key_name_lv, 1).findViewById(R.id.key_name_edit).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Lamp");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shows("按键1", "Lamp"));
        back(DeviceSettingActivity.class);
        back(MainActivity.class);
        assertTrue(shows("按键1", "Lamp"));
        restart();
        assertTrue(shows("按键1", "Lamp"));
    }

    @Test
    public void timerIsAddedSwitchedOffAndDeletedOnTheDevice() throws Exception {
        start("devtimer1");
        settings();
        open(R.id.device_timing, TimingKeyActivity.class);
        assertTrue(shows("按键1", "eleAdr:1", "按键2", "eleAdr:3"));
        row(R.id.timing_key_rv, 1).findViewById(R.id.timing_key_item_rl).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("暂无数据"));
        open(R.id.add_timming, TimingSettingActivity.class);
        ((NumberPickerView) d.top.findViewById(R.id.picker_hour)).setValue(7);
        ((NumberPickerView) d.top.findViewById(R.id.picker_min)).setValue(30);
        d.top.findViewById(R.id.action_rl).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.on_rb).performClick();
        sheet.findViewById(R.id.timing_status_ok).performClick();
        d.run(50);
        d.top.findViewById(R.id.repeat_rl).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.monday_cb).performClick();
        sheet.findViewById(R.id.friday_cb).performClick();
        sheet.findViewById(R.id.timing_weekend_ok).performClick();
        d.run(50);
        d.top.findViewById(R.id.set_timing_confirm).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("07:30", "周一\b周五", "开"));
        assertEquals(1, MeshSimulation.getSchedulerBits(3));
        row(R.id.timing_list_recyclerView, 0).findViewById(R.id.timing_switch).performClick();
        assertTrue(shows("07:30", "无动作"));
        // the device keeps its timers: after a restart the list reads them from it again
        restart();
        settings();
        open(R.id.device_timing, TimingKeyActivity.class);
        row(R.id.timing_key_rv, 1).findViewById(R.id.timing_key_item_rl).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("07:30", "周一\b周五", "无动作"));
        row(R.id.timing_list_recyclerView, 0).findViewById(R.id.timing_rl).performClick();
        assertTrue(d.reach(TimingSettingActivity.class, 3000));
        d.run(50);
        d.top.findViewById(R.id.ll_delete_timing).performClick();
        confirm();
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("暂无数据"));
        assertEquals(0, MeshSimulation.getSchedulerBits(3));
    }

    @Test
    public void deleteKicksOutTheDeviceAndRemovesIt() throws Exception {
        start("devdelete1");
        settings();
        d.top.findViewById(R.id.delete_device_btn).performClick();
        confirm();
        assertTrue(d.reach(MainActivity.class, 5000));
        assertEquals(-1, MeshSimulation.getOnOff(1));
        assertTrue(d.runUntil(3000, () -> !d.texts().contains(MAC) && BaseApplication.getInstance().getMesh().devices.isEmpty()));
        restart();
        d.run(1000);
        assertFalse(d.texts().contains(MAC));
    }

    /** A new account adds the simulated 3-key switch through the add-device screens (J9). */
    private void startWithAddedSwitch(String user) throws Exception {
        MeshSimulation.reset();
        AppDriver.remember(user, "pass1234");
        d = new AppDriver().launch();
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && BaseApplication.getInstance().getMeshHomeDetail() != null
                && d.top.findViewById(R.id.action_add_device) != null));
        open(R.id.action_add_device, DeviceModelSelectActivity.class);
        open(R.id.layout_device_panel, DeviceResetActivity.class);
        d.top.findViewById(R.id.confirm_checkBox).performClick();
        d.top.findViewById(R.id.next_step).performClick();
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && MeshService.getInstance().getCurDeviceMac() != null
                && d.texts().contains(MeshSimulation.DEFAULT_DEVICE_MAC)));
    }

    @Test
    public void firmwareUpdateDownloadsRunsOtaAndTheNewVersionShows() throws Exception {
        startWithAddedSwitch("devota1");
        settings();
        assertTrue(shows("v1.2.3.5"));
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        assertTrue(shows("v1.2.3.5", "v2.3.6.0") && d.top.findViewById(R.id.startOta).isEnabled());
        d.top.findViewById(R.id.startOta).performClick();
        assertTrue(d.runUntil(5000, () -> ((DonutProgress) d.top.findViewById(R.id.upgrade_progressBar)).getProgress() >= 50));
        assertTrue(d.reach(MainActivity.class, 5000));
        // the switch restarts with the new image and the app links to it again
        assertTrue(d.runUntil(3000, () -> MeshService.getInstance().getCurDeviceMac() != null));
        settings();
        assertTrue(shows("v2.3.6.0"));
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        assertTrue(shows("v2.3.6.0", "v2.3.6.0") && !d.top.findViewById(R.id.startOta).isEnabled());
        back(DeviceSettingActivity.class);
        back(MainActivity.class);
        restart();
        settings();
        assertTrue(shows("v2.3.6.0"));
    }

    /** Taps the view showing this text, or the nearest clickable view holding it. */
    private void tap(String text) {
        View v = find(d.top.getWindow().getDecorView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
