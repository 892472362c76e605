// Stand-in for BGA QRCode's QR decoder helper; decodes with zxing core.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a code from an image file or a Bitmap; null when none is found.
 */
public class QRCodeDecoder {

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);
    /** The same, for a clean upright code that the finder-pattern search misses. */
    private static final Map<DecodeHintType, Object> PURE_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        PURE_HINTS.putAll(HINTS);
        PURE_HINTS.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
    }

    /**
     * Decodes the image file at picturePath, scaled down so its longer side is at most 1024 px.
     */
    public static String syncDecodeQRCode(String picturePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return syncDecodeQRCode(BitmapFactory.decodeFile(picturePath, options));
        } catch (Exception e) {
            return null;
        }
    }

    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RGBLuminanceSource source = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            return result.getText();
        } catch (Exception e) {
            if (source == null) {
                return null;
            }
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS);
                return result.getText();
            } catch (Exception e2) {
                try {
                    Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), PURE_HINTS);
                    return result.getText();
                } catch (Exception e3) {
                    return null;
                }
            }
        }
    }
}
