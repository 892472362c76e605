/*
 * Binds the avatar viewer's PhotoView into ImageViewActivity and wires the save control to
 * onViewClicked through a debouncing click listener. The save view is kept in a field so unbind
 * can detach that listener. unbind clears the target first, so calling it twice throws
 * IllegalStateException.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 描述：查看头像图片ViewBinding
 */

public class ImageViewActivity_ViewBinding implements Unbinder {
    private ImageViewActivity target;

    private View viewAlarmPicSave;

    @UiThread
    public ImageViewActivity_ViewBinding(ImageViewActivity target, View source) {
        this.target = target;

        View view;
        target.alarmPicPhotoView = Utils.findRequiredViewAsType(source, R.id.alarm_pic_photoView, "field 'alarmPicPhotoView'", PhotoView.class);
        // The save control is looked up only for its click. No activity field receives it, so any
        // view type in the layout works.
        view = Utils.findRequiredView(source, R.id.alarm_pic_save, "method 'onViewClicked'");
        viewAlarmPicSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    /**
     * After nulling the photo field, the listener is removed so the view no longer holds a
     * reference to the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        ImageViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.alarmPicPhotoView = null;

        viewAlarmPicSave.setOnClickListener(null);
        viewAlarmPicSave = null;

    }
}
