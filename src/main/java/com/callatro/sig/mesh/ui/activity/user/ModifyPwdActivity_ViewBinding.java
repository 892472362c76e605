/*
 * Binds ModifyPwdActivity's six view fields from its layout and sends clicks on the back arrow and
 * the confirm view to the activity's onClick. Those two clickable views are kept in fields so
 * unbind can detach their listeners. unbind may run only once.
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
import com.callatro.sig.mesh.widget.LoginEditText;

public class ModifyPwdActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the bindings as already released, and a second unbind
   * then throws.
   */
  private ModifyPwdActivity target;

  private View viewToolbarBack;
  private View viewConfirmModifyPwd;

  @UiThread
  public ModifyPwdActivity_ViewBinding(final ModifyPwdActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws here with a message naming the field, so the layout
    // must contain every id bound in this constructor.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    // Butter Knife's debouncing listener suppresses rapid repeat taps before passing the view to
    // onClick, which dispatches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.oldPwd = Utils.findRequiredViewAsType(source, R.id.input_pwd_edt, "field 'oldPwd'", LoginEditText.class);
    target.newPwd = Utils.findRequiredViewAsType(source, R.id.input_pwd_ag_edt, "field 'newPwd'", LoginEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm_modify_pwd, "field 'tvConfirmModifyPwd' and method 'onClick'");
    target.tvConfirmModifyPwd = Utils.castView(view, R.id.tv_confirm_modify_pwd, "field 'tvConfirmModifyPwd'", TextView.class);
    viewConfirmModifyPwd = view;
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
    ModifyPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field this constructor assigned on the target.
    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.oldPwd = null;
    target.newPwd = null;
    target.tvConfirmModifyPwd = null;

    // Removing the listeners releases the views' hold on the anonymous classes that capture the
    // activity.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewConfirmModifyPwd.setOnClickListener(null);
    viewConfirmModifyPwd = null;
  }
}
