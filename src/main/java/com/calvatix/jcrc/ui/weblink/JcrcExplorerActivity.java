/*
 * Shows a web page in an in-app browser and can mirror the current page to a remote screen through
 * PlayManager under the "web" key. setContent binds and configures the views, then initIntent
 * reads the launch extras. With opOnScreen set, it connects first and, once connected, loads the
 * page and plays it remotely; otherwise it loads the page at once. The page listeners keep url and
 * title in step with the WebView and re-send each new page while web playback is on screen.
 * Closing steps back through history, offers to keep or stop remote playback, or finishes with the
 * first titled page as the result.
 */
package com.calvatix.jcrc.ui.weblink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.remote.play.PlayManager;
import app.remote.play.model.PlayInfo;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.popup.BaseInfoPopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

@Deprecated
public class JcrcExplorerActivity extends BaseActivity {
    private final static String TAG = "JcrcExplorerActivity";

    /**
     * Self reference used as the Context inside anonymous callbacks and by the inner popup class.
     */
    private JcrcExplorerActivity activity = this;
    private Resources resources = MyApplication.getInstance().getResources();

    private WebView webView;
    private RelativeLayout titleBackLayout;
    private TextView boxNameView;
    private LinearLayout titleOnScreenLayout;
    private LinearLayout titleLayout;

    private RelativeLayout closeLayout;
    private RelativeLayout uploadLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout playLayout;
    private TextView titleNameView;
    private ConstraintLayout loadingLayout;

    private ImageView loadingIcon;
    private View maskView;
    private ImageView playIcon;
    private FileInfoPopup infoPopup;
    private RelativeLayout rootLayout;
    private RelativeLayout refreshLayout;
    /**
     * Set from the launch extra. It decides whether initIntent connects before loading, and
     * whether handleClose finishes the activity or only leaves on-screen mode.
     */
    private boolean opOnScreen = false;

    /**
     * Address of the page now shown, overwritten by the page listeners. Info, play and back
     * handling all read it.
     */
    private String url;
    private String title;
    /**
     * Launch address, kept so safeFinish can tell whether the user has navigated away from it.
     */
    private String initialUrl;
    /**
     * True when the "cache" extra is set. It is cleared after the first page with a non-empty
     * title is recorded, so later pages never overwrite cachedTitle and cacheUrl.
     */
    private boolean cachePending;

    /**
     * A non-empty value here is what makes setCacheResult hand back a result.
     */
    private String cachedTitle;
    private String cacheUrl;

    /**
     * Fills the shared info popup with the current page's details. Dismissing it also removes the
     * dark mask through closeInfoPop.
     */
    class FileInfoPopup extends BaseInfoPopup {
        FileInfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onDismiss() {
            activity.closeInfoPop();
        }

        @Override
        protected void fillInfo(FileCommonBean fileCommonBean) {
            // onInfoClick puts the page URL in the path and the page title in the name.
            String fullPath = fileCommonBean.getPath();
            String linkTitle = fileCommonBean.getName();
            // For an empty path uri stays null, so every part stays empty and neither the provider
            // line nor the hint is set.
            Uri uri = null;
            if(!TextUtils.isEmpty(fullPath)) {
                uri = Uri.parse(fullPath);
            }
            String scheme = "";
            String password = "";
            String host = "";
            String port = "";
            String path = "";
            String query = "";
            String authority = "";
            if(uri != null) {
                scheme = uri.getScheme();
                host = uri.getHost();
                // getPort returns -1 when the URL has no explicit port, so port reads "-1" then;
                // it is only logged.
                port = "" + uri.getPort();
                path = uri.getPath();
                query = uri.getQuery();
                authority = uri.getAuthority();
                JCLog.i(TAG, "==uri=" + uri.toString() + "  scheme=" + scheme
                        + "  host=" + host + "  port=" + port + "  path=" + path
                        + "  query=" + query + "  Authority=" + authority);
            }
            String provider = "";
            if(!TextUtils.isEmpty(host)) {
                provider = "由" + host + "提供服务";
                // The warning hint is cleared for either domain and its subdomains. Every
                // other host gets the unknown-site warning.
                if(host.equals(primaryDomain) || host.endsWith("." + primaryDomain)
                        || host.equals(partnerDomain) || host.endsWith("." + partnerDomain)) {
                    // The dot in the suffix test matters: "video.primary-site.example" matches
                    // primaryDomain, while "fakeprimary-site.example" does not and gets the
                    // warning.
                    password = "";
                } else {
                    password = "外部网站，安全性未知";
                }
            }

            // Name and provider are kept to one ellipsized line each, the full URL to at most
            // three lines.
            nameView.setText(linkTitle);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.requestLayout();
            providerView.setText(provider);
            providerView.setSingleLine(true);
            providerView.setEllipsize(TextUtils.TruncateAt.END);
            providerView.requestLayout();
            pathView.setText(fullPath);
            pathView.setMaxLines(3);
            pathView.setEllipsize(TextUtils.TruncateAt.END);
            pathView.requestLayout();
            hintView.setText(password);
        }
    }

    /**
     * Hosts that fillInfo treats as known, together with their subdomains.
     */
    private String primaryDomain = "primary-site.example";
    private String partnerDomain = "partner-site.example";
    /**
     * Created once in initIntent and passed to every play request. Its results switch the controls
     * between in-page and on-screen mode.
     */
    private PlayManager.PlayCallback playCallback = null;
    /**
     * Created lazily by registerOnScreenCallback and reused for every stop request.
     */
    private PlayManager.PlayCallback onScreenCallback = null;

    /**
     * Runs from setContent after initViews and again from onNewIntent, so the views must already
     * exist. Each call resets url, title, initialUrl and cachePending from the new extras.
     */
    private void initIntent(Intent intent) {
        JCLog.i(TAG, "initIntent");
        // Built only on the first call, so the same instance is given to PlayManager each time and
        // can be removed in onDestroy.
        if(playCallback == null) {
            playCallback = new PlayManager.PlayCallback() {
                @Override
                public void onStart() {
                    // While a play request is pending, the in-page controls return and the play
                    // icon shows an animated loading image.
                    setOnScreenMode(false);

                    Glide.with(activity).asDrawable().load(R.mipmap.loading).into(playIcon);
                }

                @Override
                public void onResult(JSONObject ret) {
                    // optInt yields 0 when "code" is absent, so a result without a code counts as
                    // success; any other value keeps the in-page controls.
                    int code = ret.optInt("code");
                    boolean success = code == 0 ? true : false;
                    setOnScreenMode(success);
                    if(success)
                        PlayManager.getInstance().removePlayCallback(playCallback);
                }
            };
        }
        opOnScreen = intent.getBooleanExtra("opOnScreen", false);
        url = intent.getStringExtra("url");
        JCLog.i(TAG, "initIntent:" + url + " | opOnScreen=" + opOnScreen);
        title = intent.getStringExtra("title");
        cachePending = intent.getBooleanExtra("cache", false);
        initialUrl = url;

        titleNameView.setEllipsize(TextUtils.TruncateAt.END);
        titleNameView.setText(title);
        // The activity always starts in in-page mode. On-screen mode is set only by a successful
        // play result.
        setOnScreenMode(false);
        // In on-screen mode the page is not loaded here. The URL is loaded once the connection
        // attempt ends, and sent to the screen only after it succeeds in connectCallback.onSuccess.
        if(opOnScreen) {
            // The overlay stays up until connectCallback hides it on either outcome.
            postShowLoading();

            // The callback is registered before connect so its outcome reaches this activity;
            // onDestroy unregisters it.
            PlayManager.getInstance().addConnectCallback(connectCallback);
            PlayManager.getInstance().connect(activity);
        } else
            webView.loadUrl(url);
    }

    /**
     * Created with the activity so initIntent can register it before connecting. onFailed logs
     * the error, hides the loading overlay and loads the page locally.
     */
    private PlayManager.ConnectCallback connectCallback = new PlayManager.ConnectCallback() {
        @Override
        public void onStart() {
            // A reconnect attempt shows the overlay again, posted to the main thread like the hide
            // calls.
            postShowLoading();
        }

        @Override
        public void onSuccess() {
            JCLog.i(TAG, "Connect onSuccess() url = " + url);
            postHideLoading();

            // The title sent here may still be the launch title, because the page has only just
            // been asked to load.
            webView.loadUrl(url);
            JCLog.i(TAG, "Connect onSuccess() directPlay:" + url);
            directPlay(title, url);
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            JCLog.i(TAG, "Connect onFailed()[" + errorCode + "]" + msg);
            postHideLoading();

            webView.loadUrl(url);
        }
    };

    /**
     * Must run before initIntent, which loads pages into webView and writes to titleNameView.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        webView = findViewById(R.id.webView);

        titleBackLayout = findViewById(R.id.rl_title_back);
        boxNameView = findViewById(R.id.tv_box_name);
        titleOnScreenLayout = findViewById(R.id.ll_title_on_screen);
        titleLayout = findViewById(R.id.ll_title);

        infoLayout = findViewById(R.id.rl_info);
        playLayout = findViewById(R.id.rl_play);
        playIcon = findViewById(R.id.iv_play);
        closeLayout = findViewById(R.id.rl_close);
        uploadLayout = findViewById(R.id.rl_upload);
        refreshLayout = findViewById(R.id.rl_refresh);
        // Refresh is always offered and upload is always hidden in this screen.
        refreshLayout.setVisibility(View.VISIBLE);

        titleNameView = findViewById(R.id.tv_title_name);

        maskView = findViewById(R.id.mask_black);
        loadingLayout = findViewById(R.id.cl_loading);
        loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
        loadingIcon = findViewById(R.id.iv_loading);
        uploadLayout.setVisibility(View.GONE);

        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);//支持缩放
        ws.setBuiltInZoomControls(true);//启动内置缩放装置
        ws.setDisplayZoomControls(false);//去除缩放按钮
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用cache中的内容
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");//设置编码

        webView.setWebChromeClient(new WebChromeClient(){
            //监听网页加载进度
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                JCLog.i(TAG, "onProgressChanged | " + webView.getUrl());
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {
                super.onPageStarted(webView, pageUrl, bitmap);
                JCLog.i(TAG, "onPageStarted s=" + pageUrl + " | " + webView.getUrl() + " | url=" + url);

                // Every page start copies the address and title from the WebView. The title can
                // still be empty at this point, so only a non-empty one replaces the shown title.
                url = webView.getUrl();
                title = webView.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleNameView.setText(title);
                }
                if (!TextUtils.isEmpty(title) && cachePending) {
                    cachedTitle = title;
                    cacheUrl = url;
                    cachePending = false;
                }
                // While web playback is on screen, each new page is sent to the screen as the user
                // browses.
                if(PlayManager.getInstance().isOnScreen("web")) {
                    JCLog.i(TAG, "onPageStarted is onScreen:" + url);
                    directPlay(title, url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                super.onPageFinished(webView, pageUrl);
                JCLog.i(TAG, "onPageFinished s=" + pageUrl + " | " + webView.getUrl());
                // When the finished address equals the one recorded in onPageStarted, nothing more
                // happens. For example, a page B that starts and finishes as B is handled once.
                // Only a changed address, such as after a redirect, or an empty one goes on to
                // update the title and re-send.
                String oldurl = url;
                url = webView.getUrl();
                if(!(TextUtils.isEmpty(url)) && (url.equals(oldurl))) {
                    return;
                }
                title = webView.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleNameView.setText(title);
                }
                if (!TextUtils.isEmpty(title) && cachePending) {
                    cachedTitle = title;
                    cacheUrl = url;
                    cachePending = false;
                }
                if(PlayManager.getInstance().isOnScreen("web")) {
                    JCLog.i(TAG, "onPageStarted is onScreen:" + url);
                    directPlay(title, url);
                }
            }
        });
        ws.setJavaScriptEnabled(true);//启动js

        // ViewUtils.onClick takes an RxJava Consumer, which is why the click handlers below are
        // declared to throw Exception.
        ViewUtils.onClick(titleBackLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onTitleBackClick(o);
            }
        });
        ViewUtils.onClick(refreshLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onRefreshClick(o);
            }
        });
        ViewUtils.onClick(infoLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onInfoClick(o);
            }
        });
        ViewUtils.onClick(closeLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onCloseClick(o);
            }
        });
        ViewUtils.onClick(playLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onPlayClick(o);
            }
        });

    }

    /**
     * Unlike the back key, the title back button closes an open popup and then still goes on to
     * safeFinish.
     */
    private void onTitleBackClick(Object object) throws Exception {
        if(infoPopup != null && infoPopup.isShowing())
            closeInfoPop();
        safeFinish();
    }

    private void onRefreshClick(Object object) throws Exception {
        if(webView != null)
            webView.reload();
    }

    /**
     * The popup is built once and reused; each opening refills it with the current url and title.
     */
    private void onInfoClick(Object object) throws Exception {
        if(infoPopup == null)
            infoPopup = new FileInfoPopup(activity);

        FileCommonBean cBean = new FileCommonBean();
        cBean.setPath(url);
        cBean.setName(title);

        infoPopup.show(cBean, getWindow().getDecorView());
        showMask();
        // The mask's click handler is attached on every opening, so tapping the dimmed area closes
        // the popup.
        ViewUtils.onClick(maskView, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onMaskClick(o);
            }
        });
    }

    private void onCloseClick(Object object) throws Exception {
        handleClose();
    }

    /**
     * Sends the current page to the screen on demand. directPlay skips it when url is empty.
     */
    private void onPlayClick(Object object) throws Exception {
        JCLog.i(TAG, "rlPlay:" + url);
        directPlay(title, url);
    }

    private void onMaskClick(Object object) throws Exception {
        closeInfoPop();
    }

    /**
     * The Integer argument is unused; it only matches the Consumer used by postHideLoading.
     */
    private void hideLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.GONE);

        // The rotation started by showLoading is detached from the icon here.
        loadingIcon.setAnimation(null);
    }

    private void showLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.VISIBLE);

        Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        loadingIcon.startAnimation(loadAnimation);
    }

    /**
     * On screen, a close button and the box name replace the play button and page title. Off
     * screen, the reverse applies and the title is restored from the title field.
     */
    private void setOnScreenMode(boolean onscreen) {
        if(onscreen) {
            closeLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            playIcon.setImageResource(R.drawable.jcrc_button_icon_play_white_click_selector);

            titleNameView.setVisibility(View.GONE);
            titleOnScreenLayout.setVisibility(View.VISIBLE);
            // The box name is set only when PlayManager has play info; otherwise the earlier text
            // stays.
            PlayInfo pi = PlayManager.getInstance().getPlayInfo();
            if(pi != null) {
                boxNameView.setText(pi.getBoxName());
            }
        } else {
            closeLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.jcrc_button_icon_play_white_click_selector);

            titleNameView.setVisibility(View.VISIBLE);
            titleOnScreenLayout.setVisibility(View.GONE);
            titleNameView.setText(title);
        }
    }

    /**
     * Returns result code 1 with cacheUrl and cacheTitle only once a titled page was recorded;
     * otherwise no result is set here.
     */
    private void setCacheResult() {
        if(!TextUtils.isEmpty(cachedTitle)) {
            Intent intent = new Intent();
            intent.putExtra("cacheUrl", cacheUrl);
            intent.putExtra("cacheTitle", cachedTitle);
            setResult(1, intent);
        }
    }

    /**
     * Leaves remote playback running, hands back the cached page and closes with the fade-out.
     */
    private void onKeepClick(ConfirmDialog dialog, View view) {
        dialog.dismiss();
        setCacheResult();
        finishWithAnimation();
    }

    /**
     * Requests a stop of web playback, then finishes at once without waiting for the stop result.
     */
    private void onStopClick(ConfirmDialog dialog, View view) {
        dialog.dismiss();
        registerOnScreenCallback();
        setCacheResult();
        finishWithAnimation();
    }

    /**
     * Posting through the main-thread scheduler lets connection callbacks call this from any
     * thread. The emitted 1 is ignored, and the subscription is not kept, hence the CheckResult
     * suppression.
     */
    @SuppressLint("CheckResult")
    private void postShowLoading() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer t) throws Exception {
                        showLoading(t);
                    }
                });
    }

    /**
     * Also called from the popup's onDismiss. The mask is hidden even when the popup was already
     * closed.
     */
    public void closeInfoPop() {
        if(infoPopup != null && infoPopup.isShowing())
            infoPopup.dismiss();
        hideMask();
    }

    @SuppressLint("CheckResult")
    private void postHideLoading() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer t) throws Exception {
                        hideLoading(t);
                    }
                });
    }

    /**
     * Always asks PlayManager to stop web playback. A screen opened with opOnScreen then finishes;
     * otherwise the controls switch to in-page mode at once, and onScreenCallback adjusts them
     * when the stop result arrives.
     */
    private void handleClose() {
        registerOnScreenCallback();
        if(opOnScreen) {
            setCacheResult();
            finishWithAnimation();
        } else {
            setOnScreenMode(false);
        }
    }

    /**
     * Plays under the "web" key with the two middle arguments null; its result goes to
     * playCallback.
     */
    private void directPlay(String dmsTitle, String dmsUrl) {
        JCLog.i(TAG, "directPlay title=" + dmsTitle + " | url=" + dmsUrl);
        if(TextUtils.isEmpty(dmsUrl)) {
            return;
        }

        PlayManager.getInstance().play(activity, "web", null, null, dmsTitle, dmsUrl, playCallback);
    }

    // Stops the web playback on the screen and leaves on-screen mode on success
    private void registerOnScreenCallback() {
        if(onScreenCallback == null) {
            onScreenCallback = new PlayManager.PlayCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(JSONObject ret) {
                    // Success here means playback stopped, so the in-page controls return. A
                    // failed stop keeps the on-screen controls, and a missing code again counts as
                    // success.
                    int code = ret.optInt("code");
                    boolean success = code == 0 ? true : false;
                    setOnScreenMode(!success);
                    if(success)
                        PlayManager.getInstance().removePlayCallback(onScreenCallback);
                }
            };
        }
        PlayManager.getInstance().stopPlay("web", onScreenCallback);
    }

    /**
     * The status bar and root background take the same translucent mask colour; hideMask restores
     * white to both.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarForDefaultMode(true, MyApplication.getInstance().getResources().getColor(R.color.maskTransBlack));
        rootLayout.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.maskTransBlack));
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBarForDefaultMode(true, MyApplication.getInstance().getResources().getColor(R.color.colorWhite));
        rootLayout.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.colorWhite));
    }

    /**
     * Calling overridePendingTransition right after finish applies the fade-out exit instead of
     * the default one.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.jcrc_fade_out_from_bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to PlayManager under "web" before normal dispatch, without
        // changing the dispatch result.
        PlayManager.getInstance().onTouchEvent("web", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // With the popup open, back only closes it; a second press goes on to safeFinish.
        if(infoPopup != null && infoPopup.isShowing())
            closeInfoPop();
        else
            safeFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy");
        // Removes the three callbacks this activity handed to PlayManager.
        PlayManager.getInstance().removeConnectCallback(connectCallback);
        PlayManager.getInstance().removePlayCallback(playCallback);
        PlayManager.getInstance().removePlayCallback(onScreenCallback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "onNewIntent");
        // A reused instance takes the new extras and loads or connects again.
        initIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JCLog.i(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop");
    }


    /**
     * Checks run in order: web history first, then the keep-or-stop dialog while web playback is
     * on screen, else a plain finish with the cached result. For example, launched at A and now at
     * B, the url differs, so back goes to A. Once back at A, url equals initialUrl and history is
     * skipped even if the WebView could still go back.
     */
    public void safeFinish() {
        if(!TextUtils.equals(url, initialUrl)) {
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        if(PlayManager.getInstance().isOnScreen("web")) {
            // The left button keeps playback and the right one stops it. The dialog is cancelable,
            // and cancelling leaves the activity open.
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setLeftClickListener(v -> onKeepClick(confirmDialog, v));
            confirmDialog.setRightClickListener(v -> onStopClick(confirmDialog, v));
            confirmDialog.setCancelable(true);
            confirmDialog.setTitle(activity.getResources().getString(R.string.jcrc_on_screen_close_dialog_hint));
            confirmDialog.setMessage(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
            confirmDialog.setLeftText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_keep));
            confirmDialog.setRightText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_stop));
            confirmDialog.show();
        } else {
            // This path finishes without the fade-out used by the dialog paths.
            setCacheResult();
            finish();
        }
    }

    /**
     * The views are bound and configured before the launch intent is read, because initIntent
     * depends on them.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setFullScreenMode();
        setContentView(R.layout.jcrc_activity_explore);

        initViews();
        initIntent(getIntent());
    }
}
