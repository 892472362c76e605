/*
 * Binds the device list fragment's recycler view and swipe refresh layout to its fields from the
 * given view, and clears both on unbind. Construction throws if either id is missing or has the
 * wrong type. A second unbind throws, because the target reference is cleared first.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which marks the bindings as cleared.
     */
    private DeviceListFragment target;

    @UiThread
    public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping both references releases the fragment's hold on these views once its view is
        // destroyed.
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;

    }
}
