// Stand-in for the umeng share SDK's ShareBoardConfig (com.umeng.socialize.shareboard), not the
// real SDK: the share board's title.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private String titleText;

    public ShareBoardConfig() {
    }

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }
}
