/*
 * Wires LoginActivity's views to its fields and sends clicks on four of them to its UIClick
 * method, in the style of Butter Knife's generated bindings. The constructor looks up each id in
 * the source view, checks its type and assigns the matching target field. The four clickable views
 * are also kept here so that unbind can detach their listeners. unbind may run only once, and
 * after it every view field this class set on the target is null again.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;
import com.callatro.sig.mesh.widget.LoginEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null to detect a second call.
   */
  private LoginActivity target;

  /**
   * Held only so unbind can remove this view's click listener; the same holds for the three fields
   * below.
   */
  private View viewForgetPwdBtn;
  private View viewLoginPull;
  private View viewRegisterBtn;
  private View viewLoginLayer;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view is not of the given class, so a layout missing any bound id fails right here.
    target.accountEdt = Utils.findRequiredViewAsType(source, R.id.account_edt, "field 'accountEdt'", LoginAutoCompleteEdit.class);
    target.pwdEdt = Utils.findRequiredViewAsType(source, R.id.pwd_edt, "field 'pwdEdt'", LoginEditText.class);
    target.cb_rememberPassword = Utils.findRequiredViewAsType(source, R.id.cb_rememberPassword, "field 'cb_rememberPassword'", AppCompatCheckBox.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'loginBtn'", TextView.class);
    // Lookup and cast are split because the untyped view is also needed to attach the click
    // listener. The description string is what shows up in the failure message.
    view = Utils.findRequiredView(source, R.id.forget_pwd_btn, "field 'forgetPwdBtn' and method 'UIClick'");
    target.forgetPwdBtn = Utils.castView(view, R.id.forget_pwd_btn, "field 'forgetPwdBtn'", TextView.class);
    viewForgetPwdBtn = view;
    // Butter Knife's debouncing listener suppresses rapid repeat clicks, then passes the view to
    // UIClick. Four views share that method, so UIClick has to dispatch on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'UIClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    viewRegisterBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.toolBarTitle = Utils.findRequiredViewAsType(source, R.id.tool_bar_title, "field 'toolBarTitle'", TextView.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.login_app_icon, "field 'appIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_login_layer, "field 'mLlLoginLayer' and method 'UIClick'");
    // mLlLoginLayer is declared as a plain View, so it is assigned without a cast.
    target.mLlLoginLayer = view;
    viewLoginLayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.mLlLoginOptions = Utils.findRequiredViewAsType(source, R.id.ll_login_options, "field 'mLlLoginOptions'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_login_pull, "field 'mLlLoginPull' and method 'UIClick'");
    target.mLlLoginPull = Utils.castView(view, R.id.ll_login_pull, "field 'mLlLoginPull'", LinearLayout.class);
    viewLoginPull = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.mIbLoginWx = Utils.findRequiredViewAsType(source, R.id.ib_login_wx, "field 'mIbLoginWx'", ImageView.class);
    target.mImLoginQq = Utils.findRequiredViewAsType(source, R.id.ib_login_qq, "field 'mImLoginQq'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails here instead of nulling fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountEdt = null;
    target.pwdEdt = null;
    target.cb_rememberPassword = null;
    target.loginBtn = null;
    target.forgetPwdBtn = null;
    target.registerBtn = null;
    target.toolBarTitle = null;
    target.appIcon = null;
    target.mLlLoginLayer = null;
    target.mLlLoginOptions = null;
    target.mLlLoginPull = null;
    target.mIbLoginWx = null;
    target.mImLoginQq = null;

    // Removing the listeners drops the views' references to the anonymous classes, which capture
    // the activity.
    viewForgetPwdBtn.setOnClickListener(null);
    viewForgetPwdBtn = null;
    viewRegisterBtn.setOnClickListener(null);
    viewRegisterBtn = null;
    viewLoginLayer.setOnClickListener(null);
    viewLoginLayer = null;
    viewLoginPull.setOnClickListener(null);
    viewLoginPull = null;
  }
}
