// Stand-in for the umeng share SDK's ShareAction (com.umeng.socialize), not the real SDK: the
// share board is a plain list dialog of the platforms and buttons added; nothing is shared until
// the user picks one. A platform share hands the text or link (and an image file, as a stream) to
// that platform's app with a plain send intent; its outcome comes back through
// UMShareAPI.onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    /** Request code of the platform app started by share(). */
    public static final int REQUEST_CODE = 10103;

    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private BaseMediaObject media;
    private UMImage image;
    private ShareContent shareContent;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA media : platforms) {
            board.add(new SnsPlatform(media.name(), media.name(), null, null, media));
        }
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        board.add(new SnsPlatform(showWord, keyword, icon, grayIcon, null));
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public List<SnsPlatform> getBoard() {
        return board;
    }

    /** Shows the board; the entry picked goes to the board callback (or is shared directly). */
    public void open(ShareBoardConfig config) {
        String[] names = new String[board.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = board.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setTitle(config == null ? null : config.getTitleText())
                .setItems(names, (dialog, which) -> onPicked(board.get(which)))
                .show();
    }

    public void open() {
        open(null);
    }

    /** Same as picking the entry on the shown board. */
    public void onPicked(SnsPlatform entry) {
        if (boardListener != null) {
            boardListener.onclick(entry, entry.mPlatform);
        } else if (entry.mPlatform != null) {
            setPlatform(entry.mPlatform).share();
        }
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        String content = text;
        if (content == null && media != null) content = media.toText();
        if (content == null && shareContent != null) content = shareContent.mText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        if (image != null && image.asFileImage() != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.asFileImage()));
        }
        if (platform != null) intent.setPackage(platform.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // the platform's app is not installed: no message of its own
            if (callback != null) callback.onError(platform, new Throwable());
            return;
        }
        UMShareAPI.get(activity).setPending(this);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    void finish(int resultCode) {
        if (callback == null) return;
        if (resultCode == Activity.RESULT_CANCELED) callback.onCancel(platform);
        else callback.onResult(platform);
    }
}
