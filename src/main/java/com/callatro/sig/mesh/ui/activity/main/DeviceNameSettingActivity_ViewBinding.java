/*
 * Binds the rename screen's title and name field into the activity and attaches listeners for the
 * back and confirm buttons. Both listeners forward the clicked view to UIClick, which uses the
 * view id to choose the action. unbind clears both fields and detaches both listeners, so it must
 * not be called twice.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceNameSettingActivity_ViewBinding implements Unbinder {
    private DeviceNameSettingActivity target;

    private View toolbarBackView;

    private View confirmBtnView;

    @UiThread
    public DeviceNameSettingActivity_ViewBinding(final DeviceNameSettingActivity target,
            View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredViewAsType throws if the layout lacks this id or the view has
        // another type, so layout and activity fields must match.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.deviceNameEdit = Utils.findRequiredViewAsType(source, R.id.device_name_edt, "field 'deviceNameEdit'", EditText.class);
        // Only the listener is needed for this view, so findRequiredView is used without a cast.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
        toolbarBackView = view;
        // Butter Knife's debouncing listener ignores a click that comes right after another.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        // The same local variable is reused, and each view is also kept in its own field so unbind
        // can detach it.
        view = Utils.findRequiredView(source, R.id.confirm_btn, "method 'UIClick'");
        confirmBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceNameSettingActivity target = this.target;
        // Clearing target first makes any later unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.deviceNameEdit = null;

        // Listeners are removed so the views no longer reference the activity.
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
        confirmBtnView.setOnClickListener(null);
        confirmBtnView = null;
    }
}
