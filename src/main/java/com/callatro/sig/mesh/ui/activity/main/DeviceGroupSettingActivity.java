/*
 * Shows the mesh groups as a checkable list and subscribes or unsubscribes the current device to a
 * group when a row is tapped. A tap goes to applySubscription, which stores the group address and
 * opcode in fields and resets elementIndex. sendNextSubCommand then sends one subscription command
 * per element address of the device. Each EVENT_TYPE_SUB_OP_CONFIRM event advances elementIndex
 * and sends the next command. After the last element, the device's subList is updated, the mesh is
 * saved and the check marks are recomputed. Status and disconnect events recompute whether rows
 * can be checked, based on the device's onOff value.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.DeviceGroupInfoAdapter;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.Opcode;
import com.telink.sig.mesh.model.Group;
import com.telink.sig.mesh.model.SigMeshModel;

import java.util.List;

/**
 * 灯光分组
 */
public class DeviceGroupSettingActivity extends BaseActivity implements EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_group_rv)
    RecyclerView deviceGroupRv;

    private DeviceGroupInfoAdapter groupAdapter;
    private ElinkDeviceInfo deviceInfo;
    private List<Group> groups;
    /**
     * The operation in progress: set once by applySubscription and read by every step of the
     * per-element chain until it ends.
     */
    private int targetAddress,opcode;
    private Handler handler = new Handler();
    /**
     * sendNextSubCommand sends only the model id at modelIndex from this list.
     */
    private SigMeshModel[] subModels = SigMeshModel.getDefaultPanelSwitchSubList();
    private int modelIndex = 0;
    /**
     * Position in the device's element address list; the confirm event advances it and
     * applySubscription resets it to zero.
     */
    private int elementIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_setting;
    }


    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.device_location));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        deviceGroupRv.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        // deviceInfo must be loaded before refreshSelection, which dereferences it and fills
        // groups for the adapter built next.
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        refreshSelection();
        groupAdapter = new DeviceGroupInfoAdapter(groups);
        deviceGroupRv.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(itemClickListener);
        updateAdapterEnabled();
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            //判断灯的状态
            if (deviceInfo != null) {
                // An onOff of -1 makes taps do nothing; updateAdapterEnabled uses the same test.
                // An unselected group gets OP_CFG_MODEL_SUB_ADD and a selected one gets
                // OP_CFG_MODEL_SUB_DEL.
                int onOff = deviceInfo.getDeviceInfo().getOnOff();
                if (onOff != -1) {
                    applySubscription(groups.get(position).address, 4096, !groups.get(position).selected ? Opcode.OP_CFG_MODEL_SUB_ADD.getValue() : Opcode.OP_CFG_MODEL_SUB_DEL.getValue());
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // These listeners stay registered until onDestroy removes them; without the confirm event
        // the chain would stop after its first command.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_SUB_OP_CONFIRM", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
    }

    @OnClick({R.id.toolbar_back})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }


    public void applySubscription(int targetAddress, int vendorId, int opcode) {
        // The loading indicator stays until the chain finishes or a send returns false.
        showLoading();
        this.targetAddress = targetAddress;
        this.opcode = opcode;
        elementIndex = 0;
        sendNextSubCommand();
    }

    private void sendNextSubCommand() {
        // The chain ends once elementIndex passes the last element. Example: with two elements,
        // commands go to indexes 0 and 1; after the second confirm, elementIndex is 2, which is
        // greater than 1, so the local list is updated. With an empty element list, the first call
        // comes straight here.
        if (elementIndex > deviceInfo.getEleAdrList().size() - 1) {
            if (opcode == Opcode.OP_CFG_MODEL_SUB_ADD.getValue()) {
                deviceInfo.getDeviceInfo().subList.add(targetAddress);
            } else {
                // Boxing makes this List.remove(Object), which removes the address value itself
                // rather than the entry at that position.
                deviceInfo.getDeviceInfo().subList.remove(Integer.valueOf(targetAddress));
            }
            BaseApplication.getInstance().getMesh().saveOrUpdate(this);
            // Runs on the UI thread no matter which thread delivered the confirm event that led
            // here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSelection();
                    groupAdapter.notifyDataSetChanged();
                    hideLoading();
                }
            });
        } else {
            // Each command waits 200 ms on the Handler. If cfgCmdSubSet returns false, pending
            // posts are dropped and the chain stops without touching subList.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MeshService.getInstance().cfgCmdSubSet(opcode, deviceInfo.getDeviceInfo().meshAddress,
                            deviceInfo.getEleAdrList().get(elementIndex),
                            targetAddress, subModels[modelIndex].modelId, true)) {
                        handler.removeCallbacksAndMessages(null);
                        showToast("setting fail!");
                        hideLoading();
                    }
                }
            }, 200);
        }
    }

    private void refreshSelection() {
        groups = BaseApplication.getInstance().getMesh().groups;
        // A null or empty subList clears every check mark. Otherwise a group is checked when its
        // address appears in subList, compared by value.
        if (deviceInfo.getDeviceInfo().subList == null || deviceInfo.getDeviceInfo().subList.size() == 0) {
            for (Group group : groups) {
                group.selected = false;
            }
        } else {
            for (Group group : groups) {
                group.selected = false;
                for (Integer address : deviceInfo.getDeviceInfo().subList) {
                    if (address == group.address) {
                        group.selected = true;
                        break;
                    }
                }
            }
        }
    }


    private void updateAdapterEnabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are checkable only while the device's onOff is not -1.
                groupAdapter.setCheckable(deviceInfo.getDeviceInfo().getOnOff() != -1);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void performed(Event<String> event) {
        if (event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_SUB_OP_CONFIRM")) {
            // Each confirmation moves to the next element of the current operation.
            elementIndex++;
            sendNextSubCommand();
        } else if (event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY")) {
            updateAdapterEnabled();
        } else if (event.getType().equals("com.telink.sig.mesh.DISCONNECTED")) {
            updateAdapterEnabled();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener and drops pending commands so nothing is sent after the screen is
        // gone.
        BaseApplication.getInstance().removeEventListener(this);
        handler.removeCallbacksAndMessages(null);
    }


}
