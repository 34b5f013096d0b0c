/*
 * Holds the route URI and the keys used when a document is opened; the private constructor
 * prevents instances.
 */
package com.calvatix.sharebox.route.doc;

public class BrowseDocUris {
    public static final String BROWSE_DOC_URI = "jcrc://android/v1/rcme/browse_doc"; //打开文档文件
    public static final String MEDIA_KEY = "media";
    public static final String BROWSE_DOC_KEY = "browse_doc";

    private BrowseDocUris() {
    }
}
