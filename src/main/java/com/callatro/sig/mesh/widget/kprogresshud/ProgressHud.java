/*
 * Builds a modal loading dialog lazily from settings collected through chained setters, then shows
 * and hides it. show builds the dialog only on its first call, using the label, dim amount and
 * cancel flag set at that moment. Setter calls made after that leave the built dialog unchanged.
 * The content is a vertical box with a spinner and, when a label is set, white text below it, on a
 * transparent window that dims what is behind.
 */
package com.callatro.sig.mesh.widget.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading HUD: a dark rounded box in the middle of the screen with a spinner and an optional
 * label, over a dimmed screen. Built fluently, e.g. create(ctx).setDimAmount(0.5f).show().
 */
public class ProgressHud {
    private final Context context;
    /**
     * Null until the first show, then reused, so repeated show calls display the same dialog.
     */
    private Dialog dialog;
    /**
     * Defaults to 0, which leaves the screen behind undimmed even though FLAG_DIM_BEHIND is set,
     * until setDimAmount is called.
     */
    private float dimAmount;
    private String label;
    /**
     * Becomes the dialog's cancelable flag; touches outside the box never close it, whatever this
     * value is.
     */
    private boolean cancellable = true;

    private ProgressHud(Context context) {
        this.context = context;
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    /**
     * There is one style, the spinning indicator, whatever the value.
     */
    public ProgressHud setStyle(int style) {
        return this;
    }

    /**
     * How dark the screen behind gets, from 0 (not at all) to 1 (black).
     */
    public ProgressHud setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public ProgressHud setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Whether the back key closes the HUD.
     */
    public ProgressHud setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        dialog.show();
    }

    /**
     * Does nothing before the first show or while hidden; the dialog object is kept for the next
     * show.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Dialog buildDialog() {
        // Sizes are written in dp and turned into pixels, e.g. at density 2 the padding is 40 px
        // and the corner radius 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: black with 0xCC alpha, so the box is dark but partly see-through.
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        // A null or empty label adds no text view, so only the spinner is shown.
        if (!TextUtils.isEmpty(label)) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setPadding(0, padding / 2, 0, 0);
            box.addView(text);
        }

        Dialog d = new Dialog(context);
        // Requested before setContentView, because the platform needs window features set before
        // content is added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(cancellable);
        d.setCanceledOnTouchOutside(false);
        Window window = d.getWindow();
        if (window != null) {
            // A transparent window background lets the box's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window attributes are read, changed and written back. dimAmount takes effect
            // because FLAG_DIM_BEHIND was added just above.
            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        return d;
    }
}
