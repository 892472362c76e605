/*
 * Launches the app with accounts and switches prepared through AppDriver and MeshSimulation, then
 * works its device list as a user would: tapping key slots, scrolling, pulling to refresh, picking
 * a home from the toolbar menu, and restarting without network into offline mode. The helpers read
 * only the ViewPager page currently on screen, so row positions always refer to the visible list.
 * Icon checks compare the resource id each drawable was created from. Each test resets
 * MeshSimulation first and closes its driver afterwards. Taps are followed by runUntil waits,
 * because connecting, reading states and redrawing happen later than the tap.
 */
package com.callatro.sig.mesh;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.meshhome.OfflineMainActivity;
import com.callatro.sig.mesh.ui.fragment.DeviceListFragment;
import com.callatro.sig.mesh.ui.fragment.DevicesTabFragment;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.MeshSimulation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The device list and on/off, switching home, offline mode, through the app's screens against the server and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceListTest {
    private static final String PWD = "abc12345";
    private AppDriver driver;

    @Before
    public void devices() {
        MeshSimulation.reset();
    }

    @After
    public void close() {
        driver.close();
    }

    /** The row at that position of the list page shown, null until it is laid out. */
    private View row(int position) {
        // The pager keeps several pages as children; the one whose left edge equals the pager's
        // scroll offset is the one on screen.
        ViewPager pager = driver.top.findViewById(R.id.view_pager_devices);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
            // an off-screen row also yields null.
            RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && h != null) {
                return h.itemView;
            }
        }
        return null;
    }

    private int icon(int position, int id) {
        // Returns the resource id Robolectric recorded for the drawable in that row's ImageView.
        // row(position) must already be laid out here.
        return shadowOf(((ImageView) row(position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean connectedTo(String mac) {
        // Returns false while no MeshService exists, so it can be polled before the service
        // starts.
        return MeshService.getInstance() != null && mac.equals(MeshService.getInstance().getCurDeviceMac());
    }

    private int shown(String text) {
        // Counts exact matches among driver.texts(), so a text shown in two places counts twice.
        return Collections.frequency(driver.texts(), text);
    }

    /** Drags the list page shown up, as a finger does, until its last row shows. */
    private void scrollToEnd() {
        // The list is row 0's parent, so row 0 must be laid out first.
        RecyclerView list = (RecyclerView) row(0).getParent();
        // Scrolls 60 px at a time and runs the looper for 20 ms after each step so new rows get
        // laid out. It gives up after 100 steps (6000 px) even if the last row never shows.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) == null; i++) {
            list.scrollBy(0, 60);
            driver.run(20);
        }
    }

    /** Which of the three key slots of that row show. */
    private java.util.List<Boolean> slots(int position) {
        // The slots are in order 1, 2, 3. For example, [false, true, false] means only the middle
        // slot shows.
        return asList(row(position).findViewById(R.id.layout_panel_switch_1).getVisibility() == View.VISIBLE,
                row(position).findViewById(R.id.layout_panel_switch_2).getVisibility() == View.VISIBLE,
                row(position).findViewById(R.id.layout_panel_switch_3).getVisibility() == View.VISIBLE);
    }

    /** What the SwipeRefreshLayout calls when the user pulls the page shown down. */
    private void pullToRefresh() {
        // Finds the devices tab by its class-name tag, then the page fragment whose user-visible
        // hint is set, and calls its onRefresh directly, with no pull gesture.
        Fragment tab = ((MainActivity) driver.top).getSupportFragmentManager().findFragmentByTag(DevicesTabFragment.class.getName());
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                ((DeviceListFragment) page).onRefresh();
            }
        }
    }

    @Test
    public void homeWithThreeSwitchesShowsThemAndEachKeyToggles() throws Exception {
        AppDriver.remember("listkeys1", PWD);
        AppDriver.addSwitches("listkeys1", PWD, 0, 0, 2, "A4:C1:38:00:07:01", "A4:C1:38:00:07:02");
        AppDriver.addSwitches("listkeys1", PWD, 0, "A4:C1:38:00:07:03");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // the first device gets connected and the on/off states are read
        assertTrue(driver.runUntil(5000, () -> connectedTo("A4:C1:38:00:07:01") && row(0) != null && icon(0, R.id.iv_panel_switch_connect) == R.drawable.ic_bt_control));
        assertTrue(driver.texts().containsAll(asList("My Home", "A4:C1:38:00:07:01", "A4:C1:38:00:07:02", "A4:C1:38:00:07:03", "Living Room")));
        row(0).findViewById(R.id.layout_panel_switch_1).performClick();
        // Each step checks both the row icon and MeshSimulation's state, so a redraw without a
        // send to the device would fail.
        assertTrue(driver.runUntil(2000, () -> icon(0, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(1));

        // the second switch is of type 2 as the connected one: it is switched through the mesh and its row shows it
        row(1).findViewById(R.id.layout_panel_switch_3).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(1, R.id.iv_panel_switch_3) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(6));
        assertTrue(connectedTo("A4:C1:38:00:07:01"));

        // the third switch is of type 1: a tap connects to it, the next one switches its key 2
        row(2).findViewById(R.id.layout_panel_switch_3).performClick();
        // The first tap on this row only moves the connection to that switch; its state must still
        // read 0.
        assertTrue(driver.runUntil(3000, () -> connectedTo("A4:C1:38:00:07:03")));
        assertEquals(0, MeshSimulation.getOnOff(9));
        // Gives the new connection 300 ms of looper time before the second tap.
        driver.run(300);
        row(2).findViewById(R.id.layout_panel_switch_3).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(2, R.id.iv_panel_switch_3) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(9));

        // after a restart the rows show the states the devices hold
        driver.restart();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // After the restart the icons can only come from reading the devices, since MeshSimulation
        // keeps their states across the restart.
        assertTrue(driver.runUntil(5000, () -> row(2) != null && icon(0, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on
                && icon(1, R.id.iv_panel_switch_3) == R.drawable.ic_svg_switch_on && icon(2, R.id.iv_panel_switch_3) == R.drawable.ic_svg_switch_on));

        // Bluetooth turned off: a bar offers to turn it on
        String bluetoothOff = driver.top.getString(R.string.ble_disconnect);
        // Only the broadcast is sent and the adapter is not switched, so the app reacts to the
        // intent alone.
        AppDriver.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(driver.runUntil(2000, () -> driver.texts().containsAll(asList(bluetoothOff, driver.top.getString(R.string.open_bluetooth)))));
        AppDriver.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(driver.runUntil(2000, () -> !driver.texts().contains(bluetoothOff)));

    }

    @Test
    public void rowsScrolledIntoViewShowTheKeysOfTheirSwitchOnlineAndOffline() throws Exception {
        AppDriver.remember("listrows1", PWD);
        // Seven switches come first, so the three added next sit at positions 7, 8 and 9 and are
        // only reached by scrolling.
        AppDriver.addSwitches("listrows1", PWD, 0, 0, 2, "A4:C1:38:00:17:01", "A4:C1:38:00:17:02", "A4:C1:38:00:17:03", "A4:C1:38:00:17:04",
                "A4:C1:38:00:17:05", "A4:C1:38:00:17:06", "A4:C1:38:00:17:07");
        AppDriver.addSwitches("listrows1", PWD, 0, 0, 2, 0, "A4:C1:38:00:17:08");   // a sensor: no key
        AppDriver.addSwitches("listrows1", PWD, 0, 0, 2, 1, "A4:C1:38:00:17:09");
        AppDriver.addSwitches("listrows1", PWD, 0, 0, 2, 3, "A4:C1:38:00:17:10");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // AppState.isCacheReady must also be true, because the offline half of this test starts
        // from that cache.
        assertTrue(driver.runUntil(5000, () -> connectedTo("A4:C1:38:00:17:01") && row(0) != null && AppState.isCacheReady()));
        // the rows below take the cards of two-key switches scrolled away
        scrollToEnd();
        // Row 8 (added with 1) shows only the middle slot, and row 9 (added with 3) shows all
        // three.
        assertEquals(asList(false, true, false), slots(8));
        assertEquals(asList(true, true, true), slots(9));
        // the one-key switch, after the sensor in the home, is switched through the mesh and its row shows it
        row(8).findViewById(R.id.layout_panel_switch_2).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(8, R.id.iv_panel_switch_2) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(24));

        // With no active network, the restart brings up the MaterialDialog offering offline mode,
        // and its positive button accepts it.
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        driver.restart();
        assertTrue(driver.runUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.reach(OfflineMainActivity.class, 3000));
        assertTrue(driver.runUntil(5000, () -> row(0) != null));
        scrollToEnd();
        // Offline rows must lay out their key slots the same way the online ones did.
        assertEquals(asList(false, true, false), slots(8));
        assertEquals(asList(true, true, true), slots(9));
    }

    @Test
    public void pickingAnotherHomeLoadsItsDevices() throws Exception {
        AppDriver.remember("homepickb", PWD);
        int beach = AppDriver.addSwitches("homepickb", PWD, 0, "A4:C1:38:00:08:02");
        try (AppDriver.Session b = new AppDriver.Session("homepickb", PWD)) {
            // Gives the owner's home the name Beach House, which the list and the home menu later
            // show.
            b.request(12, "meshId", beach, "meshName", "Beach House");
        }
        AppDriver.remember("homepicka", PWD);
        AppDriver.addSwitches("homepicka", PWD, 0, "A4:C1:38:00:08:01");
        // Shares the owner's home with the second account, so that account sees two homes, the
        // shared one listed first.
        AppDriver.share("homepickb", PWD, 0, "homepicka");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // the first home of the list opens, here the shared one: its devices have no settings button
        assertTrue(driver.runUntil(5000, () -> row(0) != null && shown("A4:C1:38:00:08:02") == 1 && shown("Beach House") == 1));
        // A shared home's rows hide the settings button.
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_panel_switch_more).getVisibility());
        // the owner adds a switch; pulling the list down fetches the homes again and shows it
        AppDriver.addSwitches("homepickb", PWD, 0, "A4:C1:38:00:08:03");
        // The newly added switch only shows after this refresh fetches the homes again.
        pullToRefresh();
        assertTrue(driver.runUntil(5000, () -> row(1) != null && shown("A4:C1:38:00:08:03") == 1));

        driver.top.findViewById(R.id.toolbar_title).performClick();
        // The popup's children alternate between rows and dividers, hence indexes 0, 2 and 4 for
        // the two homes and the management entry.
        ViewGroup menu = (ViewGroup) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();   // rows and dividers
        assertEquals(asList("Beach House", "My Home", driver.top.getString(R.string.home_mmanagement)), asList(
                ((TextView) menu.getChildAt(0)).getText().toString(), ((TextView) menu.getChildAt(2)).getText().toString(), ((TextView) menu.getChildAt(4)).getText().toString()));
        menu.getChildAt(2).performClick();
        // row(1) being null shows that the own home lists its single switch and that the shared
        // home's switch is gone.
        assertTrue(driver.runUntil(5000, () -> row(0) != null && shown("A4:C1:38:00:08:01") == 1 && shown("A4:C1:38:00:08:02") == 0 && row(1) == null));
        assertEquals(1, shown("My Home"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_panel_switch_more).getVisibility());
        // Picking the home also moves the connection to its switch.
        assertTrue(driver.runUntil(3000, () -> connectedTo("A4:C1:38:00:08:01")));
        // a refresh of the homes keeps the home picked
        pullToRefresh();
        // A fixed 1 s run instead of runUntil, because the check is that nothing changes.
        driver.run(1000);
        assertEquals(1, shown("My Home"));
        assertEquals(1, shown("A4:C1:38:00:08:01"));
    }

    @Test
    public void offlineModeShowsTheCachedDevicesAndSwitchesThem() throws Exception {
        AppDriver.remember("listoffline1", PWD);
        AppDriver.addSwitches("listoffline1", PWD, 0, 0, 2, "A4:C1:38:00:04:01");
        AppDriver.addSwitches("listoffline1", PWD, 0, 0xC001, 2, "A4:C1:38:00:04:02");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // The online start must fill the cache before the offline restart can use it.
        assertTrue(driver.runUntil(5000, () -> row(1) != null && AppState.isCacheReady()));
        driver.run(300);

        // the next start has no network: the app offers offline mode, which works from the cached home
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        driver.restart();
        assertTrue(driver.runUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.reach(OfflineMainActivity.class, 3000));
        assertTrue(driver.runUntil(5000, () -> connectedTo("A4:C1:38:00:04:01") && row(1) != null && icon(0, R.id.iv_panel_switch_connect) == R.drawable.ic_bt_control));
        assertTrue(driver.texts().containsAll(asList("My Home", "A4:C1:38:00:04:01", "A4:C1:38:00:04:02", "Bedroom")));
        row(0).findViewById(R.id.layout_panel_switch_1).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(0, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(1));
        // the other switch, of type 2 as well, is switched through the mesh and its row shows it
        row(1).findViewById(R.id.layout_panel_switch_1).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(1, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(4));
        assertTrue(connectedTo("A4:C1:38:00:04:01"));
        ((ViewPager) driver.top.findViewById(R.id.view_pager_devices)).setCurrentItem(2);
        driver.run(300);
        assertEquals(1, shown("A4:C1:38:00:04:01"));
        assertEquals(2, shown("A4:C1:38:00:04:02"));

        // the cached home meanwhile has its group renamed (as the socket session saves it when the network is back):
        // when the screen shows again, the group's tab has the new name only
        try (AppDriver.Session s = new AppDriver.Session("listoffline1", PWD)) {
            // Reads the first home's meshId from request 3, fetches request 4 for it, and writes
            // that detail into the meshDetail cache file with Bedroom replaced by Kids Room.
            String detail = s.request(4, "meshId", s.request(3).getJSONArray("data").getJSONObject(0).getIntValue("meshId")).toJSONString();
            FileUtil.writeString(FileUtil.getFile("json_file", "meshDetail", AppDriver.app()), detail.replace("Bedroom", "Kids Room"));
        }
        // Starting a plain Activity on top and then finishing it brings the offline screen to the
        // front again, which is when the new group name must appear.
        driver.start(new Intent(AppDriver.app(), Activity.class));   // another app in front, then back
        driver.top.finish();
        assertTrue(driver.reach(OfflineMainActivity.class, 3000));
        TabLayout tabs = driver.top.findViewById(R.id.tabs);
        // Expects five tabs, with the renamed group at index 2.
        assertTrue(driver.runUntil(3000, () -> tabs.getTabCount() == 5 && "Kids Room".equals(String.valueOf(tabs.getTabAt(2).getText()))));
    }
}
