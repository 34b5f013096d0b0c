// Stand-in for the umeng share SDK's UMWeb (com.umeng.socialize.media), not the real SDK: a web
// page to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
