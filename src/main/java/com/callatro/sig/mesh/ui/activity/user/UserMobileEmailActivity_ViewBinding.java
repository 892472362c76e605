/*
 * Connects UserMobileEmailActivity's annotated fields to the views in its layout through Butter
 * Knife's lookup helpers, and sends clicks on five of those views to the activity's onViewClicked
 * method. The constructor finds each view by id, casts it to the field's type and assigns it to
 * the activity. For every view that gets a click listener, it also keeps a private reference.
 * unbind reverses this work: it clears the activity's fields and detaches those listeners, and it
 * may run only once per binding.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;

public class UserMobileEmailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. unbind sets this to null, and that is how a second unbind
     * call is detected.
     */
    private UserMobileEmailActivity target;

    /**
     * These views are kept only so that unbind can remove the click listeners set on them. The
     * activity's own fields are cleared separately.
     */
    private View toolbarBackView;
    private View mobileCodeTvView;
    private View emailRandomCodeGetBtnView;
    private View layoutVerifyByMobileView;
    private View layoutVerifyByEmailView;

    /**
     * Runs on the UI thread. A required lookup fails with an exception naming its description
     * string if the id is absent from source or the view has another type. The layout must
     * therefore contain every id bound here.
     */
    @UiThread
    public UserMobileEmailActivity_ViewBinding(UserMobileEmailActivity target, View source) {
        this.target = target;

        View view;
        // toolbar_back is both a field and a click source. It is fetched untyped first so the same
        // View can be cast for the field, stored for unbind and given a listener.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onViewClicked'");
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        toolbarBackView = view;
        // The debouncing listener drops a click that arrives before the previous one has been let
        // through, so a fast double tap reaches onViewClicked once. Every clickable view here
        // calls that same method and passes the clicked view as v.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
        // The mobile number, email and email code inputs use the custom LoginAutoCompleteEdit
        // class, while the mobile code input is a plain AppCompatEditText. Each cast type must
        // match the class used in the layout.
        target.mobileNumberEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_number_et, "field 'mobileNumberEt'", LoginAutoCompleteEdit.class);
        target.mobileCodeEt = Utils.findRequiredViewAsType(source, R.id.register_mobile_code_et, "field 'mobileCodeEt'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.register_mobile_code_tv, "field 'mobileCodeTv' and method 'onViewClicked'");
        target.mobileCodeTv = Utils.castView(view, R.id.register_mobile_code_tv, "field 'mobileCodeTv'", TextView.class);
        mobileCodeTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.emailAccountEt = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'emailAccountEt'", LoginAutoCompleteEdit.class);
        target.emailCodeEt = Utils.findRequiredViewAsType(source, R.id.input_security_code, "field 'emailCodeEt'", LoginAutoCompleteEdit.class);
        view = Utils.findRequiredView(source, R.id.email_random_code_get_btn, "field 'emailRandomCodeGetBtn' and method 'onViewClicked'");
        target.emailRandomCodeGetBtn = Utils.castView(view, R.id.email_random_code_get_btn, "field 'emailRandomCodeGetBtn'", TextView.class);
        emailRandomCodeGetBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.layoutEmailVerify = Utils.findRequiredViewAsType(source, R.id.verification_email, "field 'layoutEmailVerify'", LinearLayout.class);
        target.layoutMobileCode = Utils.findRequiredViewAsType(source, R.id.mobile_code_layout, "field 'layoutMobileCode'", LinearLayout.class);
        // The two verify-by layouts are clickable containers rather than buttons. They still get
        // the same debounced listener and the same handler as the buttons above.
        view = Utils.findRequiredView(source, R.id.verify_by_mobile_layout, "field 'layoutVerifyByMobile' and method 'onViewClicked'");
        target.layoutVerifyByMobile = Utils.castView(view, R.id.verify_by_mobile_layout, "field 'layoutVerifyByMobile'", LinearLayout.class);
        layoutVerifyByMobileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.verify_by_email_layout, "field 'layoutVerifyByEmail' and method 'onViewClicked'");
        target.layoutVerifyByEmail = Utils.castView(view, R.id.verify_by_email_layout, "field 'layoutVerifyByEmail'", LinearLayout.class);
        layoutVerifyByEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.layoutVerifyWay = Utils.findRequiredViewAsType(source, R.id.verify_way_layout, "field 'layoutVerifyWay'", LinearLayout.class);
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'", TextView.class);
    }

    /**
     * Must be called once. Afterwards the activity's view fields are null, and a second call
     * throws because target is already null. Overrides must call super, as the CallSuper
     * annotation requires.
     */
    @CallSuper
    @Override
    public void unbind() {
        UserMobileEmailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first marks this binding as spent. The local copy is then used for the
        // field clears below.
        this.target = null;

        target.toolbarBack = null;
        target.toolbarTitle = null;
        target.toolbar = null;
        target.mobileNumberEt = null;
        target.mobileCodeEt = null;
        target.mobileCodeTv = null;
        target.emailAccountEt = null;
        target.emailCodeEt = null;
        target.emailRandomCodeGetBtn = null;
        target.layoutEmailVerify = null;
        target.layoutMobileCode = null;
        target.layoutVerifyByMobile = null;
        target.layoutVerifyByEmail = null;
        target.layoutVerifyWay = null;
        target.confirmBtn = null;

        // Removing each listener breaks the link from the view to its anonymous listener, which
        // captured the activity. Views that outlive this binding then no longer keep the activity
        // reachable.
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
        mobileCodeTvView.setOnClickListener(null);
        mobileCodeTvView = null;
        emailRandomCodeGetBtnView.setOnClickListener(null);
        emailRandomCodeGetBtnView = null;
        layoutVerifyByMobileView.setOnClickListener(null);
        layoutVerifyByMobileView = null;
        layoutVerifyByEmailView.setOnClickListener(null);
        layoutVerifyByEmailView = null;
    }
}
