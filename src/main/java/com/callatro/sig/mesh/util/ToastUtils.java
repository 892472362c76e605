/*
 * Shows toasts through the application context, keeping one reusable plain Toast and one reusable
 * custom-view Toast in static fields.
 */
package com.callatro.sig.mesh.util;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;

public class ToastUtils {
    private static Toast defaultToast;
    private static Toast customToast;

    /**
     * Creates the shared Toast once. Later calls only update its text and duration, so every plain
     * toast goes through this one instance.
     */
    private static Toast getToast(CharSequence text, int duration) {
        if (defaultToast == null) {
            defaultToast = Toast.makeText(BaseApplication.context(), text, duration);
        } else {
            defaultToast.setText(text);
            defaultToast.setDuration(duration);
        }
        return defaultToast;
    }

    public static void showToast(CharSequence text) {
        Toast toast = getToast(text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(int resId) {
        Toast toast = getToast(BaseApplication.context().getText(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static Toast showCustomToast(String string, int resId) {
        if (customToast == null) {
            customToast = new Toast(BaseApplication.context());
        }
        // A fresh layout is inflated on each call and set on the shared Toast. A resId above zero
        // shows that drawable, otherwise the image is hidden, and the toast is centered with no
        // offset.
        View v = LayoutInflater.from(BaseApplication.context()).inflate(R.layout.toast_custom, null);
        TextView textView = (TextView) v.findViewById(R.id.toast_custom_tv);
        textView.setText(TextUtils.isEmpty(string) ? "" : string);
        ImageView imageView = (ImageView) v.findViewById(R.id.toast_custom_iv);
        if (resId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.context(), resId));
        } else {
            imageView.setVisibility(View.GONE);
        }
        customToast.setView(v);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
        return customToast;
    }

}
