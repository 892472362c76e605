// Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter (written from the callers in src/main/java).
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose rows report their own view type. No caller registers a layout per type, so no
 * row layout is set here.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the library, no header, footer or load-more types exist here.
        int type = super.getItemViewType(position);
        if (type == EMPTY_VIEW) {
            return type;
        }
        return mData.get(position).getItemType();
    }
}
