/*
 * Keeps only opened and a listener: a click reads opened to pick which listener call to make,
 * setOpened stores the state and redraws, and onDraw paints the track and knob from it. Nothing
 * but setOpened changes opened, so a refused change leaves the switch as it was.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap does not flip it by itself:
 * it asks the listener to turn it on (when off) or off (when on), and the owner then shows the
 * new state with setOpened.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView switchView);

        void toggleToOff(SwitchView switchView);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE3E3E3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap has no visible effect.
                if (listener == null) {
                    return;
                }
                if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size of 48 by 28 dp; an exact size from the parent wins.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height as the corner radius makes both ends of the track semicircles.
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius from the right edge when on and from the left edge when
        // off. Example: a height of 56 px at density 2 gives radius 28 and a knob radius of 24,
        // leaving a 4 px rim.
        float knobX = opened ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
