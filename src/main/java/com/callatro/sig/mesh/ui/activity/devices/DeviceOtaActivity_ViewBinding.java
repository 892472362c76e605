/*
 * Binds DeviceOtaActivity's views and clicks. The constructor fills the activity's view fields.
 * The file, start and back views also get debouncing click listeners that call UIClick. unbind
 * clears each field and listener.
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

public class DeviceOtaActivity_ViewBinding implements Unbinder {
  private DeviceOtaActivity target;

  private View selectFileView;

  private View startOtaView;

  private View toolbarBackView;

  @UiThread
  public DeviceOtaActivity_ViewBinding(final DeviceOtaActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The same view serves as a field and a click target. It is found once, cast into the field,
    // and kept here so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.selectFile, "field 'selectFileTV' and method 'UIClick'");
    target.selectFileTV = Utils.castView(view, R.id.selectFile, "field 'selectFileTV'", TextView.class);
    selectFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.infoTV = Utils.findRequiredViewAsType(source, R.id.log, "field 'infoTV'", TextView.class);
    target.progressTV = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressTV'", TextView.class);
    target.versionInfoTV = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'versionInfoTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startOta, "field 'startOtaBtn' and method 'UIClick'");
    target.startOtaBtn = Utils.castView(view, R.id.startOta, "field 'startOtaBtn'", TextView.class);
    startOtaView = view;
    // Debouncing drops a click that quickly follows another, so a double tap on start does not
    // begin two OTA runs before the button is disabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // curVersionTv is bound last. initData writes the current firmware version into it, so it must
    // exist before that runs.
    target.curVersionTv = Utils.findRequiredViewAsType(source, R.id.cur_version_info, "field 'curVersionTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceOtaActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.selectFileTV = null;
    target.infoTV = null;
    target.progressTV = null;
    target.versionInfoTV = null;
    target.startOtaBtn = null;
    target.toolbarBack = null;
    target.curVersionTv = null;

    // Detaching the listeners keeps the views from calling UIClick on the released activity.
    selectFileView.setOnClickListener(null);
    selectFileView = null;
    startOtaView.setOnClickListener(null);
    startOtaView = null;
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
