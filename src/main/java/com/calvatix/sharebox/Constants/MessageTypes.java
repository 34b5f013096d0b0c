/*
 * Holds marker strings, each a name wrapped in double asterisks, for sync and task message kinds.
 * The fields are public static but not final, so any code can reassign them at runtime.
 */
package com.calvatix.sharebox.Constants;

public class MessageTypes {
    public static String SYNC_OPEN = "**SyncOpen**";
    public static String SYNC_VERIFY_PHONE = "**SyncVerifyPhone**";
    public static String SYNC_SEND_VERIFY_CODE = "**SyncSendVerifyCode**";
    public static String SYNC_CREATE_STREAM_TASK = "**SyncCreateStreamTask**";
    public static String SYNC_MD = "**SyncMd**";
    public static String TASK_DOWNLOAD = "**TaskDownload**";
    public static String TASK_UPLOAD = "**TaskUpload**";
    public static String TASK_THUMB = "**TaskThumb**";
    public static String TASK_PREVIEW = "**TaskPreview**";
}
