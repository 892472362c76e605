/*
 * Connects each bound field of DevicesTabFragment to its view and later clears them. The
 * constructor looks up every field by id in the given root view and checks its type; unbind sets
 * them all to null, so the fragment no longer refers to the old views.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DevicesTabFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null to mark the bindings as cleared.
   */
  private DevicesTabFragment target;

  @UiThread
  public DevicesTabFragment_ViewBinding(DevicesTabFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_devices, "field 'mViewPager'", ViewPager.class);
    target.tabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabsLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.addIV = Utils.findRequiredViewAsType(source, R.id.add_channel_iv, "field 'addIV'", ImageView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabHeaderLayout = Utils.findRequiredViewAsType(source, R.id.tab_header_layout, "field 'tabHeaderLayout'", LinearLayout.class);
    target.ll_netdisconnet = Utils.findRequiredViewAsType(source, R.id.ll_netdisconnet, "field 'll_netdisconnet'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesTabFragment target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabsLayout = null;
    target.mToolbar = null;
    target.toolbar_title = null;
    target.addIV = null;
    target.appBarLayout = null;
    target.tabHeaderLayout = null;
    target.ll_netdisconnet = null;
  }
}
