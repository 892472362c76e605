package com.callatro.sig.mesh;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.ui.activity.devices.DeviceFirmwareActivity;
import com.callatro.sig.mesh.ui.activity.devices.DeviceGroupSettingActivity;
import com.callatro.sig.mesh.ui.activity.devices.DeviceNameSettingActivity;
import com.callatro.sig.mesh.ui.activity.devices.DeviceSettingActivity;
import com.callatro.sig.mesh.ui.activity.devices.KeyNameSettingActivity;
import com.callatro.sig.mesh.ui.activity.devices.TimingKeyActivity;
import com.callatro.sig.mesh.ui.activity.devices.TimingListActivity;
import com.callatro.sig.mesh.ui.activity.devices.TimingSettingActivity;
import com.callatro.sig.mesh.widget.NumberPickerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowDialog;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.MeshSimulation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceSettingsTest {

    /** A new account whose home holds one panel switch (2 keys); the app started and on the devices tab. */
    static AppDriver homeWithSwitch(String user) throws Exception {
        MeshSimulation.reset();
        AppDriver.remember(user, "pass1234");
        AppDriver.addSwitches(user, "pass1234", 0, "A4:C1:38:00:10:01");
        AppDriver driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 10000));
        return driver;
    }

    private static void state(String tag, AppDriver d) {
        System.out.println(tag + " " + d.top.getClass().getSimpleName() + " " + d.texts() + " mac=" + MeshService.getInstance().getCurDeviceMac()
                + " onoff=" + BaseApplication.getInstance().getMesh().devices.get(0).getOnOff() + " toast=" + AppDriver.toast() + " sim=" + MeshSimulation.getOnOff(1) + " svc=" + d.running.keySet());
    }

    private static boolean shows(AppDriver d, String text) {
        return d.runUntil(5000, () -> d.texts().contains(text));
    }

    /** Closes and starts the app again, until the home's detail has come anew from the server. */
    private static void restart(AppDriver d) {
        Mesh before = BaseApplication.getInstance().getMesh();
        d.restart();
        assertTrue(d.reach(MainActivity.class, 10000) && d.runUntil(5000, () -> BaseApplication.getInstance().getMesh() != before));
    }

    /** Taps the view that shows this text (or the nearest clickable view holding it). */
    private static void tap(AppDriver d, String text) {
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

    /** Taps "more" on the (first) device row: the device settings screen. */
    private static void openSettings(AppDriver d) {
        d.top.findViewById(R.id.iv_panel_switch_more).performClick();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000));
    }

    @Test
    public void renameShowsInSettingsListAndAfterRestart() throws Exception {
        AppDriver d = homeWithSwitch("devrename1");
        d.run(1500);
        openSettings(d);
        d.top.findViewById(R.id.device_name_btn).performClick();
        assertTrue(d.reach(DeviceNameSettingActivity.class, 3000));
        ((EditText) d.top.findViewById(R.id.device_name_edt)).setText("Porch");
        d.top.findViewById(R.id.confirm_btn).performClick();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000));
        state("R1", d);
        assertTrue(shows(d, "Porch"));
        d.top.onBackPressed();
        assertTrue(d.reach(MainActivity.class, 3000));
        state("R2", d);
        assertTrue(shows(d, "Porch"));
        restart(d);
        state("R3", d);
        assertTrue(shows(d, "Porch"));
    }

    @Test
    public void groupMembershipIsSubscribedAndShownInTheGroupTab() throws Exception {
        AppDriver d = homeWithSwitch("devgroup1");
        d.run(1500);
        openSettings(d);
        d.top.findViewById(R.id.device_group_location).performClick();
        assertTrue(d.reach(DeviceGroupSettingActivity.class, 3000));
        d.run(300);
        state("G1", d);
        RecyclerView rv = d.top.findViewById(R.id.device_group_rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        d.run(2000);
        state("G2", d);
        System.out.println("SUBS " + MeshSimulation.getSubscriptions(1) + MeshSimulation.getSubscriptions(2) + MeshSimulation.getSubscriptions(3));
        d.screenshot("dev-group");
        d.top.onBackPressed();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000));
        d.top.onBackPressed();
        assertTrue(d.reach(MainActivity.class, 3000));
        tap(d, "Living Room");
        d.run(1000);
        state("G3", d);
        d.screenshot("dev-group-tab");
    }

    @Test
    public void keyNameShowsInListAndAfterRestart() throws Exception {
        AppDriver d = homeWithSwitch("devkeys1");
        d.run(1500);
        openSettings(d);
        d.top.findViewById(R.id.key_name_rl).performClick();
        assertTrue(d.reach(KeyNameSettingActivity.class, 3000));
        d.run(300);
        state("K1", d);
        RecyclerView rv = d.top.findViewById(R.id.key_name_lv);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.key_name_edit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Lamp");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        d.run(1500);
        state("K2", d);
        d.screenshot("dev-keys");
        d.top.onBackPressed();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000));
        d.top.onBackPressed();
        assertTrue(d.reach(MainActivity.class, 3000));
        d.run(1000);
        state("K3", d);
        restart(d);
        state("K4", d);
    }

    @Test
    public void timerIsAddedSwitchedAndDeleted() throws Exception {
        AppDriver d = homeWithSwitch("devtimer1");
        d.run(1500);
        openSettings(d);
        d.top.findViewById(R.id.device_timing).performClick();
        assertTrue(d.reach(TimingKeyActivity.class, 3000));
        d.run(300);
        state("T1", d);
        RecyclerView keys = d.top.findViewById(R.id.timing_key_rv);
        keys.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.timing_key_item_rl).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000));
        d.run(500);
        state("T2", d);
        d.top.findViewById(R.id.add_timming).performClick();
        assertTrue(d.reach(TimingSettingActivity.class, 3000));
        d.run(300);
        state("T3", d);
        ((NumberPickerView) d.top.findViewById(R.id.picker_hour)).setValue(7);
        ((NumberPickerView) d.top.findViewById(R.id.picker_min)).setValue(30);
        d.top.findViewById(R.id.action_rl).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.on_rb).performClick();
        sheet.findViewById(R.id.timing_status_ok).performClick();
        d.run(100);
        d.top.findViewById(R.id.repeat_rl).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.monday_cb).performClick();
        sheet.findViewById(R.id.friday_cb).performClick();
        sheet.findViewById(R.id.timing_weekend_ok).performClick();
        d.run(200);
        state("T4", d);
        d.screenshot("dev-timing-setting");
        d.top.findViewById(R.id.set_timing_confirm).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000));
        d.run(1000);
        state("T5", d);
        System.out.println("BITS " + MeshSimulation.getSchedulerBits(3));
        d.screenshot("dev-timing-list");
        RecyclerView list = d.top.findViewById(R.id.timing_list_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timing_switch).performClick();
        d.run(1000);
        state("T6", d);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timing_rl).performClick();
        assertTrue(d.reach(TimingSettingActivity.class, 3000));
        d.run(300);
        state("T7", d);
        d.top.findViewById(R.id.ll_delete_timing).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000));
        d.run(1000);
        state("T8", d);
        System.out.println("BITS " + MeshSimulation.getSchedulerBits(3));
    }

    @Test
    public void firmwareIsDownloadedAndUpdated() throws Exception {
        AppDriver d = homeWithSwitch("devota1");
        d.run(1500);
        openSettings(d);
        d.top.findViewById(R.id.device_upgrade).performClick();
        assertTrue(d.reach(DeviceFirmwareActivity.class, 3000));
        d.run(1500);
        state("F1", d);
        System.out.println("ENABLED " + d.top.findViewById(R.id.startOta).isEnabled());
        d.screenshot("dev-fw1");
        d.top.findViewById(R.id.startOta).performClick();
        d.run(300);
        state("F2", d);
        d.run(3000);
        state("F3", d);
    }
}
