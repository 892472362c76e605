/*
 * Lists the keys of the currently selected mesh device and opens the timer list for the key the
 * user taps. initData reads the current device from the application and builds TimingKey entries
 * from three sources: a firmware-version byte that the code treats as the button count, the
 * element names, and the element addresses. It then gives that list to the adapter. Tapping a row
 * starts TimingListActivity with that key's element address as the "eleAdr" extra. The activity is
 * pushed onto ActivityStack when it is created and finished there when the user goes back.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.TimingKeyAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.TimingKey;
import com.callatro.sig.mesh.util.ListUtils;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;

import java.util.ArrayList;
import java.util.List;

public class TimingKeyActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.timing_key_rv)
    RecyclerView keysRecyclerView;

    /**
     * Set by loadTimingKeys and left null when no device is selected.
     */
    private ElinkDeviceInfo elinkDeviceInfo;
    /**
     * Same list instance is given to the adapter and read by the click listener by position, so it
     * must only be cleared and refilled, never replaced.
     */
    private List<TimingKey> timingKeys = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_key;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.key));
        keysRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // Filled before the adapter is built so the adapter starts with the keys; on an early
        // return the list stays empty and nothing is shown.
        loadTimingKeys();
        TimingKeyAdapter timingKeyAdapter = new TimingKeyAdapter(timingKeys);
        timingKeyAdapter.setOnItemChildClickListener(keyClickListener);
        keysRecyclerView.setAdapter(timingKeyAdapter);
    }

    /**
     * 更新keys
     */
    private void loadTimingKeys() {
        elinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        if (elinkDeviceInfo == null) {
            return;
        }
        DeviceInfo deviceInfo = elinkDeviceInfo.getDeviceInfo();
        byte[] deviceInfoArr = deviceInfo.getFirmwareVersion();
        byte eleCount = deviceInfoArr[6];
        // Masking turns the signed byte into 0..255; for example byte -1 becomes 255, which
        // matches no case, so after the clear the list stays empty.
        int buttonCount = eleCount & 0xFF;
        List<NodeInfo.Element> elements = deviceInfo.nodeInfo.cpsData.elements;
        List<Integer> eleAdrList = elinkDeviceInfo.getEleAdrList();

        // Returns before the clear below, so any earlier list is kept when either list is empty.
        if (ListUtils.isEmpty(eleAdrList) || ListUtils.isEmpty(elements)) {
            return;
        }
        timingKeys.clear();
        switch (buttonCount) {
            // One button uses only element 1 and skips element 0, so both lists need at least two
            // entries here.
            case 1:
                if (!TextUtils.isEmpty(elements.get(1).name)) {//取配置的key name
                    timingKeys.add(new TimingKey(eleAdrList.get(1), elements.get(1).name));
                } else {
                    // Fallback name is the key string plus "1" when the element has no configured
                    // name.
                    timingKeys.add(new TimingKey(eleAdrList.get(1), getString(R.string.key) + "1"));
                }
                break;
            // Two buttons use elements 0 and 2 and skip element 1, so both lists need at least
            // three entries; fallback names are numbered 1 and 2 in that order.
            case 2:
                if (!TextUtils.isEmpty(elements.get(0).name)) {//取配置的key name
                    timingKeys.add(new TimingKey(eleAdrList.get(0), elements.get(0).name));
                } else {
                    timingKeys.add(new TimingKey(eleAdrList.get(0), getString(R.string.key) + "1"));
                }
                if (!TextUtils.isEmpty(elements.get(2).name)) {//取配置的key name
                    timingKeys.add(new TimingKey(eleAdrList.get(2), elements.get(2).name));
                } else {
                    timingKeys.add(new TimingKey(eleAdrList.get(2), getString(R.string.key) + "2"));
                }
                break;
            // Three buttons walk every element and read the address at the same index, so
            // eleAdrList must be at least as long as elements; fallback names are numbered i + 1.
            case 3:
                int size = elements.size();
                for (int i = 0; i < size; i++) {
                    if (!TextUtils.isEmpty(elements.get(i).name)) {//取配置的key name
                        timingKeys.add(new TimingKey(eleAdrList.get(i), elements.get(i).name));
                    } else {
                        timingKeys.add(new TimingKey(eleAdrList.get(i), getString(R.string.key) + (i + 1)));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishActivity in onBackPressed.
        ActivityStack.getInstance().pushActivity(this);

        initListeners();
    }

    @OnClick({R.id.toolbar_back})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    private void initListeners() {

    }

    /**
     * Adapter positions map straight to timingKeys because the adapter holds that same list.
     */
    private BaseQuickAdapter.OnItemChildClickListener keyClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.timing_key_item_rl:
                    if (ListUtils.isEmpty(timingKeys)) return;
                    Intent intent = new Intent(TimingKeyActivity.this, TimingListActivity.class);
                    // Only the element address is passed; TimingListActivity reads it with -1 as
                    // the default.
                    intent.putExtra("eleAdr", timingKeys.get(position).getEleAdr());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
