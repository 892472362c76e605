/*
 * Connects DeviceFirmwareActivity's fields to the views in its inflated layout. The constructor
 * looks up each required view by id in source and assigns it to the activity. The back and start
 * views also get a debouncing click listener that forwards to UIClick. unbind clears those fields
 * and listeners, and a second call throws.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class DeviceFirmwareActivity_ViewBinding implements Unbinder {
  private DeviceFirmwareActivity target;

  private View toolbarBackView;

  private View startOtaView;

  @UiThread
  public DeviceFirmwareActivity_ViewBinding(final DeviceFirmwareActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // One lookup serves both the toolbarBack field and the click binding; the description string
    // names both for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    // Kept so unbind can detach the listener after the activity's field has been cleared.
    toolbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.curVer = Utils.findRequiredViewAsType(source, R.id.cur_ver, "field 'curVer'", TextView.class);
    target.newestVer = Utils.findRequiredViewAsType(source, R.id.newest_ver, "field 'newestVer'", TextView.class);
    target.updateLogTxt = Utils.findRequiredViewAsType(source, R.id.update_log_txt, "field 'updateLogTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startOta, "field 'startOta' and method 'UIClick'");
    target.startOta = Utils.castView(view, R.id.startOta, "field 'startOta'", TextView.class);
    startOtaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.upgradeReminderTitle = Utils.findRequiredViewAsType(source, R.id.upgrade_reminder_title, "field 'upgradeReminderTitle'", TextView.class);
    target.upgradeReminder = Utils.findRequiredViewAsType(source, R.id.upgrade_reminder, "field 'upgradeReminder'", TextView.class);
    target.upgradeProgressBar = Utils.findRequiredViewAsType(source, R.id.upgrade_progressBar, "field 'upgradeProgressBar'", DonutProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFirmwareActivity target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbarBack = null;
    target.curVer = null;
    target.newestVer = null;
    target.updateLogTxt = null;
    target.startOta = null;
    target.upgradeReminderTitle = null;
    target.upgradeReminder = null;
    target.upgradeProgressBar = null;

    // Listeners are removed from the stored views, not the activity fields, which were nulled just
    // above.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    startOtaView.setOnClickListener(null);
    startOtaView = null;
  }
}
