// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (written from the callers in src/main/java).
package com.chad.library.adapter.base.entity;

/**
 * A row that tells a multi-type adapter which view type it is.
 */
public interface MultiItemEntity {

    int getItemType();
}
