/*
 * Binds the fragment's recycler view from the root view when constructed and nulls both that field
 * and the stored target on unbind. Calling unbind a second time throws IllegalStateException
 * because the target is already cleared.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceListOfflineFragment_ViewBinding implements Unbinder {
  private DeviceListOfflineFragment target;

  @UiThread
  public DeviceListOfflineFragment_ViewBinding(DeviceListOfflineFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListOfflineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
