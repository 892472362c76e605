// Stand-in for BGA QRCode's scanner view base with its delegate (obfuscated names as the callers use them).
package cn.bingoogolapple.qrcode.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Camera scanner view. The camera is a device that is not rebuilt here: the preview stays empty
 * and no scan result is ever reported by the view itself; results come from decoding a picked
 * image (zxing.a_2).
 */
public abstract class f extends FrameLayout {

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view reports nothing, so the delegate is not kept. */
    public void setDelegate(a_2 delegate) {
    }

    /**
     * Starts the camera preview.
     */
    public void d() {
    }

    /**
     * Stops spotting and the camera preview.
     */
    public void e() {
    }

    /**
     * Starts looking for a code in the preview (and shows the scan frame).
     */
    public void i() {
    }

    /**
     * Flashlight on.
     */
    public void j() {
    }

    /**
     * Flashlight off.
     */
    public void k() {
    }

    /**
     * Releases the camera.
     */
    public void l() {
        e();
    }

    /**
     * Switches the scan frame to the QR code style.
     */
    public void m() {
    }

    /**
     * The scanner's callbacks.
     */
    public interface a_2 {
        /**
         * A code was read.
         */
        void a(String result);

        /**
         * The ambient brightness turned dark (true) or bright (false).
         */
        void a(boolean isDark);

        /**
         * The camera could not be opened.
         */
        void a();
    }
}
