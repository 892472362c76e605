/*
 * Shows each Group as a row with its name and a check box ticked from the group's selected flag;
 * one adapter-wide checkable flag decides for every row whether that box is shown.
 */
package com.callatro.sig.mesh.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.telink.sig.mesh.model.Group;

import java.util.List;

public class DeviceGroupInfoAdapter extends BaseQuickAdapter<Group,BaseViewHolder> {

    private boolean checkable;

    public DeviceGroupInfoAdapter(@Nullable List<Group> data) {
        super(R.layout.item_device_group, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Group item) {
        convertGroupItem(helper, item);
    }

    protected void convertGroupItem(BaseViewHolder helper, Group groupItem){
        helper.setText(R.id.tv_group_name, groupItem.name);
        helper.setChecked(R.id.cb_client, groupItem.selected);
        // setVisible makes the box invisible when not checkable, but it still takes up its space
        // in the row.
        helper.setVisible(R.id.cb_client,checkable);
    }

    public void setCheckable(boolean checkable){
        this.checkable = checkable;
        notifyDataSetChanged();
    }
}
