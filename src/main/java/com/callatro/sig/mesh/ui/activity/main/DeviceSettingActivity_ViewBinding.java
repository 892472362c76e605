/*
 * Connects DeviceSettingActivity's annotated fields and click handler to its layout. The
 * constructor looks up each view by id in source and stores it in the activity's matching field.
 * For five of those ids it also attaches a debouncing listener that forwards the click to UIClick.
 * It keeps those five views in its own fields so that unbind can detach their listeners later.
 * unbind nulls the activity's view fields and these references, and a second call throws because
 * target is already null.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses that null as its already-cleared guard.
     */
    private DeviceSettingActivity target;

    private View viewToolbarBack;
    private View viewDeleteDevice;
    private View viewDeviceName;
    private View viewDeviceGroupLocation;
    private View viewDeviceUpgrade;

    /**
     * Must run on the UI thread. Each required lookup fails with the quoted description if the id
     * is missing or the view has the wrong type.
     */
    @UiThread
    public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        // The delete button is both a field and a click source, so one lookup serves the cast and
        // the listener.
        view = Utils.findRequiredView(source, R.id.delete_device_btn, "field 'deleteBtn' and method 'UIClick'");
        target.deleteBtn = Utils.castView(view, R.id.delete_device_btn, "field 'deleteBtn'", TextView.class);
        viewDeleteDevice = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // current one, so a double tap reaches UIClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        target.panelSwitchTv1 = Utils.findRequiredViewAsType(source, R.id.tv_panel_switch_1, "field 'panelSwitchTv1'", TextView.class);
        target.panelSwitchTv2 = Utils.findRequiredViewAsType(source, R.id.tv_panel_switch_2, "field 'panelSwitchTv2'", TextView.class);
        target.panelSwitchTv3 = Utils.findRequiredViewAsType(source, R.id.tv_panel_switch_3, "field 'panelSwitchTv3'", TextView.class);
        target.deviceNameTxt = Utils.findRequiredViewAsType(source, R.id.device_name_txt, "field 'deviceNameTxt'", TextView.class);
        target.keyNameTxt = Utils.findRequiredViewAsType(source, R.id.key_name_txt, "field 'keyNameTxt'", TextView.class);
        target.switchBtn1 = Utils.findRequiredViewAsType(source, R.id.layout_panel_switch_1, "field 'switchBtn1'", LinearLayout.class);
        target.switchBtn2 = Utils.findRequiredViewAsType(source, R.id.layout_panel_switch_2, "field 'switchBtn2'", LinearLayout.class);
        target.switchBtn3 = Utils.findRequiredViewAsType(source, R.id.layout_panel_switch_3, "field 'switchBtn3'", LinearLayout.class);
        // The back, name, group and upgrade views have no activity field; they are looked up only
        // to attach listeners.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'UIClick'");
        viewToolbarBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_name_btn, "method 'UIClick'");
        viewDeviceName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_group_location, "method 'UIClick'");
        viewDeviceGroupLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_upgrade, "method 'UIClick'");
        viewDeviceUpgrade = view;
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
        DeviceSettingActivity target = this.target;
        // Guards against a second unbind, since target has already been cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.deleteBtn = null;
        target.panelSwitchTv1 = null;
        target.panelSwitchTv2 = null;
        target.panelSwitchTv3 = null;
        target.deviceNameTxt = null;
        target.keyNameTxt = null;
        target.switchBtn1 = null;
        target.switchBtn2 = null;
        target.switchBtn3 = null;

        // Detaching the listeners stops the views from holding anonymous classes that reference
        // the activity after unbinding.
        viewDeleteDevice.setOnClickListener(null);
        viewDeleteDevice = null;
        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
        viewDeviceName.setOnClickListener(null);
        viewDeviceName = null;
        viewDeviceGroupLocation.setOnClickListener(null);
        viewDeviceGroupLocation = null;
        viewDeviceUpgrade.setOnClickListener(null);
        viewDeviceUpgrade = null;
    }
}
