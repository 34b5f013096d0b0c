package com.calvatix.sharebox.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.link.JCLink;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.QrCodeRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page router without a screen: HomeActivity hands it intents with an action other than MAIN.
 * A link of the app's own scheme (fxjcapp) goes to JCLink, other links and shared text go to
 * QrCodeRouter; then it closes. Shared files (EXTRA_STREAM) wait for a box folder chosen in
 * BoxDirSelectActivity and are queued for upload there, as the upload page does.
 */
public class PageRouterActivity extends BaseActivity {

    private static final String TAG = "PageRouterActivity";
    private static final String APP_LINK_SCHEME = "fxjcapp";

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            PageRouter.openBoxDirSelectForResult(this, "/file", 1004);
            return;
        }
        route(getIntent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            finish();
            return;
        }
        List<Uri> uris = Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
                ? DeviceUtil.getStreamUris(getIntent()) : Collections.singletonList(DeviceUtil.getStreamUri(getIntent()));
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(FileUtil.getFilePathFromUri(uri));
        }
        MediaActionUtil.makeUploadTasks(this, paths, data.getStringExtra("newParent"), data.getStringExtra("displayName"),
                TaskStates.UPLOAD_STATE, 7, 0, true, done -> finish());
    }

    private void route(Intent intent) {
        String link = null;
        Uri data = intent.getData();
        if (data != null) {
            link = data.toString();
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            link = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        JCLog.i(TAG, "route() action=" + intent.getAction() + " | link=" + link);
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (APP_LINK_SCHEME.equalsIgnoreCase(Uri.parse(link).getScheme())) {
            JCLink.getInstance().open(this, link);
        } else {
            QrCodeRouter.routeQrCode(this, link);
        }
    }
}
