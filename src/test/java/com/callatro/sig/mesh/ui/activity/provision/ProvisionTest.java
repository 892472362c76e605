/*
 * Tests adding Bluetooth mesh devices against a simulated mesh and checks the conversion helpers
 * the add flow relies on. The UI tests reset MeshSimulation, remember a new account and start the
 * app through main(). They then walk openProvision from the add button, past the model and
 * reset-guide screens, to the provision screen, and wait until the main screen's device list
 * grows. detail builds a minimal home configuration from JSON, for the unicast-address and
 * node-JSON tests that call MeshConfigConverter without starting the app.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.PrivateDevice;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.telink.sig.mesh.light.MeshSimulation;
import com.telink.sig.mesh.model.DeviceBindState;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fixed screen qualifiers give every run the same layout, so rows and views are found at the
 * same positions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProvisionTest {
    /**
     * Stays null in tests that never start the app, which is why close() checks it.
     */
    private AppDriver d;

    @After
    public void close() {
        if (d != null) {
            d.close();
        }
    }

    /** Starts the app logged in as the remembered account and waits for its home on the devices tab. */
    void main() {
        d = new AppDriver().launch();
        // The add-device button is waited for because openProvision begins by clicking it.
        assertTrue(d.runUntil(15000, () -> d.top instanceof MainActivity && BaseApplication.getInstance().getMeshHomeDetail() != null
                && d.top.findViewById(R.id.action_add_device) != null));
    }

    /** "+" → model → reset guide (the confirm box enables "next") → provision screen. */
    void openProvision() {
        d.top.findViewById(R.id.action_add_device).performClick();
        assertTrue(d.reach(DeviceModelSelectActivity.class, 3000));
        d.top.findViewById(R.id.layout_device_panel).performClick();
        assertTrue(d.reach(DeviceResetActivity.class, 3000));
        View next = d.top.findViewById(R.id.next_step);
        // "next" stays disabled until the confirm box is ticked, and is checked on both sides of
        // the click.
        assertFalse(next.isEnabled());
        d.top.findViewById(R.id.confirm_checkBox).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(d.reach(DeviceProvisionActivity.class, 3000));
    }

    RecyclerView list() {
        // The device list of the main screen's devices tab.
        return d.top.findViewById(R.id.recyclerView);
    }

    /** Adding a device twice in a new home: both switches are listed and key 1 of each switches its device. */
    @Test
    public void addsTwoSwitchesOneAfterTheOtherAndTheirKeysWork() throws Exception {
        MeshSimulation.reset();
        // The simulation now offers a second unprovisioned device besides the default one.
        MeshSimulation.addUnprovisionedDevice("A4:C1:38:00:09:02", 2);
        AppDriver.remember("provtwo" + Long.toString(System.nanoTime(), 36), "pass1234");
        main();
        for (int n = 1; n <= 2; n++) {
            openProvision();
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int rows = n;
            // Each pass provisions one device and returns to the main screen with n rows: 1, then
            // 2.
            assertTrue(d.runUntil(10000, () -> d.top instanceof MainActivity && list().getAdapter().getItemCount() == rows));
        }
        assertTrue(d.runUntil(2000, () -> d.texts().containsAll(Arrays.asList("A4:C1:38:00:00:01", "A4:C1:38:00:09:02"))));
        for (int row = 0; row < 2; row++) {
            // Clicks switch key 1 in each row, pausing between clicks so each command goes out on
            // its own.
            list().getLayoutManager().findViewByPosition(row).findViewById(R.id.layout_panel_switch_1).performClick();
            d.run(300);
        }
        // The simulation must report on at mesh addresses 1 and 4, the two devices' switches.
        assertTrue(d.runUntil(3000, () -> MeshSimulation.getOnOff(1) == 1 && MeshSimulation.getOnOff(4) == 1));
    }

    @Test
    public void failuresShowTheirStateAndTheUserTriesAgain() throws Exception {
        MeshSimulation.reset();
        // The default device fails provisioning once. The false flag sets this failure apart from
        // the later failOnce with true, which the screen shows as not bound.
        MeshSimulation.failOnce(MeshSimulation.DEFAULT_DEVICE_MAC, false);
        AppDriver.remember("provfail" + Long.toString(System.nanoTime(), 36), "pass1234");
        main();
        // a failed provisioning drops the row (the list is told at once) and scans again, which adds the device
        List<String> seen = new ArrayList<>();
        // Records the scan and provision-fail events in the order they occur, alongside the list
        // notifications added below.
        for (String type : new String[]{"com.telink.sig.mesh.ScanEvent.LE_SCAN", "com.telink.sig.mesh.PROVISION_FAIL"}) {
            BaseApplication.getInstance().addEventListener(type, e -> seen.add(e.getType()));
        }
        openProvision();
        ((RecyclerView) d.top.findViewById(R.id.rv_devices)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen.add("list changed");
            }
        });
        assertTrue(d.runUntil(10000, () -> d.top instanceof MainActivity && list().getAdapter().getItemCount() == 1));
        // The entry right after the provision failure must be the list notification, so the list
        // is refreshed before the next scan event is recorded.
        assertEquals("list changed", seen.get(seen.indexOf("com.telink.sig.mesh.PROVISION_FAIL") + 1));
        // nothing advertising: the scan times out with "no device"; refresh scans again
        openProvision();
        // Advances the main looper 31 seconds so that the scan's timeout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(d.runUntil(3000, () -> d.texts().contains(d.top.getString(R.string.prvoision_no_device))));
        MeshSimulation.addUnprovisionedDevice("A4:C1:38:00:09:03", 1);
        MeshSimulation.failOnce("A4:C1:38:00:09:03", true);
        d.top.findViewById(R.id.refresh).performClick();
        // The device at 09:03 fails with the true flag, which leaves it shown as not bound.
        assertTrue(d.runUntil(5000, () -> d.texts().contains(d.top.getString(R.string.device_unbind))));
        // the user leaves with "done", resets the device and goes on from the reset screen
        d.top.findViewById(R.id.back).performClick();
        assertTrue(d.reach(DeviceResetActivity.class, 3000));
        // The device is reset in the simulation before "next" is pressed again, so the retry can
        // provision it.
        MeshSimulation.factoryReset("A4:C1:38:00:09:03");
        d.top.findViewById(R.id.next_step).performClick();
        assertTrue(d.runUntil(10000, () -> d.top instanceof MainActivity && list().getAdapter().getItemCount() == 2));
        // the server refuses the new node (the home is no longer there): the failure shows and the screen closes
        MeshSimulation.addUnprovisionedDevice("A4:C1:38:00:09:04", 1);
        openProvision();
        // Setting the current home's meshId to 0 once provisioning has started makes the server
        // refuse the node. The screen then shows the exact toast text and returns to the reset
        // screen.
        BaseApplication.getInstance().getMeshHomeDetail().setMeshId(0);
        assertTrue(d.runUntil(10000, () -> d.top instanceof DeviceResetActivity && "设备绑定失败".equals(AppDriver.toast())));
    }

    static MeshHomeDetail detail(String... nodes) {
        // Every home built here has meshId 9, app key 'A1', net key 'B2' and the provisioner range
        // 0001 to 7EFF. The unquoted keys and single quotes rely on fastjson's lenient parsing.
        StringBuilder json = new StringBuilder("{meshId:9,appKeys:{index:0,key:'A1'},netKeys:{index:0,key:'B2'},"
                + "provisioners:{allocatedUnicastRange:{lowAddress:'0001',highAddress:'7EFF'}},nodes:[");
        // Arguments come in pairs of address and elements, and an odd count throws. For example,
        // ("0004", "{},{},{}") becomes a node at 0004 with three empty elements.
        for (int i = 0; i < nodes.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{unicastAddress:'").append(nodes[i]).append("',elements:[").append(nodes[i + 1]).append("]}");
        }
        return JSON.parseObject(json + "]}", MeshHomeDetail.class);
    }

    @Test
    public void nextUnicastAddressFollowsTheLastElementInTheProvisionerRange() {
        // With no nodes, the low end of the range, 1, comes next.
        assertEquals(1, MeshConfigConverter.findNextUnicastAddress(detail()));
        // The node at 4 with three elements takes 4 to 6, the node at 1 takes 1 to 3, so the next
        // address is 7.
        assertEquals(7, MeshConfigConverter.findNextUnicastAddress(detail("0004", "{},{},{}", "0001", "{},{},{}")));
        // The node at 7F01 lies outside the range and is ignored, leaving 0x0A plus one element,
        // which is 11.
        assertEquals(11, MeshConfigConverter.findNextUnicastAddress(detail("000A", "{}", "7F01", "{}")));
        // Three elements from 7EFD fill the range up to 7EFF, so there is no free address and the
        // result is -1.
        assertEquals(-1, MeshConfigConverter.findNextUnicastAddress(detail("7EFD", "{},{},{}")));
        // A home without provisioners has no range, which also gives -1.
        assertEquals(-1, MeshConfigConverter.findNextUnicastAddress(JSON.parseObject("{meshId:9,nodes:[]}", MeshHomeDetail.class)));
    }

    @Test
    public void aBoundSwitchBecomesTheNodeJsonOfControl7AndAnUnboundOneNone() {
        DeviceInfo d = new DeviceInfo();
        d.macAddress = "A4:C1:38:00:09:05";
        d.setDeviceName(d.macAddress);
        d.meshAddress = 4;
        d.deviceKey = new byte[16];
        d.deviceKey[0] = (byte) 0xAB;
        d.setFirmwareVersion(new byte[]{1, 2, 3, 5, 0, 0, 2, 0, 0});
        // A device without node info is not bound, so no node is created.
        assertNull(MeshConfigConverter.createNode(d, detail(), true));
        d.nodeInfo = new NodeInfo();
        d.nodeInfo.cpsData = NodeInfo.CompositionData.from(PrivateDevice.filter(new byte[]{0x11, 0x02, 0x02, 0x01}).getCpsData());
        d.bindState = DeviceBindState.BOUND;
        // The request is built with id 5 around the node that createNode makes from the bound
        // device and the home.
        JSONObject q = JSON.parseObject(CommandMessages.buildAddNodeRequest(MeshConfigConverter.createNode(d, detail(), true), 5));
        assertEquals(Arrays.asList(7, 9, 5), Arrays.asList(q.getIntValue("control"), q.getIntValue("meshId"), q.getIntValue("id")));
        JSONObject node = q.getJSONObject("node");
        // The address 4 becomes "0004". The 16-byte device key becomes 32 uppercase hex digits.
        // The expected cid 0211 and pid 0102 are the byte pairs 11 02 and 02 01 read low byte
        // first, and the nine firmware bytes appear as hex in order.
        assertEquals("0004|A4:C1:38:00:09:05|AB000000000000000000000000000000|0211|0102|010203050000020000|2|A1",
                String.join("|", node.getString("unicastAddress"), node.getString("name"), node.getString("deviceKey"), node.getString("cid"),
                        node.getString("pid"), node.getString("nodeVersion"), node.getString("deviceType"), node.getJSONObject("appKeys").getString("key")));
        assertEquals("{\"friend\":1,\"lowPower\":2,\"proxy\":1,\"relay\":1}", node.getJSONObject("features").toJSONString());
        assertEquals(3, node.getJSONArray("elements").size());
        JSONObject onOff = node.getJSONArray("elements").getJSONObject(2).getJSONArray("models").getJSONObject(0);
        // The first model of the third element is bound to app key index 0 and has no
        // subscriptions.
        assertEquals("{\"bind\":[0],\"modelId\":\"1000\",\"subscribe\":[]}", onOff.toJSONString());
    }

    @Test
    public void aSharedHomeRefusesToAddDevices() throws Exception {
        String owner = "provown" + Long.toString(System.nanoTime(), 36);
        String guest = "provgst" + Long.toString(System.nanoTime(), 36);
        AppDriver.remember(owner, "pass1234");
        AppDriver.remember(guest, "pass1234");
        // The owner's home at index 0 is shared with the guest, and the guest, remembered last, is
        // the account main() starts the app with.
        AppDriver.share(owner, "pass1234", 0, guest);
        main();
        d.top.findViewById(R.id.action_add_device).performClick();
        d.run(300);
        // A guest pressing add gets the not-main-account toast and stays on the main screen.
        assertEquals(d.top.getString(R.string.not_main_account), AppDriver.toast());
        assertTrue(d.top instanceof MainActivity);
    }
}
