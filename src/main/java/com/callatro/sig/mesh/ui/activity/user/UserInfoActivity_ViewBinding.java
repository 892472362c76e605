/*
 * Binds UserInfoActivity's three view fields and four click targets to views found in a source
 * view, and undoes that in unbind. The constructor looks up each required view by id, assigns the
 * avatar, account and nickname fields on the target, and wires the back arrow, avatar row,
 * nickname row and QR code row to target.UIClick. Each clickable view is kept in a field so unbind
 * can detach its listener.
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

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private UserInfoActivity target;

    private View titleBarBackView;
    private View qrCodeLayoutView;
    private View avatarLayoutView;
    private View nicknameLayoutView;

    @UiThread
    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;

        View view;
        target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_info_avatar, "field 'userAvatar'", ImageView.class);
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.user_set_account_tv, "field 'tvAccount'", TextView.class);
        target.userSetNicknameTv = Utils.findRequiredViewAsType(source, R.id.user_set_nickname_tv, "field 'userSetNicknameTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.title_bar_back_iv, "method 'UIClick'");
        titleBarBackView = view;
        // DebouncingOnClickListener drops a click that comes too soon after another, so a double
        // tap does not run UIClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_user_avatar, "method 'UIClick'");
        avatarLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_set_nickname_layout, "method 'UIClick'");
        nicknameLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_qr_code_layout, "method 'UIClick'");
        qrCodeLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInfoActivity target = this.target;
        // Clearing target first makes a second unbind throw IllegalStateException instead of
        // touching views already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The activity's fields are nulled so it no longer holds its views, and the listeners are
        // removed next so the views no longer hold the activity.
        target.userAvatar = null;
        target.tvAccount = null;
        target.userSetNicknameTv = null;

        titleBarBackView.setOnClickListener(null);
        titleBarBackView = null;
        avatarLayoutView.setOnClickListener(null);
        avatarLayoutView = null;
        nicknameLayoutView.setOnClickListener(null);
        nicknameLayoutView = null;
        qrCodeLayoutView.setOnClickListener(null);
        qrCodeLayoutView = null;
    }
}
