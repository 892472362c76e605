/*
 * Binds UserNicknameActivity's three view fields by id and sends clicks on the confirm button and
 * the toolbar back arrow to its onViewClicked method. unbind clears the fields and both listeners,
 * and it may run only once.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.widget.LoginAutoCompleteEdit;

public class UserNicknameActivity_ViewBinding implements Unbinder {
    private UserNicknameActivity target;

    private View confirmBtnView;
    private View toolbarBackView;

    @UiThread
    public UserNicknameActivity_ViewBinding(UserNicknameActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.inputNickName = Utils.findRequiredViewAsType(source, R.id.input_nickname, "field 'inputNickName'", LoginAutoCompleteEdit.class);
        view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onViewClicked'");
        target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", TextView.class);
        confirmBtnView = view;
        // The debounced listener drops a second tap that arrives before the first has been let
        // through. A quick double tap on confirm therefore calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The activity has no field for the back arrow, so it is only looked up and given a
        // listener. toolbarBackView keeps it so that unbind can detach that listener.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onViewClicked'");
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        UserNicknameActivity target = this.target;
        // target doubles as the bound flag. Null means unbind already ran, so a second call throws
        // instead of touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.inputNickName = null;
        target.confirmBtn = null;

        confirmBtnView.setOnClickListener(null);
        confirmBtnView = null;
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
    }
}
