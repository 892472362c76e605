/*
 * Builds a popup list from a Builder's items and styling, creating every view once in the
 * constructor. Each item becomes a text row with its icon on the left, with a divider line before
 * every row but the first. Pressed rows switch to the selected text and background colours through
 * state lists. A click reports the row's index and item to the builder's listener. showAsDropDown
 * opens the popup under an anchor and dismiss closes it; a click alone never closes the menu.
 */
package com.callatro.sig.mesh.widget.powermenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list menu of PowerMenuItems with rounded corners, a shadow and dividers; a touched row
 * takes the selected colours. Tapping a row tells the listener its position and item.
 */
public class PowerMenu {
    private final PopupWindow popupWindow;
    /**
     * Read by showAsDropDown; every value shows the popup the same way.
     */
    private final PowerMenuPlacement placement;

    private PowerMenu(final Builder builder) {
        Context context = builder.context;
        // Builder sizes are in dp and density turns them into pixels, e.g. radius 8 at density 3
        // becomes 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        int paddingH = (int) (16 * density);
        int paddingV = (int) (12 * density);
        placement = builder.placement;

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.menuRadius * density);
        list.setBackground(background);
        // Elevation and outline clipping exist only from API 21. Older versions get the rounded
        // background with no shadow and no clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            list.setElevation(builder.menuShadow * density);
            // Clipping to the rounded outline keeps a pressed row's colour from painting over the
            // corners.
            list.setClipToOutline(true);
        }

        // Focusable, so the menu takes touches and keys while open; with outside touch enabled, a
        // tap elsewhere closes it.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // The pressed set comes first and the empty set, which matches any state, comes last, so a
        // pressed row takes the first entry.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        for (int i = 0; i < builder.items.size(); i++) {
            // Dividers go only between rows, so n items give n - 1 dividers. Their height is at
            // least 1 px, e.g. density 0.75 casts to 0 and is raised to 1.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(builder.dividerColor);
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
            }
            // Copied into finals so each click handler keeps its own row's index and item.
            final int position = i;
            final PowerMenuItem item = builder.items.get(i);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(paddingH, paddingV, paddingH, paddingV);
            row.setCompoundDrawablePadding(paddingV);
            // An iconRes of 0 puts no drawable on the left.
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            // Pressed rows use selectedTextColor; every other state uses textColor.
            row.setTextColor(new ColorStateList(states, new int[]{builder.selectedTextColor, builder.textColor}));
            StateListDrawable rowBackground = new StateListDrawable();
            // Only the pressed state has a drawable; unpressed rows draw nothing and show the
            // list's background.
            rowBackground.addState(states[0], new ColorDrawable(builder.selectedMenuColor));
            row.setBackground(rowBackground);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read from the builder on every click, so a null listener is skipped. A
                    // listener set on the builder after build also takes effect.
                    if (builder.listener != null) {
                        builder.listener.onItemClick(position, item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void showAsDropDown(View anchor) {
        // Every placement, including any that reaches default, drops down from the anchor with the
        // platform's default offsets.
        switch (placement) {
            case SHOWUP_TOP_LEFT:
            default:
                popupWindow.showAsDropDown(anchor);
                break;
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Collects items and styling. The defaults give black text on white, light grey press colour
     * and dividers, square corners and no shadow.
     */
    public static class Builder {
        private final Context context;
        /**
         * Kept in the order added, which is both the row order and the position passed to the
         * listener.
         */
        private final List<PowerMenuItem> items = new ArrayList<>();
        private PowerMenuPlacement placement = PowerMenuPlacement.SHOWUP_TOP_LEFT;
        private float menuRadius;
        private float menuShadow;
        private int textColor = Color.BLACK;
        private int selectedTextColor = Color.BLACK;
        private int menuColor = Color.WHITE;
        private int selectedMenuColor = Color.LTGRAY;
        private int dividerColor = Color.LTGRAY;
        private PowerMenuItemClickListener<PowerMenuItem> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItems(List<PowerMenuItem> items) {
            this.items.addAll(items);
            return this;
        }

        public Builder addItem(PowerMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setPlacement(PowerMenuPlacement placement) {
            this.placement = placement;
            return this;
        }

        /**
         * Corner radius in dp.
         */
        public Builder setMenuRadius(float menuRadius) {
            this.menuRadius = menuRadius;
            return this;
        }

        /**
         * Shadow (elevation) in dp.
         */
        public Builder setMenuShadow(float menuShadow) {
            this.menuShadow = menuShadow;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public Builder setMenuColor(int menuColor) {
            this.menuColor = menuColor;
            return this;
        }

        public Builder setSelectedMenuColor(int selectedMenuColor) {
            this.selectedMenuColor = selectedMenuColor;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setOnMenuItemClickListener(PowerMenuItemClickListener<PowerMenuItem> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new menu with its own views, built from the builder's current items
         * and colours.
         */
        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
