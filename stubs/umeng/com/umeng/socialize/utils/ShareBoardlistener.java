// Stand-in for the umeng share SDK's ShareBoardlistener (com.umeng.socialize.utils), not the real
// SDK: called with the entry the user picked on the share board (platform null for a custom button).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
