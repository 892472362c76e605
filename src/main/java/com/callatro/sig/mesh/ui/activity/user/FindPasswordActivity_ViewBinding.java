/*
 * Binds the views of the find-password screen into fields of FindPasswordActivity and routes
 * clicks on seven of them to its UIClick method. The constructor looks up each required view in
 * the source hierarchy by id, casts it to the declared widget type and assigns it to the target.
 * Each clickable view also gets a DebouncingOnClickListener and is kept in a private field. That
 * field lets unbind remove the listener again. The constructor runs first and unbind once
 * afterwards. A second unbind throws, because the target reference is cleared on the first call.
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
import com.callatro.sig.mesh.widget.ValidationCode;

/**
 * 描述：找回密码界面ViewBinding
 */

public class FindPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. It stays non-null until unbind, and null afterwards marks
     * the bindings as cleared.
     */
    private FindPasswordActivity target;

    /**
     * These seven views are the ones that get a click listener. They are held only so unbind can
     * detach those listeners, and their field order does not need to match the order of binding.
     */
    private View viewToolbarBack;
    private View viewRandomCodeVc;
    private View viewRandomCodeGetBtn;
    private View viewEmailRandomCodeGetBtn;
    private View viewMobileCodeTv;
    private View viewMobileVerify;
    private View viewEmailVerify;

    /**
     * Must run on the UI thread. Any id that is absent from source, or a view of the wrong class,
     * makes the ButterKnife lookup throw, so the layout and these field types must change
     * together.
     */
    @UiThread
    public FindPasswordActivity_ViewBinding(FindPasswordActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description is used only in the error message if the view is missing, naming
        // both the field and the click method it serves.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        viewToolbarBack = view;
        // The clicked view is passed on, so UIClick can tell the seven sources apart by id.
        // ButterKnife's debouncing listener drops a repeated click that arrives before the
        // previous one has been processed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        // Views from here without a listener are plain field assignments, found and cast in one
        // call.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.inputAccountEdt = Utils.findRequiredViewAsType(source, R.id.input_account_edt, "field 'inputAccountEdt'", LoginAutoCompleteEdit.class);
        target.layoutAccount = Utils.findRequiredViewAsType(source, R.id.find_pwd_account_layout, "field 'layoutAccount'", LinearLayout.class);
        target.randomCodeInput = Utils.findRequiredViewAsType(source, R.id.random_code_input, "field 'randomCodeInput'", LoginAutoCompleteEdit.class);
        view = Utils.findRequiredView(source, R.id.random_code_get_btn, "field 'randomCodeGetBtn' and method 'UIClick'");
        target.randomCodeGetBtn = Utils.castView(view, R.id.random_code_get_btn, "field 'randomCodeGetBtn'", TextView.class);
        viewRandomCodeGetBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.random_code_vc, "field 'randomCodeVc' and method 'UIClick'");
        target.randomCodeVc = Utils.castView(view, R.id.random_code_vc, "field 'randomCodeVc'", ValidationCode.class);
        viewRandomCodeVc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        target.layoutEmailVerification = Utils.findRequiredViewAsType(source, R.id.email_verification, "field 'layoutEmailVerification'", LinearLayout.class);
        target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", LoginAutoCompleteEdit.class);
        target.emailSecurityCode = Utils.findRequiredViewAsType(source, R.id.input_security_code, "field 'emailSecurityCode'", LoginAutoCompleteEdit.class);
        view = Utils.findRequiredView(source, R.id.email_random_code_get_btn, "field 'emailRandomCodeGetBtn' and method 'UIClick'");
        target.emailRandomCodeGetBtn = Utils.castView(view, R.id.email_random_code_get_btn, "field 'emailRandomCodeGetBtn'", TextView.class);
        viewEmailRandomCodeGetBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        target.layoutPwd = Utils.findRequiredViewAsType(source, R.id.pwd_verification, "field 'layoutPwd'", LinearLayout.class);

        target.layoutRandom = Utils.findRequiredViewAsType(source, R.id.find_pwd_random_layout, "field 'layoutRandom'", LinearLayout.class);
        target.layoutMobile = Utils.findRequiredViewAsType(source, R.id.find_pwd_mobile_layout, "field 'layoutMobile'", LinearLayout.class);
        target.mobileNumberEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_number_et, "field 'mobileNumberEt'", LoginAutoCompleteEdit.class);
        // Unlike the other inputs, this one is bound as AppCompatEditText, so the field in the
        // activity must stay assignable from that class.
        target.mobileCodeEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_code_et, "field 'mobileCodeEt'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.register_mobile_code_tv, "field 'mobileCodeTv' and method 'UIClick'");
        target.mobileCodeTv = Utils.castView(view, R.id.register_mobile_code_tv, "field 'mobileCodeTv'", TextView.class);
        viewMobileCodeTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        target.layoutVerifyWay = Utils.findRequiredViewAsType(source, R.id.verify_way_layout, "field 'layoutVerifyWay'", LinearLayout.class);
        // Whole LinearLayout rows, not buttons, are made clickable to choose between mobile and
        // email verification.
        view = Utils.findRequiredView(source, R.id.verify_by_mobile_layout, "field 'mobileVerify' and method 'UIClick'");
        target.mobileVerify = Utils.castView(view, R.id.verify_by_mobile_layout, "field 'mobileVerify'", LinearLayout.class);
        viewMobileVerify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.verify_by_email_layout, "field 'emailVerify' and method 'UIClick'");
        target.emailVerify = Utils.castView(view, R.id.verify_by_email_layout, "field 'emailVerify'", LinearLayout.class);
        viewEmailVerify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        target.inputPwdEdt = Utils.findRequiredViewAsType(source, R.id.input_pwd_edt, "field 'inputPwdEdt'", LoginEditText.class);
        target.inputPwdAgEdt = Utils.findRequiredViewAsType(source, R.id.input_pwd_ag_edt, "field 'inputPwdAgEdt'", LoginEditText.class);
        // The confirm button gets no listener in this binding, only the field assignment.
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.find_pwd_confirm_btn, "field 'confirmBtn'", TextView.class);


    }

    /**
     * Reads and clears target before anything else, so a repeated call fails fast with
     * IllegalStateException. It then nulls every bound field and finally detaches the seven
     * listeners.
     */
    @Override
    @CallSuper
    public void unbind() {
        FindPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarBack = null;
        target.toolbarTitle = null;
        target.inputAccountEdt = null;
        target.layoutAccount = null;
        target.randomCodeInput = null;
        target.randomCodeGetBtn = null;
        target.randomCodeVc = null;
        target.layoutEmailVerification = null;
        target.inputEmail = null;
        target.emailSecurityCode = null;
        target.emailRandomCodeGetBtn = null;
        target.layoutPwd = null;
        target.layoutRandom = null;
        target.layoutMobile = null;
        target.mobileNumberEt = null;
        target.mobileCodeEt = null;
        target.mobileCodeTv = null;
        target.layoutVerifyWay = null;
        target.mobileVerify = null;
        target.emailVerify = null;
        target.inputPwdEdt = null;
        target.inputPwdAgEdt = null;
        target.confirmBtn = null;

        // Removing the listeners drops the anonymous classes that capture target, so these views
        // no longer reference the activity after unbind.
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
        viewRandomCodeGetBtn.setOnClickListener(null);
        viewRandomCodeGetBtn = null;
        viewRandomCodeVc.setOnClickListener(null);
        viewRandomCodeVc = null;
        viewEmailRandomCodeGetBtn.setOnClickListener(null);
        viewEmailRandomCodeGetBtn = null;
        viewMobileCodeTv.setOnClickListener(null);
        viewMobileCodeTv = null;
        viewMobileVerify.setOnClickListener(null);
        viewMobileVerify = null;
        viewEmailVerify.setOnClickListener(null);
        viewEmailVerify = null;

    }
}
