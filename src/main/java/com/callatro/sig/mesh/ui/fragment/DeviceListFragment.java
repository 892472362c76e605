/*
 * Lists the devices of the current mesh as rows of on/off switches and lets the user toggle them.
 * It lists either every device, or only the devices subscribed to the group passed in the
 * arguments. initData reads the group; loadLazyData then rebuilds deviceList from the
 * application's mesh, marks the row whose MAC matches the mesh service's connected device as
 * currentDevice, and starts a short on/off status poll. A tap on a switch either sends an on/off
 * command at once or first reconnects to the tapped device, as canControlDirectly decides. Mesh
 * event handlers registered in onStart keep currentDevice, the stored switch states and the rows
 * up to date, and onStop ends the polling.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscription;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.DeviceListAdapter2;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.BaseLazyFragment;
import com.callatro.sig.mesh.base.rx.SubscriptionUtils;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.mesh.Group;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.control.Controller;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.callatro.sig.mesh.util.ToastUtils;
import com.callatro.sig.mesh.ui.activity.devices.DeviceSettingActivity;
import com.callatro.sig.mesh.widget.popup.GroupControlPopup;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.NotificationEvent;
import com.telink.sig.mesh.light.LeBluetooth;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.parameter.AutoConnectParameters;
import com.telink.sig.mesh.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 设备列表
 */

public class DeviceListFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled in by DeviceListFragment_ViewBinding from the recyclerView id.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created over deviceList in initViews; code here changes deviceList in place and then calls a
     * notify method on this adapter.
     */
    private DeviceListAdapter2 adapter;

    /**
     * The same list object is kept for the fragment's whole life; loadLazyData clears and refills
     * it instead of replacing it.
     */
    private List<ElinkDeviceInfo> deviceList = new ArrayList<>();

    /**
     * The row whose MAC equals the mesh service's current device MAC, or null when no row matches.
     * refreshConnectedDevice and handleOnOffNotification set it, and resetCurrentDevice clears it.
     */
    private ElinkDeviceInfo currentDevice = null;

    /**
     * A null group means every device in the mesh is listed.
     */
    private Group group;

    //禁止重复轮询请求onOff
    private Subscription onOffSubscription;

    /**
     * Set only when the host context implements Controller; while it is null, the reset, close and
     * start calls are skipped.
     */
    private Controller callback;

    private GroupControlPopup groupControlPopup;

    /**
     * The group travels in the arguments under the key "group", which initData reads back; passing
     * null lists all devices.
     */
    public static DeviceListFragment newInstance(Group group) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putSerializable("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof Controller) {
            callback = (Controller) context;
        }
    }

    @Override
    protected void initViews(View view) {

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            if (getActivity() != null) {
                mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tool_bar));
            }
            mSwipeRefreshLayout.setEnabled(true);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // With change animations off, rows do not flash when notifyItemChanged redraws a
            // switch state.
            itemAnimator.setSupportsChangeAnimations(false);
        }

        adapter = new DeviceListAdapter2(deviceList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemChildClickListener);

        // Inflated with the recycler view's parent for layout parameters but not attached, then
        // given to the adapter to show when there are no rows.
        View emptyView = getLayoutInflater().inflate(
                R.layout.device_empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // The stored value is cast to Group; a missing value leaves group null, and then all
            // devices are listed.
            group = (Group) args.getSerializable("group");
            if (group != null) {
                Logger.info("DeviceListFragment group.name = " + group.getName() + " group.address = " + group.getAddress());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mesh event handlers are registered on each start of the fragment.
        registerEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    public void loadLazyData() {
        Logger.tag("DeviceListFragment").debug("DeviceListFragment--fetchData : " + hashCode());

        // Clearing first means that a reload with no mesh, or with no matching devices, ends with
        // an empty list and the empty view.
        deviceList.clear();

        List<ElinkDeviceInfo> devices = null;
        if (group != null && BaseApplication.getInstance().getMesh() != null) {
            devices = getGroupDevices();
        } else if (BaseApplication.getInstance().getMesh() != null) {
            devices = getAllDevices();
        }
        // The connected-device lookup and polling run only when there are rows. startOnOffPolling
        // also requires currentDevice, so refreshConnectedDevice must run before it.
        if (!ListUtils.isEmpty(devices)) {
            deviceList.addAll(devices);
            refreshConnectedDevice();
            startOnOffPolling();
        }
        // Notifying runs even when the list stayed empty, so rows from the previous load
        // disappear.
        adapter.notifyDataSetChanged();

        MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
        if (meshHomeDetail != null) {
            MeshHomeEntity meshHomeEntity = MeshHomeRepository.getMeshHomeById(meshHomeDetail.getMeshId());
            if (meshHomeEntity != null && adapter != null) {
                // The adapter's more option is enabled only when getIsMaster returns 1. Any other
                // value disables it, and a missing home entity leaves the previous setting in
                // place.
                adapter.setMoreEnabled(meshHomeEntity.getIsMaster() == 1);
            }
        }
    }

    //全部设备
    private List<ElinkDeviceInfo> getAllDevices() {
        // Wraps every mesh device in an ElinkDeviceInfo, in the mesh list's order.
        List<DeviceInfo> infoList = BaseApplication.getInstance().getMesh().devices;
        List<ElinkDeviceInfo> elinkInfoList = new ArrayList<>();
        for (DeviceInfo deviceInfo : infoList) {
            // Byte 6 of the firmware version is read unsigned through & 0xFF, so a stored byte of
            // -1 gives 255. An array shorter than 7 bytes throws here.
            int keyCount = deviceInfo.getFirmwareVersion()[6] & 0xFF;
            List<Integer> eleAdrList = deviceInfo.getOnOffEleAdrList();
            // eleCount falls back to 3 when the device reports no on/off element addresses;
            // otherwise it is the list's size, so two addresses give 2. An empty or null list is
            // still passed on unchanged.
            int eleCount = 3;
            if(!ListUtils.isEmpty(eleAdrList)){
                eleCount = eleAdrList.size();
            }
            elinkInfoList.add(new ElinkDeviceInfo(deviceInfo, eleCount, eleAdrList, keyCount));
        }
        return elinkInfoList;
    }

    //分组设备
    private List<ElinkDeviceInfo> getGroupDevices() {
        // Keeps only the devices whose subscription list contains the group address, in the mesh
        // list's order; a device with a null subList is skipped.
        List<DeviceInfo> infoList = BaseApplication.getInstance().getMesh().devices;
        List<ElinkDeviceInfo> elinkInfoList = new ArrayList<>();
        for (DeviceInfo deviceInfo : infoList) {
            if (deviceInfo.subList != null) {
                for (int subAddr : deviceInfo.subList) {
                    // The group address is stored as a hex string and parsed in base 16 for every
                    // comparison, so "C001" gives 49153. A non-hex string throws
                    // NumberFormatException.
                    if (subAddr == Integer.valueOf(group.getAddress(), 16)) {
                        int keyCount = deviceInfo.getFirmwareVersion()[6] & 0xFF;
                        List<Integer> eleAdrList = deviceInfo.getOnOffEleAdrList();
                        int eleCount = 3;
                        if(!ListUtils.isEmpty(eleAdrList)){
                            eleCount = eleAdrList.size();
                        }
                        elinkInfoList.add(new ElinkDeviceInfo(deviceInfo, eleCount, eleAdrList, keyCount));
                        // Breaking here adds a device only once, even if its subList holds the
                        // group address more than once.
                        break;
                    }
                }
            }
        }
        return elinkInfoList;
    }

    /**
     * 判断设备是否可以直接进入控制
     *
     * @param position 点击控制所在列表的位置
     * @return true可以直接控制，false需要先连接设备
     */
    private boolean canControlDirectly(int position) {
        // Vibrates on every switch tap that reaches this check, whether or not control then goes
        // direct.
        DeviceUtil.vibrateLong();
        String currentMac = MeshService.getInstance().getCurDeviceMac();
        boolean isConnected = false;
        if (currentDevice != null) {
            // The tapped row's MAC is compared with the service's live MAC, not with
            // currentDevice's own MAC. When currentDevice is null, the method returns false and a
            // reconnect follows.
            if (deviceList.get(position).getDeviceInfo().macAddress.equals(currentMac)) {
                isConnected = true;//点击的设备跟已经连接的设备一样，直接控制
            } else if (currentDevice.getDeviceInfo().getFirmwareVersion()[1] == 2
                    && deviceList.get(position).getDeviceInfo().getFirmwareVersion()[1] == 2) {
                isConnected = true;//点击的设备与已经连接的设备固件类型都为2，直接控制
            } else if (currentDevice.getDeviceInfo().getFirmwareVersion()[1] == 1) {
                isConnected = false;//已经连接的设备固件类型为1，需要重新连接设备
            }
        }
        return isConnected;
    }

    private void connectToDevice(int position) {
        // The service is idled and the controller reset before the new connection starts.
        MeshService.getInstance().idle(true);
        if (callback != null) {
            callback.reset();
        }
        Logger.tag("DeviceListFragment").debug(",--JudgeDeviceControl-- start connect mac:" + deviceList.get(position).getDeviceInfo().macAddress);
        Set<String> macSet = new HashSet<>();
        macSet.add(deviceList.get(position).getDeviceInfo().macAddress);
        // Default parameters with a one-element MAC set, so auto-connect targets only the tapped
        // device.
        AutoConnectParameters connectParams = AutoConnectParameters.getDefault(macSet);
        MeshService.getInstance().autoConnect(connectParams);
        Logger.tag("DeviceListFragment").verbose("切换连接时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
    }

    /**
     * @param eleIndex 元素地址在ElinkDeviceInfo的eleAdrList中的下标
     */
    private void sendOnOffCommand(ElinkDeviceInfo elinkDeviceInfo, int eleIndex) {
        // Toggles one element: a stored state of 1 sends 0, and any other stored value sends 1.
        // eleIndex must be below the size of the element list. The stored state is not changed
        // here; it changes when a status notification for that element reaches
        // handleOnOffNotification.
        if (!ListUtils.isEmpty(elinkDeviceInfo.getEleAdrList())) {
            int eleAdr = elinkDeviceInfo.getEleAdrList().get(eleIndex);
            int onOff = 0;
            if (elinkDeviceInfo.getDeviceInfo().eleOnOffMap.get(eleAdr) == 1) {
                onOff = 0;
            } else {
                onOff = 1;
            }
            Logger.tag("DeviceListFragment").debug("controlPanelSwitchThree eleAdr:" + eleAdr + ",onOff:" + onOff + ", instance:" + this);
            MeshService.getInstance().setOnOff(eleAdr, (byte) onOff, true, 1, 0L, (byte) 0, null);
        }
    }

    /**
     * 注册mesh广播event
     */
    private void registerEventListeners() {
        // These handlers drop events while the activity is gone or the fragment is not visible to
        // the user. The device-list sync handler below has no such check.
        lifecycleHelper.register("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", new Action1() {
            @Override
            public void call(Object o) {
                onOnOffStatusEvent((Event) o);
            }

            public void onOnOffStatusEvent(Event<String> event) {
                if (getActivity() != null && visibleToUser) {
                    Logger.tag("DeviceListFragment").verbose("ON/OFF状态返回时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                    handleOnOffNotification((NotificationEvent) event);
                }
            }
        });

        lifecycleHelper.register("com.telink.sig.mesh.CONNECT_SUCCESS", new Action1() {
            @Override
            public void call(Object o) {
                onConnectSuccessEvent((Event) o);
            }

            /**
             * 已经连接成功，更新选中设备
             */
            public void onConnectSuccessEvent(Event<String> event) {
                if (getActivity() != null && visibleToUser) {
                    Logger.tag("DeviceListFragment").verbose("连接成功时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                    refreshConnectedDevice();
                }
            }
        });

        lifecycleHelper.register("com.telink.sig.mesh.DISCONNECTED", new Action1() {
            @Override
            public void call(Object o) {
                onDisconnectedEvent((Event) o);
            }

            /**
             * 连接已经断开，移除选中设备
             */
            public void onDisconnectedEvent(Event<String> event) {
                if (getActivity() != null && visibleToUser) {
                    resetCurrentDevice();
                }
            }
        });

        lifecycleHelper.register("event_sync_device_list", new Action1() {
            @Override
            public void call(Object o) {
                onSyncDeviceListEvent((Integer) o);
            }

            // Only the first row whose mesh address matches is removed and notified.
            public void onSyncDeviceListEvent(Integer address) {
                if (!ListUtils.isEmpty(deviceList)) {
                    int size = deviceList.size();
                    for (int i = 0; i < size; i++) {
                        // The loop breaks right after the removal, so the index shift caused by
                        // remove cannot skip or repeat a row.
                        if (deviceList.get(i).getDeviceInfo().meshAddress == address && adapter != null) {
                            Logger.verbose("########### AppConfig.EVENT_SYNC_DEVICE_LIST i = " + i);
                            deviceList.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 当已经连接成功时更新选中的设备
     */
    private void refreshConnectedDevice() {
        // Cleared first, so a lost connection or an unmatched MAC leaves no stale selection. The
        // placeholder "none" is used when the service instance is null.
        currentDevice = null;
        String curMac = "none";
        if (MeshService.getInstance() != null) {
            curMac = MeshService.getInstance().getCurDeviceMac();
        }
        int length = deviceList.size();
        for (int i = 0; i < length; i++) {
            if (deviceList.get(i).getDeviceInfo().macAddress.equals(curMac)) {
                currentDevice = deviceList.get(i);
                // The first matching row wins: the adapter is told which device is connected, and
                // control mode is turned off for that row.
                adapter.setConnectedDevice(curMac, currentDevice);
                adapter.setControlModeAt(false, i);
                break;
            }
        }
    }

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // With Bluetooth off, a tap on any child view asks to enable it. If enable returns
            // true, the fragment connects straight to the row's device without sending a command.
            if (LeBluetooth.getInstance().isEnabled()) {

                Logger.tag("DeviceListFragment").debug(",--deviceClick-- getItemViewType:" +
                        adapter.getItemViewType(position) + ", pos:" + position);
                // Recorded before the branch, so the more button and unmatched ids also update the
                // application's current device.
                BaseApplication.getInstance().setCurElinkDeviceInfo(deviceList.get(position));
                switch (view.getId()) {
                    // Switches 1, 2 and 3 map to element indexes 0, 1 and 2 of the row's element
                    // address list.
                    case R.id.layout_panel_switch_1: {

                        if (canControlDirectly(position)) {
                            sendOnOffCommand(deviceList.get(position), 0);
                        } else {
                            connectToDevice(position);
                        }

                        break;
                    }
                    case R.id.layout_panel_switch_2: {

                        if (canControlDirectly(position)) {
                            sendOnOffCommand(deviceList.get(position), 1);
                        } else {
                            connectToDevice(position);
                        }

                        break;
                    }

                    case R.id.layout_panel_switch_3: {

                        if (canControlDirectly(position)) {
                            sendOnOffCommand(deviceList.get(position), 2);
                        } else {
                            connectToDevice(position);
                        }

                        break;
                    }

                    case R.id.iv_panel_switch_more:

                        // Started with no extras; the tapped device was recorded on the
                        // application above.
                        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else {
                if (LeBluetooth.getInstance().enable(getActivity())) {
                    connectToDevice(position);
                } else {
                    ToastUtils.showToast(R.string.open_ble);
                }
            }
        }
    };

    /**
     * 定时发送获取开关状态命令
     */
    private void startOnOffPolling() {
        // Runs only while the mesh service is running and a connected row exists.
        if (ServiceUtils.isServiceRunning(AppConfig.meshServiceClassName) && MeshService.getInstance() != null
                && currentDevice != null) {
            // Any earlier poll is dropped first, so at most one poll subscription is held.
            SubscriptionUtils.unsubscribe(onOffSubscription);
            // The first tick comes after 100 ms and later ones every 300 ms on an io thread, with
            // counts 0, 1, 2 and so on. Polling stops once getOnOff reports the command was sent,
            // or at the latest at count 4, about 1300 ms after start.
            onOffSubscription = Observable.interval(100L, 300L, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onOnOffPollTick((Long) o);
                        }

                        public void onOnOffPollTick(Long count) {
                            Logger.tag("DeviceListFragment").verbose("发送cmdGetOnOff命令时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                            boolean isSendCmdOnOff = MeshService.getInstance().getOnOff(65535, 0, null);
                            Logger.info("@@@@ send isSendCmdOnOff = " + isSendCmdOnOff + " count : " + count);
                            //能发送命令，或者轮询次数超过3次了，都取消轮询
                            if (isSendCmdOnOff || count > 3L) {
                                SubscriptionUtils.unsubscribe(onOffSubscription);
                            }
                        }
                    });
        }
    }

    /**
     * 重置已经选中的设备
     */
    private void resetCurrentDevice() {
        currentDevice = null;
        // The MAC is passed as the string "null", not a null reference, with no device, and
        // control mode is switched off through setControlMode(false).
        adapter.setConnectedDevice("null", null);
        adapter.setControlMode(false);
    }

    /**
     * 处理面板开关状态广播
     */
    private void handleOnOffNotification(NotificationEvent event) {
        // A one-byte payload gives the state from byte 0, and a longer one from byte 1: {1} gives
        // 1, and {0, 1} also gives 1. An empty payload throws.
        byte[] data = event.getNotificationInfo().params;
        byte onOff = 2;
        if (data.length == 1) {
            onOff = data[0];
        } else {
            onOff = data[1];
        }
        // srcAdr is the element address that reported the state.
        int srcAdr = event.getNotificationInfo().srcAdr;
        int length = deviceList.size();
        // Stays 0 when no row matches, but it is used only when currentDevice is non-null.
        int currentPosition = 0;
        String curMac = "none";
        if (MeshService.getInstance() != null) {
            curMac = MeshService.getInstance().getCurDeviceMac();
        }
        // Unlike refreshConnectedDevice, this loop keeps the last matching row. As there,
        // currentDevice stays null when nothing matches.
        currentDevice = null;
        for (int i = 0; i < length; i++) {
            if (deviceList.get(i).getDeviceInfo().macAddress.equals(curMac)) {
                currentDevice = deviceList.get(i);
                currentPosition = i;
            }
        }

        List<Integer> onOffEleAddressList = currentDevice != null
                ? currentDevice.getDeviceInfo().getOnOffEleAdrList() : null;
        // The state is stored here when the source address is one of the connected device's on/off
        // elements. For another device BaseApplication has stored it; only that row is redrawn.
        if (!ListUtils.isEmpty(onOffEleAddressList)) {
            for (int address : onOffEleAddressList) {
                if (address == srcAdr) {
                    // Stores the reported state for the matching element, marks the row as
                    // connected and turns control mode on for it; only the first matching address
                    // is handled.
                    currentDevice.getDeviceInfo().eleOnOffMap.put(address, onOff);
                    adapter.setConnectedDevice(curMac, currentDevice);
                    adapter.setControlModeAt(true, currentPosition);
                    break;
                }
            }
        }
        for (int i = 0; i < length; i++) {
            List<Integer> rowEleAdrList = deviceList.get(i).getDeviceInfo().getOnOffEleAdrList();
            // Rows other than currentDevice that own srcAdr are redrawn. The comparison is by
            // reference, so the connected row, already handled above, is skipped.
            if (deviceList.get(i) != currentDevice && rowEleAdrList != null && rowEleAdrList.contains(srcAdr)) {
                adapter.notifyItemChanged(i);
            }
        }

        if (callback != null) {
            // The controller is closed after every handled notification, even when no row matched
            // srcAdr.
            callback.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (groupControlPopup != null) {
            groupControlPopup.stop();
        }
        // Ending the subscription here stops status commands from being sent while the fragment is
        // stopped.
        SubscriptionUtils.unsubscribe(onOffSubscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupControlPopup != null) {
            groupControlPopup.release();
        }
        // Nulled so a later view creation starts with no popup.
        groupControlPopup = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemChildClickListener = null;
    }

    @Override
    public void onRefresh() {
        // Without network, the spinner is turned off at once and nothing is started. With network,
        // the spinner is turned on and the controller starts; this class does not turn the spinner
        // off on that branch.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            if (callback != null) {
                callback.start();
            }
        }

    }
}
