/*
 * Binds the firmware update screen's views into the activity. The file, start and back views are
 * used both as fields and as click targets, and all three clicks go to UIClick. Each of these
 * views is found once with findRequiredView, cast with castView into its field and kept in a local
 * field for its listener. The other text views are bound as fields only. unbind nulls all seven
 * activity fields and detaches the three listeners. Like the other bindings, a second unbind
 * throws instead of clearing twice.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class DeviceOtaActivity_ViewBinding implements Unbinder {
    private DeviceOtaActivity target;

    private View selectFileView;

    private View startOtaView;

    private View toolbarBackView;

    @UiThread
    public DeviceOtaActivity_ViewBinding(final DeviceOtaActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        // One lookup serves both the field and the click listener. The description names both so a
        // missing view reports each use.
        view = Utils.findRequiredView(source, R.id.selectFile, "field 'selectFileTV' and method 'UIClick'");
        // castView throws if the found view is not a TextView.
        target.selectFileTV = Utils.castView(view, R.id.selectFile, "field 'selectFileTV'", TextView.class);
        selectFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        // These text views only show output, so they get fields and no listeners.
        target.infoTV = Utils.findRequiredViewAsType(source, R.id.log, "field 'infoTV'", TextView.class);
        target.progressTV = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressTV'", TextView.class);
        target.versionInfoTV = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'versionInfoTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.startOta, "field 'startOtaBtn' and method 'UIClick'");
        target.startOtaBtn = Utils.castView(view, R.id.startOta, "field 'startOtaBtn'", TextView.class);
        startOtaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.UIClick(p0);
            }
        });
        // The back view is an ImageView field. The activity also uses it to show the control state
        // during an update.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        toolbarBackView = view;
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
        DeviceOtaActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.selectFileTV = null;
        target.infoTV = null;
        target.progressTV = null;
        target.versionInfoTV = null;
        target.startOtaBtn = null;
        target.toolbarBack = null;

        // Each listener is removed before its reference is dropped, so the views stop calling into
        // the activity.
        selectFileView.setOnClickListener(null);
        selectFileView = null;
        startOtaView.setOnClickListener(null);
        startOtaView = null;
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
    }
}
