/*
 * Binds five views of UserAccountQrCodeActivity to its fields and sends clicks on the back arrow,
 * debounced, to onViewClicked. unbind nulls those fields, removes that one listener, and throws if
 * it is called again.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class UserAccountQrCodeActivity_ViewBinding implements Unbinder {
  private UserAccountQrCodeActivity target;

  /**
   * The back arrow is the only clickable view here, so it is the only view kept for removing its
   * listener in unbind.
   */
  private View toolbarBackView;

  @UiThread
  public UserAccountQrCodeActivity_ViewBinding(final UserAccountQrCodeActivity target, View source
  ) {
    this.target = target;

    View view;
    // Binding fails with a message naming the field and onViewClicked when the layout has no
    // toolbar_back view.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onViewClicked'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The other four views have no click handler and are only looked up and cast.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.qrCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'qrCodeImg'", ImageView.class);
    target.qrCodeImgLayout = Utils.findRequiredViewAsType(source, R.id.qr_code_img_layout, "field 'qrCodeImgLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAccountQrCodeActivity target = this.target;
    // A second call throws before any field is touched, because this.target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.qrCodeImg = null;
    target.qrCodeImgLayout = null;

    // The listener is removed before the reference is dropped, so the view no longer holds the
    // activity through it.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
