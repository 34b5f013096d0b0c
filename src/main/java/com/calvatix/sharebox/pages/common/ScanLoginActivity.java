/*
 * Confirmation page for a scanned code passed in the "result" extra. The text is read once in
 * setContent and shown with the two buttons. Confirming accepts only an http or https address and
 * opens it in the in-app web page; anything else shows a toast. Either button closes the page.
 */
package com.calvatix.sharebox.pages.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.binding.LoginWebsiteBinding;
import com.calvatix.sharebox.pages.PageRouter;

/**
 * 扫码登录: shows the scanned code (extra "result") and asks to confirm. Confirming opens the
 * scanned web page, where the website login is confirmed; other codes are not supported.
 */
public class ScanLoginActivity extends BaseActivity {

    private static final String TAG = "ScanLoginActivity";

    private LoginWebsiteBinding binding;
    private String result;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        binding = LoginWebsiteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        result = getIntent().getStringExtra("result");
        JCLog.i(TAG, "result = " + result);
        // An empty or missing extra shows a fixed message instead of a prompt; confirming still
        // works and ends in the unsupported toast.
        binding.confirmText.setText(TextUtils.isEmpty(result) ? "扫描结果为空" : "确认登录网页版?\n" + result);
        binding.cancelButtonText.setText("取消");
        binding.confirmButtonText.setText("确认登录");
        binding.cancelLayout.setOnClickListener(v -> finish());
        binding.confirmLayout.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        // A null or empty result gives a null scheme, which matches neither branch; the compare
        // ignores case, so "HTTPS" is accepted too.
        Uri uri = TextUtils.isEmpty(result) ? null : Uri.parse(result);
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            PageRouter.openWebPage(this, result, "");
        } else {
            JCToast.show("暂不支持此二维码");
        }
        // Runs on both paths, so an unsupported code also ends the page.
        finish();
    }
}
