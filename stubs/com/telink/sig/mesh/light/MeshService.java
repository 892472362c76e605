// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.MeshService, written from its callers.
package com.telink.sig.mesh.light;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.sig.mesh.TelinkApplication;
import com.telink.sig.mesh.ble.AdvertisingDevice;
import com.telink.sig.mesh.ble.UnprovisionedDevice;
import com.telink.sig.mesh.event.MeshEvent;
import com.telink.sig.mesh.event.OtaEvent;
import com.telink.sig.mesh.event.ScanEvent;
import com.telink.sig.mesh.light.parameter.AutoConnectParameters;
import com.telink.sig.mesh.light.parameter.KeyBindParameters;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.model.NotificationInfo;
import com.telink.sig.mesh.model.OtaDeviceInfo;
import com.telink.sig.mesh.model.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The mesh service. It packs the app's commands into mesh access messages and hands them to the
 * devices (MeshSimulation, which stands in for the radio and the devices), and reports what comes
 * back to the application as Intents (TelinkApplication.deliver), posted on the main thread after
 * a short air delay. Commands need a logged-in proxy connection (autoConnect); without one they are
 * not sent and the boolean ones return false.
 */
public class MeshService extends Service {

    private static final String CHANNEL_ID = "com.telink.sig.mesh.service";
    private static final int FOREGROUND_ID = 0x1827;
    /** air delay of one message, ms */
    private static final long AIR_DELAY = 30;

    private static MeshService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int localAddress;

    private Set<String> autoConnectTargets;
    private String curMac;
    private boolean loggedIn;
    private int tid;
    /** bumped to drop pending scan, OTA and connect steps */
    private int scanGen;
    private int otaGen;
    private int linkGen;

    /** The running service, null when it is not running. */
    public static MeshService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle(label)
                    .build();
            startForeground(FOREGROUND_ID, notification);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TelinkApplication.deliver(new Intent(TelinkApplication.ACTION_SERVICE_CREATE));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        curMac = null;
        loggedIn = false;
        if (instance == this) {
            instance = null;
        }
        TelinkApplication.deliver(new Intent(TelinkApplication.ACTION_SERVICE_DESTROY));
    }

    // ---------------------------------------------------------------- network set-up

    /** Network key, key index, IV index and the phone's address, as ProvisionDataGenerator packs them. */
    public void meshProvisionParSetDir(byte[] provisionData, int length) {
        this.localAddress = ProvisionDataGenerator.getUnicastAddress(java.util.Arrays.copyOf(provisionData, length));
    }

    public void setLocalAddress(int address) {
        this.localAddress = address;
    }

    /** The nodes of the network, each in the NodeInfo.toVCNodeInfo layout; null for none. */
    public void reattachNodes(byte[][] nodes) {
        MeshSimulation.attach(nodes);
    }

    /** The simulated devices take messages unencrypted, so the app key is not kept. */
    public void resetAppKey(int appKeyIndex, int netKeyIndex, byte[] appKey) {
    }

    // ---------------------------------------------------------------- scan, provisioning, key bind

    /** ScanEvent.LE_SCAN per unprovisioned device found, ScanEvent.SCAN_TIMEOUT when the scan time ends. */
    public void startScan(ScanParameters parameters) {
        final int gen = ++scanGen;
        long timeout = (Long) parameters.get(Parameters.ACTION_SCAN_TIMEOUT);
        boolean singleMode = Boolean.TRUE.equals(parameters.get(Parameters.ACTION_SCAN_SINGLE_MODE));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<MeshSimulation.Device> found = MeshSimulation.scan((String[]) parameters.get(Parameters.ACTION_SCAN_EXCLUDE_MACS));
        for (int i = 0; adapter != null && i < found.size() && (!singleMode || i < 1); i++) {
            final MeshSimulation.Device device = found.get(i);
            final AdvertisingDevice advertisingDevice = new AdvertisingDevice(adapter.getRemoteDevice(device.mac), device.scanRecord());
            final boolean last = singleMode;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == scanGen) {
                        if (last) {
                            scanGen++;
                        }
                        Intent intent = meshIntent(ScanEvent.LE_SCAN);
                        intent.putExtra(TelinkApplication.EXTRA_ADVERTISING_DEVICE, advertisingDevice);
                        TelinkApplication.deliver(intent);
                    }
                }
            }, 100 + 50 * i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == scanGen) {
                    scanGen++;
                    TelinkApplication.deliver(meshIntent(ScanEvent.SCAN_TIMEOUT));
                }
            }
        }, timeout);
    }

    /**
     * Provisions the targets (the scan stops); PROVISION_SUCCESS with the new node's DeviceInfo
     * (address, MAC, element count, device key, firmware version) or PROVISION_FAIL per target.
     */
    @SuppressWarnings("unchecked")
    public void startProvision(ProvisionParameters parameters) {
        scanGen++;
        byte[] data = (byte[]) parameters.get(Parameters.ACTION_PROVISION_DATA);
        Set<UnprovisionedDevice> targets = (Set<UnprovisionedDevice>) parameters.get(Parameters.ACTION_PROVISION_TARGET_LIST);
        if (targets == null) {
            return;
        }
        int i = 0;
        for (UnprovisionedDevice target : targets) {
            String mac = target.advertisingDevice.device.getAddress();
            MeshSimulation.Device node = MeshSimulation.provision(mac, data);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.macAddress = mac;
            if (node != null) {
                deviceInfo.meshAddress = node.address;
                deviceInfo.elementCnt = node.elementCount();
                deviceInfo.deviceKey = node.deviceKey.clone();
                deviceInfo.setFirmwareVersion(node.firmware == null ? null : node.firmware.clone());
            }
            postMeshEvent(300 + 300 * i++, node != null ? MeshEvent.PROVISION_SUCCESS : MeshEvent.PROVISION_FAIL, deviceInfo);
        }
    }

    /**
     * Binds the app key to the node's models. Unless fast-binding with composition data already
     * in deviceInfo.nodeInfo, the composition data is read from the node into deviceInfo.nodeInfo.
     * EVENT_TYPE_KEY_BIND_SUCCESS (deviceInfo with nodeInfo and boundModels) or _FAIL.
     */
    public void startKeyBind(KeyBindParameters parameters) {
        DeviceInfo deviceInfo = (DeviceInfo) parameters.get(Parameters.ACTION_KEY_BIND_DEVICE_INFO);
        boolean fastBind = Boolean.TRUE.equals(parameters.get(Parameters.ACTION_KEY_BIND_FAST_BIND));
        byte[] cps = MeshSimulation.compositionData(deviceInfo.meshAddress);
        if (cps == null) {
            postMeshEvent(400, MeshEvent.KEY_BIND_FAIL, deviceInfo);
            return;
        }
        if (!fastBind || deviceInfo.nodeInfo == null) {
            NodeInfo nodeInfo = new NodeInfo();
            nodeInfo.nodeAdr = deviceInfo.meshAddress;
            nodeInfo.deviceKey = deviceInfo.deviceKey;
            nodeInfo.cpsData = NodeInfo.CompositionData.from(cps);
            nodeInfo.cpsDataLen = cps.length;
            nodeInfo.elementCnt = nodeInfo.cpsData.elements.size();
            deviceInfo.nodeInfo = nodeInfo;
        }
        List<Integer> bound = new ArrayList<>();
        for (NodeInfo.Element element : NodeInfo.CompositionData.from(cps).elements) {
            for (int modelId : element.sigModels) {
                if (modelId != MeshSimulation.MODEL_CFG_SERVER && !bound.contains(modelId)) {
                    bound.add(modelId);
                }
            }
        }
        deviceInfo.boundModels = bound;
        postMeshEvent(400, MeshEvent.KEY_BIND_SUCCESS, deviceInfo);
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects to the first reachable target MAC (ascending) and logs in: CONNECT_SUCCESS,
     * AUTO_CONNECT_LOGIN, then UPDATE_FIRMWARE_VERSION when the node's version is known.
     * MESH_EMPTY when the network has no node; nothing while no target is reachable.
     */
    @SuppressWarnings("unchecked")
    public void autoConnect(AutoConnectParameters parameters) {
        autoConnectTargets = (Set<String>) parameters.get(Parameters.ACTION_AUTO_CONNECT_TARGET_LIST);
        if (curMac != null && autoConnectTargets != null && autoConnectTargets.contains(curMac) && MeshSimulation.reachable(curMac)) {
            final int gen = linkGen;
            final String mac = curMac;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == linkGen) {
                        deliverMeshEvent(MeshEvent.CONNECT_SUCCESS, linkInfo(mac));
                        deliverMeshEvent(MeshEvent.AUTO_CONNECT_LOGIN, linkInfo(mac));
                    }
                }
            }, AIR_DELAY);
            return;
        }
        dropLink();
        connectToTargets();
    }

    /** New targets; a link to a node of the network is kept, otherwise it reconnects. */
    @SuppressWarnings("unchecked")
    public void updateAutoConnectParams(AutoConnectParameters parameters) {
        autoConnectTargets = (Set<String>) parameters.get(Parameters.ACTION_AUTO_CONNECT_TARGET_LIST);
        if (curMac != null && MeshSimulation.reachable(curMac)) {
            return;
        }
        dropLink();
        connectToTargets();
    }

    /** Stops scan and OTA; with disconnect, also auto-connect and the link (DISCONNECTED). */
    public void idle(boolean disconnect) {
        scanGen++;
        otaGen++;
        if (disconnect) {
            autoConnectTargets = null;
            dropLink();
        }
    }

    /** MAC of the connected proxy node, null when not connected. */
    public String getCurDeviceMac() {
        return curMac;
    }

    private void connectToTargets() {
        final int gen = ++linkGen;
        if (!MeshSimulation.hasNodes()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == linkGen) {
                        deliverMeshEvent(MeshEvent.MESH_EMPTY, null);
                    }
                }
            }, AIR_DELAY);
            return;
        }
        String target = null;
        if (autoConnectTargets != null) {
            for (String mac : new TreeSet<>(autoConnectTargets)) {
                if (MeshSimulation.reachable(mac)) {
                    target = mac;
                    break;
                }
            }
        }
        if (target != null) {
            linkTo(target, gen);
        }
    }

    /** Links to that node and logs in, unless the link changes before. */
    private void linkTo(final String mac, final int gen) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == linkGen) {
                    curMac = mac;
                    deliverMeshEvent(MeshEvent.CONNECT_SUCCESS, linkInfo(mac));
                }
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == linkGen) {
                    loggedIn = true;
                    deliverMeshEvent(MeshEvent.AUTO_CONNECT_LOGIN, linkInfo(mac));
                    DeviceInfo info = linkInfo(mac);
                    if (info.getFirmwareVersion() != null) {
                        deliverMeshEvent(MeshEvent.UPDATE_FIRMWARE_VERSION, info);
                    }
                }
            }
        }, 150);
    }

    /** Drops the link, if any: DISCONNECTED. */
    private void dropLink() {
        linkGen++;
        loggedIn = false;
        if (curMac != null) {
            final DeviceInfo info = linkInfo(curMac);
            curMac = null;
            postMeshEvent(AIR_DELAY, MeshEvent.DISCONNECTED, info);
        }
    }

    private DeviceInfo linkInfo(String mac) {
        DeviceInfo info = new DeviceInfo();
        info.macAddress = mac;
        MeshSimulation.Device node = MeshSimulation.nodeByMac(mac);
        if (node != null) {
            info.meshAddress = node.address;
            info.elementCnt = node.elementCount();
            info.setFirmwareVersion(node.firmware == null ? null : node.firmware.clone());
        }
        return info;
    }

    // ---------------------------------------------------------------- commands

    /** Generic OnOff Get; statuses come back as EVENT_TYPE_DEVICE_ON_OFF_STATUS. */
    public boolean getOnOff(int address, int rspMax, String tag) {
        // rspMax and tag are ignored: each reply the simulation gives is delivered once and
        // nothing is resent, whereas the SDK resends a reliable message until rspMax answers have
        // arrived.
        return send(address, Opcode.G_ONOFF_GET, new byte[0]);
    }

    /** Generic OnOff Set (acknowledged or not): OnOff | TID [| transition time | delay]. */
    public void setOnOff(int address, byte onOff, boolean ack, int rspMax, long transitionTime, byte delay, String tag) {
        byte[] params = transitionTime == 0
                ? new byte[]{onOff, (byte) ++tid}
                : new byte[]{onOff, (byte) ++tid, (byte) transitionTime, delay};
        send(address, ack ? Opcode.G_ONOFF_SET : Opcode.G_ONOFF_SET_NOACK, params);
    }

    /** Config Model Subscription Add (opcode 0) or Delete (1); EVENT_TYPE_SUB_OP_CONFIRM. */
    public boolean setSubscription(int opcode, int nodeAddress, int elementAddress, int groupAddress, int modelId, boolean exclusive, String tag) {
        return cfgCmdSubSet(opcode == 0 ? Opcode.CFG_MODEL_SUB_ADD.getValue() : Opcode.CFG_MODEL_SUB_DEL.getValue(),
                nodeAddress, elementAddress, groupAddress, modelId, exclusive);
    }

    /** The same with the message opcode (0x801B add, 0x801C delete). */
    public boolean cfgCmdSubSet(int opcode, int nodeAddress, int elementAddress, int groupAddress, int modelId, boolean exclusive) {
        boolean vendor = modelId > 0xFFFF;
        byte[] params = new byte[vendor ? 8 : 6];
        put16(params, 0, elementAddress);
        put16(params, 2, groupAddress);
        put16(params, 4, modelId);
        if (vendor) {
            put16(params, 6, modelId >>> 16);
        }
        return send(nodeAddress, Opcode.fromValue(opcode), params);
    }

    /**
     * Config Node Reset: EVENT_TYPE_KICK_OUT_CONFIRM once the node confirms; when it was the
     * connected proxy, the link then drops (DISCONNECTED).
     */
    public boolean kickOut(final DeviceInfo deviceInfo) {
        if (!loggedIn) {
            return false;
        }
        if (MeshSimulation.resetNode(deviceInfo.meshAddress, deviceInfo.macAddress)) {
            postMeshEvent(AIR_DELAY * 2, MeshEvent.KICK_OUT_CONFIRM, deviceInfo);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceInfo.macAddress != null && deviceInfo.macAddress.equals(curMac)) {
                        dropLink();
                    }
                }
            }, AIR_DELAY * 3);
        }
        return true;
    }

    /**
     * OTA to the node with that MAC: OTA_PROGRESS by tens, then OTA_SUCCESS; OTA_FAIL for an
     * empty image; ScanEvent.SCAN_TIMEOUT when the node is not found. After success a node the
     * simulation knows runs the image's version (MeshSimulation.flash) and restarts.
     */
    public void startOta(final String mac, final byte[] firmware) {
        final int gen = ++otaGen;
        if (!MeshSimulation.reachable(mac)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == otaGen) {
                        TelinkApplication.deliver(meshIntent(ScanEvent.SCAN_TIMEOUT));
                    }
                }
            }, 300);
            return;
        }
        if (!mac.equalsIgnoreCase(curMac)) {
            // the update runs over a link to the node being updated
            dropLink();
            curMac = mac;
        }
        int steps = firmware == null || firmware.length == 0 ? 0 : 10;
        for (int i = 1; i <= steps + 1; i++) {
            final int progress = i * 10;
            final String type = steps == 0 ? OtaEvent.OTA_FAIL : (i > steps ? OtaEvent.OTA_SUCCESS : OtaEvent.OTA_PROGRESS);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == otaGen) {
                        OtaDeviceInfo info = new OtaDeviceInfo();
                        info.progress = Math.min(progress, 100);
                        Intent intent = meshIntent(type);
                        intent.putExtra(TelinkApplication.EXTRA_OTA_DEVICE_INFO, info);
                        TelinkApplication.deliver(intent);
                        if (OtaEvent.OTA_SUCCESS.equals(type) && MeshSimulation.flash(mac, firmware)) {
                            // the node restarts with the new image: the link drops and auto-connect links to it again
                            dropLink();
                            if (autoConnectTargets != null) {
                                linkTo(mac, ++linkGen);
                            }
                        }
                    }
                }
            }, 50L * i);
        }
    }

    /** Scheduler Get; EVENT_GET_SCHEDULER, whose data ends with the 2-byte index bitmap. */
    public void getSchedulerIndex(int elementAddress, int rspMax, String tag) {
        send(elementAddress, Opcode.SCHD_GET, new byte[0]);
    }

    /** Scheduler Action Get; EVENT_TYPE_SCHEDULER_STATUS. */
    public void getSchedulerAction(int elementAddress, int rspMax, int index, String tag) {
        send(elementAddress, Opcode.SCHD_ACTION_GET, new byte[]{(byte) index});
    }

    /** Scheduler Action Set: register param 0 (8) | scene number (2), little endian; EVENT_TYPE_SCHEDULER_STATUS when acknowledged. */
    public void setSchedulerAction(int elementAddress, boolean ack, int rspMax, Scheduler scheduler, String tag) {
        byte[] params = new byte[10];
        long register = scheduler.getRegisterParam0();
        for (int i = 0; i < 8; i++) {
            params[i] = (byte) (register >>> (8 * i));
        }
        put16(params, 8, scheduler.getSceneId());
        send(elementAddress, ack ? Opcode.SCHD_ACTION_SET : Opcode.SCHD_ACTION_SET_NOACK, params);
    }

    /** Removes the scheduler entry; EVENT_DELETE_SCHEDULER. */
    public void deleteSchedulerByIndex(int elementAddress, int rspMax, byte index) {
        send(elementAddress, Opcode.SCHD_ACTION_DELETE, new byte[]{index});
    }

    /**
     * Time Set: TAI seconds (5) | subsecond (1) | uncertainty (1) | time authority (bit 0) and
     * TAI-UTC delta + 255 (bits 1-15) (2) | zone offset + 64 (1), little endian; EVENT_TYPE_TIME_STATUS.
     */
    public boolean setTime(int elementAddress, int rspMax, long taiTime, int zoneOffset, String tag) {
        byte[] params = new byte[10];
        for (int i = 0; i < 5; i++) {
            params[i] = (byte) (taiTime >>> (8 * i));
        }
        put16(params, 7, 1 | ((com.telink.sig.mesh.util.MeshUtils.TAI_UTC_DELTA + 255) << 1));
        params[9] = (byte) (zoneOffset + 64);
        return send(elementAddress, Opcode.TIME_SET, params);
    }

    // ---------------------------------------------------------------- plumbing

    /** Sends one access message over the proxy link and posts the answers to the application. */
    private boolean send(int dst, Opcode opcode, byte[] params) {
        if (!loggedIn || opcode == null) {
            return false;
        }
        List<MeshSimulation.Reply> replies = MeshSimulation.receive(dst, opcode, params);
        for (int i = 0; i < replies.size(); i++) {
            final MeshSimulation.Reply reply = replies.get(i);
            final int gen = linkGen;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == linkGen) {
                        deliverNotification(reply);
                    }
                }
            }, AIR_DELAY + 10L * i);
        }
        return true;
    }

    private void deliverNotification(MeshSimulation.Reply reply) {
        NotificationInfo info = new NotificationInfo(reply.src, localAddress, reply.opcode, reply.params);
        Intent intent = new Intent(TelinkApplication.ACTION_NOTIFICATION_RSP);
        intent.putExtra(TelinkApplication.EXTRA_NOTIFY_RAW, info.toRawData());
        intent.putExtra(TelinkApplication.EXTRA_NOTIFY_INFO, info);
        TelinkApplication.deliver(intent);
    }

    private static Intent meshIntent(String type) {
        Intent intent = new Intent(TelinkApplication.ACTION_MESH_EVENT);
        intent.putExtra(TelinkApplication.EXTRA_EVENT_TYPE, type);
        return intent;
    }

    private static void deliverMeshEvent(String type, DeviceInfo deviceInfo) {
        Intent intent = meshIntent(type);
        intent.putExtra(TelinkApplication.EXTRA_DEVICE_INFO, deviceInfo);
        TelinkApplication.deliver(intent);
    }

    private void postMeshEvent(long delay, final String type, final DeviceInfo deviceInfo) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliverMeshEvent(type, deviceInfo);
            }
        }, delay);
    }

    private static void put16(byte[] data, int pos, int value) {
        data[pos] = (byte) value;
        data[pos + 1] = (byte) (value >> 8);
    }
}
