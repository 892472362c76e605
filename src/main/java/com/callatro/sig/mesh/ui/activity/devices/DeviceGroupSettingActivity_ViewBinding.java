/*
 * Connects DeviceGroupSettingActivity's title and list fields to their views. The back view is not
 * stored on the activity; it only gets a debouncing click listener that forwards to UIClick.
 * unbind clears the fields and that listener, and throws if called a second time.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceGroupSettingActivity_ViewBinding implements Unbinder {
  private DeviceGroupSettingActivity target;

  private View toolbarBackView;

  @UiThread
  public DeviceGroupSettingActivity_ViewBinding(final DeviceGroupSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.deviceGroupRv = Utils.findRequiredViewAsType(source, R.id.device_group_rv, "field 'deviceGroupRv'", RecyclerView.class);
    // Looked up only for its click handler, so the error text names the method and no field.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
    toolbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceGroupSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.toolbarTitle = null;
    target.deviceGroupRv = null;

    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
