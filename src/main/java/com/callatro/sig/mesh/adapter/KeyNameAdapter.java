/*
 * Shows each KeyNameSet as a row with its key name and registers the edit button as a child click,
 * so taps on it reach the adapter's item-child click listener rather than the row click.
 */
package com.callatro.sig.mesh.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.bean.KeyNameSet;

import java.util.List;

public class KeyNameAdapter extends BaseQuickAdapter<KeyNameSet,BaseViewHolder> {

    public KeyNameAdapter(@Nullable List<KeyNameSet> data) {
        super(R.layout.item_key_name, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, KeyNameSet item) {
        convertKeyName(helper, item);
    }

    protected void convertKeyName(BaseViewHolder helper, KeyNameSet item){
        helper.setText(R.id.key_name, item.getKeyName());
        helper.addOnClickListener(R.id.key_name_edit);
    }


}
