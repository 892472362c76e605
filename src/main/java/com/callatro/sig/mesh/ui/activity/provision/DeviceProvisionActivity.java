/*
 * Scans for unprovisioned mesh devices and adds them to the mesh one at a time. Each scan hit is
 * provisioned with the next free unicast address, then key-bound, then sent to the server as a
 * node. Mesh service results reach performed for the six event types registered with
 * BaseApplication in onCreate, and each branch updates the provisioningDevices rows shown by
 * deviceAdapter. A row's state is set to 0 when provisioning starts, 1 on provision success, 2 on
 * key bind success and -2 on key bind failure, while a failed provision removes the row and
 * rescans. The server's add-node reply arrives on eventBus and closes the screen.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import rx.functions.Action1;

import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.adapter.DeviceProvisionListAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.bean.mesh.PrivateDevice;
import com.callatro.sig.mesh.bean.mesh.ProvisioningDevice;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.widget.countdownview.CountdownView;
import com.telink.sig.mesh.ble.AdvertisingDevice;
import com.telink.sig.mesh.ble.MeshScanRecord;
import com.telink.sig.mesh.ble.UnprovisionedDevice;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.MeshEvent;
import com.telink.sig.mesh.event.ScanEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.ProvisionDataGenerator;
import com.telink.sig.mesh.light.ScanParameters;
import com.telink.sig.mesh.light.UuidInfo;
import com.telink.sig.mesh.light.parameter.KeyBindParameters;
import com.telink.sig.mesh.light.ProvisionParameters;
import com.telink.sig.mesh.model.DeviceBindState;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.util.TelinkLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 设备添加
 */
public class DeviceProvisionActivity extends BaseActivity implements EventListener<String> {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.rv_devices)
    RecyclerView deviceRecyclerView;
    @BindView(R.id.back)
    Button back;


    @BindView(R.id.refresh)
    ImageView refreshIV;

    @BindView(R.id.countdownView)
    CountdownView countdownView;

    /**
     * Supplies the network and app keys and indexes used for provisioning data and key-bind
     * parameters, and stores each provisioned device by MAC.
     */
    private Mesh mesh;

    private Set<String> scannedMacs;

    /**
     * Rows shown in the list. The same list gives startScan its excluded MACs, and while it is
     * non-empty provisionDevice starts no other device.
     */
    private List<ProvisioningDevice> provisioningDevices;
    private DeviceProvisionListAdapter deviceAdapter;

    private TextView emptyTextView;


    private MeshHomeDetail meshHomeDetail;

    /**
     * The stored mesh device from the last key bind success; the add-node success handler writes
     * the server node id into it.
     */
    private DeviceInfo currentDevice;

    // 是否配网完成
    private boolean provisionFinished = false;

    /**
     * The device from the latest provisionDevice call; onProvisionSuccess reads its scanRecord to
     * decide on fast binding.
     */
    private UnprovisionedDevice unprovisionedDevice;


    /**
     * Built in uploadNode, and appended to the home's node list only when the server reports
     * success.
     */
    private Node addedNode = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_provision;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.start_provision));


        provisioningDevices = new ArrayList<>();
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new DeviceProvisionListAdapter(provisioningDevices);
        deviceRecyclerView.setAdapter(deviceAdapter);
        // The parent is passed only for layout params and the view is not attached here; the
        // adapter shows it while the list is empty.
        View mainEmptyView = getLayoutInflater().inflate(R.layout.provision_empty_view, (ViewGroup) deviceRecyclerView.getParent(), false);
        emptyTextView =mainEmptyView.findViewById(R.id.empty_txt);
        emptyTextView.setText(getString(R.string.prvoision_start));
        deviceAdapter.setEmptyView(mainEmptyView);

        // 设置CountdownView 30秒倒计时
        countdownView.setOnCountdownEndListener(countdownEndListener);
        // 1000 * 30 = 30000 ms, the same as the scan timeout set in startScan.
        countdownView.start(1000 * 30);
    }


    /**
     * When the countdown ends, this only stops the view, and only while the activity is alive; the
     * end of the scan itself is handled by SCAN_TIMEOUT in performed.
     */
    private CountdownView.OnCountdownEndListener countdownEndListener = new CountdownView.OnCountdownEndListener() {
        @Override
        public void onEnd(CountdownView cv) {
            if (!isFinishing() && countdownView != null) {
                countdownView.stop();
            }
        }
    };

    @Override
    protected void initData() {
        scannedMacs = new HashSet<>();
        meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

        // Only the types registered here reach performed, and onDestroy removes all of them
        // through removeEventListener.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.PROVISION_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.PROVISION_FAIL", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_FAIL", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.ScanEvent.LE_SCAN", this);

        // startScan reads provisioningDevices, which only initViews creates, so that list must
        // exist before the scan starts below.
        mesh = BaseApplication.getInstance().getMesh();

        //开始扫描
        startScan();

        registerNodeEvents();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.toolbar_back, R.id.back, R.id.refresh})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.back:
                // Unlike back navigation, this button finishes the screen even while provisioning
                // runs, and it skips the refresh flag and the closing of the earlier screens.
                ActivityStack.getInstance().finishActivity(this);
                break;
            case R.id.refresh:
                //重新扫描
                emptyTextView.setText(getString(R.string.prvoision_start));
                // Rows already listed are passed to startScan as excluded MACs, so the rescan only
                // reports devices not yet in the list.
                scannedMacs.clear();
                startScan();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored until provisionFinished is true. That happens through
        // setProvisioning(true) on scan timeout or when no address is free, or in either add-node
        // handler. Once allowed, it sets the "refresh" preference and closes this screen,
        // DeviceResetActivity and DeviceModelSelectActivity, leaving the whole add-device flow.
        if(provisionFinished) {
            super.onBackPressed();
            SecurePrefs.putBoolean(BaseApplication.context(),"refresh", true);
            ActivityStack.getInstance().finishActivity(this);
            ActivityStack.getInstance().finishActivityByClass(DeviceResetActivity.class);
            ActivityStack.getInstance().finishActivityByClass(DeviceModelSelectActivity.class);
        }
    }

    /**
     * true means idle or finished: the countdown is stopped and shows zero. false shows and
     * restarts a 30-second countdown.
     */
    private void setProvisioning(boolean provisionFinished) {
        this.provisionFinished = provisionFinished;
        // The finished flag is passed to RxViewActions.gone for the refresh and back icons, so
        // their visibility follows the provisioning phase.
        RxViewActions.gone(refreshIV).call(provisionFinished);
        RxViewActions.gone(toolbarBack).call(provisionFinished);
        if (countdownView != null) {
            if (provisionFinished) {
                countdownView.stop();
                countdownView.showZero();
            } else {
                RxViewActions.gone(countdownView).call(true);
                // Each unfinished call restarts the countdown from 30 seconds, for example the
                // rescan after a failed provision.
                countdownView.start(30000);
            }
        }
    }


    @Override
    public void performed(final Event<String> event) {
        // Handling is posted to the UI thread because every branch touches views or the list
        // backing the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.tag("DeviceProvisionActivity").debug("Scan device event.getType: " + event.getType());
                switch (event.getType()) {
                    case "com.telink.sig.mesh.PROVISION_SUCCESS":
                        onProvisionSuccess((MeshEvent) event);
                        break;
                    case "com.telink.sig.mesh.PROVISION_FAIL":
                        DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                        // 从provisioningDevices中移除
                        Iterator<ProvisioningDevice> iterator = provisioningDevices.iterator();
                        while (iterator.hasNext()) {
                            ProvisioningDevice device = iterator.next();
                            if (device != null && device.macAddress.equals(deviceInfo.macAddress)) {
                                iterator.remove();
                            }
                        }
                        deviceAdapter.notifyDataSetChanged();
                        startScan();
                        break;
                    case "com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT":
                        setProvisioning(true);
                        // The no-device text replaces the scanning text only when nothing was
                        // listed; otherwise the rows stay visible.
                        if (ListUtils.isEmpty(provisioningDevices)) {
                            emptyTextView.setText(getString(R.string.prvoision_no_device));
                        }
                        break;
                    case "com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_SUCCESS":
                        onKeyBindSuccess((MeshEvent) event);
                        break;
                    case "com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_FAIL":
                        onKeyBindFail((MeshEvent) event);
                        RxViewActions.gone(back).call(true);
                        break;
                    case "com.telink.sig.mesh.ScanEvent.LE_SCAN":
                        // The countdown is stopped at zero as soon as any device is reported,
                        // before provisioning starts.
                        if (countdownView != null) {
                            countdownView.stop();
                            countdownView.showZero();
                            RxViewActions.gone(countdownView).call(false);
                        }
                        AdvertisingDevice advertisingDevice = ((ScanEvent) event).advertisingDevice;
                        Logger.tag("DeviceProvisionActivity").debug("Scan device ScanEvent.DEVICE_FOUND: " + advertisingDevice.device.getAddress());
                        provisionDevice(advertisingDevice);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //开始扫描
    private void startScan() {
        setProvisioning(false);
        ScanParameters parameters = ScanParameters.getDefault(false, true);
        // Every listed MAC is excluded: two rows give a two-element excludeMacs array, and an
        // empty list sets no exclusion.
        if (provisioningDevices.size() != 0) {
            String[] excludeMacs = new String[provisioningDevices.size()];
            int i = 0;
            for (ProvisioningDevice device : provisioningDevices) {
                excludeMacs[i++] = device.macAddress;
            }
            parameters.setExcludeMacs(excludeMacs);
        }
        parameters.setScanTimeout(30 * 1000);
        MeshService.getInstance().startScan(parameters);
    }

    /**
     * 开始配网
     */
    private void provisionDevice(AdvertisingDevice advertisingDevice) {
        // Only one device is provisioned at a time: while any row exists, further scan hits are
        // ignored, so this branch is the only place a row is added.
        if (ListUtils.isEmpty(provisioningDevices)) {
            int address = MeshConfigConverter.findNextUnicastAddress(BaseApplication.getInstance().getMeshHomeDetail());
            Logger.tag("DeviceProvisionActivity").debug("alloc address: " + address);
            // A result of -1 means no unicast address could be allocated. Provisioning is then
            // marked finished so the user can leave with back.
            if (address == -1) {
                setProvisioning(true);
            } else {
                ProvisioningDevice provisioningDevice = new ProvisioningDevice();
                provisioningDevice.uuid = null;
                provisioningDevice.macAddress = advertisingDevice.device.getAddress();
                provisioningDevice.state = 0;
                provisioningDevice.unicastAddress = address;
                provisioningDevice.failReason = null;

                //refresh RecyclerView of device_adapter
                if (!provisioningDevices.contains(provisioningDevice)) {
                    provisioningDevices.add(provisioningDevice);
                }
                deviceAdapter.notifyDataSetChanged();

                // Kept in a field so onProvisionSuccess can read this device's advertising scan
                // record.
                unprovisionedDevice = new UnprovisionedDevice(advertisingDevice, address);

                // Provisioning data carries the mesh network key, key index, IV update flag, IV
                // index and the unicast address allocated above.
                ProvisionParameters provisionParameters = ProvisionParameters.getDefault(
                        ProvisionDataGenerator.getProvisionData(
                                mesh.networkKey,
                                mesh.netKeyIndex,
                                mesh.ivUpdateFlag,
                                mesh.ivIndex,
                                address
                        ),
                        unprovisionedDevice
                );
                MeshService.getInstance().startProvision(provisionParameters);
            }
        }
    }

    /**
     * 配网成功
     */
    private void onProvisionSuccess(MeshEvent event) {
        // Starts true and is cleared unless the advertising record yields private device data
        // holding composition data.
        boolean fastBind = true;
        DeviceInfo deviceInfo = event.getDeviceInfo();
        // The device is stored in the mesh as BINDING and named by its MAC before key binding
        // starts; the bind handlers later look it up by that MAC.
        deviceInfo.bindState = DeviceBindState.BINDING;
        deviceInfo.setDeviceName(deviceInfo.macAddress);
        mesh.insertDevice(deviceInfo);
        Logger.tag("DeviceProvisionActivity").debug("onProvisionSuccess elementCnt: " + deviceInfo.elementCnt);

        int keyCount;

        byte[] firmwareVersion = deviceInfo.getFirmwareVersion();
        // The byte at index 6 of the firmware version is read unsigned, so 0xFF gives 255 rather
        // than -1, and the value is passed to the adapter's panel style.
        keyCount = firmwareVersion[6] & 0xff;


        Logger.tag("DeviceProvisionActivity").debug("onProvisionSuccess keyCount: " + keyCount);
        deviceAdapter.setPanelStyle(keyCount);

        ProvisioningDevice provisioningDevice = findProvisioningDevice(deviceInfo.macAddress);
        // Key binding starts only when a row with this MAC exists; otherwise the device stays in
        // the mesh as BINDING.
        if (provisioningDevice != null) {
            provisioningDevice.uuid = null;
            provisioningDevice.macAddress = deviceInfo.macAddress;
            provisioningDevice.state = 1;
            provisioningDevice.unicastAddress = deviceInfo.meshAddress;
            provisioningDevice.elementCnt = deviceInfo.elementCnt;
            provisioningDevice.failReason = null;

            deviceAdapter.notifyDataSetChanged();
            Logger.tag("DeviceProvisionActivity").debug("Scan device: " + provisioningDevices.toString());
            if (unprovisionedDevice != null && unprovisionedDevice.scanRecord != null) {
                //设备不为空且scanRecord不为空则认为是快速入网设备
                PrivateDevice cpsDeviceInfo = parsePrivateDevice(unprovisionedDevice.scanRecord);
                if(cpsDeviceInfo!=null) {
                    TelinkLog.d("private device");
                    // 配网成功后要给信息
                    // cpsData
                    NodeInfo node = new NodeInfo();
                    node.nodeAdr = deviceInfo.meshAddress;
                    node.elementCnt = deviceInfo.elementCnt;
                    node.deviceKey = deviceInfo.deviceKey;

                    byte[] cpsData = cpsDeviceInfo.getCpsData();
                    NodeInfo.CompositionData compositionData = NodeInfo.CompositionData.from(cpsData);
                    node.cpsData = compositionData;
                    node.cpsDataLen = cpsData.length;

                    deviceInfo.nodeInfo = node;
                } else {
                    Logger.tag("DeviceProvisionActivity").debug("private device null");
                    fastBind = false;
                }
            } else {
                fastBind = false;
            }
            Logger.verbose("onProvisionSuccess fastBind = " + fastBind);

            KeyBindParameters keyBindParameters = KeyBindParameters.getDefault(
                    deviceInfo,
                    mesh.appKey,
                    mesh.appKeyIndex,
                    mesh.netKeyIndex,
                    fastBind);
            MeshService.getInstance().startKeyBind(keyBindParameters);
        }
    }

    /**
     * Marks both the row (state 2) and the stored mesh device as bound, copies the bound models
     * and node info, then uploads the node. Nothing happens if the device is not in the mesh or
     * has no row.
     */
    private void onKeyBindSuccess(MeshEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();
        currentDevice = mesh.getDeviceByMacAddress(deviceInfo.macAddress);

        if(currentDevice != null) {
            ProvisioningDevice provisioningDevice = findProvisioningDevice(deviceInfo.macAddress);
            if (provisioningDevice != null) {
                provisioningDevice.state = 2;
                provisioningDevice.nodeInfo = deviceInfo.nodeInfo;

                currentDevice.bindState = DeviceBindState.BOUND;
                currentDevice.boundModels = deviceInfo.boundModels;
                currentDevice.nodeInfo = deviceInfo.nodeInfo;

                uploadNode(currentDevice);

            }
        }
    }

    /**
     * Sets the row state to -2, refreshes the list and marks the stored device UNBIND; the device
     * stays in the mesh.
     */
    private void onKeyBindFail(MeshEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();
        DeviceInfo storedDevice = mesh.getDeviceByMacAddress(deviceInfo.macAddress);
        if(storedDevice != null) {
            ProvisioningDevice provisioningDevice = findProvisioningDevice(deviceInfo.macAddress);
            if (provisioningDevice != null) {
                provisioningDevice.state = -2;
                deviceAdapter.notifyDataSetChanged();
                storedDevice.bindState = DeviceBindState.UNBIND;
                storedDevice.boundModels = deviceInfo.boundModels;
            }
        }
    }

    /**
     * 查找列表中的设备
     */
    private ProvisioningDevice findProvisioningDevice(String macAddress) {
        // Returns the first row whose MAC equals the argument, or null when none matches or the
        // list is null. Each row's macAddress must be non-null.
        if (provisioningDevices != null) {
            for (ProvisioningDevice provisioningDevice : provisioningDevices) {
                if (provisioningDevice.macAddress.equals(macAddress)) {
                    return provisioningDevice;
                }
            }
        }
        return null;
    }

    private PrivateDevice parsePrivateDevice(byte[] scanRecord) {
        PrivateDevice cpsDevice = null;
        if (scanRecord != null) {
            // Takes the service data under the provisioning service UUID. The method returns null
            // when the record is null, has no such data, or PrivateDevice.filter yields nothing.
            MeshScanRecord advRecord = MeshScanRecord.parseFromBytes(scanRecord);
            byte[] serviceData = advRecord.getServiceData(ParcelUuid.fromString(UuidInfo.PROVISION_SERVICE_UUID.toString()));
            if (serviceData != null) {
                cpsDevice = PrivateDevice.filter(serviceData);
            }
        }
        return cpsDevice;
    }


    /**
     * 将node上传到服务器
     */
    private void uploadNode(DeviceInfo currentDevice) {
        int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");

        // The node is built from the bound device and meshHomeDetail and kept in addedNode,
        // because the add-node reply is handled later by the subscriptions in registerNodeEvents.
        addedNode = MeshConfigConverter.createNode(currentDevice, meshHomeDetail, true);
        if (addedNode != null) {
            String updateRequest = CommandMessages.buildAddNodeRequest(addedNode, userId);
            Logger.debug("绑定的json ==> " + updateRequest);
            SocketClient.sendData(updateRequest);
        } else {
            Logger.error("node is null!!!!");
        }
    }

    private void registerNodeEvents() {

        // The payload is cast to an Integer node id and set on currentDevice. The node is then
        // added to the home's node list, and provisionFinished lets onBackPressed leave the whole
        // flow.
        eventBus.subscribe("event_add_node_success", new Action1() {
            public void onAddNodeSuccess(Integer nodeId) {
                Logger.debug("DeviceProvisionActivity EVENT_ADD_NODE_SUCCESS nodeId = " + nodeId);
                if(currentDevice != null) {
                    currentDevice.setNodeId(nodeId);
                }
                if (addedNode != null) {
                    BaseApplication.getInstance().getMeshHomeDetail().getNodes().add(addedNode);
                }
                provisionFinished = true;
                onBackPressed();
            }

            @Override
            public void call(Object data) {
                onAddNodeSuccess((Integer) data);
            }
        }, this);

        eventBus.subscribe("event_add_node_failed", new Action1() {
            public void onAddNodeFailed(Integer type) {
                Logger.debug("DeviceProvisionActivity EVENT_ADD_NODE_FAILED type = " + type);
                // Marks provisioning finished, shows the bind-failed message and closes only this
                // screen; the earlier screens and the refresh flag are left as they are.
                hideLoading();
                provisionFinished = true;
                showError(R.string.device_bind_failed, R.drawable.ic_toast_failed);
                ActivityStack.getInstance().finishActivity(DeviceProvisionActivity.this);
            }

            @Override
            public void call(Object data) {
                onAddNodeFailed((Integer) data);
            }
        }, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes this listener for all six types registered in onCreate.
        BaseApplication.getInstance().removeEventListener(this);
    }
}
