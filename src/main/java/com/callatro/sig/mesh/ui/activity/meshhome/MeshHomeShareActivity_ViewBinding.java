/*
 * Connects MeshHomeShareActivity's annotated fields to views in its layout and sends clicks on
 * three of them to its onClick. The constructor looks up each required view by id, assigns it to
 * the target and keeps the clickable ones so their listeners can be detached later. unbind
 * reverses all of this and may run only once per binding.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class MeshHomeShareActivity_ViewBinding implements Unbinder {
  private MeshHomeShareActivity target;

  private View toolbarBackView;
  private View accountShareView;
  private View scanQrCodeView;

  @UiThread
  public MeshHomeShareActivity_ViewBinding(final MeshHomeShareActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    // The debouncing listener from Butter Knife ignores a click that comes too soon after another,
    // which limits accidental double taps on the dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view takes no clicks, so only the field is set and no view reference is kept.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_share_rl, "field 'accountShareRl' and method 'onClick'");
    target.accountShareRl = Utils.castView(view, R.id.account_share_rl, "field 'accountShareRl'", RelativeLayout.class);
    accountShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_scan_qr_code_rl, "field 'scanQrCodeShareRl' and method 'onClick'");
    target.scanQrCodeShareRl = Utils.castView(view, R.id.rl_scan_qr_code_rl, "field 'scanQrCodeShareRl'", RelativeLayout.class);
    scanQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.shareUserCount = Utils.findRequiredViewAsType(source, R.id.share_user_count, "field 'shareUserCount'", TextView.class);
    target.shareAccountLv = Utils.findRequiredViewAsType(source, R.id.share_account_lv, "field 'shareAccountLv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshHomeShareActivity target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later call finds the binding
    // already released.
    this.target = null;

    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.accountShareRl = null;
    target.scanQrCodeShareRl = null;
    target.shareUserCount = null;
    target.shareAccountLv = null;

    // Removing the listeners drops the views' references to the activity through the click
    // callbacks.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    accountShareView.setOnClickListener(null);
    accountShareView = null;
    scanQrCodeView.setOnClickListener(null);
    scanQrCodeView = null;
  }
}
