/*
 * Wraps one ShareManager made from the activity and forwards every share call to it unchanged. The
 * overload chosen decides which ShareManager method runs: no extra argument uses shareUrlWithIcon,
 * a String adds a board title, and a UMShareListener is handed on for callbacks.
 */
package com.calvatix.sharebox.share;

import com.calvatix.framwork.BaseActivity;
import com.umeng.socialize.UMShareListener;

/**
 * Shares a code's link page (title, description, link, icon) through the share board of
 * {@link ShareManager}.
 */
public class ShareHelper {

    /**
     * Made once per helper, so every share call from this helper goes through the same manager and
     * activity.
     */
    private final ShareManager shareManager;

    public ShareHelper(BaseActivity activity) {
        this.shareManager = new ShareManager(activity);
    }

    public void share(String title, String description, String url, String type, String icon) {
        shareManager.shareUrlWithIcon(title, description, url, type, icon);
    }

    public void share(String title, String description, String url, String type, String icon, String boardTitle) {
        shareManager.shareUrlWithBoardTitle(title, description, url, type, icon, boardTitle);
    }

    /**
     * The listener is passed on as is; ShareHelper itself never calls it.
     */
    public void share(String title, String description, String url, String type, String icon, UMShareListener listener) {
        shareManager.shareUrlWithListener(title, description, url, type, icon, listener);
    }
}
