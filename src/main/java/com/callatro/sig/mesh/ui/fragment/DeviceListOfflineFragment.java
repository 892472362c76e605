/*
 * Shows the mesh's devices, or only those subscribed to a group passed in the arguments, as rows
 * of up to three on/off switches, and toggles or connects to a device when a switch is tapped.
 * initData reads the group, initViews binds the adapter to mDeviceList, and loadLazyData fills
 * that list, marks the row whose MAC the mesh service reports as connected, and briefly polls
 * on/off state. A tap either sends a toggle straight away or idles the mesh and auto-connects to
 * the tapped device. Status, connect and disconnect events then update mCurrentDevice and the
 * adapter, and mCurrentDevice decides which taps can be sent straight away.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import rx.Observable;
import rx.Subscription;

import rx.functions.Action1;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.OfflineDeviceListAdapter;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.SubscriptionUtils;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseLazyFragment;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.mesh.Group;
import com.callatro.sig.mesh.control.Controller;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.callatro.sig.mesh.util.ToastUtils;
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

public class DeviceListOfflineFragment extends BaseLazyFragment {

    /**
     * Assigned by the generated binding class when the view is bound and set back to null on
     * unbind.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private OfflineDeviceListAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so filling or clearing it and then calling
     * notify is how rows change.
     */
    private List<ElinkDeviceInfo> mDeviceList = new ArrayList<>();
    /**
     * Row whose MAC equals the mesh service's current MAC, or null when none matches; set on load,
     * connect success and status events, and cleared on disconnect.
     */
    private ElinkDeviceInfo mCurrentDevice = null;
    private Group mGroup;
    private Controller mCallback;
    /**
     * Replaced each time polling starts; the previous one is unsubscribed first so only one poll
     * runs.
     */
    private Subscription mPollSubscription;


    public DeviceListOfflineFragment() {
    }


    /**
     * A null group is stored as is, so initData leaves mGroup null and loadLazyData lists every
     * device.
     */
    public static DeviceListOfflineFragment newInstance(Group group) {
        DeviceListOfflineFragment fragment = new DeviceListOfflineFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Controller leaves mCallback null, and connectDevice and
        // handleOnOffStatus then skip their callback calls.
        if (context != null && (context instanceof Controller)) {
            mCallback = (Controller) context;
        }
    }

    @Override
    protected void initViews(View rootView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        // Change animations are off so notifyItemChanged on status updates redraws a row in place
        // without the cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        mAdapter = new OfflineDeviceListAdapter(mDeviceList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(mItemChildClickListener);
        // Inflated against the parent for layout params but not attached; the adapter shows it
        // while mDeviceList is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.device_empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);
    }


    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no group argument mGroup stays null, and loadLazyData then lists all devices.
            mGroup = (Group) arguments.getSerializable("group");
            if (mGroup != null) {
                Logger.info("DeviceListOfflineFragment group.name = " + mGroup.getName() + " group.address = " + mGroup.getAddress());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions start on each onStart; the handlers check visibility themselves.
        registerEvents();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.offline_fragment_device_list;
    }

    @Override
    public void loadLazyData() {
        Logger.tag("DeviceListOfflineFragment").debug("DeviceListOfflineFragment--fetchData : " + hashCode());
        // Cleared first so repeated lazy loads do not duplicate rows; with no mesh the list stays
        // empty and only the empty view shows.
        mDeviceList.clear();
        List<ElinkDeviceInfo> deviceInfos = null;
        if (mGroup != null && BaseApplication.getInstance().getMesh() != null) {
            deviceInfos = getGroupDevices();//当前分组的设备列表
        } else if (BaseApplication.getInstance().getMesh() != null) {
            deviceInfos = getAllDevices();

        }
        // The connected-row lookup and polling run only when there is at least one device.
        if (!ListUtils.isEmpty(deviceInfos)) {
            mDeviceList.addAll(deviceInfos);
            updateCurrentDevice();
            startPollingOnOff();
        }
        // Called in every case so a cleared list also refreshes to the empty view.
        mAdapter.notifyDataSetChanged();
    }

    //获取所有设备信息
    private List<ElinkDeviceInfo> getAllDevices() {
        List<DeviceInfo> devices = BaseApplication.getInstance().getMesh().devices;
        List<ElinkDeviceInfo> result = new ArrayList<>();
        int elementCnt;
        for (DeviceInfo deviceInfo : devices) {
            // Requires a firmware array of at least seven bytes; the mask reads byte 6 as
            // unsigned, so a stored -1 gives 255.
            int keyCount = deviceInfo.getFirmwareVersion()[6] & 0xff;
            List<Integer> adrList = deviceInfo.getOnOffEleAdrList();
            if (!ListUtils.isEmpty(adrList)) {
                elementCnt = adrList.size();
            } else {
                // A device with no on/off element addresses still gets three switch slots, while
                // adrList is passed on as is, null or empty.
                elementCnt = 3;
            }
            result.add(new ElinkDeviceInfo(deviceInfo, elementCnt, adrList, keyCount));
        }
        return result;
    }

    //获取当前Group中有的设备
    private List<ElinkDeviceInfo> getGroupDevices() {
        List<DeviceInfo> devices = BaseApplication.getInstance().getMesh().devices;
        List<ElinkDeviceInfo> result = new ArrayList<>();
        int elementCnt;
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.subList != null) {
                for (Integer subAddress : deviceInfo.subList) {
                    // The group address is a hex string parsed base 16, e.g. "C001" gives 49153,
                    // which is compared with each subscription address.
                    if (subAddress.intValue() == Integer.valueOf(mGroup.getAddress(), 16).intValue()) {
                        int keyCount = deviceInfo.getFirmwareVersion()[6] & 0xff;
                        List<Integer> adrList = deviceInfo.getOnOffEleAdrList();
                        if (!ListUtils.isEmpty(adrList)) {
                            elementCnt = adrList.size();
                        } else {
                            elementCnt = 3;
                        }
                        result.add(new ElinkDeviceInfo(deviceInfo, elementCnt, adrList, keyCount));
                        // Stops at the first match so a device listing the group twice is added
                        // once.
                        break;
                    }
                }
            }
        }
        return result;
    }

    //点击列表的回调
    private BaseQuickAdapter.OnItemChildClickListener mItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // With Bluetooth off, a tap tries to enable it and then connects to the tapped device
            // instead of sending a command.
            if (LeBluetooth.getInstance().isEnabled()) {
                Logger.tag("DeviceListOfflineFragment").debug(",--deviceClick-- getItemViewType:" + adapter.getItemViewType(position) + ", pos:" + position);
                boolean controlDirectly;
                switch (view.getId()) {
                    // The three switch layouts map to element offsets 0, 1 and 2 in the row's
                    // element address list.
                    case R.id.layout_panel_switch_1:
                        controlDirectly = canControlDirectly(position);
                        if (controlDirectly) {
                            controlSwitch(mDeviceList.get(position), 0);
                        } else { // scan & connect
                            connectDevice(position);
                        }
                        break;
                    case R.id.layout_panel_switch_2:
                        controlDirectly = canControlDirectly(position);
                        if (controlDirectly) {
                            controlSwitch(mDeviceList.get(position), 1);
                        } else {
                            connectDevice(position);
                        }
                        break;
                    case R.id.layout_panel_switch_3:
                        controlDirectly = canControlDirectly(position);
                        if (controlDirectly) {
                            controlSwitch(mDeviceList.get(position), 2);
                        } else { // scan & connect
                            connectDevice(position);
                        }
                        break;
                }

            } else {
                if (LeBluetooth.getInstance().enable(getActivity())) {
                    connectDevice(position);
                } else {
                    ToastUtils.showToast(R.string.open_ble);
                }
            }

        }
    };

    //判断点击的开关是否可以直接控制
    private boolean canControlDirectly(int position) {
        // Vibrates on every tap, whatever the result.
        DeviceUtil.vibrateLong();
        boolean result;
        String curMac = MeshService.getInstance().getCurDeviceMac();
        // With no connected row every tap leads to a connect, even on the device the service
        // reports as current.
        if (mCurrentDevice != null) {
            if (mDeviceList.get(position).getDeviceInfo().macAddress.equals(curMac)) {
                result = true;
            } else if (mCurrentDevice.getDeviceInfo().getFirmwareVersion()[1] == 0x02
                    && mDeviceList.get(position).getDeviceInfo().getFirmwareVersion()[1] == 0x02) {
                result = true;
            } else if (mCurrentDevice.getDeviceInfo().getFirmwareVersion()[1] == 0x01) {
                result = false;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    //非当前设备，重新连接
    private void connectDevice(int position) {
        // The mesh is idled and the host reset before auto-connect, so the new connection starts
        // from a stopped state.
        MeshService.getInstance().idle(true);
        if (mCallback != null) {
            mCallback.reset();
        }
        Logger.tag("DeviceListOfflineFragment").debug(",--JudgeDeviceControl-- start connect mac:" + mDeviceList.get(position).getDeviceInfo().macAddress);
        Set<String> macSet = new HashSet<>();
        macSet.add(mDeviceList.get(position).getDeviceInfo().macAddress);
        // The MAC set holds only the tapped device, so auto-connect looks for that one node, with
        // the minimum scan period set to zero.
        AutoConnectParameters connectParams = AutoConnectParameters.getDefault(macSet);
        connectParams.setScanMinPeriod(0);
        MeshService.getInstance().autoConnect(connectParams);
        Logger.tag("DeviceListOfflineFragment").verbose("切换连接时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));


    }

    //根据位置，做出一路、二路、三路开关的状态控制
    private void controlSwitch(ElinkDeviceInfo deviceInfo, int offset) {
        if (!ListUtils.isEmpty(deviceInfo.getEleAdrList())) {
            // The offset must be below the list size; on a two-element device the third switch
            // would index past the end.
            int eleAdr = deviceInfo.getEleAdrList().get(offset);
            int onOff;

            // Requires a stored state for the element; a stored 1 sends 0, and any other value
            // sends 1.
            if (deviceInfo.getDeviceInfo().eleOnOffMap.get(eleAdr) == 1) {
                onOff = 0;
            } else {
                onOff = 1;
            }
            Logger.tag("DeviceListOfflineFragment").debug("controlPanelSwitchThree eleAdr:" + eleAdr + ",onOff:" + onOff + ", instance:" + this);
            MeshService.getInstance().setOnOff(eleAdr, (byte) onOff, true, 1, 0, (byte) 0, null);
        }
    }

    //EventBus
    private void registerEvents() {
        // Each handler returns early when the fragment is detached or not visible, so a hidden
        // page does not change its state.
        lifecycleHelper.subscribe("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            public void handleEvent(Event<String> event) {
                if (getActivity() == null || !visibleToUser) return;
                Logger.tag("DeviceListOfflineFragment").verbose("ON/OFF状态返回时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                handleOnOffStatus((NotificationEvent) event);
            }
        });

        lifecycleHelper.subscribe("com.telink.sig.mesh.CONNECT_SUCCESS", new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            public void handleEvent(final Event<String> event) {
                if (getActivity() == null || !visibleToUser) return;
                Logger.tag("DeviceListOfflineFragment").verbose("连接成功时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                updateCurrentDevice();
            }
        });

        lifecycleHelper.subscribe("com.telink.sig.mesh.DISCONNECTED", new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            public void handleEvent(final Event<String> event) {
                if (getActivity() == null || !visibleToUser) return;
                clearCurrentDevice();
            }
        });
    }

    //更新当前连接的设备
    private void updateCurrentDevice() {
        // Reset first so mCurrentDevice ends null when no row matches.
        mCurrentDevice = null;
        String curMac;
        if (MeshService.getInstance() != null) {
            curMac = MeshService.getInstance().getCurDeviceMac();
        } else {
            // Used when there is no service, so the lookup finds no row.
            curMac = "none";
        }
        int size = mDeviceList.size();
        for (int i = 0; i < size; i++) {
            if (mDeviceList.get(i).getDeviceInfo().macAddress.equals(curMac)) {
                mCurrentDevice = mDeviceList.get(i);
                // Stops at the first match, unlike the status handler's loop, which keeps the
                // last.
                mAdapter.setConnectedDevice(curMac, mCurrentDevice);
                // The connected row starts with control mode false; a later matching status
                // notification sets it true.
                mAdapter.setControlModeAt(false, i);
                break;
            }
        }
    }

    //开始发送查询开关状态
    private void startPollingOnOff() {
        // Polls only while the mesh service is running and has an instance.
        if (ServiceUtils.isServiceRunning(AppConfig.meshServiceClassName) && MeshService.getInstance() != null) {
            SubscriptionUtils.unsubscribe(mPollSubscription);
            // The first tick comes after 100 ms, then every 300 ms on the io scheduler, with
            // counts 0, 1, 2 and so on.
            mPollSubscription = Observable.interval(100L, 300L, java.util.concurrent.TimeUnit.MILLISECONDS, rx.schedulers.Schedulers.io())
                    .subscribe(
                            new Action1() {
                                @Override
                                public void call(Object o) {
                                    handleTick((Long) o);
                                }

                                public void handleTick(Long count) {
                                    Logger.tag("DeviceListOfflineFragment").verbose("发送cmdGetOnOff命令时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                                    // Sends a Get On/Off to 0xFFFF, the mesh all-nodes address, so
                                    // every node replies with its state through the status event.
                                    boolean isSendCmdOnOff = MeshService.getInstance().getOnOff(0xFFFF, 0, null);
                                    Logger.info("@@@@ send isSendCmdOnOff = " + isSendCmdOnOff + " count : " + count);
                                    // Stops after the first accepted send or when count passes 3,
                                    // so at most five sends, at 100, 400, 700, 1000 and 1300 ms.
                                    if (isSendCmdOnOff || count > 3) {
                                        SubscriptionUtils.unsubscribe(mPollSubscription);
                                    }
                                }
                            }
                    );
        }
    }

    //清空当前连接的设备
    private void clearCurrentDevice() {
        mCurrentDevice = null;
        // The adapter is given the string "null" and no device, and control mode is turned off for
        // all rows.
        mAdapter.setConnectedDevice("null", null);
        mAdapter.setControlMode(false);
    }

    //返回的Notify数据处理
    private void handleOnOffStatus(NotificationEvent event) {
        byte[] data = event.getNotificationInfo().params;
        byte onOff;
        // A one-byte payload holds the state in byte 0; any longer payload is read from byte 1, so
        // {0x00, 0x01} gives 1, and an empty payload would throw.
        if (data.length == 1) {
            onOff = data[0];
        } else {
            onOff = data[1];
        }

        // The reporting element's address, which is matched against each row's element address
        // list.
        int eleAdr = event.getNotificationInfo().srcAdr;
        int size = mDeviceList.size();
        String curMac;
        if (MeshService.getInstance() != null) {
            curMac = MeshService.getInstance().getCurDeviceMac();
        } else {
            curMac = "none";
        }
        int curPosition = 0;
        // No break here, so with duplicate MACs the last match wins. mCurrentDevice stays null
        // when nothing matches.
        mCurrentDevice = null;
        for (int i = 0; i < size; i++) {
            if (mDeviceList.get(i).getDeviceInfo().macAddress.equals(curMac)) {
                mCurrentDevice = mDeviceList.get(i);
                curPosition = i;
            }
        }
        if (mCurrentDevice != null) {
            List<Integer> eleAdrList = mCurrentDevice.getDeviceInfo().getOnOffEleAdrList();
            // The stored state changes only when the reporting element belongs to the connected
            // device.
            if (!ListUtils.isEmpty(eleAdrList) && eleAdrList.contains(eleAdr)) {
                // Stored as int so controlSwitch can toggle from it on the next tap.
                mCurrentDevice.getDeviceInfo().eleOnOffMap.put(eleAdr, (int) onOff);
                mAdapter.setConnectedDevice(curMac, mCurrentDevice);
                mAdapter.setControlModeAt(true, curPosition);
            }
        }
        // A row of another device that holds the source address shows the state BaseApplication stored.
        for (int i = 0; i < size; i++) {
            List<Integer> rowEleAdrList = mDeviceList.get(i).getDeviceInfo().getOnOffEleAdrList();
            if (mDeviceList.get(i) != mCurrentDevice && rowEleAdrList != null && rowEleAdrList.contains(eleAdr)) {
                mAdapter.notifyItemChanged(i);
            }
        }
        // The host is closed after every status event, whether or not any row changed.
        if (mCallback != null) {
            mCallback.close();
        }
    }


    /**
     * Nothing is released here; the poll ends itself after at most five ticks.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
