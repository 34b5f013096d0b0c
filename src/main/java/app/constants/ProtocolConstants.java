/*
 * Shared constants: storage roots on the sdcard and SATA mounts, a file path segment, jcrc URIs
 * whose paths carry a v1 or v2 segment, four numeric event codes and one map key.
 */
package app.constants;

public class ProtocolConstants {
  /**
   * Ends with a slash so a further segment can be appended directly. The localshare roots below
   * have no trailing slash, so callers must add one themselves.
   */
  public static final String SDCARD_USERS_ROOT = "/sdcard/JCBOXROOT/users/";
  public static final String FILE_PATH_SEGMENT = "/file/";

  /**
   * Each URI below is a complete string. A caller compares or sends it as it stands, with no
   * further formatting.
   */
  public static final String MOTION_EVENT_PATH = "jcrc://android/v1/motion/event";
  public static final String ACTION_FINISH_PATH  = "jcrc://android/v1/action/finish";
  public static final String FILE_BROWSER_PATH = "jcrc://android/v2/file/browser";
  public static final String IMAGE_BROWSER_PATH = "jcrc://android/v2/image/browser";
  public static final String IMAGE_TURN_PATH = "jcrc://android/v2/image/turn";
  public static final String WEB_BROWSER_PATH = "jcrc://android/v1/web/browser";
  public static final String VIDEO_BROWSER_PATH = "jcrc://android/v2/video/browser";
  public static final String VIDEO_SEEK_PATH = "jcrc://android/v1/video/seek";

  public static final String AUDIO_BROWSER_PATH = "jcrc://android/v2/audio/browser";
  public static final String AUDIO_SEEK_PATH = "jcrc://android/v1/audio/seek";

  public static final String KEYCODE_EVENT_PATH = "jcrc://android/v1/keycode/keyevent";
  public static final String FILE_DOWNLOAD_PATH = "jcrc://android/v1/file/downloadFromClient";
  public static final String NAS_AUTH_PATH = "jcrc://android/v1/jcnas/auth";
  public static final String PROGRESS_PATH = "jcrc://android/v1/jcm/progress";
  public static final String PLAYER_STATE_PATH = "jcrc://android/v1/jcm/playerState";
  public static final String VOLUME_PATH = "jcrc://android/v1/jcm/volume";
  public static final String UPLOAD_RESULT_PATH = "jcrc://android/v1/jcm/uploadResult";

  public static final int EVENT_CODE_1 = 2010;
  public static final int EVENT_CODE_2 = 2020;
  public static final int EVENT_CODE_3 = 2030;
  public static final int EVENT_CODE_4 = 2040;

  public static final String OP_ON_SCREEN_KEY = "opOnScreen";

  public static final String SATA_LOCAL_SHARE_ROOT = "/mnt/sata/JCBOXROOT/localshare";
  public static final String SDCARD_LOCAL_SHARE_ROOT = "/sdcard/JCBOXROOT/localshare";

  public static final String SHARE_PATH = "/share";
  /**
   * SATA counterpart of SDCARD_USERS_ROOT, which also ends with a slash.
   */
  public static final String SATA_USERS_ROOT = "/mnt/sata/JCBOXROOT/users/";

  /**
   * Private, so no instance can be created from outside the class.
   */
  private ProtocolConstants(){

  }
}
