/*
 * Binds ElinkDeviceInfo rows into the three-slot panel card, showing one, two or all three key
 * slots by each item's key count, each with a label and an on/off icon. Card colour and the
 * Bluetooth icon come from adapter-wide state. Callers set the connected MAC and device with
 * setConnectedDevice, switch control mode with setControlMode or setControlModeAt, and toggle the
 * more button with setMoreEnabled. convertDevice reads all of these on every bind. Only the
 * control mode setters trigger a rebind, so the other setters show after a later refresh.
 */
package com.callatro.sig.mesh.adapter;

import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.util.ListUtils;
import com.telink.sig.mesh.model.DeviceInfo;

import java.util.List;

public class DeviceListAdapter2 extends BaseQuickAdapter<ElinkDeviceInfo, BaseViewHolder> {

    /**
     * Shared by every row. connectedMac decides which row gets the connected or control icon, and
     * connectedDevice's firmware version bytes choose the card colour rule.
     */
    private ElinkDeviceInfo connectedDevice;
    private String connectedMac;
    private boolean controlMode = false;
    private boolean moreEnabled = false;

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
    private static int[] layoutIds = {
            R.id.layout_panel_switch_1,
            R.id.layout_panel_switch_2,
            R.id.layout_panel_switch_3
    };


    public DeviceListAdapter2(List<ElinkDeviceInfo> data) {
        super(R.layout.item_panel_switch_three, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElinkDeviceInfo item) {
        convertDevice(helper, item);
    }

    protected void convertDevice(BaseViewHolder helper, ElinkDeviceInfo deviceInfo) {
        Resources res = BaseApplication.context().getResources();
        final DeviceInfo device = deviceInfo.getDeviceInfo();
        CardView panelSwitchLayout = helper.getView(R.id.panel_switch_root);

        // Null or empty device names fall back to the MAC address.
        helper.setText(R.id.tv_panel_switch_name, TextUtils.isEmpty(device.getDeviceName()) ? device.macAddress : device.getDeviceName());
        final List<Integer> switchAddressList = deviceInfo.getEleAdrList();


        // keyCount 1 keeps only the middle slot and 2 keeps the outer two. setGone(id, false)
        // hides the view; the kept slots are shown again, since a recycled row may have hidden them.
        int keyCount = deviceInfo.getKeyCount();
        Logger.debug(device.getDeviceName() + "--keyCount = " + keyCount);
        if (keyCount == 1) {
            helper.setGone(layoutIds[0], false);
            helper.setGone(layoutIds[1], true);
            helper.setGone(layoutIds[2], false);
        } else if (keyCount == 2) {
            helper.setGone(layoutIds[0], true);
            helper.setGone(layoutIds[1], false);
            helper.setGone(layoutIds[2], true);
        } else {
            helper.setGone(layoutIds[0], true);
            helper.setGone(layoutIds[1], true);
            helper.setGone(layoutIds[2], true);
        }

        if (!ListUtils.isEmpty(switchAddressList)) {
            int switchCount = switchAddressList.size();
            // Slot i uses the i-th element address, the i-th CPS element and the i-th slot id, so
            // at most three addresses fit the three-entry id arrays.
            for (int i = 0; i < switchCount; i++) {
                String switchName = device.nodeInfo.cpsData.elements.get(i).name;
                if (!TextUtils.isEmpty(switchName)) {
                    helper.setText(switchNameIds[i], switchName);
                } else {
                    // Default labels count only the visible slots. With two keys, slots 0 and 2
                    // become key 1 and key 2. With one key, slot 1 becomes key 1. Any other count
                    // gives slot i the label key i+1, so slot 2 shows key 3.
                    if (keyCount == 2) {
                        if (i == 0) {
                            helper.setText(switchNameIds[i], res.getString(R.string.key) + "1");
                        } else if (i == 2) {
                            helper.setText(switchNameIds[i], res.getString(R.string.key) + "2");
                        }
                    } else if (keyCount == 1) {
                        if (i == 1) {
                            helper.setText(switchNameIds[i], res.getString(R.string.key) + "1");
                        }
                    } else {
                        helper.setText(switchNameIds[i], res.getString(R.string.key) + (i + 1));
                    }
                }
                // Only a stored value of 1 shows the on icon; any other value shows the off icon.
                int onOff = device.eleOnOffMap.get(switchAddressList.get(i));
                if (onOff == 1) {
                    helper.setImageResource(switchIconIds[i], R.drawable.ic_svg_switch_on);
                } else {
                    helper.setImageResource(switchIconIds[i], R.drawable.ic_svg_switch_off);
                }
            }
        }

        // The more button is shown and wired only when enabled and is hidden otherwise.
        // setMoreEnabled does not rebind, so it applies to rows bound afterwards.
        if (moreEnabled) {
            helper.setGone(R.id.iv_panel_switch_more, true);
            helper.addOnClickListener(R.id.iv_panel_switch_more);
        } else {
            helper.setGone(R.id.iv_panel_switch_more, false);
        }
        // Click callbacks are registered on all three slot layouts, including those hidden by the
        // key count.
        helper.addOnClickListener(R.id.layout_panel_switch_1);
        helper.addOnClickListener(R.id.layout_panel_switch_2);
        helper.addOnClickListener(R.id.layout_panel_switch_3);

        if (connectedDevice != null) {
            // Byte 0 of the connected device's firmware version tells where the version number
            // sits. For 1 or 2 it reads byte 1, for 3 it reads byte 7, and for anything else it
            // stays 0. A firmware array starting with 3 and holding 2 at index 7 gives version 2.
            int versionSubNum = connectedDevice.getDeviceInfo().getFirmwareVersion()[0] & 0xFF;
            int firmwareVersion = 0;
            if (versionSubNum == 1 || versionSubNum == 2) {
                firmwareVersion = connectedDevice.getDeviceInfo().getFirmwareVersion()[1] & 0xFF;
            } else if (versionSubNum == 3) {
                firmwareVersion = connectedDevice.getDeviceInfo().getFirmwareVersion()[7] & 0xFF;
            }

            // In control mode, version 1 whitens only the connected device's own card and version
            // 2 whitens every card. All other cases, including version 0 or control mode off, give
            // grey.
            if (firmwareVersion == 1 && device.macAddress.equals(connectedMac) && controlMode) {
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.white));
            } else if (firmwareVersion == 2 && controlMode) {
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.white));
            } else {
                panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.card_gray));
            }


            // 蓝牙图标是否连接颜色
            if (device.macAddress.equals(this.connectedMac)) {
                // The row matching connectedMac shows the control icon in control mode and the
                // connected icon otherwise.
                if (controlMode) {
                    helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_control);
                } else {
                    helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_connected);
                }
            } else {
                helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_disconnect);
            }
        } else {
            // Without a connected device, every card is grey and every row shows the disconnected
            // icon.
            panelSwitchLayout.setCardBackgroundColor(res.getColor(R.color.card_gray));
            helper.setImageResource(R.id.iv_panel_switch_connect, R.drawable.ic_bt_disconnect);
        }
    }

    /**
     * Stores both values without rebinding, so rows already drawn keep their old colour and icon
     * until they are bound again.
     */
    public void setConnectedDevice(String connectedMac, ElinkDeviceInfo connectedDevice) {
        this.connectedMac = connectedMac;
        this.connectedDevice = connectedDevice;
    }


    public void setControlMode(boolean controlMode) {
        this.controlMode = controlMode;
        notifyDataSetChanged();
    }

    /**
     * Sets the same adapter-wide flag but rebinds only the given position; other rows show the new
     * mode when they are next bound.
     */
    public void setControlModeAt(boolean controlMode, int position) {
        this.controlMode = controlMode;
        notifyItemChanged(position);
    }

    public void setMoreEnabled(boolean moreEnabled) {
        this.moreEnabled = moreEnabled;
    }

}
