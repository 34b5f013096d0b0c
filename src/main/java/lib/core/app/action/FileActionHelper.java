package lib.core.app.action;

import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.controller.FileOpenController;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.widgets.BasePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * File actions of the viewers and file lists (download, upload, share, move, rename, delete,
 * favorite, details), each handed on to {@link MediaActionUtil} or the app's openers.
 */
public class FileActionHelper {

    /** Request code of the folder picker for a move; the screen's result handler applies it. */
    public static final int REQUEST_MOVE = 302;
    /** Root of the shared space that "share" puts files into. */
    public static final String SHARE_ROOT = "/share";
    /** Default upload target, "my files". */
    public static final String FILE_ROOT = "/file";

    private FileActionHelper() {
    }

    public static void download(BaseActivity activity, FileCommonBean bean) {
        MediaActionUtil.downloadBean(activity, bean);
    }

    public static void download(BaseActivity activity, Set<FileCommonBean> beans) {
        MediaActionUtil.downloadList(activity, new ArrayList<>(beans));
    }

    /** Downloads into the folder dest (a path of the phone). */
    public static void startLocalTransfer(BaseActivity activity, FileCommonBean bean, String dest) {
        MediaActionUtil.download(activity, Collections.singletonList(bean), dest,
                TaskStates.SOURCE_DOWNLOAD, 7, true);
    }

    /** Uploads into the box folder dest. */
    public static void startOperation(BaseActivity activity, FileCommonBean bean, String dest) {
        MediaActionUtil.uploadBean(activity, bean, dest, null);
    }

    public static void uploadFile(BaseActivity activity, FileCommonBean bean, int makeDir) {
        MediaActionUtil.uploadBean(activity, bean, FILE_ROOT, null);
    }

    /** Uploads the selected local files into the box folder held by target, then calls done. */
    public static void upload(BaseActivity activity, List<File> visibleFiles, StringBuffer target, Set<File> selected,
                              Runnable done) {
        if (selected != null && !selected.isEmpty()) {
            MediaActionUtil.uploadList(activity, new ArrayList<>(selected), target.toString(), null,
                    TaskStates.STATE_TWO_ALIAS, 7, 1, true);
        }
        if (done != null) {
            done.run();
        }
    }

    public static void setOperation(FileCommonBean bean, int operation) {
        bean.setOperation(operation);
    }

    public static void updateOperation(FileCommonBean bean, int operation) {
        bean.setOperation(operation);
    }

    /** Puts the file into the shared space. */
    public static void share(BaseActivity activity, FileCommonBean bean) {
        MediaActionUtil.putShared(activity, bean, SHARE_ROOT, null);
    }

    public static void putShared(BaseActivity activity, Set<FileCommonBean> beans) {
        MediaActionUtil.putSharedList(activity, beans, SHARE_ROOT, null);
    }

    public static void delete(BaseActivity activity, FileCommonBean bean) {
        MediaActionUtil.deleteBean(activity, bean);
    }

    /** Deletes phone files (after the screen's own confirmation). */
    public static void deleteLocal(BaseActivity activity, Set<File> files, boolean confirmed) {
        List<FileCommonBean> beans = new ArrayList<>();
        for (File file : files) {
            beans.add(FileUtil.toFileCommonBean(file));
        }
        MediaActionUtil.deleteLocalList(activity, beans);
    }

    public static void rename(BaseActivity activity, FileCommonBean bean) {
        MediaActionUtil.showRenameDialog(activity, bean);
    }

    public static void moveFile(BaseActivity activity, FileCommonBean bean) {
        move(activity, Collections.singleton(bean));
    }

    /** Opens the box folder picker; the screen's result for {@link #REQUEST_MOVE} finishes the move. */
    public static void move(BaseActivity activity, Collection<FileCommonBean> beans) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileCommonBean bean : beans) {
            paths.add(bean.getPath());
        }
        MediaActionUtil.moveToFolder(activity, REQUEST_MOVE, paths);
    }

    /** Picks a box folder to copy into (results come back as the default picker's). */
    public static void copy(BaseActivity activity, FileCommonBean bean) {
        MediaActionUtil.openDefaultFolderPicker(activity);
    }

    public static void addToFavorite(BaseActivity activity, Collection<FileCommonBean> beans) {
        MediaActionUtil.favoriteBeans(activity, beans);
    }

    /** The details sheet of the file. */
    public static void showDetail(BaseActivity activity, FileCommonBean bean) {
        new BasePopup(activity).show(bean, activity.getWindow().getDecorView());
    }

    /** Opens the box file (downloaded first when not yet on the phone). */
    public static void openFile(BaseActivity activity, FileCommonBean bean) {
        FileOpenController.getInstance().openRemoteFile(activity, bean.getPath(), bean.getMd5());
    }

    /** Shows the box folder that holds the file. */
    public static void openFolder(BaseActivity activity, FileCommonBean bean) {
        String parent = BoxFolderUtil.getParentPath(bean.getPath());
        PageRouter.openBoxDirSelectForResult(activity, TextUtils.isEmpty(parent) ? FILE_ROOT : parent, 0);
    }

    /** Tells the media store about the file's phone copy after it changed. */
    public static void notifyFileChanged(BaseActivity activity, FileCommonBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getLocalPath())) {
            FileUtil.notifyMediaStoreRefresh(new String[]{bean.getLocalPath()}, null);
        }
    }

    public static void notifyFileUpdated(BaseActivity activity, FileCommonBean bean) {
        notifyFileChanged(activity, bean);
    }
}
