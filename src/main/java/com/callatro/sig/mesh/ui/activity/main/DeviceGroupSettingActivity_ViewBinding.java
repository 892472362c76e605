/*
 * Binds the group screen's title and list views into the activity and sends toolbar back-button
 * clicks to UIClick. unbind undoes this.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceGroupSettingActivity_ViewBinding implements Unbinder {
    private DeviceGroupSettingActivity target;

    private View toolbarBackView;

    @UiThread
    public DeviceGroupSettingActivity_ViewBinding(final DeviceGroupSettingActivity target,
            View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredViewAsType throws if the id is missing from the layout or has
        // another type.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.deviceGroupRv = Utils.findRequiredViewAsType(source, R.id.device_group_rv, "field 'deviceGroupRv'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
        toolbarBackView = view;
        // Butter Knife's debouncing listener drops clicks that follow another one too quickly.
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
        DeviceGroupSettingActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.deviceGroupRv = null;

        // The listener is detached before the reference is dropped so the view no longer calls
        // into the activity.
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
    }
}
