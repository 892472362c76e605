/*
 * Exercises the device settings screens reached from the "more" button of a device row, against
 * the local server and MeshSimulation's switches, and then the rules those screens rest on. start
 * and startWithAddedSwitch each reset the simulation, create an account and leave the AppDriver in
 * d on the main screen with a switch linked. settings opens the settings screen for a list row,
 * and the other helpers act on whatever d.top holds, so each step depends on the screen the one
 * before reached. restart relaunches the app and waits for a new Mesh object, which is how the
 * tests show a change was stored and not only displayed.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.provision.DeviceModelSelectActivity;
import com.callatro.sig.mesh.ui.activity.provision.DeviceResetActivity;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.callatro.sig.mesh.widget.NumberPickerView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.telink.sig.mesh.TelinkApplication;
import com.telink.sig.mesh.event.NotificationEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.MeshSimulation;
import com.telink.sig.mesh.light.SchedulerNotificationParser;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.model.NotificationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The device settings screens (name, groups, key names, timers, firmware, delete) from the "more" button of a device row, against the local server and the simulated switch; then their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceSettingsTest {
    /**
     * The switch that start puts on the server by default; MAC2 is a second switch for the tests
     * that need two.
     */
    private static final String MAC = "A4:C1:38:00:10:01";
    private static final String MAC2 = "A4:C1:38:00:10:02";
    private AppDriver d;

    @After
    public void close() {
        if (d != null) {
            d.close();
        }
    }

    /** A new account whose home holds 2-key switches (put on the server as control 7); the app runs, linked to the first. */
    private void start(String user, String... macs) throws Exception {
        // Starts the simulated devices afresh for this test.
        MeshSimulation.reset();
        AppDriver.remember(user, "pass1234");
        // With no macs given, a single switch at MAC is added. The returned mesh id is not needed
        // here.
        AppDriver.addSwitches(user, "pass1234", 0, macs.length == 0 ? new String[]{MAC} : macs);
        d = new AppDriver().launch();
        linked();
    }

    /** A new account adds the simulated 3-key switch, and as many more as given, through the add-device screens. */
    private void startWithAddedSwitch(String user, String... more) throws Exception {
        MeshSimulation.reset();
        // Each extra MAC becomes an unprovisioned device that the add-device flow below can find.
        for (String mac : more) {
            MeshSimulation.addUnprovisionedDevice(mac, 2);
        }
        AppDriver.remember(user, "pass1234");
        d = new AppDriver().launch();
        // The loop runs more.length + 1 times: once for the simulation's own switch and once for
        // each extra, each pass walking the add screens and waiting for the link.
        for (int n = 0; n <= more.length; n++) {
            // The add button exists only once the main screen is back after the previous pass.
            assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && d.top.findViewById(R.id.action_add_device) != null));
            open(R.id.action_add_device, DeviceModelSelectActivity.class);
            open(R.id.layout_device_panel, DeviceResetActivity.class);
            click(R.id.confirm_checkBox);
            click(R.id.next_step);
            linked();
        }
    }

    /** Waits on the devices tab until a switch is linked and the states of all are known. */
    private void linked() {
        // A device whose getOnOff is -1 has no known state yet, so waiting until none is left
        // means every row shows a real state before the test taps it.
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && MeshService.getInstance() != null && MeshService.getInstance().getCurDeviceMac() != null
                && BaseApplication.getInstance().getMesh().devices.stream().allMatch(device -> device.getOnOff() != -1)));
    }

    private void click(int id) {
        // Running 50 ms first lets pending layout and posted work finish, so the view found is the
        // current one.
        d.run(50);
        d.top.findViewById(id).performClick();
    }

    private void open(int id, Class<? extends Activity> screen) {
        click(id);
        assertTrue(d.reach(screen, 3000));
    }

    /** The "more" button of that row of the devices tab. */
    private void settings(int position) {
        // A fresh list may not have bound the holder yet, and findViewHolderForAdapterPosition
        // would then give null, so the wait also requires the more button to be shown.
        assertTrue(d.runUntil(5000, () -> d.top.findViewById(R.id.recyclerView) != null && ((RecyclerView) d.top.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position) != null
                && row(R.id.recyclerView, position, R.id.iv_panel_switch_more).isShown()));
        d.run(50);
        row(R.id.recyclerView, position, R.id.iv_panel_switch_more).performClick();
        assertTrue(d.reach(DeviceSettingActivity.class, 3000));
    }

    private void back(Class<? extends Activity> to) {
        d.top.onBackPressed();
        assertTrue(d.reach(to, 3000));
    }

    private boolean shows(String... texts) {
        return d.runUntil(5000, () -> d.texts().containsAll(Arrays.asList(texts)));
    }

    private View row(int list, int position, int child) {
        View item = ((RecyclerView) d.top.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
        // A child of 0 asks for the whole row view, used to tap the row itself.
        return child == 0 ? item : item.findViewById(child);
    }

    /** Opens a bottom sheet and taps these views of it in turn. */
    private void sheet(int opener, int... taps) {
        click(opener);
        // The sheet is taken as the latest dialog, so this works only right after the opener has
        // shown it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int id : taps) {
            sheet.findViewById(id).performClick();
        }
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The user closes the app and starts it again; waits for the home's detail anew from the server. */
    private void restart() {
        Mesh before = BaseApplication.getInstance().getMesh();
        d.restart();
        // getMesh returning a different object shows the home detail was loaded again after the
        // relaunch.
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && BaseApplication.getInstance().getMesh() != before));
    }

    private void timers(int key) {
        // Always uses the device in row 0; key picks the row of the key list, so timers(1) opens
        // the second key's timers.
        settings(0);
        open(R.id.device_timing, TimingKeyActivity.class);
        row(R.id.timing_key_rv, key, R.id.timing_key_item_rl).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000));
    }

    /** The user picks that file in the file list. */
    private void pick(File file) {
        click(R.id.selectFile);
        assertTrue(d.reach(LFilePickerActivity.class, 3000));
        // Answers for the picker: it sets a "paths" list holding the one file as the result and
        // finishes, so DeviceOtaActivity receives that path.
        d.top.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(file.getPath()))));
        d.top.finish();
        assertTrue(d.reach(DeviceOtaActivity.class, 3000));
    }

    @Test
    public void renameShowsInSettingsInTheListAndAfterRestart() throws Exception {
        start("devrename1");
        settings(0);
        open(R.id.device_name_btn, DeviceNameSettingActivity.class);
        // 1-20 bytes (a Hanzi counts two), no special characters: else a message and the screen stays
        String[][] inputs = {{"", "请输入相关信息"}, {"abcdefghijklmnopqrstu", "名称长度为1-20个字符"},
                {"一二三四五六七八九十一", "名称长度不正确"}, {"Hall/2", "不能含有特殊字符"}, {"一二三四五六七八九十", null}};
        // Each row holds a name and its expected toast, with null for the accepted name. A Hanzi
        // counts two bytes, so 11 Hanzi make 22 bytes and are refused while 10 make exactly 20 and
        // pass; 21 letters get the other length message, and "/" is refused as a special
        // character.
        for (String[] c : inputs) {
            ((EditText) d.top.findViewById(R.id.device_name_edt)).setText(c[0]);
            click(R.id.confirm_btn);
            // For refused rows the toast and the still-open screen are checked; the accepted row
            // is checked by the return to settings below.
            assertTrue(c[1] == null || c[1].equals(AppDriver.toast()) && !d.top.isFinishing());
        }
        assertTrue(d.reach(DeviceSettingActivity.class, 3000) && shows("一二三四五六七八九十"));
        back(MainActivity.class);
        assertTrue(shows("一二三四五六七八九十"));
        restart();
        assertTrue(shows("一二三四五六七八九十"));
    }

    @Test
    public void groupTickSubscribesTheKeysAndTheGroupTabShowsTheDevice() throws Exception {
        start("devgroup1");
        settings(0);
        open(R.id.device_group_location, DeviceGroupSettingActivity.class);
        // Tapping row 0 of the group list ticks it, and the test waits up to 5 s for the checkbox.
        row(R.id.device_group_rv, 0, 0).performClick();
        assertTrue(d.runUntil(5000, () -> ((CheckBox) row(R.id.device_group_rv, 0, R.id.cb_client)).isChecked()));
        // All three elements of the simulated switch end up subscribed to 0xC000 and to nothing
        // else.
        for (int element = 1; element <= 3; element++) {
            assertEquals(Collections.singletonList(0xC000), MeshSimulation.getSubscriptions(element));
        }
        back(DeviceSettingActivity.class);
        back(MainActivity.class);
        // The second pass repeats the check after a restart, so the group has to come back from
        // the server.
        for (int run = 0; run < 2; run++) {
            // the group tabs come with the home's detail: the user waits for them
            assertTrue(d.runUntil(5000, () -> ((TabLayout) d.top.findViewById(R.id.tabs)).getTabCount() > 1));
            ((TabLayout) d.top.findViewById(R.id.tabs)).getTabAt(1).select();   // "Living Room"
            // The MAC text is expected twice on the group's tab.
            assertTrue(d.runUntil(3000, () -> Collections.frequency(d.texts(), MAC) == 2));
            if (run == 0) {
                restart();
            }
        }
    }

    @Test
    public void keyNameShowsInTheListAndAfterRestart() throws Exception {
        start("devkeys1");
        settings(0);
        open(R.id.key_name_rl, KeyNameSettingActivity.class);
        assertTrue(shows("按键1", "按键2"));
        row(R.id.key_name_lv, 1, R.id.key_name_edit).performClick();
        dialog().getInputEditText().setText("abcdefghijk");   // 1-10 letters, digits or Hanzi
        // Eleven characters keep the OK button disabled.
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog().getInputEditText().setText("Key 1");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // "Key 1" has an allowed length but contains a space, so OK can be clicked and the toast
        // refuses it.
        assertEquals("名称格式不正确", AppDriver.toast());
        row(R.id.key_name_lv, 1, R.id.key_name_edit).performClick();
        dialog().getInputEditText().setText("Lamp");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Only the second key is renamed; the first keeps its default name.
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
        timers(1);
        assertTrue(shows("暂无数据"));
        // On the new screen the pickers are set directly to 7 and 30, which show as 07:30.
        open(R.id.add_timming, TimingSettingActivity.class);
        ((NumberPickerView) d.top.findViewById(R.id.picker_hour)).setValue(7);
        ((NumberPickerView) d.top.findViewById(R.id.picker_min)).setValue(30);
        // The action sheet picks on, then OK; the repeat sheet next ticks Monday and Friday.
        sheet(R.id.action_rl, R.id.on_rb, R.id.timing_status_ok);
        sheet(R.id.repeat_rl, R.id.monday_cb, R.id.friday_cb, R.id.timing_weekend_ok);
        click(R.id.set_timing_confirm);
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("07:30", "周一 周五", "开"));
        // The simulation's scheduler bits for 3 go from 1 here to 0 after the delete below,
        // showing the timer reached the switch and then left it.
        assertEquals(1, MeshSimulation.getSchedulerBits(3));
        // The row's switch turns the timer's action to "无动作" and keeps its time and days.
        row(R.id.timing_list_recyclerView, 0, R.id.timing_switch).performClick();
        assertTrue(shows("07:30", "无动作"));
        // the switch keeps its timers: after a restart the list reads them from it again
        restart();
        // restart waits only for the mesh; linked waits for the switch before its timers are read.
        linked();
        timers(1);
        assertTrue(shows("07:30", "周一 周五", "无动作"));
        row(R.id.timing_list_recyclerView, 0, R.id.timing_rl).performClick();
        assertTrue(d.reach(TimingSettingActivity.class, 3000));
        click(R.id.ll_delete_timing);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("暂无数据"));
        assertEquals(0, MeshSimulation.getSchedulerBits(3));
    }

    @Test
    public void aRepeatedIndexReplyListsTheTwoTimersOnce() throws Exception {
        start("devtimer2");
        timers(1);
        // Two Monday timers, at 7:00 and 8:00.
        for (int hour : new int[]{7, 8}) {
            open(R.id.add_timming, TimingSettingActivity.class);
            ((NumberPickerView) d.top.findViewById(R.id.picker_hour)).setValue(hour);
            ((NumberPickerView) d.top.findViewById(R.id.picker_min)).setValue(0);
            sheet(R.id.action_rl, R.id.on_rb, R.id.timing_status_ok);
            sheet(R.id.repeat_rl, R.id.monday_cb, R.id.timing_weekend_ok);
            click(R.id.set_timing_confirm);
            assertTrue(d.reach(TimingListActivity.class, 3000));
        }
        assertTrue(shows("07:00", "08:00"));
        // the switch answers the index request once more (a repeated request): the list is read again from the first timer
        MeshService.getInstance().getSchedulerIndex(3, 0, null);
        d.run(1000);
        assertEquals(2, ((RecyclerView) d.top.findViewById(R.id.timing_list_recyclerView)).getAdapter().getItemCount());
        assertTrue(shows("07:00", "08:00"));
    }

    @Test
    public void firmwareUpdateOfASwitchReachedThroughTheMeshShowsTheNewVersion() throws Exception {
        // MAC2 joins after the default switch, so the phone stays linked to the default one and
        // reaches MAC2 through the mesh, at row 1.
        startWithAddedSwitch("devota1", MAC2);
        assertEquals(MeshSimulation.DEFAULT_DEVICE_MAC, MeshService.getInstance().getCurDeviceMac());
        settings(1);
        assertTrue(shows(MAC2, "v1.2.3.5"));
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        // The installed and offered versions differ, so start is enabled.
        assertTrue(shows("v1.2.3.5", "v2.3.6.0") && d.top.findViewById(R.id.startOta).isEnabled());
        click(R.id.startOta);
        // Progress reaching 50 shows the transfer is running; the screen then returns to the main
        // one by itself.
        assertTrue(d.runUntil(5000, () -> ((DonutProgress) d.top.findViewById(R.id.upgrade_progressBar)).getProgress() >= 50));
        assertTrue(d.reach(MainActivity.class, 5000));
        linked();   // the switch restarts with the new image and the app links to it again
        settings(1);
        assertTrue(shows(MAC2, "v2.3.6.0"));
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        // With both versions equal, start is disabled.
        assertTrue(shows("v2.3.6.0") && !d.top.findViewById(R.id.startOta).isEnabled());
        back(DeviceSettingActivity.class);
        back(MainActivity.class);
        // the version the server got shows after a restart, linked to the first switch again
        restart();
        settings(1);
        assertTrue(shows(MAC2, "v2.3.6.0"));
    }

    @Test
    public void theUpdateIsOfferedWhileTheServerHasANewerVersionThanTheSwitch() throws Exception {
        // the switch runs 2.3.5.0 (updated from another phone, which told the server); the server offers 2.3.6.0
        MeshSimulation.reset();
        AppDriver.remember("devota2", "pass1234");
        // addSwitches returns the mesh id used by the requests below.
        int meshId = AppDriver.addSwitches("devota2", "pass1234", 0, MAC);
        try (AppDriver.Session s = new AppDriver.Session("devota2", "pass1234")) {
            // The reply to request 4, parsed as the home detail, gives the switch's node id.
            int nodeId = CommandMessages.parseMeshHomeDetail(s.request(4, "meshId", meshId).toJSONString()).getNodes().get(0).getNodeId();
            // Request 8 stores a new nodeVersion for that node on the server.
            s.request(8, "meshId", meshId, "nodeId", nodeId, "node", Collections.singletonMap("nodeVersion", "020105000000020000"));
        }
        d = new AppDriver().launch();
        linked();
        settings(0);
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        // The installed version shown comes from the server's nodeVersion and still differs from
        // the offered one.
        assertTrue(shows("v2.3.5.0", "v2.3.6.0") && d.top.findViewById(R.id.startOta).isEnabled());
    }

    @Test
    public void deleteKicksOutTheDevicesAndRemovesThem() throws Exception {
        start("devdelete1", MAC, MAC2);
        // first the switch reached through the mesh, then the linked one
        for (int position : new int[]{1, 0}) {
            settings(position);
            click(R.id.delete_device_btn);
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(d.reach(MainActivity.class, 5000));
            // Worked: position 1 reads the simulation's 1 + 3 × 1 = 4 and position 0 reads 1; -1
            // there shows the switch was kicked out.
            assertEquals(-1, MeshSimulation.getOnOff(1 + 3 * position));
            // The remaining count after each delete equals the position just deleted: 1, then 0.
            assertTrue(d.runUntil(3000, () -> BaseApplication.getInstance().getMesh().devices.size() == position));
            d.run(1000);
            // Running a second longer gives any late failure toast time to appear before it is
            // ruled out.
            assertNotEquals("删除设备失败", AppDriver.toast());
        }
        // the settings screen opened with no current device (the app has cleared it): delete only says it failed
        d.start(new Intent(AppDriver.app(), DeviceSettingActivity.class));
        click(R.id.delete_device_btn);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("删除设备失败", AppDriver.toast());
        back(MainActivity.class);
        assertFalse(d.texts().contains(MAC) || d.texts().contains(MAC2));
        restart();
        d.run(1000);
        assertFalse(d.texts().contains(MAC) || d.texts().contains(MAC2));
    }

    // ---------------------------------------------------------------- the rules these screens rest on

    @Test
    public void theFirmwareKeyCountDecidesWhichElementsAreKeys() {
        // The app is set up with appFlag 0 and an empty Mesh, and the driver is created without
        // launching, so only the current ElinkDeviceInfo feeds the screens.
        BaseApplication.appFlag = 0;
        BaseApplication.getInstance().setupMesh(new Mesh());
        d = new AppDriver();
        // Expected texts for each key count, after the screen's first text: none for 0 keys, only
        // the element at 6 for 1, the elements at 5 and 7 for 2, and all three for 3. Unnamed
        // elements read 按键1 and 按键2 in order; the named one keeps "Fan".
        String[][] shown = {{}, {"按键1", "eleAdr:6"}, {"按键1", "eleAdr:5", "Fan", "eleAdr:7"}, {"按键1", "eleAdr:5", "按键2", "eleAdr:6", "Fan", "eleAdr:7"}};
        for (int keys = 0; keys <= 3; keys++) {
            DeviceInfo device = new DeviceInfo();
            // Byte 6 holds the key count, taken from keys.
            device.setFirmwareVersion(new byte[]{1, 2, 3, 5, 0, 0, (byte) keys, 0, 0});
            device.nodeInfo = new NodeInfo();
            device.nodeInfo.cpsData = new NodeInfo.CompositionData();
            device.nodeInfo.cpsData.elements = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                NodeInfo.Element e = new NodeInfo.Element();
                e.index = i;
                e.name = i == 2 ? "Fan" : "";
                device.nodeInfo.cpsData.elements.add(e);
            }
            BaseApplication.getInstance().setCurElinkDeviceInfo(new ElinkDeviceInfo(device, 3, Arrays.asList(5, 6, 7), keys));
            d.start(new Intent(AppDriver.app(), TimingKeyActivity.class)).run(100);
            assertEquals(Arrays.asList(shown[keys]), d.texts().subList(1, d.texts().size()));
            d.start(new Intent(AppDriver.app(), DeviceSettingActivity.class));
            // The key-name row of the settings screen shows only when there is at least one key.
            assertEquals(keys > 0, d.top.findViewById(R.id.ll_key_name_setting).isShown());
        }
    }

    @Test
    public void aTimerNeedsAnActionAndADayAndIsConfirmedOnlyByTheRegisterSent() throws Exception {
        start("devtimerrules1");
        Map<String, byte[]> heard = new HashMap<>();
        for (String type : new String[]{NotificationEvent.EVENT_TYPE_SCHEDULER_STATUS, NotificationEvent.EVENT_TYPE_TIME_STATUS}) {
            BaseApplication.getInstance().addEventListener(type, e -> heard.put(e.getType(), ((NotificationEvent) e).getRawData()));
        }
        timers(0);
        open(R.id.add_timming, TimingSettingActivity.class);
        // Opening the timer screen sets the switch's clock, so a time status is awaited first.
        assertTrue(d.runUntil(1000, () -> heard.containsKey(NotificationEvent.EVENT_TYPE_TIME_STATUS)));   // the switch's clock is set
        sheet(R.id.action_rl, R.id.off_rb, R.id.timing_status_ok);
        click(R.id.set_timing_confirm);
        // An action alone is not enough; the missing day gives this toast.
        assertEquals("请设置重复日期", AppDriver.toast());
        sheet(R.id.repeat_rl, R.id.sunday_cb, R.id.timing_weekend_ok);
        click(R.id.set_timing_confirm);
        // the status of another timer comes first: no confirmation
        NotificationInfo other = new NotificationInfo(1, 0x7F00, 0x5F, new byte[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        TelinkApplication.deliver(new Intent(TelinkApplication.ACTION_NOTIFICATION_RSP)
                .putExtra(TelinkApplication.EXTRA_NOTIFY_RAW, other.toRawData()).putExtra(TelinkApplication.EXTRA_NOTIFY_INFO, other));
        // The mismatching status gives "scheduler err", yet the screen still returns to the list
        // with the new timer.
        assertEquals("scheduler err", AppDriver.toast());
        // In the register the fields that are zero (index, day, hour, minute, action) add no term,
        // and 0x40 is bit 6, which is Sunday. heard keeps only the latest raw data of each type,
        // so the register comes from the last scheduler status received.
        assertTrue(d.reach(TimingListActivity.class, 3000) && shows("00:00", "周日", "关"));
        // index 0, year 100, every month, day 0, 00:00:01, Sunday (Monday is bit 0), action off
        assertEquals(100L << 4 | 0xFFFL << 11 | 1L << 39 | 0x40L << 45,
                SchedulerNotificationParser.create().parse(heard.get(NotificationEvent.EVENT_TYPE_SCHEDULER_STATUS)).register);
    }

    @Test
    public void aFailedDownloadOrOtaShowsItsMessageAndTheUserMayTryAgain() throws Exception {
        startWithAddedSwitch("devotafail1");
        settings(0);
        open(R.id.device_upgrade, DeviceFirmwareActivity.class);
        assertTrue(shows("v2.3.6.0"));
        // the file can't be written where the download goes
        File blocked = new File(FileUtil.getPublicDir(Environment.DIRECTORY_DOWNLOADS, "mesh_bin"), "SigMeshSwitch_V2.3.6.0.bin/x");
        assertTrue(blocked.mkdirs());
        View start = d.top.findViewById(R.id.startOta);
        click(R.id.startOta);
        // After the failure, start is enabled again and back is shown, so the user can retry or
        // leave.
        assertTrue(d.runUntil(10000, () -> "下载失败".equals(AppDriver.toast()) && start.isEnabled() && d.top.findViewById(R.id.toolbar_back).isShown()));
        // The child is deleted before its parent; both must go so the next attempt can write the
        // file.
        assertTrue(blocked.delete() && blocked.getParentFile().delete());
        // the switch was reset meanwhile: the update can't find it
        MeshSimulation.factoryReset(MeshSimulation.DEFAULT_DEVICE_MAC);
        click(R.id.startOta);
        DonutProgress progress = d.top.findViewById(R.id.upgrade_progressBar);
        // The failed scan shows "扫描超时" under the progress ring and enables start again.
        assertTrue(d.runUntil(5000, () -> "扫描超时".equals(progress.getInnerBottomText()) && start.isEnabled()));
    }

    @Test
    public void theLocalFileUpgradeRefusesAShortFileAndLogsTheDisconnect() throws Exception {
        start("devotafile1", MAC, MAC2);
        // settings(1) makes the second switch the current device before the upgrade screen opens.
        settings(1);
        d.start(new Intent(AppDriver.app(), DeviceOtaActivity.class));   // nothing in the app opens this screen
        File image = new File(AppDriver.app().getCacheDir(), "image.bin");
        Files.write(image.toPath(), "2.3".getBytes(StandardCharsets.US_ASCII));
        pick(image);
        assertTrue(shows(d.top.getString(R.string.file_error)));
        Files.write(image.toPath(), "2.3.6.0 image".getBytes(StandardCharsets.US_ASCII));
        pick(image);
        click(R.id.startOta);
        // the update runs over a link to that switch: the link to the first one drops
        TextView log = d.top.findViewById(R.id.log);
        String disconnected = d.top.getString(R.string.disconnected);
        // The log must show the disconnect text within 3 s.
        assertTrue(d.runUntil(3000, () -> log.getText().toString().contains(disconnected)));
    }
}
