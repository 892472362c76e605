/*
 * Lists the mesh groups and lets the user add the current device to a group or remove it by
 * tapping a row. A tap calls startSubscription, which walks the device's element addresses one at
 * a time. Each element's subscription request is sent 200 ms after the previous one is confirmed
 * by a SUB_OP_CONFIRM event. After the last element, the group is added to or removed from the
 * local subList and the node's elements go out as JSON over SocketClient. The reply arrives as
 * "event_modify_element", which reloads the selection flags and refreshes the list.
 */
package com.callatro.sig.mesh.ui.activity.devices;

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
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.DeviceGroupInfoAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.Opcode;
import com.telink.sig.mesh.model.Group;
import com.telink.sig.mesh.model.SigMeshModel;

import rx.functions.Action1;

import java.util.List;

public class DeviceGroupSettingActivity extends BaseActivity implements IntCallback, EventListener<String> {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_group_rv)
    RecyclerView deviceGroupRv;
    private Handler handler = new Handler();
    private ElinkDeviceInfo elinkDeviceInfo;
    private DeviceGroupInfoAdapter groupAdapter;
    /**
     * The mesh's own group list, not a copy, so loadGroups sets the selected flags on the shared
     * Group objects.
     */
    private List<Group> groups;
    /**
     * groupAddress and subscriptionOpcode describe the operation in progress and are read by every
     * step of the element walk.
     */
    private int groupAddress;
    private int subscriptionOpcode;
    /**
     * Model list whose modelIndex entry supplies the model id for each request; modelIndex is
     * never changed in this class.
     */
    private SigMeshModel[] models = SigMeshModel.getDefaultPanelSwitchSubList();
    private int modelIndex = 0;
    /**
     * Position in getEleAdrList of the element to send next, advanced by each confirm event.
     */
    private int elementIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_setting;
    }

    @Override
    protected void initViews() {
        this.toolbarTitle.setText(this.getString(R.string.device_location));
        LinearLayoutManager lm = new LinearLayoutManager(this);
        this.deviceGroupRv.setLayoutManager(lm);
    }

    @Override
    protected void initData() {
        elinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        loadGroups();
        groupAdapter = new DeviceGroupInfoAdapter(groups);
        deviceGroupRv.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(itemClickListener);
        refreshAdapterState();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_SUB_OP_CONFIRM", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
        listenModifyElement();
    }

    @OnClick(R.id.toolbar_back)
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                this.onBackPressed();
                break;
        }
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
            // Uses the same onOff != -1 test that makes rows checkable. A selected group sends a
            // delete, an unselected one an add.
            if (elinkDeviceInfo != null && elinkDeviceInfo.getDeviceInfo().getOnOff() != -1)
                startSubscription(groups.get(position).address,
                        SigMeshModel.SIG_MD_G_ONOFF_S.modelId,
                        (!groups.get(position).selected) ? Opcode.CFG_MODEL_SUB_ADD.getValue()
                                : Opcode.CFG_MODEL_SUB_DEL.getValue()
                );
        }
    };

    public void startSubscription(int groupAddress, int modelId, int opcode) {
        showLoading();
        // Passes this as the IntCallback, so the countdown reports through onResult, which hides
        // loading and shows a failure toast.
        this.startCountdown(10, 1, this);
        this.groupAddress = groupAddress;
        this.subscriptionOpcode = opcode;
        elementIndex = 0;
        sendNextElementSubscription();
    }

    private void sendNextElementSubscription() {
        Logger.debug("DeviceGroupSettingActiv setNextEleGroup--eleIndex : " + elementIndex + "--EleAdrList.size : " + elinkDeviceInfo.getEleAdrList().size());
        // The walk ends once the index passes the last element. With two element addresses: index
        // 0 is sent, a confirm makes it 1 and it is sent, a second confirm makes it 2, and 2 > 1
        // finishes.
        if (elementIndex > (elinkDeviceInfo.getEleAdrList().size() - 1)) {
            if (subscriptionOpcode == Opcode.CFG_MODEL_SUB_ADD.getValue()) {//添加组
                elinkDeviceInfo.getDeviceInfo().subList.add(groupAddress);
            } else {//删除组
                // The Integer cast makes List.remove drop the matching address value rather than
                // the entry at that index.
                elinkDeviceInfo.getDeviceInfo().subList.remove((Integer) groupAddress);
            }
            Node node = MeshConfigConverter.createNode(BaseApplication.getInstance().getCurElinkDeviceInfo().getDeviceInfo(), BaseApplication.getInstance().getMeshHomeDetail(), false);
            // If createNode returns null, subList is still updated but nothing is sent to the
            // server.
            if (node != null) {
                String elementsJson = CommandMessages.buildElementsRequest(node.getElements(), BaseApplication.getInstance().getMeshHomeDetail().getMeshId());
                Logger.debug("elements json ==> " + elementsJson);
                SocketClient.sendData(elementsJson);
            }

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setSubscription takes 0 for add and 1 for delete, translated from the opcode
                    // kept for this operation.
                    int opcodeTmp = subscriptionOpcode == Opcode.CFG_MODEL_SUB_ADD.getValue() ? 0 : 1;
                    boolean result = MeshService.getInstance().setSubscription(opcodeTmp,
                            elinkDeviceInfo.getDeviceInfo().meshAddress,
                            elinkDeviceInfo.getEleAdrList().get(elementIndex),
                            groupAddress,
                            models[modelIndex].modelId,
                            true,
                            "TAG_CMD");
                    // A rejected request drops pending posts, shows a toast and hides loading, and
                    // no further elements are sent.
                    if (!result) {
                        handler.removeCallbacksAndMessages(null);
                        BaseActivity.showToast("setting fail!");
                        hideLoading();
                    }
                }
            }, 200);
        }
    }

    private void loadGroups() {
        groups = BaseApplication.getInstance().getMesh().groups;
        // A null or empty subList leaves every group unselected. Otherwise a group is selected
        // when its address appears in subList, and the inner loop stops at the first match.
        if (elinkDeviceInfo.getDeviceInfo().subList == null || elinkDeviceInfo.getDeviceInfo().subList.size() == 0) {
            for (Group group : groups) {
                group.selected = false;
            }
        } else {
            for (Group group : groups) {
                group.selected = false;
                for (Integer subAddr : elinkDeviceInfo.getDeviceInfo().subList) {
                    if (subAddr == group.address) {
                        group.selected = true;
                        break;
                    }
                }
            }
        }
    }

    private void refreshAdapterState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are checkable only while the device's onOff is not -1, matching the check
                // in the click listener.
                groupAdapter.setCheckable(elinkDeviceInfo.getDeviceInfo().getOnOff() != -1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.sig.mesh.EVENT_TYPE_SUB_OP_CONFIRM":
                // Each confirm is taken as the reply to the request just sent and moves on to the
                // next element.
                elementIndex++;
                sendNextElementSubscription();
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY":
                refreshAdapterState();
                break;
            case "com.telink.sig.mesh.DISCONNECTED":
                refreshAdapterState();
                break;
        }

    }

    private void listenModifyElement() {
        eventManager.register("event_modify_element", new Action1() {
            @Override
            public void call(Object status) {
                handleModify((Integer) status);
            }

            public void handleModify(Integer result) {
                // Results that arrive while finishing, or that isTimeoutError flags, are dropped
                // without a toast.
                if (isFinishing() || isTimeoutError(result)) return;
                if (result == 1) {
                    makeResToastInstance(R.string.set_success, R.drawable.ic_toast_success);
                    // Selection is rebuilt from subList, which sendNextElementSubscription already
                    // updated before sending.
                    loadGroups();
                    groupAdapter.notifyDataSetChanged();
                } else {
                    makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
                }
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeEventListener(this);
        // Also drops any delayed subscription request still waiting to run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResult(int result) {
        hideLoading();
        makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
    }

}
