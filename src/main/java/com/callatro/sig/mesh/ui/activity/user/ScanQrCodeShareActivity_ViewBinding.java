/*
 * Binds the seven views of ScanQrCodeShareActivity to its fields and sends clicks on five of them
 * (back, pick image, both flash controls and the tip text) to onViewClicked. onViewClicked
 * switches on the id of the clicked view to choose the action. The five clickable views are kept
 * here so that unbind can remove their listeners. unbind clears all of the bindings and throws if
 * it is called a second time.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.callatro.sig.mesh.R;

public class ScanQrCodeShareActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null by unbind, and that marks the binding
   * as cleared.
   */
  private ScanQrCodeShareActivity target;

  /**
   * The five View fields exist only so unbind can remove each listener; they are one for each id
   * listed in onViewClicked's OnClick annotation.
   */
  private View toolbarBackView;

  private View shareSelectQrTvView;

  private View openLampView;

  private View lampOnOffView;

  private View accountQrcodeUseView;

  @UiThread
  public ScanQrCodeShareActivity_ViewBinding(final ScanQrCodeShareActivity target, View source) {
    this.target = target;

    View view;
    // Missing ids cause an error that names both the field and onViewClicked, so a layout change
    // shows up at bind time.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onViewClicked'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    // Debounced so that a fast double tap, for example on the flash toggles, reaches onViewClicked
    // only once per frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_select_qr_tv, "field 'shareSelectQrTv' and method 'onViewClicked'");
    target.shareSelectQrTv = Utils.castView(view, R.id.share_select_qr_tv, "field 'shareSelectQrTv'", TextView.class);
    shareSelectQrTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The scanner view has no click handler, so it is only found and cast, and it needs no
    // listener cleanup.
    target.zxingview = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'zxingview'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.open_lamp, "field 'openLamp' and method 'onViewClicked'");
    target.openLamp = Utils.castView(view, R.id.open_lamp, "field 'openLamp'", TextView.class);
    openLampView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lamp_on_off, "field 'lampOnOff' and method 'onViewClicked'");
    target.lampOnOff = Utils.castView(view, R.id.lamp_on_off, "field 'lampOnOff'", ImageView.class);
    lampOnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_qrcode_use, "field 'accountQrcodeUse' and method 'onViewClicked'");
    target.accountQrcodeUse = Utils.castView(view, R.id.account_qrcode_use, "field 'accountQrcodeUse'", TextView.class);
    accountQrcodeUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanQrCodeShareActivity target = this.target;
    // A second unbind throws before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven activity fields are nulled, including the two views without listeners, so the
    // activity keeps no view references after unbind.
    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.shareSelectQrTv = null;
    target.zxingview = null;
    target.openLamp = null;
    target.lampOnOff = null;
    target.accountQrcodeUse = null;

    // The listeners are removed in the same order they were set, each followed by dropping the
    // stored view.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    shareSelectQrTvView.setOnClickListener(null);
    shareSelectQrTvView = null;
    openLampView.setOnClickListener(null);
    openLampView = null;
    lampOnOffView.setOnClickListener(null);
    lampOnOffView = null;
    accountQrcodeUseView.setOnClickListener(null);
    accountQrcodeUseView = null;
  }
}
