/*
 * Full-screen QR scanner: the binding's scan view reports decoded text to this activity as its
 * delegate. The camera runs between onStart and onStop and the view is released in onDestroy. The
 * first decoded result is handed to QrCodeRouter and the page closes, so each launch handles one
 * code.
 */
package com.calvatix.sharebox.pages.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.binding.ScanBinding;
import com.calvatix.sharebox.util.QrCodeRouter;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * 扫一扫: the scan view decodes a QR code and its text is routed by QrCodeRouter
 * (remote control, box network set-up, scan login).
 */
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = "ScanActivity";

    private ScanBinding binding;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        binding = ScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.back.setOnClickListener(v -> finish());
        // Without the delegate the decode and camera-error callbacks below are never called.
        binding.zbarview.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on every onStart, so scanning resumes after the page comes back from the
        // background.
        binding.zbarview.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop so the camera is freed while the page is not visible.
        binding.zbarview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        binding.zbarview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        JCLog.i(TAG, "onScanQRCodeSuccess() " + result);
        QrCodeRouter.routeQrCode(this, result);
        // Closes right after routing, so further decodes from the same session are not handled.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logged; the page stays open with no scanning running.
        JCLog.e(TAG, "open camera error");
    }
}
