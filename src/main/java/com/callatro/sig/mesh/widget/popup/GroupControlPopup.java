/*
 * Builds a focusable popup with two text buttons side by side, whose click handlers the caller
 * supplies. updateGroupState recolours them so the button matching the group's state is white and
 * the other grey. Every view is made in the constructor. destroy and release set the popup and
 * button fields to null, so they must be the last calls on an instance.
 */
package com.callatro.sig.mesh.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callatro.sig.mesh.R;

/**
 * A small popup with an "on" and an "off" button that switch a whole group; the button of the
 * group's current state (updateGroupState) is lit.
 */
public class GroupControlPopup {
    /**
     * Colour of the button matching the current state. COLOR_IDLE marks the other button, and both
     * buttons start in it until updateGroupState is first called.
     */
    private static final int COLOR_ACTIVE = Color.WHITE;
    private static final int COLOR_IDLE = 0xFFBBBBBB;

    private PopupWindow popupWindow;
    private TextView allOn;
    private TextView allOff;

    public GroupControlPopup(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // 12 dp in pixels; buttons get twice this on the sides, e.g. 24 px top and bottom and 48
        // px left and right at density 2.
        int padding = (int) (12 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xCC333333);
        allOn = createButton(activity, R.string.on, padding);
        allOff = createButton(activity, R.string.off, padding);
        content.addView(allOn);
        content.addView(allOff);

        // Focusable, so the popup takes touches and key events while it is open.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so outside touches can close the popup; being transparent, it lets
        // the content's own dark grey show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private static TextView createButton(Activity activity, int textRes, int padding) {
        TextView button = new TextView(activity);
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding * 2, padding, padding * 2, padding);
        button.setTextColor(COLOR_IDLE);
        return button;
    }

    public void setAllOnClickListener(View.OnClickListener listener) {
        allOn.setOnClickListener(listener);
    }

    public void setAllOffClickListener(View.OnClickListener listener) {
        allOff.setOnClickListener(listener);
    }

    /**
     * e.g. on = true paints allOn white and allOff grey; false does the reverse.
     */
    public void updateGroupState(boolean on) {
        allOn.setTextColor(on ? COLOR_ACTIVE : COLOR_IDLE);
        allOff.setTextColor(on ? COLOR_IDLE : COLOR_ACTIVE);
    }

    public void dismiss() {
        // popupWindow is null after destroy, so a later dismiss, stop or release does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Same as dismiss.
     */
    public void stop() {
        dismiss();
    }

    /**
     * Closes the popup and lets go of its views; the popup is not used afterwards.
     */
    public void destroy() {
        dismiss();
        popupWindow = null;
        allOn = null;
        allOff = null;
    }

    /**
     * Same as destroy.
     */
    public void release() {
        destroy();
    }
}
