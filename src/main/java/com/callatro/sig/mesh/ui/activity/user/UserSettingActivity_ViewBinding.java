/*
 * Connects the user settings screen's views to the activity's fields and sends clicks on six of
 * them to the activity's single onClick method. The constructor finds each required view in the
 * source hierarchy by id, casts it to the declared type and stores it on the target. For each
 * clickable view it also keeps its own reference and attaches a debouncing listener, which filters
 * out rapid repeated taps before onClick runs. unbind must be called only once: it clears the
 * target reference first, so a second call throws.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class UserSettingActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value marks the bindings as already cleared.
     */
    private UserSettingActivity target;

    /**
     * The six clickable views are kept apart from the activity's fields so that unbind can still
     * remove their listeners after those fields are nulled.
     */
    private View toolbarBackView;
    private View mobileLayoutView;
    private View emailLayoutView;
    private View pwdLayoutView;
    private View clearCacheLayoutView;
    private View logoutView;

    @UiThread
    public UserSettingActivity_ViewBinding(final UserSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the described field and method, when the id is missing
        // from the layout, so binding fails at construction rather than at the first click.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onClick'");
        // castView throws when the found view is not an ImageView, so a layout change to the
        // view's type also fails here.
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener passes the clicked view through unchanged, so onClick must tell
                // the six sources apart by the view it receives.
                target.onClick(v);
            }
        });
        // Title and toolbar are bound without a listener, in one lookup that both finds and casts.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.user_set_mobile_layout, "field 'layoutMobile' and method 'onClick'");
        target.layoutMobile = Utils.castView(view, R.id.user_set_mobile_layout, "field 'layoutMobile'", RelativeLayout.class);
        mobileLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvMobile = Utils.findRequiredViewAsType(source, R.id.user_set_mobile_tv, "field 'tvMobile'", TextView.class);
        view = Utils.findRequiredView(source, R.id.user_set_email_layout, "field 'layoutEmail' and method 'onClick'");
        target.layoutEmail = Utils.castView(view, R.id.user_set_email_layout, "field 'layoutEmail'", RelativeLayout.class);
        emailLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.user_set_email_tv, "field 'tvEmail'", TextView.class);
        view = Utils.findRequiredView(source, R.id.user_set_pwd_layout, "field 'layoutPwd' and method 'onClick'");
        target.layoutPwd = Utils.castView(view, R.id.user_set_pwd_layout, "field 'layoutPwd'", RelativeLayout.class);
        pwdLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_set_clear_cache_layout, "field 'layoutClearCache' and method 'onClick'");
        target.layoutClearCache = Utils.castView(view, R.id.user_set_clear_cache_layout, "field 'layoutClearCache'", RelativeLayout.class);
        clearCacheLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvClearCache = Utils.findRequiredViewAsType(source, R.id.user_set_clear_cache_tv, "field 'tvClearCache'", TextView.class);
        // The logout control is bound as a TextView, unlike the other clickable entries, which are
        // RelativeLayouts.
        view = Utils.findRequiredView(source, R.id.user_set_logout_tv, "field 'tvLogOut' and method 'onClick'");
        target.tvLogOut = Utils.castView(view, R.id.user_set_logout_tv, "field 'tvLogOut'", TextView.class);
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // line1 and line2 are stored as plain View with no cast, so any view type with these ids
        // is accepted.
        target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
        target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
        target.layout_line = Utils.findRequiredViewAsType(source, R.id.layout_line, "field 'layout_line'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local so it can be checked and cleared before its fields are
        // nulled through it.
        UserSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the view hierarchy; any use of
        // these fields after unbind will see null.
        target.toolbarBack = null;
        target.toolbarTitle = null;
        target.toolbar = null;
        target.layoutMobile = null;
        target.tvMobile = null;
        target.layoutEmail = null;
        target.tvEmail = null;
        target.layoutPwd = null;
        target.layoutClearCache = null;
        target.tvClearCache = null;
        target.tvLogOut = null;
        target.line1 = null;
        target.line2 = null;
        target.layout_line = null;

        // Listeners are detached through the views held here, because the matching target fields
        // were already set to null above.
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
        mobileLayoutView.setOnClickListener(null);
        mobileLayoutView = null;
        emailLayoutView.setOnClickListener(null);
        emailLayoutView = null;
        pwdLayoutView.setOnClickListener(null);
        pwdLayoutView = null;
        clearCacheLayoutView.setOnClickListener(null);
        clearCacheLayoutView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
    }
}
