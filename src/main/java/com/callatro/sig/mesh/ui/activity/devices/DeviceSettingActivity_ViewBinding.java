/*
 * Binds DeviceSettingActivity's views and clicks with ButterKnife helpers. The constructor looks
 * up each required view in the source view, assigns the annotated fields and gives each clickable
 * view a debouncing listener that forwards to target.UIClick. The clickable views are kept in
 * fields so that unbind can detach their listeners and release every reference to the activity.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. unbind checks it to detect a second call.
   */
  private DeviceSettingActivity target;

  private View deleteDeviceBtnView;

  private View deviceNameBtnView;

  private View deviceGroupLocationView;

  private View deviceUpgradeView;

  private View keyNameRlView;

  private View deviceTimingView;

  private View toolbarBackView;

  @UiThread
  public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing from the
    // layout or the view is not a TextView.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The delete button is both a bound field and a click source, so it is looked up once and then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.delete_device_btn, "field 'deleteBtn' and method 'UIClick'");
    target.deleteBtn = Utils.castView(view, R.id.delete_device_btn, "field 'deleteBtn'", TextView.class);
    deleteDeviceBtnView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one's handling
    // has been reset. This keeps a double tap from opening two screens or two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.deviceNameTxt = Utils.findRequiredViewAsType(source, R.id.device_name_txt, "field 'deviceNameTxt'", TextView.class);
    target.keyNameTxt = Utils.findRequiredViewAsType(source, R.id.key_name_txt, "field 'keyNameTxt'", TextView.class);
    target.firmwareVersionTxt = Utils.findRequiredViewAsType(source, R.id.firmware_version_txt, "field 'firmwareVersionTxt'", TextView.class);
    target.keyNameSettingLL = Utils.findRequiredViewAsType(source, R.id.ll_key_name_setting, "field 'keyNameSettingLL'", LinearLayout.class);
    // The back arrow has no field in the activity, so only its listener is set and the view is
    // kept here for unbind.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
    toolbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_name_btn, "method 'UIClick'");
    deviceNameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_group_location, "method 'UIClick'");
    deviceGroupLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_upgrade, "method 'UIClick'");
    deviceUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.key_name_rl, "method 'UIClick'");
    keyNameRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_timing, "method 'UIClick'");
    deviceTimingView = view;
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
    DeviceSettingActivity target = this.target;
    // A second call throws instead of clearing already-null fields, because target is nulled just
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.deleteBtn = null;
    target.deviceNameTxt = null;
    target.keyNameTxt = null;
    target.firmwareVersionTxt = null;
    target.keyNameSettingLL = null;

    // Each listener is detached before the view reference is dropped, so the views no longer hold
    // a path back to the activity.
    deleteDeviceBtnView.setOnClickListener(null);
    deleteDeviceBtnView = null;
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    deviceNameBtnView.setOnClickListener(null);
    deviceNameBtnView = null;
    deviceGroupLocationView.setOnClickListener(null);
    deviceGroupLocationView = null;
    deviceUpgradeView.setOnClickListener(null);
    deviceUpgradeView = null;
    keyNameRlView.setOnClickListener(null);
    keyNameRlView = null;
    deviceTimingView.setOnClickListener(null);
    deviceTimingView = null;
  }
}
