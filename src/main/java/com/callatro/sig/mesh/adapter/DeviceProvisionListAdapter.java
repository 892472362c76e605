/*
 * Binds each ProvisioningDevice into a provisioning row. The row shows the device's unicast
 * address and MAC, a panel icon chosen by the adapter-wide panelStyle, and a text for its binding
 * state.
 */
package com.callatro.sig.mesh.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.mesh.ProvisioningDevice;

import java.util.List;

public class DeviceProvisionListAdapter extends BaseQuickAdapter<ProvisioningDevice, BaseViewHolder> {


    private int panelStyle;

    public DeviceProvisionListAdapter(@Nullable List<ProvisioningDevice> data) {
        super(R.layout.item_device_provision, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProvisioningDevice item) {
        convertProvisioningDevice(helper, item);
    }

    /**
     * Does not rebind; rows already drawn keep their icon until they are bound again.
     */
    public void setPanelStyle(int panelStyle) {
        this.panelStyle = panelStyle;
    }

    protected void convertProvisioningDevice(BaseViewHolder helper, ProvisioningDevice item) {

        TextView textView = helper.getView(R.id.tv_device_info);
        // The unicast address goes into the device_prov_desc format in lower-case hex without
        // leading zeros, so 26 becomes 1a, followed by the MAC.
        textView.setText(String.format(BaseApplication.context().getResources().getString(R.string.device_prov_desc), Integer.toHexString(item.unicastAddress), item.macAddress));

        // Styles 1 to 3 each pick an icon; any other style leaves the icon the layout or recycled
        // row already had.
        switch (panelStyle) {
            case 1:
                helper.setImageResource(R.id.panel_icon, R.drawable.panel_scan_1);
                break;
            case 2:
                helper.setImageResource(R.id.panel_icon, R.drawable.panel_scan_2);
                break;
            case 3:
                helper.setImageResource(R.id.panel_icon, R.drawable.panel_scan_3);
                break;
            default:
                break;
        }

        switch (item.state) {
            case -2:
                helper.setText(R.id.tv_state, R.string.device_unbind);
                break;
            case 0:
                helper.setText(R.id.tv_state, R.string.device_bind_init);
                break;
            // State 1 falls through to 2, so both show the binding text; states other than -2, 0,
            // 1 and 2 leave the previous text in place.
            case 1:

            case 2:
                helper.setText(R.id.tv_state, R.string.device_binding);
                break;
            default:
                break;
        }
    }
}
