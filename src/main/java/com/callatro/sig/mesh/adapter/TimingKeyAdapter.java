/*
 * Shows each TimingKey as a row with its key name and its element address labelled eleAdr. It
 * registers the row layout as a child click target, so taps reach the adapter's item-child click
 * listener.
 */
package com.callatro.sig.mesh.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.bean.TimingKey;

import java.util.List;

public class TimingKeyAdapter extends BaseQuickAdapter<TimingKey, BaseViewHolder> {


    public TimingKeyAdapter(@Nullable List<TimingKey> data) {
        super(R.layout.item_timing_key, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimingKey item) {
        convertTimingKey(helper, item);
    }

    protected void convertTimingKey(BaseViewHolder helper, TimingKey item) {
        helper.setText(R.id.key_name, item.getKeyName());
        helper.setText(R.id.key_eleAdr, "eleAdr:" + item.getEleAdr());
        helper.addOnClickListener(R.id.timing_key_item_rl);
    }

}
