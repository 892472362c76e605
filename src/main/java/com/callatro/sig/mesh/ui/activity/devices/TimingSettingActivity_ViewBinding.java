/*
 * Wires TimingSettingActivity's views: the constructor finds each required view in source, assigns
 * it to the activity's fields, and sends clicks from five of them to UIClick through debouncing
 * listeners. unbind nulls those fields, clears the listeners, and may be called only once.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.widget.NumberPickerView;

public class TimingSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private TimingSettingActivity target;

  /**
   * Kept only so unbind can remove the click listeners it installed.
   */
  private View toolbarBackView;
  private View setTimingConfirmView;
  private View repeatRlView;
  private View llDeleteTimingView;
  private View actionRlView;

  @UiThread
  public TimingSettingActivity_ViewBinding(final TimingSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so one press of save or delete sends
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_timing_confirm, "field 'setTimingConfirm' and method 'UIClick'");
    target.setTimingConfirm = Utils.castView(view, R.id.set_timing_confirm, "field 'setTimingConfirm'", ImageView.class);
    setTimingConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // The pickers and the text views are looked up only. Their listeners are set by the activity
    // itself.
    target.pickerHour = Utils.findRequiredViewAsType(source, R.id.picker_hour, "field 'pickerHour'", NumberPickerView.class);
    target.pickerMin = Utils.findRequiredViewAsType(source, R.id.picker_min, "field 'pickerMin'", NumberPickerView.class);
    target.repeatWeekDay = Utils.findRequiredViewAsType(source, R.id.repeat_week_day, "field 'repeatWeekDay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.repeat_rl, "field 'repeatRl' and method 'UIClick'");
    target.repeatRl = Utils.castView(view, R.id.repeat_rl, "field 'repeatRl'", RelativeLayout.class);
    repeatRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.actionTxt = Utils.findRequiredViewAsType(source, R.id.action_txt, "field 'actionTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_rl, "field 'actionRl' and method 'UIClick'");
    target.actionRl = Utils.castView(view, R.id.action_rl, "field 'actionRl'", RelativeLayout.class);
    actionRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delete_timing, "field 'llDeleteTiming' and method 'UIClick'");
    target.llDeleteTiming = Utils.castView(view, R.id.ll_delete_timing, "field 'llDeleteTiming'", LinearLayout.class);
    llDeleteTimingView = view;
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
    TimingSettingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbarBack = null;
    target.setTimingConfirm = null;
    target.pickerHour = null;
    target.pickerMin = null;
    target.repeatWeekDay = null;
    target.repeatRl = null;
    target.actionTxt = null;
    target.actionRl = null;
    target.llDeleteTiming = null;

    // Clearing the listeners stops these views from keeping the activity reachable through the
    // anonymous callbacks.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    setTimingConfirmView.setOnClickListener(null);
    setTimingConfirmView = null;
    repeatRlView.setOnClickListener(null);
    repeatRlView = null;
    actionRlView.setOnClickListener(null);
    actionRlView = null;
    llDeleteTimingView.setOnClickListener(null);
    llDeleteTimingView = null;
  }
}
