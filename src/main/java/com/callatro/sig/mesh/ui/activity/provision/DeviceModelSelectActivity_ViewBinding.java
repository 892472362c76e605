/*
 * Connects DeviceModelSelectActivity to its layout. The constructor fills the toolbarTitle field
 * and attaches debounced click listeners to the back button and the device panel. Both listeners
 * forward to UIClick, which picks the action by view id. unbind reverses this by clearing the
 * field and detaching the listeners. It works once per binder, and a second call throws because
 * target is already null.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceModelSelectActivity_ViewBinding implements Unbinder {
    private DeviceModelSelectActivity target;

    /**
     * These views are kept here so unbind can detach their listeners, because the activity holds
     * no fields for them.
     */
    private View toolbarBackView;
    private View devicePanelView;

    @UiThread
    public DeviceModelSelectActivity_ViewBinding(DeviceModelSelectActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.UIClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_device_panel, "method 'UIClick'");
        devicePanelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.UIClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceModelSelectActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toolbarTitle = null;

            toolbarBackView.setOnClickListener(null);
            toolbarBackView = null;
            devicePanelView.setOnClickListener(null);
            devicePanelView = null;
        }
    }
}
