package com.callatro.sig.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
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
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.MeshSimulation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** J7 device list and on/off, J8 switching home, J4 offline mode: the main screens against the server and SDK stand-ins. */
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

    /** Row of the device list page shown. */
    private View row(int position) {
        ViewPager pager = driver.top.findViewById(R.id.view_pager_devices);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recyclerView);
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && list.findViewHolderForAdapterPosition(position) != null) {
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        return null;
    }

    private int icon(int position, int id) {
        return shadowOf(((ImageView) row(position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean connectedTo(String mac) {
        return MeshService.getInstance() != null && mac.equals(MeshService.getInstance().getCurDeviceMac());
    }

    private int shown(String text) {
        return Collections.frequency(driver.texts(), text);
    }

    private String frag() {
        android.support.v4.app.Fragment f = ((MainActivity) driver.top).getSupportFragmentManager().findFragmentByTag(com.callatro.sig.mesh.ui.fragment.DevicesTabFragment.class.getName());
        return " FRAG " + f + " added=" + (f == null ? null : f.isAdded() + " hidden=" + f.isHidden() + " view=" + f.getView() + " parent=" + f.getView().getParent() + " attached=" + f.getView().isAttachedToWindow() + " container=" + driver.top.findViewById(R.id.container) + " state=" + f.getLifecycle().getCurrentState() + " frags=" + ((MainActivity) driver.top).getSupportFragmentManager().getFragments());
    }

    @Test
    public void homeWithTwoSwitchesShowsBothAndEachKeyToggles() throws Exception {
        AppDriver.remember("jseven1", PWD);
        AppDriver.addSwitches("jseven1", PWD, 0, 0xC000, "A4:C1:38:00:07:01");
        AppDriver.addSwitches("jseven1", PWD, 0, "A4:C1:38:00:07:02");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // the first device gets connected and all on/off states are read
        boolean ok = driver.runUntil(5000, () -> connectedTo("A4:C1:38:00:07:01") && row(0) != null && icon(0, R.id.iv_panel_switch_connect) == R.drawable.ic_bt_control);
        System.out.println("DBG " + driver.top + driver.texts() + " mac=" + (MeshService.getInstance() == null ? null : MeshService.getInstance().getCurDeviceMac()) + " row=" + row(0) + frag());
        driver.screenshot("dbg");
        assertTrue(ok);
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("My Home", "A4:C1:38:00:07:01", "A4:C1:38:00:07:02", "Living Room")));

        row(0).findViewById(R.id.layout_panel_switch_1).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(0, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(1));

        // the second switch is not the connected one: a tap connects to it, the next one switches its key 2
        row(1).findViewById(R.id.layout_panel_switch_3).performClick();
        assertTrue(driver.runUntil(3000, () -> connectedTo("A4:C1:38:00:07:02")));
        assertEquals(0, MeshSimulation.getOnOff(6));
        driver.run(300);
        row(1).findViewById(R.id.layout_panel_switch_3).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(1, R.id.iv_panel_switch_3) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(6));
        driver.screenshot("j7-device-list");

        // the group tab "Living Room" (C000) lists the first switch only
        ((ViewPager) driver.top.findViewById(R.id.view_pager_devices)).setCurrentItem(1);
        driver.run(300);
        assertEquals(2, shown("A4:C1:38:00:07:01"));
        assertEquals(1, shown("A4:C1:38:00:07:02"));
    }

    @Test
    public void pickingAnotherHomeLoadsItsDevices() throws Exception {
        AppDriver.remember("jeightb", PWD);
        int beach = AppDriver.addSwitches("jeightb", PWD, 0, "A4:C1:38:00:08:02");
        try (AppDriver.Session b = new AppDriver.Session("jeightb", PWD)) {
            b.request(12, "meshId", beach, "meshName", "Beach House");
        }
        AppDriver.remember("jeighta", PWD);
        AppDriver.addSwitches("jeighta", PWD, 0, "A4:C1:38:00:08:01");
        AppDriver.share("jeightb", PWD, 0, "jeighta");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        // the first home of the list opens, here the shared one: no settings button on its devices
        assertTrue(driver.runUntil(5000, () -> row(0) != null && shown("A4:C1:38:00:08:02") == 1));
        assertEquals(1, shown("Beach House"));
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_panel_switch_more).getVisibility());

        driver.top.findViewById(R.id.toolbar_title).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        TextView own = null;
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView) {
                items.append(((TextView) menu.getChildAt(i)).getText()).append('|');
                own = "My Home".contentEquals(((TextView) menu.getChildAt(i)).getText()) ? (TextView) menu.getChildAt(i) : own;
            }
        }
        assertEquals("Beach House|My Home|" + driver.top.getString(R.string.home_mmanagement) + "|", items.toString());
        own.performClick();
        assertTrue(driver.runUntil(5000, () -> row(0) != null && shown("A4:C1:38:00:08:01") == 1 && shown("A4:C1:38:00:08:02") == 0));
        assertEquals(1, shown("My Home"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_panel_switch_more).getVisibility());
        assertTrue(driver.runUntil(3000, () -> connectedTo("A4:C1:38:00:08:01")));
    }

    @Test
    public void offlineModeShowsTheCachedDevicesAndSwitchesThem() throws Exception {
        AppDriver.remember("jfour1", PWD);
        AppDriver.addSwitches("jfour1", PWD, 0, 0xC001, "A4:C1:38:00:04:01");
        AppDriver.addSwitches("jfour1", PWD, 0, "A4:C1:38:00:04:02");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        assertTrue(driver.runUntil(5000, () -> row(1) != null && AppState.isCacheReady()));
        driver.run(300);

        // the next start has no network: the app offers offline mode, which works from the cached home
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        driver.restart();
        assertTrue(driver.runUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.reach(OfflineMainActivity.class, 3000));
        assertTrue(driver.runUntil(5000, () -> connectedTo("A4:C1:38:00:04:01") && row(1) != null && icon(0, R.id.iv_panel_switch_connect) == R.drawable.ic_bt_control));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("My Home", "A4:C1:38:00:04:01", "A4:C1:38:00:04:02", "Bedroom")));
        row(0).findViewById(R.id.layout_panel_switch_1).performClick();
        assertTrue(driver.runUntil(2000, () -> icon(0, R.id.iv_panel_switch_1) == R.drawable.ic_svg_switch_on));
        assertEquals(1, MeshSimulation.getOnOff(1));
        driver.screenshot("j4-offline");
        ((ViewPager) driver.top.findViewById(R.id.view_pager_devices)).setCurrentItem(2);
        driver.run(300);
        assertEquals(2, shown("A4:C1:38:00:04:01"));
    }
}
