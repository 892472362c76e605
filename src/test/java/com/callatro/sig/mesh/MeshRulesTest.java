/*
 * Checks, with no screens, two rules the device lists rest on. Status notifications delivered
 * through TelinkApplication reach BaseApplication, which records the on/off state per element of
 * the device they come from and passes them on as events. MeshConfigConverter turns a server home
 * detail into the local Mesh of DeviceInfo objects and builds Node objects back from them. device
 * and status build the inputs: a DeviceInfo with one SIG model per element, and a notification
 * intent carrying an opcode, a source and parameter bytes.
 */
package com.callatro.sig.mesh;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.telink.sig.mesh.TelinkApplication;
import com.telink.sig.mesh.light.Opcode;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.model.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the device lists rest on: on/off status notifications (BaseApplication.onNotificationRsp) and the mesh detail conversions. */
@RunWith(RobolectricTestRunner.class)
public class MeshRulesTest {

    /**
     * Each vararg entry becomes one element holding that single SIG model, so device(0x10, 0x1000,
     * 0x1000, 0x1000) has three elements.
     */
    private static DeviceInfo device(int address, int... modelPerElement) {
        DeviceInfo d = new DeviceInfo();
        d.meshAddress = address;
        d.nodeInfo = new NodeInfo();
        d.nodeInfo.cpsData = new NodeInfo.CompositionData();
        d.nodeInfo.cpsData.elements = new ArrayList<>();
        for (int model : modelPerElement) {
            NodeInfo.Element e = new NodeInfo.Element();
            e.sigModels = new ArrayList<>(asList(model));
            d.nodeInfo.cpsData.elements.add(e);
        }
        return d;
    }

    private static void status(Opcode opcode, int src, int... params) {
        // p stays null when no params are given, so that notification carries no parameters at all
        // rather than an empty array.
        byte[] p = null;
        for (int i = 0; params.length > 0 && i < params.length; i++) {
            p = p == null ? new byte[params.length] : p;
            p[i] = (byte) params[i];
        }
        NotificationInfo info = new NotificationInfo(src, 0x7F01, opcode.getValue(), p);
        TelinkApplication.deliver(new Intent(TelinkApplication.ACTION_NOTIFICATION_RSP)
                .putExtra(TelinkApplication.EXTRA_NOTIFY_RAW, info.toRawData()).putExtra(TelinkApplication.EXTRA_NOTIFY_INFO, info));
    }

    @Test
    public void statusNotificationsUpdateTheDevicesTheyComeFrom() {
        List<String> heard = new ArrayList<>();
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", e -> heard.add(e.getType()));
        status(Opcode.G_ONOFF_STATUS, 0x11, 1);           // no mesh yet: still passed on
        DeviceInfo panel = device(0x10, 0x1000, 0x1000, 0x1000);
        Mesh mesh = new Mesh();
        mesh.devices.add(panel);
        BaseApplication.getInstance().setupMesh(mesh);

        status(Opcode.G_ONOFF_STATUS, 0x11, 1);           // one byte: the state, of a key element
        // The state is stored under the element address 0x11, but a report from 0x11 alone leaves
        // getOnOff at -1.
        assertEquals(1, (int) panel.eleOnOffMap.get(0x11));
        assertEquals(-1, panel.getOnOff());
        status(Opcode.G_ONOFF_STATUS, 0x10, 0, 1, 5);     // present, target, remaining time: the target
        assertEquals(1, (int) panel.eleOnOffMap.get(0x10));
        // Once 0x10, the device's own address, reports target 1, getOnOff gives 1.
        assertEquals(1, panel.getOnOff());
        status(Opcode.G_ONOFF_STATUS, 0x12);              // no params: not passed on
        // Four notifications were sent and only the one without params was dropped, which gives 3.
        assertEquals(3, heard.size());
    }

    @Test
    public void meshDetailConvertsToTheLocalMeshAndBack() {
        // Single quotes are swapped for double quotes so the JSON stays readable inside a Java
        // string.
        MeshHomeDetail detail = CommandMessages.parseMeshHomeDetail(("{'data':{'meshId':5,'ivIndex':3,'netKeys':{'key':'00112233'},'appKeys':{'index':1,'key':'0F0E'},"
                + "'provisioners':{'allocatedUnicastRange':{'lowAddress':'0001','highAddress':'7EFF'}},'groups':[{'name':'Hall','address':'C005'}],"
                + "'nodes':[{'unicastAddress':'000A','macAddress':'A4:C1:38:00:99:01','deviceKey':'0001','nodeVersion':'010203050000030000','features':{'relay':1,'proxy':1,'friend':2,'lowPower':2},'appKeys':{},"
                + "'elements':[{'index':0,'models':[{'modelId':'1000','subscribe':['C005'],'publish':{'address':'C005','period':10,'retransmit':{'count':2,'interval':1}}},"
                + "{'modelId':'02110001'}]},{'index':1,'models':[{'modelId':'1000','subscribe':['C005','C006']}]}]},{'unicastAddress':'7F01','isPhone':1}]}}").replace('\'', '"'));
        Mesh mesh = MeshConfigConverter.convertToLocalMesh(detail);
        // The appKeys index, the ivIndex and the group address C005 arrive as numbers, the last
        // one parsed from hex.
        assertEquals(asList(1, 3, 0xC005), asList(mesh.appKeyIndex, mesh.ivIndex, mesh.groups.get(0).address));
        assertEquals(1, mesh.devices.size());                      // the phone is no device
        DeviceInfo d = mesh.devices.get(0);
        // subList merges the subscriptions of both elements and lists C005 only once.
        assertEquals(asList(0xC005, 0xC006), d.subList);
        // Element index 1 of node 000A gets unicast 0x0A + 1 = 0x0B.
        assertEquals(asList(0x0A, 0x0B), d.getOnOffEleAdrList());
        // transmit holds the retransmit count 2 in the low three bits with the interval 1 above
        // them: 2 | 1 << 3 = 10.
        assertEquals(asList(0x0A, 2 | 1 << 3), asList(d.getPublishModel().elementAddress, d.getPublishModel().transmit));
        // The nodeVersion hex string becomes the firmware bytes; index 6 comes out as 3.
        assertEquals(3, d.getFirmwareVersion()[6]);
        // relay 1 and proxy 1 set bits 0 and 1, while friend and lowPower at 2 set nothing, which
        // gives 0x3.
        assertEquals(0x3, d.nodeInfo.cpsData.features);
        assertEquals(asList(0x02110001), d.nodeInfo.cpsData.elements.get(0).vendorModels);
        // The phone node is left out here as well, leaving one entry.
        assertEquals(1, MeshConfigConverter.toVcNodeInfoArray(detail).length);

        Node node = MeshConfigConverter.createNode(d, detail, false);
        assertEquals("02110001", node.getElements().get(0).getModels().get(1).getModelId());
        // Element 0 of the rebuilt node subscribes to C005 and C006 although the detail listed
        // only C005 there, so the subscriptions come from the device's merged subList.
        assertEquals(asList("C005", "C006"), node.getElements().get(0).getModels().get(0).getSubscribe());

        // A detail with no nodes gives null rather than an empty array.
        assertNull(MeshConfigConverter.toVcNodeInfoArray(CommandMessages.parseMeshHomeDetail("{\"data\":{\"meshId\":6,\"nodes\":[]}}")));
    }
}
