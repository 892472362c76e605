/*
 * Butter Knife view binding for TimingListActivity. The constructor assigns the title, the two
 * toolbar images and the list to the activity's fields, and routes clicks on the back and add
 * images to UIClick. unbind clears those fields and detaches both listeners.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class TimingListActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as cleared.
     */
    private TimingListActivity target;

    /**
     * The two clicked views are kept only so unbind can remove their listeners.
     */
    private View toolbarBackView;
    private View addTimmingView;

    @UiThread
    public TimingListActivity_ViewBinding(final TimingListActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        // Each of these views is both a field and a click target, so it is found once as a View
        // and then cast for the field.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
        target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        toolbarBackView = view;
        // Both click targets share UIClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_timming, "field 'addTimming' and method 'UIClick'");
        target.addTimming = Utils.castView(view, R.id.add_timming, "field 'addTimming'", ImageView.class);
        addTimmingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.UIClick(v);
            }
        });
        target.timingListRecyclerView = Utils.findRequiredViewAsType(source, R.id.timing_list_recyclerView, "field 'timingListRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimingListActivity target = this.target;
        // A second unbind call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.toolbarBack = null;
        target.addTimming = null;
        target.timingListRecyclerView = null;

        // Listeners are removed as well as the fields, so the views no longer call into the
        // activity.
        toolbarBackView.setOnClickListener(null);
        toolbarBackView = null;
        addTimmingView.setOnClickListener(null);
        addTimmingView = null;
    }
}
