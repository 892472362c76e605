/*
 * Binds DeviceNameSettingActivity's views and clicks. The constructor puts the title and name
 * field into the activity's fields, and attaches debouncing click listeners that send the back and
 * confirm views to UIClick. unbind reverses every assignment.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceNameSettingActivity_ViewBinding implements Unbinder {
  private DeviceNameSettingActivity target;

  private View toolbarBackView;

  private View confirmBtnView;

  @UiThread
  public DeviceNameSettingActivity_ViewBinding(final DeviceNameSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted text names the field in that error.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.deviceNameEdit = Utils.findRequiredViewAsType(source, R.id.device_name_edt, "field 'deviceNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
    toolbarBackView = view;
    // DebouncingOnClickListener drops a click that quickly follows another, so fast taps on
    // confirm do not send two rename requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_btn, "method 'UIClick'");
    confirmBtnView = view;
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
    DeviceNameSettingActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.deviceNameEdit = null;

    // The listeners are detached so the views no longer call UIClick on the released activity.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
