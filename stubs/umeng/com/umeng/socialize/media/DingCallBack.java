// Stand-in for the umeng share SDK's DingCallBack (com.umeng.socialize.media), not the real SDK:
// the DingTalk callback page hands its start intent to the served DingTalk share module, which calls
// back onReq/onResp, and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public class DingCallBack extends Activity implements IDDAPIEventHandler {

    /** DingTalk app key the share module checks the callback against (the SDK's platform setting). */
    public static String appKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DDShareApiFactory.createDDShareApi(this, appKey, false).handleIntent(getIntent(), this);
        } catch (Exception e) {
            // no DingTalk module answer: nothing to hand on
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
    }
}
