/*
 * Binds the six @BindView fields of OfflineMainActivity to views found by id under the given root
 * view, and unbind sets them back to null. The unbind can run only once per binding object.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class OfflineMainActivity_ViewBinding implements Unbinder {
  private OfflineMainActivity target;

  @UiThread
  public OfflineMainActivity_ViewBinding(OfflineMainActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the id is missing under source or the
    // view is not of the given class.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_devices, "field 'mViewPager'", ViewPager.class);
    target.tabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabsLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabHeaderLayout = Utils.findRequiredViewAsType(source, R.id.tab_header_layout, "field 'tabHeaderLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineMainActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the activity holding no view references once unbind has run.
    target.mViewPager = null;
    target.tabsLayout = null;
    target.mToolbar = null;
    target.toolbar_title = null;
    target.appBarLayout = null;
    target.tabHeaderLayout = null;
  }
}
