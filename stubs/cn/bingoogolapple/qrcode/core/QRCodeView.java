// Stand-in for BGA QRCode's scanner view base with its delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Camera scanner view. The camera is a device that is not rebuilt here: the preview stays empty
 * and no scan result is ever reported by the view itself; results come from decoding a picked
 * image (zxing.QRCodeDecoder).
 */
public abstract class QRCodeView extends FrameLayout {

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view reports nothing, so the delegate is not kept. */
    public void setDelegate(Delegate delegate) {
    }

    /**
     * Starts the camera preview.
     */
    public void startCamera() {
    }

    /**
     * Stops spotting and the camera preview.
     */
    public void stopCamera() {
    }

    /**
     * Starts looking for a code in the preview (and shows the scan frame).
     */
    public void startSpotAndShowRect() {
    }

    /**
     * Flashlight on.
     */
    public void openFlashlight() {
    }

    /**
     * Flashlight off.
     */
    public void closeFlashlight() {
    }

    /**
     * Releases the camera.
     */
    public void onDestroy() {
        stopCamera();
    }

    /**
     * Switches the scan frame to the QR code style.
     */
    public void changeToScanQRCodeStyle() {
    }

    /**
     * The scanner's callbacks.
     */
    public interface Delegate {
        /**
         * A code was read.
         */
        void onScanQRCodeSuccess(String result);

        /**
         * The ambient brightness turned dark (true) or bright (false).
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * The camera could not be opened.
         */
        void onScanQRCodeOpenCameraError();
    }
}
