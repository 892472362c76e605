/*
 * Builds and styles an indefinite Snackbar through chained setters that each return the same
 * helper. make creates the Snackbar and stores it in a static weak reference. Every setter reaches
 * the Snackbar through getSnackbar, which reads that static reference rather than the instance
 * field, so all helpers act on the most recently made Snackbar. Setters do nothing once the
 * reference is cleared. positionAboveView combines setGravity with computed margins to place the
 * bar against a target view's bottom edge.
 */
package com.callatro.sig.mesh.util;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callatro.sig.mesh.R;

import java.lang.ref.WeakReference;

/**
 * 展示Snackbar工具类
 *
 */

public class SnackbarUtils {
    /**
     * Shared by all instances and replaced by each constructor call, so the latest make decides
     * which Snackbar every helper edits.
     */
    private static WeakReference<Snackbar> snackbarRef;
    /**
     * Holds this instance's Snackbar strongly, so it is not collected before the caller shows it.
     */
    private Snackbar snackbar;

    /**
     * Throws whenever it is called, so instances come only from the weak-reference constructor
     * that make uses.
     */
    private SnackbarUtils() {
        throw new RuntimeException("禁止无参创建实例");
    }

    private SnackbarUtils(@Nullable WeakReference<Snackbar> cacheSnackbarRef) {
        snackbarRef = cacheSnackbarRef;
        snackbar = cacheSnackbarRef != null ? cacheSnackbarRef.get() : null;
    }

    public Snackbar getSnackbar() {
        return snackbarRef != null && snackbarRef.get() != null ? snackbarRef
                .get() : null;
    }

    /**
     * Creates the Snackbar with LENGTH_INDEFINITE, so it stays until it is dismissed, and starts
     * it on a dark grey background.
     */
    public static SnackbarUtils make(View view, String msg) {
        return new SnackbarUtils(new WeakReference<>(Snackbar.make(view, msg,
                Snackbar.LENGTH_INDEFINITE)))
                .setBackgroundColor(0xFF323232);
    }

    public SnackbarUtils setDefaultBackground() {
        if (getSnackbar() != null) {
            getSnackbar().getView().setBackgroundColor(0xFFF44336);//默认红色
        }
        return this;
    }


    public SnackbarUtils setBackgroundColor(@ColorInt int backgroundColor) {
        if (getSnackbar() != null) {
            getSnackbar().getView().setBackgroundColor(backgroundColor);
        }
        return this;
    }

    public SnackbarUtils setActionTextColor(@ColorInt int actionTextColor) {
        if (getSnackbar() != null) {
            ((Button) getSnackbar().getView().findViewById(R.id.snackbar_action)).setTextColor(actionTextColor);
        }
        return this;
    }

    /**
     * Replaces the view's layout params with new FrameLayout params that copy only width and
     * height, so any earlier margins are dropped. Set margins after calling this, not before.
     */
    public SnackbarUtils setGravity(int gravity) {
        if (getSnackbar() != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    getSnackbar().getView().getLayoutParams().width,
                    getSnackbar().getView().getLayoutParams().height);
            params.gravity = gravity;
            getSnackbar().getView().setLayoutParams(params);

        }
        return this;
    }

    /**
     * Resolves the string resource through the Snackbar view's resources and passes it to the
     * CharSequence overload. With no Snackbar it returns this unchanged.
     */
    public SnackbarUtils setAction(@StringRes int resId, View.OnClickListener listener) {
        return getSnackbar() != null ? setAction(getSnackbar().getView()
                .getResources().getText(resId), listener) : this;
    }

    public SnackbarUtils setAction(CharSequence text, View.OnClickListener listener) {
        if (getSnackbar() != null) {
            getSnackbar().setAction(text, listener);
        }
        return this;
    }

    /**
     * Estimates the message height as 28dp plus 14sp converted to pixels. The logged measured
     * height of the text view does not feed into the result. There is no null check here, so
     * callers must check getSnackbar first.
     */
    private int getMessageHeight() {
        int textHeight = DeviceUtil.dipToPx(getSnackbar().getView().getContext(), 28.0F) +
                DeviceUtil.spToPx(getSnackbar().getView().getContext(), 14.0F);
        Log.e("Jet", "直接获取MessageView高度:" + getSnackbar().getView().
                findViewById(R.id.snackbar_text).getHeight());
        return textHeight;
    }

    /**
     * Negative margins are raised to zero. The bar moves only when the target's bottom edge is at
     * or below topLimit and the bar still fits on screen below that edge; otherwise the layout is
     * left as it was.
     */
    public SnackbarUtils positionAboveView(View targetView, int topLimit,
                                           int marginLeft, int marginRight) {
        if (getSnackbar() != null) {
            marginLeft = marginLeft > 0 ? marginLeft : 0;
            marginRight = marginRight > 0 ? marginRight : 0;
            int[] targetViewLocation = new int[2];
            targetView.getLocationOnScreen(targetViewLocation);
            int messageHeight = getMessageHeight();
            int screenHeight = DeviceUtil.getScreenHeight();
            // From Lollipop on, two extra pixels are reserved beyond the message height. Example:
            // target top 1000, height 100, message height 84, screen 1920 gives 1100+84+2=1186 <=
            // 1920, so the bottom margin becomes 1920-1186=734.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (targetViewLocation[1] + targetView.getHeight() >= topLimit &&
                        targetViewLocation[1] + targetView.getHeight() +
                                messageHeight + 2 <= screenHeight) {
                    // setGravity runs first because it swaps in new params. The margins set next
                    // land on those FrameLayout params, which is why the cast to
                    // MarginLayoutParams holds.
                    setGravity(Gravity.TOP);
                    ViewGroup.LayoutParams layoutParams = getSnackbar().getView().getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) layoutParams).
                            setMargins(marginLeft, 0, marginRight,
                                    screenHeight - (targetViewLocation[1] + targetView.getHeight() +
                                            messageHeight + 2));
                    getSnackbar().getView().setLayoutParams(layoutParams);
                }
            } else {
                if (targetViewLocation[1] + targetView.getHeight() >= topLimit &&
                        targetViewLocation[1] + targetView.getHeight() +
                                messageHeight <= screenHeight) {
                    setGravity(Gravity.TOP);
                    ViewGroup.LayoutParams layoutParams = getSnackbar().getView().getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) layoutParams).
                            setMargins(marginLeft, 0, marginRight,
                                    screenHeight - (targetViewLocation[1] + targetView.getHeight() +
                                            messageHeight));
                    getSnackbar().getView().setLayoutParams(layoutParams);
                }
            }
        }
        return this;
    }

}
