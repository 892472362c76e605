/*
 * Keeps value, maxValue and a pixel offset. onTouchEvent adds finger movement to offset,
 * stepByOffset turns each half row of offset into a value step and reports it, and onDraw places
 * the rows from value and offset. setValue and setMaxValue change the value without calling any
 * listener. Every displayed or stepped value passes through wrap, so it stays within 0..maxValue.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A wheel of two-digit numbers from 0 to the max value, turned by dragging up or down; the values
 * wrap around. The chosen value sits in the middle row. While dragging, every value passing the
 * middle is reported to the scrolling listener; on release the wheel settles on a row and a
 * changed value is reported to the value listener.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onPickerValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onPickerScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Rows shown: the middle one and two on each side.
     */
    private static final int SHOWN_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Size of the middle row's text; it also sets the default size and the row height before
     * layout.
     */
    private final float selectedTextSize;
    private final float normalTextSize;

    private int maxValue;
    private int value;
    /**
     * Drag distance not yet turned into a value step, in pixels; positive moves the wheel down.
     */
    private float offset;
    private float lastY;
    /**
     * Value at ACTION_DOWN, compared with the value on release to decide whether the value
     * listener is called.
     */
    private int valueAtTouch;

    private OnValueChangeListener valueChangeListener;
    private OnValueChangeListenerInScrolling scrollingListener;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Only the upper bound is enforced here. With the default maxValue of 0, wrap works modulo
        // 1 and every row shows 00.
        if (value > maxValue) {
            value = maxValue;
        }
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Clamped, not wrapped: with maxValue 59, setValue(75) gives 59 and -3 gives 0. offset is
        // reset so a half-finished drag does not shift the new value.
        this.value = Math.max(0, Math.min(maxValue, value));
        offset = 0;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        this.scrollingListener = listener;
    }

    private float getRowHeight() {
        // Before layout the height is 0, so the fallback of two text sizes keeps the row height
        // above zero for stepByOffset.
        return getHeight() > 0 ? (float) getHeight() / SHOWN_ROWS : selectedTextSize * 2;
    }

    private int wrap(int v) {
        int count = maxValue + 1;
        // Java's % keeps the sign of v, so adding count and taking % again makes negatives
        // positive. Example with maxValue 59: count is 60, wrap(-1) = ((-1 % 60) + 60) % 60 = 59,
        // and wrap(61) = 1.
        return ((v % count) + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of three text sizes wide and two per row tall; resolveSize lets an exact or
        // at-most size from the parent win.
        int width = resolveSize((int) (selectedTextSize * 3), widthMeasureSpec);
        int height = resolveSize((int) (selectedTextSize * 2 * SHOWN_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getRowHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Rows -3 to 3, one more than shown on each side, so a row sliding in during a drag is
        // already drawn; row -1 shows value - 1 above the middle.
        for (int row = -SHOWN_ROWS / 2 - 1; row <= SHOWN_ROWS / 2 + 1; row++) {
            float y = centerY + row * rowHeight + offset;
            // Example with rowHeight 40 and offset 15: row 0 sits 15 below the centre, under the
            // limit of 20, so it is large and black; row -1 sits 25 above the centre and stays
            // grey.
            boolean selected = Math.abs(y - centerY) < rowHeight / 2;
            paint.setTextSize(selected ? selectedTextSize : normalTextSize);
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            // Text is drawn on its baseline, so it is moved down by half its height to centre it.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.format(Locale.US, "%02d", wrap(value + row)), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the vertical drag; returning true makes the
                // view receive the MOVE and UP events.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                valueAtTouch = value;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down makes offset positive, so the rows move down and smaller
                // values reach the middle.
                offset += event.getY() - lastY;
                lastY = event.getY();
                stepByOffset(getRowHeight() / 2);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The same half-row threshold on release, then the rest of the offset is dropped,
                // which snaps to the nearest row. A drag that goes full circle back to
                // valueAtTouch reports nothing to the value listener.
                stepByOffset(getRowHeight() / 2);
                offset = 0;
                invalidate();
                if (value != valueAtTouch && valueChangeListener != null) {
                    valueChangeListener.onPickerValueChanged(this, valueAtTouch, value);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // performClick only on a real release, for accessibility; a cancel still
                    // settles the wheel.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns the drag offset into value steps: dragging down by more than the threshold shows the
     * previous value, dragging up the next one.
     */
    private void stepByOffset(float threshold) {
        float rowHeight = getRowHeight();
        // Each step moves offset one full row toward zero, so it ends within half a row and each
        // step is reported on its own. Example with rowHeight 40: offset 90 steps twice (value -
        // 2, offset 10); offset -25 steps once (value + 1, offset 15).
        while (offset > threshold || offset < -threshold) {
            int oldValue = value;
            if (offset > 0) {
                value = wrap(value - 1);
                offset -= rowHeight;
            } else {
                value = wrap(value + 1);
                offset += rowHeight;
            }
            if (scrollingListener != null) {
                scrollingListener.onPickerScrolling(this, oldValue, value);
            }
        }
    }
}
