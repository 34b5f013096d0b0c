// Stand-in for bingoogolapple's QRCodeView (cn.bingoogolapple.qrcode.core), not the real library:
// a plain view with no camera. The decoded text of a code is handed in with onScanResult(String),
// which reports it to the delegate as the camera decoder would while spotting is on.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Starts looking for codes (the real view also opens the camera and shows the scan box). */
    public void startSpotAndShowRect() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        spotting = false;
    }

    public void onDestroy() {
        spotting = false;
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }

    /** Text decoded from a code in front of the (absent) camera; spotting stops after one result. */
    public void onScanResult(String result) {
        if (!spotting || delegate == null) {
            return;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
    }
}
