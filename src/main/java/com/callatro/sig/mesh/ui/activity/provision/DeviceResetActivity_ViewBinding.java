/*
 * Binds DeviceResetActivity's views and click handlers from a given root view and releases them on
 * unbind. The constructor looks up each required id, assigns the activity fields and routes clicks
 * on next_step and toolbar_back to UIClick; unbind reverses this and may be called only once.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceResetActivity_ViewBinding implements Unbinder {
  private DeviceResetActivity target;

  /**
   * Kept separately from target.nextStep so unbind can still detach the listener after the
   * activity field is cleared.
   */
  private View nextStepView;

  private View toolbarBackView;

  @UiThread
  public DeviceResetActivity_ViewBinding(final DeviceResetActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.resetFrame = Utils.findRequiredViewAsType(source, R.id.reset_frame, "field 'resetFrame'", ImageView.class);
    target.confirmCheckBox = Utils.findRequiredViewAsType(source, R.id.confirm_checkBox, "field 'confirmCheckBox'", CheckBox.class);
    // A missing next_step view makes findRequiredView throw, with this description naming the
    // field and method in the message.
    view = Utils.findRequiredView(source, R.id.next_step, "field 'nextStep' and method 'UIClick'");
    target.nextStep = Utils.castView(view, R.id.next_step, "field 'nextStep'", TextView.class);
    nextStepView = view;
    // The debouncing listener drops a second click arriving before the main thread resets it, so a
    // fast double tap starts DeviceProvisionActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // toolbar_back has no field on the activity, only the click route, so its view is kept just in
    // toolbarBackView.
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
    DeviceResetActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.resetFrame = null;
    target.confirmCheckBox = null;
    target.nextStep = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    nextStepView.setOnClickListener(null);
    nextStepView = null;
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
