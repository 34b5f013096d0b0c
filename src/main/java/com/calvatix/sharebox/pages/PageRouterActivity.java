package com.calvatix.sharebox.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvatix.framwork.link.JCLink;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.util.QrCodeRouter;

/**
 * Page router without a screen: HomeActivity hands it intents with an action other than MAIN.
 * A link of the app's own scheme (fxjcapp) goes to JCLink, other links and shared text go to
 * QrCodeRouter; then it closes.
 */
public class PageRouterActivity extends Activity {

    private static final String TAG = "PageRouterActivity";
    private static final String APP_LINK_SCHEME = "fxjcapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(getIntent());
        finish();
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
