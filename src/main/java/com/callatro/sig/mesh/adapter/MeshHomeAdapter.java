/*
 * Lists mesh homes by name, marks those whose isMaster value is 0 with a share icon before the
 * name, and registers the whole row as a child click target.
 */
package com.callatro.sig.mesh.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.MeshHomeEntity;

import java.util.List;

public class MeshHomeAdapter extends BaseQuickAdapter<MeshHomeEntity, BaseViewHolder> {


    public MeshHomeAdapter(@Nullable List<MeshHomeEntity> data) {
        super(R.layout.item_mesh_home, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeshHomeEntity item) {
        convertMeshHome(helper, item);
    }

    protected void convertMeshHome(BaseViewHolder helper, MeshHomeEntity meshHomeEntity) {
        TextView textView = helper.getView(R.id.mesh_home_name);
        textView.setText(meshHomeEntity.getMeshName());

        // isMaster 0 adds the share icon before the name; any other home clears it, since a
        // recycled row may still hold it.
        if (meshHomeEntity.getIsMaster() == 0) {
            Drawable drawable = BaseApplication.context().getDrawable(R.drawable.ic_share);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon gets an explicit
                // box from (1,1) to (70,70), 69 pixels square, left of the text.
                drawable.setBounds(1, 1, 70, 70);
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        // Row taps are delivered through the item-child click listener for mesh_home_item_rl, not
        // the plain item click.
        helper.addOnClickListener(R.id.mesh_home_item_rl);
    }



}
