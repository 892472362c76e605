// Stand-in for BaseRecyclerViewAdapterHelper's BaseItemDraggableAdapter (written from the callers in src/main/java).
package com.chad.library.adapter.base;

import java.util.List;

/**
 * No caller turns dragging or swiping on, so this is the plain adapter under its own name.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
