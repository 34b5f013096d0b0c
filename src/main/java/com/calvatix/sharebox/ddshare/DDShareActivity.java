/*
 * Receives share responses through the inherited callback: the parent handles each response first,
 * then its error code and message are logged. Pointer capture changes are ignored.
 */
package com.calvatix.sharebox.ddshare;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.calvatix.framwork.log.JCLog;
import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        JCLog.d("dd", "errorCode==========>" + baseResp.mErrCode);
        JCLog.d("dd", "errMsg==========>" + baseResp.mErrStr);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
