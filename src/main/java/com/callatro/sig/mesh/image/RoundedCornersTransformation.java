package com.callatro.sig.mesh.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.c.d.a.u;

import java.security.MessageDigest;

/**
 * Draws the image with rounded corners of one radius, given in dp and converted to pixels in the
 * constructor.
 */
public class RoundedCornersTransformation extends com.bumptech.glide.c.d.a.e {

    private static float cornerRadius = 0f;

    public RoundedCornersTransformation(Context context, int cornerRadius) {
        // Converts dp to pixels with the system display density, e.g. a radius of 8 at density 2.0
        // gives 16 px.
        RoundedCornersTransformation.cornerRadius = cornerRadius * Resources.getSystem().getDisplayMetrics().density;
    }


    @Override
    protected Bitmap a(com.bumptech.glide.c.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The rounded corners are drawn on the result of this step, not on the raw input.
        Bitmap source = u.a(pool, toTransform, outWidth, outHeight);
        return toRoundedBitmap(pool,source);
    }

    @Override
    public void a(MessageDigest messageDigest) {

    }


    /**
     * Returns null for a null source; otherwise returns an ARGB_8888 bitmap of the same size as
     * the source.
     */
    private static Bitmap toRoundedBitmap(com.bumptech.glide.c.b.a.e pool,Bitmap source) {
        if (source == null) {
            return null;
        }

        Bitmap circleBitmap = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (circleBitmap == null) {
            // If no bitmap comes back from the pool, a new one of the same size is created.
            circleBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only pixels inside the rounded rectangle are drawn from the source.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return circleBitmap;
    }

}
