/*
 * Looks up each view of the register screen in source by id, casts it to the expected widget type,
 * and stores it in a field of the RegisterActivity. Clicks on three of those views (back, mobile
 * code text and quick button) are routed to the activity's UIClick method, which receives the
 * clicked view. Those three views are also kept here so that unbind can detach their listeners.
 * unbind nulls every bound field and listener and may run only once per binding.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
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

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind, so a null value means the bindings are gone and a second unbind is
   * refused.
   */
  private RegisterActivity target;

  /**
   * Held only so unbind can remove the click listener set on this view; the activity field alone
   * would already be null by then.
   */
  private View toolbarBackView;

  private View registerMobileCodeTvView;

  private View registerQuickBtnView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this field and method when the id is absent from
    // source, so a layout without this view stops binding at once.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    toolbarBackView = view;
    // A DebouncingOnClickListener lets one click through and drops further clicks until the next
    // frame, so a double tap does not call UIClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // Views that have no click handler are found and cast in one step, and no view reference is
    // kept for them.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.layoutMobile = Utils.findRequiredViewAsType(source, R.id.register_mobile_layout, "field 'layoutMobile'", LinearLayout.class);
    target.registerMobileNumberEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_number_et, "field 'registerMobileNumberEt'", LoginAutoCompleteEdit.class);
    target.registerMobileCodeEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_code_et, "field 'registerMobileCodeEt'", AppCompatEditText.class);
    // This is the second of the three views whose clicks go to UIClick, so the view is kept for
    // unbind like toolbarBackView.
    view = Utils.findRequiredView(source, R.id.register_mobile_code_tv, "field 'registerMobileCodeTv' and method 'UIClick'");
    target.registerMobileCodeTv = Utils.castView(view, R.id.register_mobile_code_tv, "field 'registerMobileCodeTv'", TextView.class);
    registerMobileCodeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // The layout id is register_quick_tv, but the field filled is registerQuickBtn; a rename must
    // keep both sides in step.
    view = Utils.findRequiredView(source, R.id.register_quick_tv, "field 'registerQuickBtn' and method 'UIClick'");
    target.registerQuickBtn = Utils.castView(view, R.id.register_quick_tv, "field 'registerQuickBtn'", TextView.class);
    registerQuickBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.layoutPwd = Utils.findRequiredViewAsType(source, R.id.register_pwd_layout, "field 'layoutPwd'", LinearLayout.class);
    target.inputPwdEdt = Utils.findRequiredViewAsType(source, R.id.input_pwd_edt, "field 'inputPwdEdt'", LoginEditText.class);
    target.inputPwdAgEdt = Utils.findRequiredViewAsType(source, R.id.input_pwd_ag_edt, "field 'inputPwdAgEdt'", LoginEditText.class);
    target.registerConfirmBtn = Utils.findRequiredViewAsType(source, R.id.register_confirm_btn, "field 'registerConfirmBtn'", TextView.class);
    target.layoutAccount = Utils.findRequiredViewAsType(source, R.id.register_account_layout, "field 'layoutAccount'", LinearLayout.class);
    target.inputAccountEdt = Utils.findRequiredViewAsType(source, R.id.input_account_edt, "field 'inputAccountEdt'", LoginAutoCompleteEdit.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // The check is done before any field is touched, so a repeated unbind throws instead of
    // running again on a cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.layoutMobile = null;
    target.registerMobileNumberEt = null;
    target.registerMobileCodeEt = null;
    target.registerMobileCodeTv = null;
    target.registerQuickBtn = null;
    target.layoutPwd = null;
    target.inputPwdEdt = null;
    target.inputPwdAgEdt = null;
    target.registerConfirmBtn = null;
    target.layoutAccount = null;
    target.inputAccountEdt = null;

    // Removing each listener drops the anonymous class's reference to the activity, which would
    // otherwise stay reachable through the view.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    registerMobileCodeTvView.setOnClickListener(null);
    registerMobileCodeTvView = null;
    registerQuickBtnView.setOnClickListener(null);
    registerQuickBtnView = null;
  }
}
