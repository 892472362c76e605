/*
 * Binds KeyNameSettingActivity's title and key list with ButterKnife helpers and sends back-arrow
 * clicks to target.UIClick through a debouncing listener. unbind clears both fields and detaches
 * the back-arrow listener. A second call to unbind throws, because the target reference is already
 * null.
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

public class KeyNameSettingActivity_ViewBinding implements Unbinder {
  private KeyNameSettingActivity target;

  private View toolbarBackView;

  @UiThread
  public KeyNameSettingActivity_ViewBinding(final KeyNameSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // Fails with the quoted description if key_name_lv is missing or is not a RecyclerView.
    target.keysRecyclerView = Utils.findRequiredViewAsType(source, R.id.key_name_lv, "field 'keysRecyclerView'", RecyclerView.class);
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
    KeyNameSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.keysRecyclerView = null;

    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
