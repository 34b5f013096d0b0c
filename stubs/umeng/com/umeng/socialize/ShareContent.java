// Stand-in for the umeng share SDK's ShareContent (com.umeng.socialize), not the real SDK: the
// content a ShareAction carries (text and media are set on the action itself).
package com.umeng.socialize;

public class ShareContent {
    public String mText;
    public Object mMedia;

    public ShareContent() {
    }
}
