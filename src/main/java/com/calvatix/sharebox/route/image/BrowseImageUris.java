/*
 * Holds the route URIs and bundle keys for browsing, scrolling, touch events and closing the image
 * viewer. The private constructor means the class is used only through its constants.
 */
package com.calvatix.sharebox.route.image;

public class BrowseImageUris {
    public static final String BROWSE_IMAGES_URI = "jcrc://android/v1/rcme/browse_images";
    public static final String SCROLL_IMAGES_URI = "jcrc://android/v1/rcme/scroll_images";
    public static final String MOTION_EVENT_URI = "jcrc://android/v1/rcme/images_motion_event";
    public static final String FINISH_BROWSE_URI = "jcrc://android/v1/rcme/images_finish_browse";

    public static final String MEDIA_KEY = "media";
    public static final String BROWSE_IMAGES_KEY = "browse_images";
    public static final String SCROLL_IMAGES_KEY = "scroll_images";
    public static final String MOTION_EVENT_KEY = "images_motion_event";
    public static final String FINISH_BROWSE_KEY = "images_finish_browse";
    public static final String BROWSE_MIX_IMAGES_KEY = "browse_mix_images";
    public static final String IMAGE_LIST_KEY = "image_list";
    public static final String IMAGE_INDEX_KEY = "image_index";
    /**
     * ImageController puts the selected file path under this key when it opens the image browser.
     */
    public static final String IMAGE_SELECTED_PATH_KEY = "image_selected_path";

    private BrowseImageUris() {
    }
}
