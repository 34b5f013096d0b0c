package app.core.common.utils;

import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.sharebox.Constants.TaskStates;

import java.io.File;
import java.util.Collections;

/**
 * Queues a phone file for upload into the box's "my files" root.
 */
public class UploadUtils {

    public static final String TARGET_DIR = "/file";

    private UploadUtils() {
    }

    public static void upload(String localPath) {
        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(new File(localPath)), TARGET_DIR, null,
                TaskStates.STATE_TWO, TaskStates.STATE_TWO_ALIAS, 7);
    }
}
