/*
 * Binds ElinkDeviceInfo rows into a panel card with a name, up to three switch slots and a
 * Bluetooth icon. convert hands each item to convertDevice, which reads the wrapped DeviceInfo for
 * the name, labels and on/off icons. It then compares that device with the connectedDevice,
 * connectedMac and connected fields to pick the card colour and icon. Those fields are shared by
 * every row, so a change to them affects all rows on their next bind.
 */
package com.callatro.sig.mesh.adapter;

import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.ListUtils;
import com.telink.sig.mesh.model.DeviceInfo;

import java.util.List;

public class DeviceListAdapter extends BaseMultiItemQuickAdapter<ElinkDeviceInfo, BaseViewHolder> {


    private ElinkDeviceInfo connectedDevice;
    private String connectedMac;
    private boolean connected;

    private static int[] switchIconIds = {
     R.id.iv_panel_switch_1,
     R.id.iv_panel_switch_2,
     R.id.iv_panel_switch_3
    };

    private static int[] switchNameIds = {
     R.id.tv_panel_switch_1,
     R.id.tv_panel_switch_2,
     R.id.tv_panel_switch_3
    };

    protected DeviceListAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElinkDeviceInfo item) {
        convertDevice(helper, item);
    }

    protected void convertDevice(BaseViewHolder helper, ElinkDeviceInfo deviceInfo){
        Resources res = BaseApplication.context().getResources();
        final DeviceInfo device = deviceInfo.getDeviceInfo();
        CardView panelSwitchLayout = helper.getView(R.id.panel_switch_root);
        if(connectedDevice != null){
            // Byte 1 of the connected device's firmware version, masked to 0..255, picks the rule.
            // A value of 1 whitens only the connected device's own card, and 2 whitens every card
            // whose own byte 1 is also 2. Any other value, or connected being false, gives grey.
            // With no connectedDevice the colour stays as the recycled view had it.
            int firmwareVersion = connectedDevice.getDeviceInfo().getFirmwareVersion()[1] & 0xFF;
            if(firmwareVersion == 1 && device.macAddress.equals(connectedMac) && connected){
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.white));
            }else if(firmwareVersion == 2 && device.getFirmwareVersion()[1] == 2 && connected){
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.white));
            }else{
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.card_gray));
            }

        }

        // Falls back to the MAC address when the device name is null or empty.
        helper.setText(R.id.tv_panel_switch_name, TextUtils.isEmpty(device.getDeviceName())?device.macAddress:device.getDeviceName());
        final List<Integer> switchAddressList = deviceInfo.getEleAdrList();
        if(!ListUtils.isEmpty(switchAddressList))
        {
            int switchCount = switchAddressList.size();
            // Slot i takes the i-th element address and the i-th CPS element, so the address list
            // is expected to hold at most three entries, one for each slot id array entry.
            for (int i = 0; i < switchCount; i++) {
                String switchName =device.nodeInfo.cpsData.elements.get(i).name;
                if(!TextUtils.isEmpty(switchName)){
                    helper.setText(switchNameIds[i],switchName);
                }else
                {
                    // An unnamed element is labelled with the key string followed by the element's
                    // own index.
                    helper.setText(switchNameIds[i],res.getString(R.string.key)+device.nodeInfo.cpsData.elements.get(i).index);
                }
                // Only a stored value of 1 shows the on icon; any other value shows the off icon.
                int onOff = device.eleOnOffMap.get(switchAddressList.get(i));
                if(onOff == 1)
                {
                    helper.setImageResource(switchIconIds[i], R.drawable.ic_svg_switch_on);
                }else
                {
                    helper.setImageResource(switchIconIds[i], R.drawable.ic_svg_switch_off);
                }
            }
        }

        helper.addOnClickListener(R.id.iv_panel_switch_more);
        helper.addOnClickListener(R.id.layout_panel_switch_1);
        helper.addOnClickListener(R.id.layout_panel_switch_2);
        helper.addOnClickListener(R.id.layout_panel_switch_3);


        // 蓝牙图标是否连接颜色
        if(device.macAddress.equals(this.connectedMac)
                && this.connected){
            // The connected icon needs both a MAC match with connectedMac and the connected flag;
            // a match while disconnected still gets the normal icon.
            helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_connect);
        }else{
            helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_normal);
        }
    }

}
