/*
 * setValidationCode stores the code and draws a new seed; onDraw builds a new Random from that
 * seed every time, so the noise and each character's style repeat exactly on every redraw until
 * the next code. The draw order matters, because lines, then dots, then characters take values
 * from the seeded sequence in turn.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Shows a picture code: the code's characters in random colours, sizes, heights and slants over
 * random lines and dots, drawn anew for each code. The code is also the view's content
 * description, so accessibility services can read it out.
 */
public class ValidationCode extends View {
    private static final int LINE_COUNT = 4;
    private static final int DOT_COUNT = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private String code = "";
    /**
     * Layout of the current code, fixed when the code is set so redraws do not change it.
     */
    private long seed;

    public ValidationCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValidationCode(String code) {
        // null is treated as no code: only the background and noise are drawn.
        this.code = code == null ? "" : code;
        seed = random.nextLong();
        setContentDescription(this.code);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Random r = new Random(seed);
        canvas.drawColor(Color.rgb(240, 240, 240));

        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor(r));
            // nextInt needs a positive bound, so + 1 stops a zero width or height before layout
            // from throwing, and lets ends reach the far edge.
            canvas.drawLine(r.nextInt(width + 1), r.nextInt(height + 1), r.nextInt(width + 1), r.nextInt(height + 1), paint);
        }
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(randomColor(r));
            canvas.drawPoint(r.nextInt(width + 1), r.nextInt(height + 1), paint);
        }

        int length = code.length();
        if (length == 0) {
            return;
        }
        // Each character gets an equal cell and is centred in it. Example: width 200 and four
        // characters give cells of 50; a 20 px glyph at index 1 starts at 50 + 15 = 65.
        float cell = (float) width / length;
        for (int i = 0; i < length; i++) {
            paint.setColor(randomColor(r));
            // Size is 50 to 75% of the height, the baseline 60 to 85% down, and the slant between
            // -0.3 and 0.3.
            paint.setTextSize(height * (0.5f + r.nextFloat() * 0.25f));
            paint.setFakeBoldText(r.nextBoolean());
            paint.setTextSkewX((r.nextFloat() - 0.5f) * 0.6f);
            float x = cell * i + (cell - paint.measureText(code, i, i + 1)) / 2;
            float y = height * (0.6f + r.nextFloat() * 0.25f);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        // Skew and bold are reset so the shared paint draws the next lines and dots plain.
        paint.setTextSkewX(0);
        paint.setFakeBoldText(false);
    }

    private static int randomColor(Random r) {
        // Each channel stays below 160, so every colour is darker than the 240 grey background.
        return Color.rgb(r.nextInt(160), r.nextInt(160), r.nextInt(160));
    }
}
