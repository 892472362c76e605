/*
 * Binds DeviceProvisionActivity's fields to views in the given source view and routes clicks. The
 * toolbar back icon, the back button and the refresh icon each get a debounced listener that calls
 * UIClick, which picks the action by view id. Their views are also cast into the activity's typed
 * fields. The title, recycler and countdown are looked up as required views of a given type.
 * unbind nulls every field it set and detaches the three listeners; it works once, after which
 * target is null and any further call throws IllegalStateException.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.widget.countdownview.CountdownView;

public class DeviceProvisionActivity_ViewBinding implements Unbinder{
    private DeviceProvisionActivity target;

    private View toolbarBackView;
    private View backView;
    private View refreshView;

    @UiThread
    public DeviceProvisionActivity_ViewBinding(DeviceProvisionActivity target, View source) {
        this.target = target;

        View view;
        // The view is kept untyped for the listener while the typed reference goes to the field.
        // The description names both uses in the error for a missing or wrongly typed view.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        toolbarBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.UIClick(clickedView);
            }
        });
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.deviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_devices, "field 'deviceRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'UIClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.UIClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.refresh, "field 'refreshIV' and method 'UIClick'");
        target.refreshIV = Utils.castView(view, R.id.refresh, "field 'refreshIV'", ImageView.class);
        refreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.UIClick(clickedView);
            }
        });
        // Required lookup: a layout without a CountdownView under this id fails while binding.
        target.countdownView = Utils.findRequiredViewAsType(source, R.id.countdownView, "field 'countdownView'", CountdownView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceProvisionActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first marks the binder as unbound before any field is released.
            this.target = null;
            target.toolbarBack = null;
            target.toolbarTitle = null;
            target.deviceRecyclerView = null;
            target.back = null;
            target.refreshIV = null;
            target.countdownView = null;

            // Detaching the listeners stops the views from holding the anonymous listeners, each
            // of which references target.
            toolbarBackView.setOnClickListener(null);
            toolbarBackView = null;
            backView.setOnClickListener(null);
            backView = null;
            refreshView.setOnClickListener(null);
            refreshView = null;
        }
    }
}
