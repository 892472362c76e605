/*
 * Shows the scheduler entries stored on one mesh element and lets the user switch them on or off,
 * edit them or add a new one. On start the activity registers for three scheduler events and asks
 * the element, whose address comes from the "eleAdr" extra, for its index bitmap. Each bitmap
 * reply rebuilds indexList and schedulers and then fetches entries one index at a time; each
 * status reply triggers the next request until the count of set bits is reached. Switch events
 * flip an entry's action and send it, and isModifying makes the next status reply update that
 * entry instead of appending one. onStop removes the listeners and resets the fetch state.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.TimingListAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.NotificationEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.SchedulerNotificationParser;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.Scheduler;
import com.telink.sig.mesh.util.Arrays;

import com.callatro.sig.mesh.base.rx.ActionCallback;

import java.util.ArrayList;
import java.util.List;

public class TimingListActivity extends BaseActivity implements IntCallback, EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.timing_list_recyclerView)
    RecyclerView timingListRecyclerView;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.add_timming)
    ImageView addTimming;

    /**
     * Holds the schedulers list itself, so changes to the list need a notifyDataSetChanged.
     */
    private TimingListAdapter adapter;
    private DeviceInfo deviceInfo;
    /**
     * Used only as the monitor for the short wait between fetch requests.
     */
    private final Object lock = new Object();


    /**
     * Entries in the order their status replies arrived; this is the adapter's backing list.
     */
    public List<Scheduler> schedulers = new ArrayList<>();
    /**
     * -1 means the "eleAdr" extra was missing; that value is still sent in later requests.
     */
    private int eleAdr = -1;
    /**
     * 已经开启的定时索引
     */
    public List<Integer> indexList = new ArrayList<>();
    /**
     * -1 until the first bitmap; after that it is the number of set bits, and fetching stops once
     * schedulers reaches it.
     */
    private int schedulerCount = -1;
    /**
     * Position in indexList of the scheduler being fetched. It goes back to 0 in onStop, after
     * an edit and with each bitmap reply.
     */
    private int indexPosition = 0;

    /**
     * 修改schedule后的固件上报状态
     */
    private boolean isModifying = false;

    /**
     * 用来记录当前正在修改的那一条定时器schedule
     */
    private int modifyPosition = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_list;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.timing_list));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        timingListRecyclerView.setLayoutManager(layoutManager);
        timingListRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Built here with the shared list, before initData supplies the device info.
        adapter = new TimingListAdapter(schedulers);
        timingListRecyclerView.setAdapter(adapter);
        // Shown whenever schedulers is empty, for example right after a bitmap reply clears it.
        View emptyView = getLayoutInflater().inflate(R.layout.timing_empty_view, (ViewGroup) timingListRecyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemChildClickListener(itemChildClickListener);
    }

    @Override
    protected void initData() {
        // Requires a current device to be set; there is no null check on this chain.
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo().getDeviceInfo();
        if (adapter != null) {
            adapter.setDeviceInfo(deviceInfo);
        }
        Intent intent = getIntent();
        eleAdr = intent.getIntExtra("eleAdr", -1);
        Logger.debug("TimingListActivity eleAdr = " + eleAdr);
        // Only a toast is shown; the activity goes on with -1 as the address.
        if (eleAdr == -1) {
            showToast("eleAdr error !!!");
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);

        registerSwitchListeners();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Listeners live from onStart to onStop, so each return to the screen queries the device
        // again and events while stopped are not handled.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_SCHEDULER_STATUS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_GET_SCHEDULER", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_DELETE_SCHEDULER", this);
        Logger.debug("schedulerCount : " + schedulerCount + "  index : " + indexPosition + "  indexList size : " + indexList.size());

        showLoadingCancelable(false);
        // This activity is the countdown callback; its onResult hides the loading indicator.
        startCountdown(10, 1, this);
        // The reply arrives as EVENT_GET_SCHEDULER and starts the fetch chain in performed.
        MeshService.getInstance().getSchedulerIndex(eleAdr,0,null);
    }

    private void registerSwitchListeners() {
        // The event payload is an adapter position, used to pick the entry from schedulers.
        EventManager.register("event_scheduler_switch_on", new ActionCallback() {
            @Override
            public void call(Object o) {
                enableScheduler((Integer) o);
            }

            public void enableScheduler(Integer position) {
                showLoading();
                startCountdown(10, 1, TimingListActivity.this);
                Logger.debug("EVENT_SCHEDULER_SWITCH_ON position = " + position);
                // Set before sending so that the status reply is treated as an update of an
                // existing entry.
                isModifying = true;
                if (!ListUtils.isEmpty(schedulers)) {
                    // The adapter position. modifyPosition gets the scheduler's index so the
                    // status reply can find it by getIndex().
                    Scheduler scheduler = schedulers.get(position);
                    // modifyPosition gets the scheduler's own index, not its list position,
                    // because the status reply is matched by getIndex.
                    modifyPosition = scheduler.getIndex();
                    // enable scheduler
                    scheduler.getRegister().setAction(1);
                    MeshService.getInstance().setSchedulerAction(eleAdr, true, 0, scheduler,null);
                }
            }
        }, this);

        // Mirror of the switch-on handler, sending the other action value.
        EventManager.register("event_scheduler_switch_off", new ActionCallback() {
            @Override
            public void call(Object o) {
                disableScheduler((Integer) o);
            }

            public void disableScheduler(Integer position) {
                showLoading();
                startCountdown(10, 1, TimingListActivity.this);
                Logger.debug("EVENT_SCHEDULER_SWITCH_OFF position = " + position);
                isModifying = true;
                if (!ListUtils.isEmpty(schedulers)) {
                    Scheduler scheduler = schedulers.get(position);
                    modifyPosition = scheduler.getIndex();
                    // disable scheduler
                    scheduler.getRegister().setAction(15);
                    MeshService.getInstance().setSchedulerAction(eleAdr, true, 0, scheduler, null);
                }
            }
        }, this);
    }

    @OnClick({R.id.toolbar_back, R.id.add_timming})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.add_timming:
                Intent intent = new Intent(this, TimingSettingActivity.class);
                // The cast holds only because indexList is created as an ArrayList; the indexes
                // come from the last bitmap reply.
                intent.putIntegerArrayListExtra("indexList", (ArrayList<Integer>) indexList);
                intent.putExtra("eleAdr", eleAdr);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset so that the bitmap query on the next onStart begins at the first index and its
        // replies are treated as fetched entries.
        BaseApplication.getInstance().removeEventListener(this);
        indexPosition = 0;
        isModifying = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        itemChildClickListener = null;
    }

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.timing_rl:
                    if (ListUtils.isEmpty(schedulers)) return;
                    Intent intent = new Intent(TimingListActivity.this, TimingSettingActivity.class);
                    // The whole Scheduler object is passed, together with the edit flag and the
                    // element address.
                    intent.putExtra("scheduler", schedulers.get(position));
                    intent.putExtra("isEditScheduler", true);
                    intent.putExtra("eleAdr", eleAdr);
                    // Request code 99 is matched in onActivityResult together with result code 88.
                    startActivityForResult(intent, 99);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the list and the fetch state as they are.
        if (requestCode == 99 && resultCode == 88) {
            schedulers.clear();
            adapter.notifyDataSetChanged();
            indexPosition = 0;
            schedulerCount = 0;
            isModifying = false;
        }
    }


    @Override
    public void performed(Event<String> event) {
        // Events that arrive while the activity is finishing are dropped.
        if (isFinishing()) return;
        // Every registered event type is assumed to carry a NotificationEvent with raw data.
        NotificationEvent notificationEvent = (NotificationEvent) event;
        byte[] data = notificationEvent.getRawData();
        switch (event.getType()) {

            case "com.telink.sig.mesh.EVENT_GET_SCHEDULER":
                Logger.debug("EVENT_GET_SCHEDULER data: " + Arrays.bytesToHexString(data, ":"));
                int length = data.length;
                // The last two bytes form the index bitmap: the low byte first, then the high
                // byte.
                byte lowByte = data[length - 2];
                byte highByte = data[length - 1];
                // Adding 0x100 and dropping the first digit gives eight digits with leading zeros;
                // for example 0x05 gives "00000101". The strings are used for logging and counting
                // only.
                String binaryStr1 = Integer.toBinaryString((lowByte & 0xFF) + 0x100).substring(1);
                String binaryStr2 = Integer.toBinaryString((highByte & 0xFF) + 0x100).substring(1);
                Logger.debug("scheduler binaryStr1: " + binaryStr1);
                Logger.debug("scheduler binaryStr2: " + binaryStr2);

                // Counting the '1' characters gives the set bits; for example low 0x05 and high
                // 0x01 give 3.
                schedulerCount = StringUtils.countMatches(binaryStr1, "1") + StringUtils.countMatches(binaryStr2, "1");
                Logger.debug("scheduler schedulerCount: " + schedulerCount);

                // Both lists are rebuilt from each bitmap, and fetching starts again at the first
                // index, so that repeated replies add no duplicates.
                indexList.clear();
                schedulers.clear();
                indexPosition = 0;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Low-byte bit i (counted from 1) becomes index i - 1 and high-byte bit i becomes
                // i + 7, so 0x05 and 0x01 give [0, 2, 8] in ascending order.
                for (int i = 1; i <= 8; i++) {
                    if (bitAt(lowByte, i) == 1) {
                        indexList.add(i - 1);
                    }
                }
                for (int i = 1; i <= 8; i++) {
                    if (bitAt(highByte, i) == 1) {
                        indexList.add(i + 7);
                    }
                }

                Logger.debug("indexList = " + indexList.toString());

                // schedulers was just cleared, so this branch is taken only when no bit is set.
                if (schedulers.size() >= schedulerCount) {
                    Logger.verbose("no need to getSchedulers");
                    hideLoading();
                    break;
                }
                // Clears any pending switch so that the following status replies are added as
                // fetched entries.
                isModifying = false;
                if (ListUtils.isEmpty(indexList)) {
                    MeshService.getInstance().getSchedulerAction(eleAdr, 0, 0, null);
                } else {
                    // Requests the first set index; its status reply continues the chain below.
                    MeshService.getInstance().getSchedulerAction(eleAdr, 0, indexList.get(indexPosition), null);
                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_SCHEDULER_STATUS":
                Logger.debug("EVENT_TYPE_SCHEDULER_STATUS data: " + Arrays.bytesToHexString(data, ":"));

                final long register = SchedulerNotificationParser.create().parse(data).register;

                Scheduler mScheduler;
                if (isModifying) {
                    // The reply is parsed against the index saved by the switch handler.
                    mScheduler = Scheduler.parseScheduler((byte) modifyPosition, register);
                    Logger.debug("modify scheduler ==> " + mScheduler.toString());
                    // modifyPosition holds the scheduler index, not its list position
                    for (Scheduler item : schedulers) {
                        if (item.getIndex() == modifyPosition) {
                            // Only the action is copied into the matching entry; its other fields
                            // are kept.
                            item.getRegister().setAction(mScheduler.getRegister().getAction());
                            break;
                        }
                    }
                    isModifying = false;
                    hideLoading();
                    adapter.notifyDataSetChanged();
                } else {

                    // The reply is credited to the index at indexPosition, so replies must come
                    // back one per request, in request order.
                    mScheduler = Scheduler.parseScheduler((byte) indexList.get(indexPosition).intValue(), register);
                    Logger.debug("add scheduler ==> " + mScheduler.toString());
                    // Relies on Scheduler's equals to skip an entry that is already listed.
                    if (!schedulers.contains(mScheduler)) {
                        schedulers.add(mScheduler);
                    }
                    // With schedulerCount 3, the third added entry ends the chain here and the
                    // list is refreshed.
                    if (schedulers.size() >= schedulerCount) {
                        hideLoading();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // wait needs the monitor held; it blocks the calling thread for up to 10 ms
                    // before the next request.
                    synchronized (lock) {
                        try {
                            lock.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Moves to the next set index, whose reply comes back through this same
                    // branch.
                    indexPosition++;
                    Logger.debug("######## getSchedulerAction ###### index = " + indexList.get(indexPosition));
                    MeshService.getInstance().getSchedulerAction(eleAdr, 0, indexList.get(indexPosition), null);
                }

                break;


            // Delete replies are only logged.
            case "com.telink.sig.mesh.EVENT_DELETE_SCHEDULER":
                Logger.debug("EVENT_DELETE_SCHEDULER data: " + Arrays.bytesToHexString(data, ":"));
                break;

        }
    }

    /**
     * index is 1-based, and 1 is the least significant bit. With bits = 0x05, index 1 gives 1, 2
     * gives 0 and 3 gives 1. A shift of at most 7 keeps bit 7 correct even for negative bytes.
     */
    private int bitAt(byte bits, int index) {
        return (bits >> (index - 1)) & 1;
    }

    @Override
    public void onResult(int error) {
        hideLoading();
    }
}
