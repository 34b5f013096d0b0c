/*
 * Maps five file-category keys to MediaStore content URIs, filled once at class load, so callers
 * can look up which media table to query.
 */
package com.calvatix.framwork.db.file;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class JCFileConstants {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_FILE = "file";

    /**
     * Doc and file both map to the same external Files URI, so they resolve to one table.
     */
    public static final Map<String, Uri> LOCAL_URI_MAP = new HashMap<>();

    public static final int DEFAULT_NOTIFY_PATH_SIZE = 50;

    static {

        LOCAL_URI_MAP.put(TYPE_IMAGE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        LOCAL_URI_MAP.put(TYPE_VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        LOCAL_URI_MAP.put(TYPE_AUDIO, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        LOCAL_URI_MAP.put(TYPE_DOC, MediaStore.Files.getContentUri("external"));
        LOCAL_URI_MAP.put(TYPE_FILE, MediaStore.Files.getContentUri("external"));

    }

    /**
     * Returns null for any key outside the five constants, including null.
     */
    public static Uri getUri(String super_classify){
        return LOCAL_URI_MAP.get(super_classify);
    }

}
