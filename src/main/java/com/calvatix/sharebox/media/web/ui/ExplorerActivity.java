/*
 * Shows a web page in a WebView under a title bar with three controls: back, an info sheet, and a
 * more menu holding refresh, copy link and open in another app. setContent reads the url, title
 * and flags from intent extras, configures the WebView, loads the page and wires the buttons. Both
 * popups share one mask view: showing either one makes the mask visible and rebinds the mask's
 * click to close that popup, and back closes any open popup before leaving. When the cache extra
 * is true, the first non-empty page title is kept and returned to the caller as the activity
 * result on back.
 */
package com.calvatix.sharebox.media.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.box.JcrcManager;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.ImageInfoPopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ExplorerActivity extends BaseActivity {
    private static final String TAG = "ExplorerActivity";
    private ExplorerActivity thisActivity = this;

    /**
     * Used as the result code when a cached title is returned through setResult.
     */
    public static final int request = 1;

    private WebView webView;
    private RelativeLayout titleBack; //返回按钮
    private ImageView moreButton;   //menu
    private ImageView infoButton; //信息
    private ImageView uploadButton; //上传
    private ImageView downloadButton; //下载
    private ImageView onScreenPlayButton; //投屏
    private View maskView;
    private TextView titleText;


    private ExplorerActivity.InfoPopup infoPopup;   //弹出
    private MoreActionPopupWindow morePopup;    //弹出
    private String url;
    private String title;
    private boolean noJcrc;

    /**
     * Cleared once the first non-empty title is captured, so later pages never replace the cached
     * title.
     */
    private boolean cacheEnabled;//是否记录临时网站的title
    private String cachedTitle;//临时记录的网站title
    private String vendorDomain="vendor-site.example";
    private String partnerDomain="partner-site.example";

    /**
     * Taken from the application instance at construction and used for the more-menu labels.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    private MoreActionPopupWindow.ActionItem createRefreshItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_refresh, resources.getString(R.string.refresh), this::onRefreshClicked);
    }

    private void onRefreshClicked(View view) {
        refresh();
    }

    private MoreActionPopupWindow.ActionItem createCopyLinkItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_copy_link, resources.getString(R.string.more_menu_copy), this::onCopyLinkClicked);
    }

    private void onCopyLinkClicked(View v) {
        copyUrl();
    }

    private MoreActionPopupWindow.ActionItem createOpenInBrowserItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_open_in_browser, resources.getString(R.string.more_menu_open), this::onOpenInBrowserClicked);
    }

    private void onOpenInBrowserClicked(View v) {
        openInBrowser();
    }

    private MoreActionPopupWindow.ActionItem createDirectPlayItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_direct_play, resources.getString(R.string.on_screen), this::onDirectPlayClicked);
    }

    private void onDirectPlayClicked(View view) {
        directPlay();
    }

    /**
     * The reload is skipped when the WebView field is still null.
     */
    private void refresh() {
        JCLog.i(TAG, "copy()");
        dismissMoreActionPop();
        if (webView != null)
            webView.reload();
    }

    /**
     * Finds every activity that handles ACTION_VIEW for this url as text/html and drops this app's
     * own package along with two fixed package names. The remaining apps are offered in a chooser.
     * The first of them becomes the chooser's main target and the rest go in
     * EXTRA_INITIAL_INTENTS. Any exception thrown in this process is logged, and no activity is
     * started.
     */
    private void openInBrowser() {
        dismissMoreActionPop();
        JCLog.i(TAG, "open()");
        Uri uri=Uri.parse( url);
        Intent it=new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setDataAndType(uri,"text/html");
        try {
            JCLog.i(TAG,"uri="+uri.toString());
            List<ResolveInfo> resInfo=getPackageManager().queryIntentActivities(it,0);
            JCLog.i(TAG,"resInfo="+resInfo);
            if(!resInfo.isEmpty()){
                List<Intent> targetedShareIntents=new ArrayList<>();
                for(ResolveInfo info:resInfo){
                    // A new Intent is built for each match because setPackage changes the intent
                    // it is called on, and every entry must point at its own package.
                    Intent targetedIntent=new Intent();
                    targetedIntent.setAction(Intent.ACTION_VIEW);
                    targetedIntent.setDataAndType(uri,"text/html");
                    ActivityInfo actInfo=info.activityInfo;
                    if(!AppUtil.getAppPackageName(thisActivity).equals(actInfo.packageName)&&!"com.calvatix.sharebox".equals(info.activityInfo.packageName)&&!"com.calvatix.sharebox.pre".equals(info.activityInfo.packageName)){
                        // Pinning the package makes choosing that entry open that app directly
                        // instead of resolving again.
                        targetedIntent.setPackage(actInfo.packageName);
                        targetedShareIntents.add(targetedIntent);
                    }

                }
                JCLog.i(TAG,"targetedShareIntents="+targetedShareIntents);
                Intent chooserIntent=Intent.createChooser(targetedShareIntents.remove(0),"选择程序打开");
                if(chooserIntent==null){
                    return;
                }
                // After remove(0), the list holds only the other targets, so the main target is
                // not shown twice.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }catch (Exception e){
            JCLog.e(TAG, e.getMessage());
        }

    }


    private void copyUrl() {
        dismissMoreActionPop();
        JCLog.i(TAG, "copy()");
        DeviceUtil.copyTextToClipboard(url);
        JCToast.show(getResources().getString(R.string.clipboard_copy_success));
    }

    private void directPlay() {
        dismissMoreActionPop();
        JCLog.i(TAG, "directPlay() url=" + url);
        if (!noJcrc)
            JcrcManager.getInstance().openOnScreenPage("web", null, null, title, url);
    }

    /**
     * more menu触碰
     */
    private void onMoreMenuDismissed(Object o) throws Exception {
        dismissMoreActionPop();
    }

    private void onMoreMenuCancelled(View o) {
        dismissMoreActionPop();
    }

    /**
     * The popup object is reused across shows, but its items, cancel listener and data are set
     * again on each show, so they carry the current url and title.
     */
    private void showMoreMenu() {
        List<MoreActionPopupWindow.ActionItem> items = new ArrayList<>();
        items.add(createRefreshItem());
        items.add(createCopyLinkItem());
        items.add(createOpenInBrowserItem());
        if (morePopup == null) {
            morePopup = new MoreActionPopupWindow(thisActivity);
        }
        morePopup.setOnCancelClickListener(this::onMoreMenuCancelled);
        morePopup.setWebData(url, title, items);
        morePopup.show(thisActivity.getWindow().getDecorView());
        showMask();

        // The mask's listener is replaced on every show because onInfoClicked binds the same mask
        // to closing the info popup.
        DeviceUtil.setThrottledClickListener(maskView, this::onMoreMenuDismissed);
    }

    /**
     * Hides the mask even when no info popup is showing, so it also works as a plain mask reset.
     */
    public void closeInfoPop() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismissPopup();
        }
        hideMask();
    }

    private void dismissMoreActionPop() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
        hideMask();
    }

    /**
     * The visible mask is paired with the status bar mask style, and hideMask restores the normal
     * status bar.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        thisActivity.setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        thisActivity.setStatusBar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to JcrcManager under the "web" tag before normal dispatch, but only when
        // noJcrc is false. noJcrc is true unless the launching intent sets it to false.
        if (!noJcrc)
            JcrcManager.getInstance().setMotionEvent("web", event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // The order is info popup, then more menu, then leave. One press closes one layer, and the
        // activity finishes, setting the cached-title result first, only when neither popup is
        // showing. The title bar's back button goes through here too.
        if (infoPopup != null && infoPopup.isShowing()) {
            closeInfoPop();
        } else if (morePopup != null && morePopup.isShowing()) {
            dismissMoreActionPop();
        } else {
            setResultWithCacheTitle();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "onNewIntent:" + "intent=" + intent);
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

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_explore);
        webView = findViewById(R.id.webView);
        titleBack = findViewById(R.id.rl_title_back);
        moreButton = findViewById(R.id.iv_more);
        infoButton = findViewById(R.id.iv_info);
        uploadButton = findViewById(R.id.iv_upload);
        downloadButton = findViewById(R.id.iv_download);
        onScreenPlayButton = findViewById(R.id.iv_on_screen_play);
        // The title bar layout is shared, so the upload, download and screen-play buttons are
        // hidden here and only info and more remain.
        infoButton.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        onScreenPlayButton.setVisibility(View.GONE);
        titleText = findViewById(R.id.tv_title_name);
        maskView = findViewById(R.id.mask_black);
        Intent data = getIntent();
        url = data.getStringExtra("url");
        title = data.getStringExtra("title");
        // Defaults to true, so touch forwarding is off unless the caller passes false.
        noJcrc = data.getBooleanExtra("noJcrc", true);
        // Defaults to false, so no title is cached unless the caller asks for it.
        cacheEnabled = data.getBooleanExtra("cache", false);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        titleText.setText(title);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//设定支持viewport
        settings.setLoadWithOverviewMode(true);   //自适应屏幕
        settings.setSupportZoom(true);    //设定支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);  //不显示webview缩放按钮
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JCLog.i(TAG, " onPageFinished url: " + url);
                String curTitle = view.getTitle();  //有的网站上之前并没有传title所以在页面加载完成后设置标题
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(curTitle)) {
                    titleText.setText(curTitle);
                }
                // Runs on the first finished page with a non-empty title and then turns itself
                // off. For example, loading page A and then navigating to page B caches A's title.
                if (!TextUtils.isEmpty(curTitle) && cacheEnabled) {
                    cachedTitle = curTitle;
                    cacheEnabled = false;
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                JCLog.e(TAG, " onReceivedError: " + error.getDescription());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels that load, and no path here lets the user continue past
                // it.
                JCLog.d(TAG, "ssl_error: " + error.toString());
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JCLog.i(TAG, " shouldOverrideUrlLoading url: " + url);
                // URLs that are neither http nor https, such as app or intent links, go to the
                // system as a browsable VIEW intent and are not loaded in the WebView. Returning
                // true tells the WebView the url is handled even when no app accepted it.
                // Returning false lets the WebView load http and https pages itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        JCLog.i(TAG, " shouldOverrideUrlLoading go startActivity");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector stops the parsed url from directing
                        // the intent at a specific component.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        JCLog.e(TAG, " Exception is ==== >>> " + e);
                    }
                    return true;
                }
                return false;
            }
        });
        // JavaScript and DOM storage are switched on before loadUrl, so the first page already has
        // them. MIXED_CONTENT_NEVER_ALLOW blocks http subresources on an https page.
        settings.setJavaScriptEnabled(true);    //支持js脚本
        settings.setDomStorageEnabled(true);    //启用或禁止web页storage
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        //如果访问的页面中有Javascript，则webView必须设置支持Javascript
        webView.loadUrl(url);
        DeviceUtil.setThrottledClickListener(titleBack, this::onBackClicked);
        DeviceUtil.setThrottledClickListener(moreButton, this::onMoreClicked);
        DeviceUtil.setThrottledClickListener(infoButton, this::onInfoClicked);
    }

    private void onBackClicked(Object o) throws Exception {
        onBackPressed();
    }

    /**
     * The popup is created once and reused. The bean carries the url as its path and the title as
     * its name, and fillInfo reads them back from there. The mask is then rebound so that tapping
     * it closes this popup.
     */
    private void onInfoClicked(Object o) throws Exception {
        if (infoPopup == null) {
            infoPopup = new InfoPopup(thisActivity);
        }
        FileCommonBean bean = new FileCommonBean();
        bean.setPath(url);
        bean.setName(title);
        infoPopup.show(bean, getWindow().getDecorView());
        showMask();
        DeviceUtil.setThrottledClickListener(maskView, this::onInfoPopupAction);
    }

    private void onInfoPopupAction(Object o) throws Exception {
        closeInfoPop();

    }

    private void onMoreClicked(Object o) throws Exception {
        showMoreMenu();
    }

    /**
     * 设置返回到上一个界面时的result
     */
    private void setResultWithCacheTitle() {
        // No result is set when no title was cached. Otherwise the result carries the title under
        // the extra key cacheTitle, with the request constant as the result code.
        if (!TextUtils.isEmpty(cachedTitle)) {
            Intent intent = new Intent();
            intent.putExtra("cacheTitle", cachedTitle);
            ExplorerActivity.this.setResult(request, intent);
        }
    }

    /**
     * Reuses the image info sheet for a web page and fills its name, time, path and size rows from
     * the page's title and url.
     */
    class InfoPopup extends ImageInfoPopup {

        InfoPopup(Activity contextArg) {
            super(contextArg);
        }


        @Override
        public void onClosed() {

            // Closing through the activity hides the shared mask and restores the status bar as
            // well as dismissing the popup.
            ExplorerActivity.this.thisActivity.closeInfoPop();
        }


        @Override
        protected void fillInfo(FileCommonBean bean) {
            // A null or empty url leaves uri null, so both the source text and the owner text stay
            // empty.
            String url = bean.getPath();
            String oriTitle = bean.getName();
            String sourceDes = "";
            String ownerDes = "";
            Uri uri = null;
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
            }

            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                int port = uri.getPort();
                String path = uri.getPath();
                String query = uri.getQuery();
                String authority = uri.getAuthority();
                // Uri.getPort returns -1 when the url names no port, and that is what gets logged.
                String urlInfo = "==uri=" + uri.toString() + "  scheme=" + scheme + "  host=" + host + "  port=" + port + "  path=" +path+"  query="+query+"  Authority="+authority;
                JCLog.i(TAG, urlInfo );
                if(!TextUtils.isEmpty(host)){
                    sourceDes = "由" + host+"提供服务";
                    // The owner warning is left blank when the host equals either fixed domain,
                    // ends with a dot plus either domain, or is contained in
                    // JCHost.getHostStatic(); any other host gets a fixed warning text. The dot
                    // makes a.vendor-site.example match, while xvendor-site.example does not.
                    if (host.equals(vendorDomain)||host.endsWith("."+vendorDomain)||host.equals(partnerDomain)||host.endsWith("."+partnerDomain)||(JCHost.getHostStatic().contains(host))) {
                        ownerDes = "";
                    } else {
                        ownerDes = "外部网站，安全性未知";
                    }
                }
            }

            // The source line takes the time row of the info sheet and the remark its size row.
            nameView.setText(oriTitle);
            // The title and source rows are forced to a single line with an end ellipsis, while
            // the path row allows up to three lines.
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.requestLayout();
            modifyTimeView.setText(sourceDes);
            modifyTimeView.setSingleLine(true);
            modifyTimeView.setEllipsize(TextUtils.TruncateAt.END);

            modifyTimeView.requestLayout();
            pathView.setText(url);
            pathView.setMaxLines(3);
            pathView.setEllipsize(TextUtils.TruncateAt.END);
            pathView.requestLayout();
            sizeView.setText(ownerDes);

        }
    }


}
