/*
 * Wires AboutActivity's four fields and two click routes from a root view, and clears them on
 * unbind. Both toolbar_back and check_new_version forward clicks to onClick, which tells them
 * apart by view id.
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

import com.callatro.sig.mesh.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View toolbarBackView;

  private View checkNewVersionView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // toolbar_back is both a field and a click source, so one lookup serves both and the view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    // Debouncing ignores repeat clicks until the main thread resets it, so a double tap on back
    // calls onBackPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.toolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolBarTitle'", TextView.class);
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.about_version_tv, "field 'versionTv'", TextView.class);
    // A missing check_new_version view makes findRequiredView throw, naming the field and method
    // in the message.
    view = Utils.findRequiredView(source, R.id.check_new_version, "field 'checkNewVersion' and method 'onClick'");
    target.checkNewVersion = Utils.castView(view, R.id.check_new_version, "field 'checkNewVersion'", TextView.class);
    checkNewVersionView = view;
    // A fast double tap here runs checkUpdate once, so the user gets one toast or one upgrade
    // check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolBarTitle = null;
    target.versionTv = null;
    target.checkNewVersion = null;

    // Detaching the listeners releases the references the anonymous listeners hold to the
    // activity.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    checkNewVersionView.setOnClickListener(null);
    checkNewVersionView = null;
  }
}
