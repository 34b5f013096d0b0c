/*
 * Lets an Activity share links, mini-programs, text and files, either through a Umeng share board
 * or through Android's own chooser. Board flows list a fixed set of platforms plus custom buttons.
 * Each click arrives with a SHARE_MEDIA value, or with null for a custom button, and is routed
 * either to a Umeng ShareAction or to an ACTION_SEND chooser. URL and mini-program flows first
 * load a thumbnail on an IO thread and open the board on the main thread. File sharing skips the
 * board and builds a reordered chooser intent. The Activity passed to the constructor backs every
 * string lookup and launch.
 */
package com.calvatix.sharebox.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class ShareManager {

    private static final String TAG = "ShareManager";
    /**
     * Set once by the constructor. Every string resource, board and startActivity call goes
     * through it.
     */
    private Activity activity = null;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the fixed icon folder to the static host, e.g. "pdf.png" gives host +
     * "/image/icon/file/pdf.png". No separator is inserted after the host beyond the path's
     * leading slash.
     */
    private String buildFileIconUrl(String fileIconName) {
        return JCHost.getHostStatic() +
                "/image/icon/file/" +
                fileIconName;

    }

    /**
     * Shared callback for text shares, and for board flows whose caller passes a null listener.
     * Only onResult and onError show a toast. Start and cancel are just logged.
     */
    private UMShareListener defaultListener = new UMShareListener() {   //分享结果回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
            JCLog.i(TAG, "UMShareListener onStart()");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            JCLog.i(TAG, "UMShareListener onResult()");
            JCToast.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            JCLog.i(TAG, "UMShareListener onError()");
            // Both the throwable and its message are checked, so the toast always gets a non-null
            // string. Otherwise it falls back to the fixed not-installed text.
            if (t != null && t.getLocalizedMessage() != null)
                JCToast.show(t.getLocalizedMessage());
            else
                JCToast.show("应用未安装");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            JCLog.i(TAG, "UMShareListener onCancel()");
        }
    };

    /**
     * Every board opened here offers five platforms plus one custom button. Its keyword is the
     * share_system string, and click handlers compare snsPlatform.mKeyword against that same
     * resource to recognise it. Callers may add more buttons before opening the board.
     */
    private ShareAction createShareAction(Activity activity) {
        //ShareAction是分享的入口类
        ShareAction shareAction = new ShareAction(activity);
        //添加分享到
        shareAction.setDisplayList(
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.DINGTALK);
        //添加自定义系统分享
        shareAction.addButton(activity.getString(R.string.share_system),
                activity.getString(R.string.share_system), "share_system", "share_system");

        return shareAction;
    }

    /**
     * A null platform means a custom button was tapped. The system button opens a plain-text
     * chooser, and the copy button puts the text on the clipboard and toasts. Any other keyword
     * with a null platform does nothing. A real platform sends the text through Umeng with the
     * default listener.
     */
    private void shareText(String text, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        if (platform == null) {
            if (snsPlatform.mKeyword.equals(activity.getString(R.string.share_system))) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent = Intent.createChooser(intent, activity.getString(R.string.share_visitcode));
                activity.startActivity(intent);
            } else if (snsPlatform.mKeyword.equals(activity.getString(R.string.share_copy_visitcode))) {
                if (activity == null) return;
                DeviceUtil.copyTextToClipboard(text);
                JCToast.show(activity.getString(R.string.mine_craete_code_success));
            }
        } else {
            new ShareAction(activity)
                    .setPlatform(platform)//传入平台
                    .setCallback(defaultListener)//设置回调
                    .withText(text)
                    .share();
        }
    }

    /**
     * An empty or null board title falls back to share_title. The lambda captures all share
     * arguments, so they are only used when the user taps a target.
     */
    private void showShareBoardWithImage(final String shareBoardTitle, final String title, final String webUrl, final String description, final UMShareListener listener, Bitmap bitmap) throws Exception {

        ShareBoardConfig config = new ShareBoardConfig();
        if (TextUtils.isEmpty(shareBoardTitle))
            config.setTitleText(activity.getResources().getString(R.string.share_title));
        else
            config.setTitleText(shareBoardTitle);

        ShareAction shareAction = createShareAction(activity);
        shareAction.setShareboardclickCallback((snsPlatform, media) -> shareWebToPlatform(title, webUrl, bitmap, description, listener, snsPlatform, media));

        shareAction.open(config);
    }

    /**
     * For the system button, the shared text is the title immediately followed by the URL, with no
     * separator. For example, "Report" and "/s/1" become "Report/s/1". Other custom keywords with
     * a null platform are ignored.
     */
    private void shareWebToPlatform(final String title, final String webUrl, Bitmap bitmap, final String description, final UMShareListener listener, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        if (platform == null) {
            if (snsPlatform.mKeyword.equals(activity.getString(R.string.share_system))) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                StringBuilder builder = new StringBuilder();
                builder.append(title);
                builder.append(webUrl);
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString()); // 分享的内容
                shareIntent = Intent.createChooser(shareIntent, "应用链接");
                activity.startActivity(shareIntent);
            }
        } else {

            // The preloaded bitmap becomes the link card's thumbnail. It is never null on this
            // path, because the loader only emits a non-null bitmap.
            UMImage thumb = new UMImage(activity, bitmap);
            //设置分享内容
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);//标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(description);//描述
            ShareContent shareContent = new ShareContent();

            // The listener is either the caller's or defaultListener, as chosen in
            // shareUrlWithBoard.
            new ShareAction(activity)
                    .setPlatform(platform)//传入平台
                    .setShareContent(shareContent)
                    .setCallback(listener)//设置回调
                    .withMedia(web)
                    .share();
        }
    }

    /**
     * Same system-button fallback as shareWebToPlatform, sending title plus URL as plain text.
     * Real platforms get a UMMin card that carries the path and userName alongside the web URL.
     */
    private void shareMiniProgramToPlatform(final String title, final String webUrl, Bitmap bitmap, final String description, final String path, final String userName, final UMShareListener listener, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        if (platform == null) {
            if (snsPlatform.mKeyword.equals(activity.getString(R.string.share_system))) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                StringBuilder builder = new StringBuilder();
                builder.append(title);
                builder.append(webUrl);
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString()); // 分享的内容
                shareIntent = Intent.createChooser(shareIntent, "应用链接");
                activity.startActivity(shareIntent);
            }
        } else {
            UMImage thumb = new UMImage(activity, bitmap);

            //设置分享内容
            UMMin umMin = new UMMin(webUrl);
            umMin.setThumb(thumb);
            umMin.setTitle(title);
            umMin.setDescription(description);
            // path and userName are passed to UMMin as given, with no checks here.
            umMin.setPath(path);
            umMin.setUserName(userName);

            ShareContent shareContent = new ShareContent();

            new ShareAction(activity)
                    .setPlatform(platform)//传入平台
                    .setShareContent(shareContent)
                    .setCallback(listener)//设置回调
                    .withMedia(umMin)
                    .share();
        }
    }

    /**
     * Mirrors showShareBoardWithImage, but each board click goes to the mini-program sender.
     */
    private void showMiniProgramBoard(final String shareBoardTitle, final String title, final String webUrl, final String description, final String path, final String userName, final UMShareListener listener, Bitmap bitmap) throws Exception {

        ShareBoardConfig config = new ShareBoardConfig();
        if (TextUtils.isEmpty(shareBoardTitle))
            config.setTitleText(activity.getResources().getString(R.string.share_title));
        else
            config.setTitleText(shareBoardTitle);

        ShareAction shareAction = createShareAction(activity);
        shareAction.setShareboardclickCallback((snsPlatform, media) -> shareMiniProgramToPlatform(title, webUrl, bitmap, description, path, userName, listener, snsPlatform, media));
        shareAction.open(config);
    }

    /**
     * Null or empty input only shows a toast and logs. One URI is sent as a single EXTRA_STREAM
     * with ACTION_SEND. Two or more go as a list with ACTION_SEND_MULTIPLE, which expects an
     * ArrayList extra.
     */
    public void shareFiles(ArrayList<Uri> paths) {
        if (paths == null || paths.size() == 0) {
            JCToast.show(activity.getResources().getString(R.string.send_file_toast));
            JCLog.i(TAG, "TEST_SHARE:shareLocalFile:paths =" + paths);

            return;
        }

        Intent intent = new Intent();

        if (paths.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, paths.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
        }


        // setFlags replaces any earlier flags rather than adding to them.
        intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
        // A wildcard type lets handlers of any MIME type match, whatever mix of files is sent.
        intent.setType("*/*");
        intent = Intent.createChooser(intent, activity.getResources().getString(R.string.send_file_title));

        activity.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    public void shareMiniProgramWithBoard(String path, String userName, String title, String description, String webUrl, String type, String icon, String boardTitle, UMShareListener listener) {
        JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:iconUrl=" + icon);

        UMShareListener shareListener = (listener == null) ? defaultListener : listener;

        // The emitter runs on an IO thread, because Future.get blocks until Glide finishes. The
        // board opens on the main thread, where UI work must happen. When no bitmap can be
        // produced, the error consumer only logs, so no board appears. An exception thrown while
        // opening the board is passed by RxJava to that same logging consumer.
        Observable.<Bitmap>create(emitter -> {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(icon)) {
                // Loading through the application context ties the request to the app's lifetime
                // rather than the Activity's. An empty or null icon skips the download entirely.
                Future future = Glide.with(MyApplication.getInstance())
                        .asBitmap()
                        .load(icon)
                        .submit();

                try {
                    // Blocks until the image loads or fails. Any failure is printed and swallowed,
                    // leaving bitmap null so the bundled fallbacks are tried.
                    bitmap = (Bitmap) future.get();
                    JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:Glide get =" + bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:after Glide get =" + bitmap);

            // Two bundled images are tried in order: icon_logo first, then logo.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.icon_logo);

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.logo);

            if (bitmap != null) {
                emitter.onNext(bitmap);
                emitter.onComplete();
            } else {
                // Reached only when both bundled resources also decode to null.
                emitter.onError(new Throwable("icon is null!"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showMiniProgramBoard(boardTitle, title, webUrl, description, path, userName, shareListener, bitmap),
                        throwable -> JCLog.e(TAG, throwable.getMessage()));
    }

    /**
     * Shares straight to one platform without a board, combining the text with an image built from
     * the file. Results go to the default listener.
     */
    public void shareTextWithFile(String text, File fileIcon, SHARE_MEDIA platform) {
        UMImage thumb = new UMImage(activity, fileIcon);
        new ShareAction(activity)
                .setPlatform(platform)//传入平台
                .withText(text)
                .withMedia(thumb)
                .setCallback(defaultListener)
                .share();
    }

    /**
     * Uses the standard board plus a second custom button, keyed by the share_copy_visitcode
     * string. shareText then recognises that key and copies the text instead of sending it.
     */
    public void showCopyBoard(String text) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText(activity.getResources().getString(R.string.share_title));

        ShareAction shareAction = createShareAction(activity);
        shareAction.addButton(activity.getString(R.string.share_copy_visitcode),
                activity.getString(R.string.share_copy_visitcode), "icon_copy", "icon_copy");

        shareAction.setShareboardclickCallback((snsPlatform, media) -> shareText(text, snsPlatform, media));
        shareAction.open(config);
    }

    /**
     * A null icon means the loader skips Glide and uses a bundled logo as the thumbnail.
     */
    public void shareUrl(String title, String description, String webUrl, String type) {
        shareUrlWithIcon(title, description, webUrl, type, null);
    }

    public void shareUrlWithIcon(String title, String description, String webUrl, String type, String iconUrl) {
        // Passing "" as the board title makes showShareBoardWithImage fall back to share_title,
        // since TextUtils.isEmpty treats "" like null.
        shareUrlWithBoard(title, description, webUrl, type, iconUrl, "", null);
    }

    /**
     * Same as shareUrlWithIcon, but with a caller-supplied listener. A null listener still falls
     * back to defaultListener.
     */
    public void shareUrlWithListener(String title, String description, String webUrl, String type, String iconUrl, UMShareListener listener) {
        shareUrlWithBoard(title, description, webUrl, type, iconUrl, "", listener);
    }

    @SuppressLint("CheckResult")
    public void shareUrlWithBoard(String title, String description, String webUrl, String type, String icon, String boardTitle, UMShareListener listener) {
        JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:iconUrl=" + icon);

        // The choice is made once, before loading starts, and the chosen listener is captured for
        // the board click.
        UMShareListener shareListener = (listener == null) ? defaultListener : listener;

        Observable.<Bitmap>create(emitter -> {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(icon)) {
                Future future = Glide.with(MyApplication.getInstance())
                        .asBitmap()
                        .load(icon)
                        .submit();

                try {
                    bitmap = (Bitmap) future.get();
                    JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:Glide get =" + bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JCLog.i(TAG, "TEST_SHARE:ShareURLWithBoard:after Glide get =" + bitmap);

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.icon_logo);

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.logo);

            if (bitmap != null) {
                emitter.onNext(bitmap);
                emitter.onComplete();
                return;
            } else {
                emitter.onError(new Throwable("icon is null!"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showShareBoardWithImage(boardTitle, title, webUrl, description, shareListener, bitmap),
                        throwable -> JCLog.e(TAG, throwable.getMessage()));
    }

    /**
     * Allows a custom board title. Results always go to defaultListener, because null is passed as
     * the listener.
     */
    public void shareUrlWithBoardTitle(String title, String description, String webUrl, String type, String iconUrl, String boardTitle) {
        shareUrlWithBoard(title, description, webUrl, type, iconUrl, boardTitle, null);
    }

    /**
     * Sends text straight to one platform, with no board and no custom buttons.
     */
    public void shareTextToPlatform(String text, SHARE_MEDIA platform) {
        new ShareAction(activity)
                .setPlatform(platform)//传入平台
                .withText(text)
                .setCallback(defaultListener)//设置回调
                .share();
    }

    /**
     * Compares name by exact, case-sensitive equality against string resources, so name must not
     * be null. The first matching group wins. For example, a name equal to file_mp4 gives
     * video.png. Any name matching no group gets folder.png.
     */
    public String getFileIcon(String name) {
        if (name.equals(activity.getResources().getString(R.string.file_doc)) || name.equals(activity.getResources().getString(R.string.file_docx))) {
            return buildFileIconUrl("word.png");
        }

        if (name.equals(activity.getResources().getString(R.string.file_ppt)) || name.equals(activity.getResources().getString(R.string.file_pptx))) {
            return buildFileIconUrl("ppt.png");
        }

        if (name.equals(activity.getResources().getString(R.string.file_xls)) || name.equals(activity.getResources().getString(R.string.file_xlsx))) {
            return buildFileIconUrl("excel.png");
        }

        if (name.equals(activity.getResources().getString(R.string.file_txt))) {
            return buildFileIconUrl("txt.png");
        }

        if (name.equals(activity.getResources().getString(R.string.file_pdf))) {
            return buildFileIconUrl("pdf.png");
        }

        // 视频
        if (name.equals(activity.getResources().getString(R.string.file_mkv))
                || name.equals(activity.getResources().getString(R.string.file_mov))
                || name.equals(activity.getResources().getString(R.string.file_mp4))
                || name.equals(activity.getResources().getString(R.string.file_mpg))
                || name.equals(activity.getResources().getString(R.string.file_3gp))
                || name.equals(activity.getResources().getString(R.string.file_avi))
                || name.equals(activity.getResources().getString(R.string.file_rmvb))
                || name.equals(activity.getResources().getString(R.string.file_flv))) {
            return buildFileIconUrl("video.png");
        }

        if (name.equals(activity.getResources().getString(R.string.file_jpg))
                || name.equals(activity.getResources().getString(R.string.file_png))
                || name.equals(activity.getResources().getString(R.string.file_gif))) {
            return buildFileIconUrl("img.png");
        }

        return buildFileIconUrl("folder.png");
    }

    /**
     * An empty or null path only shows a toast. Otherwise the file is wrapped in a content URI,
     * and a chooser is built that lists handlers one by one.
     */
    public void shareLocalFile(String localPath, String type) {
        if (TextUtils.isEmpty(localPath)) {
            JCToast.show(activity.getResources().getString(R.string.send_file_toast));
            return;
        }

        JCLog.i(TAG, "TEST_SHARE:shareLocalFile:localPath =" + localPath);

        // The authority must match a FileProvider declared for this app, and the file must lie
        // under its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
        Uri data = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", new File(localPath));


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
        intent.putExtra(Intent.EXTRA_STREAM, data);
        if ("image".equalsIgnoreCase(type)) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
        }

        List<Intent> intentList = new ArrayList<>();
        // The base intent is used only to discover handlers. Each entry that passes the filters
        // gets its own explicit copy.
        List<ResolveInfo> resolveInfos = MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // Entries from the two package ids of this app are dropped first.
            for (ResolveInfo resolveInfo : resolveInfos) {
                // 跳过本应用和蓝牙
                if (!"com.calvatix.sharebox".equals(resolveInfo.activityInfo.packageName) &&
                        !"com.calvatix.sharebox.pre".equals(resolveInfo.activityInfo.packageName)) {
                    // Drops any handler whose package or activity class name contains the
                    // lowercase substring "bluetooth". The check is case-sensitive.
                    if (!resolveInfo.activityInfo.packageName.contains("bluetooth") && !resolveInfo.activityInfo.name.contains("bluetooth")) {
                        Intent itemIntent = new Intent();
                        itemIntent.setAction(Intent.ACTION_SEND);
                        itemIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
                        itemIntent.putExtra(Intent.EXTRA_STREAM, data);
                        if ("image".equalsIgnoreCase(type)) {
                            itemIntent.setType("image/*");
                        } else {
                            itemIntent.setType("*/*");
                        }
                        // An explicit component makes each chooser entry launch exactly that
                        // activity.
                        itemIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

                        // 微信、QQ 排在前面
                        if ("com.tencent.mm".equals(resolveInfo.activityInfo.packageName)) {
                            // Within the first package named below, the timeline activity is kept
                            // only for image or video types. The image activity goes to index 0,
                            // and the package's other activities go to index min(2, size). Since
                            // each index is capped by the current size, the final order depends on
                            // query order. For example, with an empty list, min(2, 0) puts the
                            // entry at index 0.
                            if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                                if ("image".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type)) {
                                    intentList.add(Math.min(2, intentList.size()), itemIntent);
                                }
                            } else if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                                intentList.add(0, itemIntent);
                            } else {
                                intentList.add(Math.min(2, intentList.size()), itemIntent);
                            }

                        } else if ("com.tencent.mobileqq".equals(resolveInfo.activityInfo.packageName)) {
                            // In the second named package, the jump activity goes to index min(1,
                            // size) and its other activities to min(2, size). Handlers from all
                            // other packages are appended in query order.
                            if (resolveInfo.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                                intentList.add(Math.min(1, intentList.size()), itemIntent);
                            } else {
                                intentList.add(Math.min(2, intentList.size()), itemIntent);
                            }
                        } else {
                            intentList.add(itemIntent);
                        }
                    }
                }
            }
        }

        // The last list entry becomes the chooser's main target, and the remaining ones are shown
        // first through EXTRA_INITIAL_INTENTS. For example, [X, Y, Z] gives a chooser for Z with X
        // and Y as initial entries. An empty list falls back to the unfiltered base intent with an
        // empty initial array.
        Intent shareIntent = Intent.createChooser(intentList.isEmpty() ? intent : intentList.remove(intentList.size() - 1), activity.getResources().getString(R.string.send_file_title));
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
        activity.startActivity(shareIntent);
    }
}
