/*
 * Connects UserFragment's annotated fields and click handler to the views of its inflated layout,
 * and undoes that in unbind. The constructor looks up five views by id and three clickable views
 * whose clicks all go to onClick. ButterKnife's required lookups throw when an id is missing from
 * the layout. unbind clears the fragment fields and the listeners and can run only once.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private UserFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View viewAbout;

  private View viewUserInfo;

  private View viewSettingBtn;

  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    target.toolBarTitle = Utils.findRequiredViewAsType(source, R.id.tool_bar_title, "field 'toolBarTitle'", TextView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.deviceCount = Utils.findRequiredViewAsType(source, R.id.device_count, "field 'deviceCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about, "method 'onClick'");
    viewAbout = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a quick double
    // tap opens the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting_btn, "method 'onClick'");
    viewSettingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_user_info, "method 'onClick'");
    viewUserInfo = view;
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
    UserFragment target = this.target;
    // A second call throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolBarTitle = null;
    target.appVersion = null;
    target.userAvatar = null;
    target.userName = null;
    target.deviceCount = null;

    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewSettingBtn.setOnClickListener(null);
    viewSettingBtn = null;
    viewUserInfo.setOnClickListener(null);
    viewUserInfo = null;
  }
}
