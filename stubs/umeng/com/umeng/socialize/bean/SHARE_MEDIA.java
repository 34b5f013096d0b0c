// Stand-in for the umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), not the real SDK:
// the platforms the app lists on its share board, each with the package of the app that takes it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("com.sina.weibo"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    DINGTALK("com.alibaba.android.rimet");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** Package of the app that receives a share to this platform. */
    public String getPackageName() {
        return packageName;
    }
}
