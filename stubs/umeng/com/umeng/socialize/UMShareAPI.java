// Stand-in for the umeng share SDK's UMShareAPI (com.umeng.socialize), not the real SDK: hands the
// result of the platform app started by ShareAction.share() back to that share's listener.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;
    private ShareAction pending;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    synchronized void setPending(ShareAction action) {
        pending = action;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ShareAction.REQUEST_CODE) return;
        ShareAction action;
        synchronized (this) {
            action = pending;
            pending = null;
        }
        if (action != null) action.finish(resultCode);
    }
}
