/*
 * Lists the device and box files of one category (documents, audio, applications or archives, set
 * by the "type" intent extra) in two tabs: local files found through MediaStore and remote files
 * listed on the connected box through AliceManager. Each tab has a full list, a visible list
 * filtered by the search box, and a selection set. The adapters draw the visible list, while the
 * title, select-all and popup code read the selection. Loaders emit a cached list first and a
 * fresh one later, and replace the lists on the main thread only when the content differs.
 * App-wide events refresh or patch the lists, and a remote selection opens an action popup and a
 * more-actions menu.
 */
package com.calvatix.sharebox.pages.box.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileType;
import com.calvatix.sharebox.Constants.OpTypeConstants;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.controller.RemoteControlManager;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.pages.ActivityNavigator;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.BottomMenu;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.calvatix.sharebox.widgets.dialog.LoadingDialog;
import com.calvatix.sharebox.permission.PermissionRequest;
import com.calvatix.sharebox.permission.group.PermissionGroups;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import lib.core.app.util.PathBuilder;
import lib.core.app.util.ViewClickUtils;
import lib.core.app.util.SortComparators;
import lib.core.app.util.TimeFormat;
import com.calvatix.sharebox.util.FileTypes;
import lib.core.app.util.FileBeanConverter;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.StatusBarUtils;
import lib.core.app.util.FileSizeFormat;
import lib.core.app.action.FileActionHelper;
import lib.core.app.action.FileOpener;
import lib.core.app.action.document.browse.DocumentOpener;
import lib.core.app.action.image.browse.ImageBrowser;
import lib.core.app.action.media.browse.MediaLauncher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxUserFileWithoutThumbActivity extends BaseActivity
{
    private static final String TAG = "BoxUserFileWithoutThumbActivity";
    private EditText searchEdit;

    private RelativeLayout backButton;
    private RelativeLayout selectAllLayout;
    private ImageView sortButton;
    private TextView deleteLocalButton, selectAllButton;
    private LinearLayout pathSelectLayout;
    private TextView pathText;
    TextView uploadButton;
    private TextView titleText;
    private View maskView;

    private MoreMenu moreMenu;
    private SortPopup sortPopup;
    private ActionPopup actionPopup;

    private ConstraintLayout localContainer, remoteContainer;
    private RecyclerView localRecycler, remoteRecycler;

    private RadioButton localRadio, remoteRadio;
    private SwipeRefreshLayout localRefresh, remoteRefresh;
    private LoadingDialog loadingDialog;
    private RemoteFileAdapter remoteAdapter;
    LocalFileAdapter localAdapter;
    /**
     * Alias for this page, used inside anonymous and inner classes where this would refer to the
     * inner object.
     */
    BoxUserFileWithoutThumbActivity activity = this;
    /**
     * One parser shared by all three remote loaders, which turn a box "fileList" JSON array into a
     * list of FileCommonBean.
     */
    Gson gson = new Gson();

    /**
     * Every local file of this page's category from the latest load. Blocks that synchronize on
     * this list guard it, because the search scan reads it on an io thread while loads and delete
     * events change it on the main thread.
     */
    List<File> localFiles = new ArrayList<>();
    /**
     * The part of localFiles the tab shows, in display order. The adapter copies it on each
     * setFiles call, and select-all compares the selection size with its size.
     */
    List<File> localVisibleFiles = new ArrayList<>();
    /**
     * Local files the user has checked. Membership sets each row's checkbox, and while the set is
     * not empty, tapping a row toggles its selection instead of opening the file.
     */
    Set<File> localSelected = new HashSet<>();
    /**
     * Built lazily on the first search text change and subscribed again on each later change. The
     * remote observable below is handled the same way.
     */
    private Observable<List<File>> localSearchObservable = null;

    /**
     * Remote counterparts of the local lists: the full box listing, the filtered and possibly
     * sorted visible list, and the checked entries, which also drive the action popup.
     */
    private List<FileCommonBean> remoteFiles = new ArrayList<>();
    private List<FileCommonBean> remoteVisibleFiles = new ArrayList<>();
    private Set<FileCommonBean> remoteSelected = new HashSet<>();
    private Observable<List<FileCommonBean>> remoteSearchObservable = null;

    /**
     * currentMode holds one of these two constants and decides which tab select-all, the title,
     * the back key and onResume act on. It is compared with equals.
     */
    private final String localMode = "local";
    private final String remoteMode = "remote";
    private String currentMode = localMode;

    /**
     * Stays INVALID until init reads the intent extra. The value picks titles, MediaStore queries,
     * box type names and the event filters.
     */
    private FileType fileType = FileType.INVALID;

    /**
     * One lock per adapter, so the clear, copy and notify steps inside setFiles never interleave.
     */
    private Object localLock = new Object(), remoteLock = new Object();

    /**
     * Registered in init and unregistered in onDestroy. Connection, task and file events change
     * the lists here, and event types not listed below are ignored.
     */
    private JCEventReceiver eventReceiver = new JCEventReceiver()
    {
        @Override
        public void onReceived(JCEvent event)
        {
            switch (event.getType())
            {

                // A new box connection is starting. All remote lists and the selection are dropped
                // so no entries from the previous box remain. The remote tab is relabelled, and
                // the box's cached listing is shown until CONNECTED brings a fresh one.
                case CONNECT_SESSION_CONNECTING:
                {
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTING");
                    remoteFiles.clear();
                    remoteVisibleFiles.clear();
                    remoteSelected.clear();
                    remoteAdapter.setFiles(remoteVisibleFiles);
                    updateBoxName();
                    loadCachedRemoteFiles(fileType);
                    break;
                }
                case CONNECT_SESSION_CONNECTED:
                {
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTED");
                    // Once connected, fetch a fresh listing from the box, with no cache callback,
                    // so the cached list loaded while connecting gets replaced.
                    loadRemoteFilesWithoutRetry(fileType);
                    break;
                }

                case FILE_MOVE:
                {
                    // Only the first path in the event's data list is tested. An empty or missing
                    // list ends the handler.
                    ArrayList<String> data = (ArrayList<String>)event.getDataList();
                    if (data == null || data.isEmpty())
                    {
                        return;
                    }

                    String fp = data.get(0);
                    // Reload both tabs only when the path belongs to this page's category. For
                    // example, on an AUDIO page a moved path that isAudio accepts triggers both
                    // loads, while a moved archive is ignored. Documents count only when
                    // getDocType returns 1.
                    boolean isRefresh = ((FileType.DOCUMENT.equals(fileType) && 1 == FileBeanConverter.getDocType(fp)) ||
                            (FileType.AUDIO.equals(fileType) && FileBeanConverter.isAudio(fp)) ||
                            (FileType.ARCHIVE.equals(fileType) && FileBeanConverter.isArchive(fp)) ||
                            (FileType.APPLICATION.equals(fileType) && FileBeanConverter.isApplication(fp)));
                    if (isRefresh)
                    {
                        loadRemoteFilesWithoutRetry(fileType);
                        loadLocalFiles(fileType);
                    }

                    break;
                }
                case TASK_FINISH:
                {
                    // A finished task's name is tested with the same category rule as a moved
                    // path, so transfers of other kinds of files do not reload this page.
                    TaskInfoTable taskInfo = (TaskInfoTable)event.getData();

                    String fp = taskInfo.getName();
                    JCLog.i(TAG,"TASK_FINISH name=" + fp);
                    boolean isRefresh = ((FileType.DOCUMENT.equals(fileType) && 1 == FileBeanConverter.getDocType(fp)) ||
                            (FileType.AUDIO.equals(fileType) && FileBeanConverter.isAudio(fp)) ||
                            (FileType.ARCHIVE.equals(fileType) && FileBeanConverter.isArchive(fp)) ||
                            (FileType.APPLICATION.equals(fileType) && FileBeanConverter.isApplication(fp)));
                    if (isRefresh)
                    {
                        loadRemoteFilesWithoutRetry(fileType);
                        loadLocalFiles(fileType);
                    }
                    break;
                }
                case FILE_FAVORITE:
                {
                    // Favorite changes are written into both remote lists and the adapter right
                    // away, so the row shows its new state before any reload finishes.
                    FileCommonBean bean = (FileCommonBean)event.getData();
                    JCLog.i(TAG,"FILE_FAVORITE:bean=" + bean);
                    if(bean == null || TextUtils.isEmpty(bean.getPath())){
                        return;
                    }

                    synchronized (remoteFiles)
                    {
                        // indexOf uses FileCommonBean.equals to find the older copy of the same
                        // entry. The incoming bean then replaces it, so its favorite flag is kept.
                        int index = remoteFiles.indexOf(bean);
                        if (index >= 0)
                        {
                            remoteFiles.set(index, bean);
                        }
                    }

                    synchronized (remoteVisibleFiles)
                    {
                        int index = remoteVisibleFiles.indexOf(bean);
                        if (index >= 0)
                        {
                            remoteVisibleFiles.set(index, bean);
                        }
                        // The adapter holds its own copy of the list (setFiles copies it), so it
                        // must be patched separately with updateFile.
                        remoteAdapter.updateFile(bean);
                    }
                    String fp = bean.getName();
                    boolean isRefresh = ((FileType.DOCUMENT.equals(fileType) && 1 == FileBeanConverter.getDocType(fp)) ||
                            (FileType.AUDIO.equals(fileType) && FileBeanConverter.isAudio(fp)) ||
                            (FileType.ARCHIVE.equals(fileType) && FileBeanConverter.isArchive(fp)) ||
                            (FileType.APPLICATION.equals(fileType) && FileBeanConverter.isApplication(fp)));
                    if (isRefresh)
                    {
                        loadRemoteFilesWithoutRetry(fileType);
                        loadLocalFiles(fileType);
                    }
                    break;
                }

                case FILE_DELETE_LOCAL:
                {
                    FileCommonBean bean = (FileCommonBean)event.getData();
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_LOCAL bean=" + bean);
                    // Files are matched with File.equals, which compares the abstract path names.
                    // The local path must therefore be written exactly as the MediaStore load
                    // wrote it, or the entry is not found.
                    File file = (bean == null || TextUtils.isEmpty(bean.getLocalPath())) ? null : new File(bean.getLocalPath());
                    synchronized (localFiles)
                    {
                        int index = localFiles.indexOf(file);
                        // This returns instead of breaking, so when the file is not in the full
                        // list, the visible list and the adapter are left as they are.
                        if (index < 0)
                        {
                            return;
                        }
                        localFiles.remove(file);
                    }

                    synchronized (localVisibleFiles)
                    {
                        int index = localVisibleFiles.indexOf(file);
                        if (index < 0)
                        {
                            return;
                        }
                        localVisibleFiles.remove(file);
                        localAdapter.setFiles(localVisibleFiles);
                    }
                    break;
                }

                case FILE_DELETE_REMOTE:
                {
                    // Removes the bean from the full list and then from the visible list. If the
                    // bean is missing from either list, the handler ends early and the adapter is
                    // not refreshed.
                    FileCommonBean bean = (FileCommonBean)event.getData();
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_REMOTE bean=" + bean);
                    synchronized (remoteFiles)
                    {
                        int index = remoteFiles.indexOf(bean);
                        if (index < 0)
                        {
                            return;
                        }
                        remoteFiles.remove(bean);
                    }

                    synchronized (remoteVisibleFiles)
                    {
                        int index = remoteVisibleFiles.indexOf(bean);
                        if (index < 0)
                        {
                            return;
                        }
                        remoteVisibleFiles.remove(bean);
                        remoteAdapter.setFiles(remoteVisibleFiles);
                    }

                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * Empties the local selection, rebinds every visible row so the checkboxes clear, and resets
     * the buttons and title. The upload action also calls it when it completes.
     */
    final void clearLocalSelection()
    {
        localSelected.clear();
        localAdapter.notifyItemRangeChanged(0, localVisibleFiles.size());
        updateLocalSelectionUi();
    }

    /**
     * Same as the local version. Through updateRemoteSelectionUi, an empty selection also closes
     * the action popup and the more-actions menu.
     */
    private void clearRemoteSelection()
    {
        remoteSelected.clear();
        remoteAdapter.notifyItemRangeChanged(0, remoteVisibleFiles.size());
        updateRemoteSelectionUi();
    }

    /**
     * Removes one file from the selection and rebinds only its row. A file hidden by the search
     * filter has index -1, so no row is notified, but the labels are still updated.
     */
    private void unselectLocalFile(File fileBean)
    {
        localSelected.remove(fileBean);

        int index = localVisibleFiles.indexOf(fileBean);

        if (index >= 0)
        {
            localAdapter.notifyItemChanged(index);
        }

        updateLocalSelectionUi();
    }

    private void unselectRemoteFile(FileCommonBean fileBean)
    {
        remoteSelected.remove(fileBean);

        int index = remoteVisibleFiles.indexOf(fileBean);

        if (index >= 0)
        {
            remoteAdapter.notifyItemChanged(index);
        }

        updateRemoteSelectionUi();
    }

    /**
     * Enables upload and local delete only while something is selected, and adds the count to the
     * upload label. For example, 3 selected files give the upload text followed by "(3)".
     */
    private void updateLocalSelectionUi()
    {
        if (localSelected.isEmpty())
        {
            uploadButton.setEnabled(false);
            deleteLocalButton.setEnabled(false);
            uploadButton.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_action));
        }
        else
        {
            uploadButton.setEnabled(true);
            deleteLocalButton.setEnabled(true);
            uploadButton.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_action) + "(" + localSelected.size() + ")");
        }

        // The select-all label switches to its cancel text only when the visible list is not empty
        // and the selection is at least as large. For example, 4 visible and 4 selected show
        // cancel, and 4 visible with 3 selected show select all.
        if (localVisibleFiles.isEmpty())
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        }
        else if ((localSelected.size() < localVisibleFiles.size()))
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        }
        else
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_cancel));
        }

        setTitleForType(fileType);
    }

    /**
     * The remote selection is what shows the bottom action popup. Selecting the first entry opens
     * it, and clearing the last entry closes it along with the more-actions menu.
     */
    private void updateRemoteSelectionUi()
    {
        if (remoteSelected.isEmpty())
        {
            dismissActionPopup();
            dismissMoreMenu();
        }
        else
        {
            showActionPopup();
        }
        // Same label rule as the local tab. An empty selection always shows select all, and
        // reaching the visible count shows cancel.
        if (remoteSelected.isEmpty())
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        }
        else if ((remoteSelected.size() < remoteVisibleFiles.size()))
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        }
        else
        {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_cancel));
        }

        setTitleForType(fileType);
    }

    /**
     * Picks the category title, or, while the current tab has a selection, a format string filled
     * with the count (for example 2 for two checked files). Categories not listed leave the title
     * empty.
     */
    private void setTitleForType(FileType type)
    {
        String title = "";
        switch (type)
        {
            case DOCUMENT:
                title = getResources().getString(R.string.box_user_file_without_thumb_doc);
                break;
            case AUDIO:
                title = getResources().getString(R.string.box_user_file_without_thumb_audio);
                break;
            case APPLICATION:
                title = getResources().getString(R.string.box_user_file_without_thumb_app);
                break;
            case ARCHIVE:
                title = getResources().getString(R.string.box_user_file_without_thumb_archive);
                break;

            default:
                break;
        }

        // Only the selection of the tab in currentMode counts, so switching tabs changes the title
        // even when the other tab still has checked entries.
        if (currentMode.equals(localMode))
        {
            if (localSelected.isEmpty())
            {
                titleText.setText(title);
            }
            else
            {
                String titleString = getResources().getString(R.string.box_user_file_without_thumb_selected);
                titleString = String.format(titleString, localSelected.size());
                titleText.setText(titleString);
            }
        }
        else if (currentMode.equals(remoteMode))
        {
            if (remoteSelected.isEmpty())
            {
                titleText.setText(title);
            }
            else
            {
                String titleString = getResources().getString(R.string.box_user_file_without_thumb_selected);
                titleString = String.format(titleString, remoteSelected.size());
                titleText.setText(titleString);
            }
        }
    }

    private void updateBoxName()
    {
        // Labels the remote tab with the current connection's display name, or with a fixed text
        // when no connection is found. It runs at setup and on each CONNECTING event.
        UserBoxEntity currConn = JCBoxManager.getInstance().findCurrConn();
        if (currConn != null)
        {
            String boxName = currConn.getDisplay();
            remoteRadio.setText(boxName);
        }
        else
        {
            remoteRadio.setText("暂无盒子");
        }
    }

    /**
     * Sorts only the visible remote list, in place, using the "sort_type" code saved by SortPopup
     * (12 when never saved), then redraws it. remoteFiles keeps its loaded order.
     */
    private void sortRemoteFiles()
    {
        int sortType = JCConfig.getInstance().getInt("sort_type", 12);
        Collections.sort(remoteVisibleFiles, SortComparators.of(sortType));
        remoteAdapter.setFiles(remoteVisibleFiles);
    }

    /**
     * Creates the popup on first use. It is called on every remote selection change, and
     * ActionPopup.showAtLocation refreshes its buttons even when it is already open.
     */
    private void showActionPopup()
    {
        if (actionPopup == null)
        {
            actionPopup = new ActionPopup();
        }

        actionPopup.showAtBottom(this.getWindow().getDecorView().getRootView());
    }

    /**
     * Selecting an already selected file is ignored, so its row is not rebound and the labels are
     * not recomputed.
     */
    private void selectLocalFile(File fileBean)
    {
        if (localSelected.contains(fileBean))
        {
            return;
        }

        localSelected.add(fileBean);

        int index = localVisibleFiles.indexOf(fileBean);
        if (index >= 0)
        {
            localAdapter.notifyItemChanged(index);
        }

        updateLocalSelectionUi();
    }

    /**
     * Dims the page with the mask view and a masked status bar color before opening the menu.
     * dismissMoreMenu and the mask click undo both.
     */
    private void showMoreMenu()
    {
        if (moreMenu == null)
        {
            moreMenu = new MoreMenu(activity);
        }

        maskView.setVisibility(View.VISIBLE);
        StatusBarUtils.setStatusBarColor(activity, true, R.color.maskTransBlack);
        moreMenu.showMenu(activity.getWindow().getDecorView());
    }

    /**
     * Asks for confirmation before deleting the selected remote entries. The dialog title joins a
     * fixed text with the count, for example 2 selected gives that text with 2 inside it.
     */
    private void delete()
    {
        // The selection is copied now because both dialog callbacks clear remoteSelected. The copy
        // is the list that gets removed and deleted.
        ArrayList<FileCommonBean> selected = new ArrayList<>(remoteSelected);
        String hint = getResources().getString(R.string.my_box_folder_dialog_delete_hint);
        ConfirmDialog cd = new ConfirmDialog(activity)
        {
            @Override
            public void onCancelClick()
            {
                clearRemoteSelection();
            }

            @Override
            public void onConfirm()
            {
                // Rows disappear as soon as the user confirms. The box request follows, and
                // deleteRemoteFiles reloads the listing when the box reports success.
                remoteVisibleFiles.removeAll(selected);
                remoteAdapter.setFiles(remoteVisibleFiles);
                clearRemoteSelection();
                deleteRemoteFiles(selected);
            }
        };
        cd.setTitleText("删除" + selected.size() + "个文件");
        cd.setMessage(hint);
        cd.showDialog();
    }

    /**
     * Plays or opens one selected remote entry without downloading it. The handler is picked from
     * the path: image, then video or audio, then a document of type 1. Any other type opens
     * nothing, but the selection is still cleared.
     */
    private void directPlay()
    {
        // When RemoteControlManager reports a different network from the box, the user gets a
        // toast and the selection is kept.
        if (RemoteControlManager.getInstance().isNotSameNetToBox()){
            JCToast.show(getResources().getString(R.string.error_direct_play_count_not_support));
            return;
        }

        JCLog.i(TAG,"directPlay");
        if (remoteSelected.isEmpty())
        {
            JCLog.i(TAG, "directPlay mRemoteSelectedPool is empty!");
            return;
        }

        // Only one entry is used. HashSet iteration order is not defined, so with several entries
        // selected, which one plays is not determined by the list order.
        FileCommonBean fileBean = remoteSelected.iterator().next();
        String remotePath = fileBean.getPath();
        JCLog.i(TAG,"directPlay() RemotePath = "+remotePath);

        if(FileBeanConverter.isImage(remotePath)){
            Bundle bundle = new Bundle();
            bundle.putInt("transaction",0);
            bundle.putInt("mode",2);
            bundle.putString("file_path",remotePath);

            //缓存当前文件列表，供图片浏览读取
            ArrayList<FileDetailsEntity> fdeList = new ArrayList<>();
            for(FileCommonBean tmp : remoteVisibleFiles){
                FileDetailsEntity fde = new FileDetailsEntity();
                fde.setDir(false);
                fde.setPath(tmp.getPath());
                fde.setModifytime(tmp.getModifytime());
                fde.setSize(tmp.getSize());
                fde.setName(tmp.getName());
                fde.setType(tmp.getType());
                fde.setIsfav(tmp.getIsfav());
                fde.setMd5(tmp.getMd5());
                fde.setModifytime(tmp.getModifytime());
                fdeList.add(fde);
            }
            // The list is stored under the current box code joined with "image_remote". Tapping a
            // remote image row writes the same key, with the same fields.
            JCCacheManager.getInstance().saveOrUpdate(FileDetailsEntity.class,
                    JCBoxManager.getInstance().findCurrConnBoxCode()+ "image_remote", fdeList);
            JCLog.i(TAG,"directPlay fdeList="+fdeList.size());
            ImageBrowser.getInstance().directPlay(activity, bundle);
        }
        else if(FileBeanConverter.isVideo(remotePath) || FileBeanConverter.isAudio(remotePath)){
            //音视频在线播放
            MediaLauncher.getInstance().directPlay(activity, remotePath);
        }
        else if(1 == FileBeanConverter.getDocType(remotePath)){
            //文档在线播放
            DocumentOpener.getInstance().directPlay(activity, fileBean);
        }

        // Clearing the selection also closes the action popup and the menu, because the selection
        // set drives them.
        clearRemoteSelection();
    }

    /**
     * Nothing happens on an empty selection. Otherwise the selection goes to
     * FileActionHelper.download and is then cleared, which closes the popup.
     */
    private void download()
    {
        if (remoteSelected.isEmpty())
        {
            JCLog.i(TAG, "Download mRemoteSelectedPool is empty!");
            return;
        }
        FileActionHelper.download(activity,remoteSelected);
        clearRemoteSelection();
    }

    /**
     * Replaces the selection with the given list, which is the visible list. Any selected files
     * hidden by the search filter are therefore dropped from the selection.
     */
    private void selectAllLocal(List<File> allData)
    {
        localSelected.clear();
        localSelected.addAll(allData);
        localAdapter.notifyItemRangeChanged(0, localVisibleFiles.size());
        updateLocalSelectionUi();
    }

    /**
     * Shows the sort popup over a dimmed page. dismissSortPopup hides the mask and restores the
     * headline status bar color.
     */
    private void showSortPopup()
    {
        if (sortPopup == null)
        {
            sortPopup = new SortPopup();
        }

        maskView.setVisibility(View.VISIBLE);
        StatusBarUtils.setStatusBarColor(activity, true, R.color.maskTransBlack);
        sortPopup.showAtBottom(activity.getWindow().getDecorView());
    }

    /**
     * Adds one remote entry. A duplicate returns early, and a new entry rebinds its row if visible
     * and shows or refreshes the action popup.
     */
    private void selectRemoteFile(FileCommonBean fileBean)
    {
        if (remoteSelected.contains(fileBean))
        {
            return;
        }

        remoteSelected.add(fileBean);

        int index = remoteVisibleFiles.indexOf(fileBean);

        if (index >= 0)
        {
            remoteAdapter.notifyItemChanged(index);
        }

        updateRemoteSelectionUi();
    }

    /**
     * Replaces the remote selection with the given list, rebinds every visible row, and opens the
     * action popup when the list is not empty.
     */
    private void selectAllRemote(List<FileCommonBean> allData)
    {
        remoteSelected.clear();
        remoteSelected.addAll(allData);
        remoteAdapter.notifyItemRangeChanged(0, remoteVisibleFiles.size());
        updateRemoteSelectionUi();
    }

    /**
     * Null-safe, because the popup exists only after the first remote selection.
     */
    private void dismissActionPopup()
    {
        if (actionPopup != null && actionPopup.isShowing())
        {
            actionPopup.dismiss();
        }
    }

    /**
     * Always hides the mask and restores the status bar color, even when the menu was not showing,
     * so it also cleans up after a menu closed some other way.
     */
    private void dismissMoreMenu()
    {
        if (moreMenu != null && moreMenu.isMenuShowing())
        {
            moreMenu.dismissMenu();
        }
        maskView.setVisibility(View.GONE);
        StatusBarUtils.setStatusBarColor(activity, true, R.color.headlineBackgroundColor);
    }

    /**
     * Wires the header: reads the category, sets the title, hooks sort, back, select-all and
     * search, and registers the event receiver. It must run before the views that use fileType are
     * set up.
     */
    @SuppressLint("CheckResult")
    private void init()
    {
        titleText = findViewById(R.id.tv_title);
        searchEdit = findViewById(R.id.et_search);
        selectAllLayout = findViewById(R.id.button_all);
        selectAllButton = findViewById(R.id.tv_button_all);
        sortButton = findViewById(R.id.button_sort);
        backButton = findViewById(R.id.button_back);

        // A Serializable extra cast to the enum. The caller must put a FileType under "type".
        fileType = (FileType)getIntent().getSerializableExtra("type");

        setTitleForType(fileType);


        ViewClickUtils.onClick(sortButton, (view) -> showSortPopup());
        ViewClickUtils.onClick(backButton, (view) -> finish());

        // Select-all toggles in the current tab. With fewer entries selected than visible it
        // selects every visible entry, otherwise it clears the selection. For example, 4 visible
        // and 4 selected clears all.
        RxView.clicks(selectAllLayout).subscribe(v ->
        {
            if(localMode.equals(currentMode)){
                if (localSelected.size() < localVisibleFiles.size())
                {
                    selectAllLocal(localVisibleFiles);
                }
                else
                {
                    clearLocalSelection();
                }
            }
            else if(remoteMode.equals(currentMode)){
                if (remoteSelected.size() < remoteVisibleFiles.size())
                {
                    selectAllRemote(remoteVisibleFiles);
                }
                else
                {
                    clearRemoteSelection();
                }
            }
        });

        // Each text change filters both tabs with a case-insensitive substring match on file
        // names. The matching runs on an io thread, and the results replace the visible lists on
        // the main thread.
        RxTextView.textChanges(searchEdit).subscribe(s ->
        {

            if(localSearchObservable == null){
                localSearchObservable = Observable.create(emitter -> {
                    ArrayList<File> searchData = new ArrayList<>();
                    // The localFiles lock is held while scanning, so a reload that clears and
                    // refills the list on the main thread cannot change it in the middle of the
                    // loop.
                    synchronized (localFiles)
                    {
                        for(int idx = 0;idx < localFiles.size(); idx++){
                            File tmp = localFiles.get(idx);
                            if(tmp.getName().toLowerCase().contains(s.toString().toLowerCase())){
                                searchData.add(tmp);
                            }
                        }
                    }
                    emitter.onNext(searchData);
                });
            }

            // Each change adds a new subscription to the same observable. The main-thread handler
            // swaps the visible list and recomputes the labels, and the selection is left
            // untouched.
            localSearchObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fileBeans ->
                    {
                        localVisibleFiles.clear();
                        localVisibleFiles.addAll(fileBeans);
                        localAdapter.setFiles(localVisibleFiles);
                        updateLocalSelectionUi();
                    });

            if(remoteSearchObservable == null){
                remoteSearchObservable = Observable.create(emitter -> {
                    ArrayList<FileCommonBean> searchData = new ArrayList<>();
                    for(int idx = 0;idx < remoteFiles.size(); idx++){
                        FileCommonBean tmp = remoteFiles.get(idx);
                        if(tmp.getName().toLowerCase().contains(s.toString().toLowerCase())){
                            searchData.add(tmp);
                        }
                    }
                    emitter.onNext(searchData);
                });
            }
            remoteSearchObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fileBeans ->
                    {
                        remoteVisibleFiles.clear();
                        remoteVisibleFiles.addAll(fileBeans);
                        remoteAdapter.setFiles(remoteVisibleFiles);
                        updateRemoteSelectionUi();
                    });
        });


        // From here on the receiver above gets app events until onDestroy unregisters it.
        JCEventManager.register(eventReceiver);
    }

    private void dismissSortPopup()
    {
        if (sortPopup != null)
        {
            sortPopup.dismiss();
        }

        maskView.setVisibility(View.GONE);
        StatusBarUtils.setStatusBarColor(activity, true, R.color.headlineBackgroundColor);
    }

    /**
     * Sends a batch delete to the box for the given entries. An empty or null list does nothing.
     */
    private void deleteRemoteFiles(ArrayList<FileCommonBean> files)
    {
        if (files == null || files.isEmpty())
        {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        // Null entries and entries without a path are skipped, so only real remote paths reach the
        // request.
        for (FileCommonBean fileBean : files)
        {
            if (fileBean == null)
            {
                continue;
            }

            if (TextUtils.isEmpty(fileBean.getPath()))
            {
                continue;
            }

            paths.add(fileBean.getPath());
        }

        // Failures are logged and shown with JCToast.toastError. The start and finish hooks are
        // left empty.
        AliceManager.rmls(paths, false, new AliceManager.SyncRetryObserver(activity, false)
        {
            @Override
            protected void onSyncFailure(int code, String msg, JSONObject obj)
            {
                JCLog.i("BoxUserFileWithoutThumbActivity", "rmls_fail" + msg);
                JCToast.toastError(code, msg);
            }

            @Override
            protected void onSyncStart()
            {
            }

            @Override
            protected void onSyncFinish()
            {
            }

            @Override
            protected void onSyncSuccess(JSONObject obj)
            {
                JCLog.i("BoxUserFileWithoutThumbActivity", "rmls_success" + obj.toString());
                // Reload from the box first, so the tab reflects the deletion even if the
                // recent-records cleanup below fails.
                loadRemoteFiles(fileType);

                //从数据库中删除已删除文件的最近记录
                try
                {
                    // The "data" field is itself a JSON string and is parsed again. Each
                    // "successList" item is passed as an id, so recent records are removed only
                    // for entries the box actually deleted. JSON errors are only printed.
                    String data = obj.getString("data");
                    JSONObject dataObj = new JSONObject(data);
                    JSONArray successList = dataObj.getJSONArray("successList");
                    ArrayList<String> ids = new ArrayList<>();
                    for(int idx = 0;idx<successList.length();idx++){
                        ids.add(successList.getString(idx));
                    }
                    if(!ids.isEmpty()){
                        JCDbManager.getInstance().deleteBoxRecentByDeleteFile(JCBoxManager.getInstance().findCurrConnBoxCode()
                                ,ids.toArray(new String[ids.size()]));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads this category's device files off the main thread. The emitter may fire twice: first
     * the cached list from the previous visit (when one exists), then a fresh MediaStore scan.
     */
    @SuppressLint("CheckResult")
    private void loadLocalFiles(FileType type)
    {
        JCLog.i(TAG, "getLocalFiles())");

        // Runs on an io thread (subscribeOn below), so the cache read and the content-resolver
        // query stay off the UI thread.
        Observable<List<File>> localObservable = Observable.create(emitter ->
        {
            JCCacheManager jcCacheManager = JCCacheManager.getInstance();
            List<File> cachedFiles =  jcCacheManager.findAll(File.class,"local|browseType:"
                    + type.toString());
            JCLog.i(TAG, "getLocalFiles:" + type.toString());
            if(cachedFiles != null){
                emitter.onNext(cachedFiles);
            }

            List<File> list = new ArrayList<>();
            // The generic external Files URI is the default. Only AUDIO switches to the audio
            // media URI.
            Uri url = MediaStore.Files.getContentUri("external");
            String selection = null;
            switch (type)
            {
                case DOCUMENT:
                    // Skips hidden buckets and names that start with a dot, and matches documents
                    // by extension on the _data path column, for example a path ending in ".xlsx".
                    selection = "(bucket_display_name NOT LIKE '.%') AND (_display_name IS NULL OR _display_name NOT LIKE '.%') AND ( _data LIKE '%.doc' OR _data LIKE '%.docx' OR _data LIKE '%.xls' OR _data LIKE '%.xlsx' OR _data LIKE '%.pdf' OR _data LIKE '%.ppt' OR _data LIKE '%.pptx') ";
                    break;
                case AUDIO:
                    // AUDIO keeps the selection null, so every row of the audio table is returned.
                    url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case APPLICATION:
                    selection = FileTypes.buildSelection("app");
                    break;
                case ARCHIVE:
                    selection = FileTypes.buildSelection("zip");
                    break;
            }

            // Newest modification first. This query order is the local tab's display order,
            // because nothing sorts the local list later.
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            Cursor mLocalCursor = null;
            JCLog.i(TAG, "url = " + url.toString() + " selection=" + selection + "  sortOrder=" + sortOrder);
            try
            {
                mLocalCursor = MyApplication.getInstance().getContentResolver().query(url, null, selection, null, sortOrder);
                JCLog.i(TAG, "mLocalCursor = " + mLocalCursor + " count=" + (mLocalCursor == null ? "" : mLocalCursor.getCount()));
                // A null cursor emits an empty list and completes at once, and the cache is not
                // updated.
                if (null == mLocalCursor)
                {
                    emitter.onNext(list);
                    emitter.onComplete();
                    return;
                }

                int dataColumn = mLocalCursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                while (mLocalCursor.moveToNext())
                {
                    String filepath = mLocalCursor.getString(dataColumn);
                    JCLog.i(TAG, "filepath = " + filepath);
                    // Rows without a path and rows whose file no longer exists on disk are
                    // dropped. The list therefore holds only files that exist at scan time.
                    if (TextUtils.isEmpty(filepath))
                    {
                        continue;
                    }

                    File file = new File(filepath);
                    if (!file.exists())
                    {
                        continue;
                    }

                    list.add(file);
                }
            }
            finally
            {
                // The cursor is closed on every path, including when the query or a read throws.
                if (mLocalCursor != null)
                {
                    mLocalCursor.close();
                }
            }
            //缓存
            JCCacheManager.getInstance().saveOrUpdate(File.class,"local|browseType:"
                    + type.toString(), list);
            // The second emission: the fresh scan, written to the cache just before so the next
            // visit can show it first.
            emitter.onNext(list);
            emitter.onComplete();
        });

        // The empty row shows a loading hint meanwhile. The blocking dialog appears only when
        // nothing has been loaded yet, so refreshes over an existing list do not cover it.
        localAdapter.setEmptyText(R.string.hint_loading);
        if(localFiles.isEmpty()){
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
        }
        localObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((localFileList) ->
                        {
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }

                            // An empty result switches the placeholder from loading to the empty
                            // text. The list swap below still runs.
                            if (localFileList.isEmpty())
                            {
                                localAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            }
                            if (localRefresh != null)
                            {
                                localRefresh.setRefreshing(false);
                            }
                            // List equality compares the files in order with File.equals. When the
                            // fresh scan matches the cached one, the second emission ends here,
                            // keeping the selection and the search filter.
                            if (localFileList.equals(localFiles))
                            {
                                return;
                            }

                            // Filled under the lock that the search scan also takes, so a search
                            // never sees a half-filled list.
                            synchronized (localFiles)
                            {
                                localFiles.clear();
                                localFiles.addAll(localFileList);
                            }
                            // A changed list replaces the visible list with the full list,
                            // ignoring any search text, and clears the selection, since the
                            // selected files may no longer be listed.
                            localVisibleFiles.clear();
                            localVisibleFiles.addAll(localFiles);

                            localAdapter.setFiles(localVisibleFiles);
                            clearLocalSelection();
                        },
                        (e) ->
                        {
                            // On error the dialog and refresh spinner stop and the placeholder
                            // shows the empty text. The lists keep their previous content.
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            localAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            if (localRefresh != null)
                            {
                                localRefresh.setRefreshing(false);
                            }
                        });
    }

    /**
     * Fetches the box listing for this category, with a cached copy first. The category maps to
     * the box's type names, for example AUDIO to "audio", and anything not listed becomes
     * "unknown".
     */
    @SuppressLint("CheckResult")
    private void loadRemoteFiles(FileType type)
    {
        String fileType = "";
        switch (type)
        {
            case DOCUMENT:
                fileType = "doc";
                break;
            case AUDIO:
                fileType = "audio";
                break;
            case APPLICATION:
                fileType = "app";
                break;
            case ARCHIVE:
                fileType = "zip";
                break;

            default:
                fileType = "unknown";
                break;
        }

        JCLog.i(TAG,"getRemoteFiles:type="+fileType);

        String finalFileType = fileType;
        Observable<List<FileCommonBean>> remoteObservable = Observable.create(emitter ->
        {
            // The cache callback emits the cached listing without completing, so the box reply can
            // still arrive and emit again. A cache miss is only logged.
            AliceManager.lsType(finalFileType, 0L, new CacheCallBack()
            {
                @Override
                public void onFailed(String code)
                {
                    JCLog.i(TAG, "ftop_ls_i" + code);
                }

                @Override
                public void onSucceed(JSONObject jsonObject)
                {
                    JCLog.i(TAG, "###"+jsonObject.toString());
                    try
                    {
                        JSONObject fsObject = new JSONObject(jsonObject.getString("data"));
                        JSONArray fileArray = fsObject.getJSONArray("fileList");
                        List<FileCommonBean> files = gson.fromJson(fileArray.toString(), new TypeToken<List<FileCommonBean>>(){}.getType());
                        emitter.onNext(files);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, null, 172800000L, new AliceManager.SyncRetryObserver(activity, false)
            {
                @Override
                protected void onSyncFailure(int code, String msg, JSONObject jsonObject)
                {
                    JCLog.i(TAG, "ftop_ls_i" + code);
                    // A failed box request ends the stream with an error. The current lists stay,
                    // and the placeholder switches to the empty text.
                    emitter.onError(new Throwable("http error"));
                }

                @Override
                protected void onSyncStart()
                {

                }

                @Override
                protected void onSyncFinish()
                {

                }

                @Override
                protected void onSyncSuccess(JSONObject jsonObject)
                {
                    JCLog.i(TAG, "###"+jsonObject.toString());
                    try
                    {
                        // The reply's "data" field is a JSON string that holds "fileList". That
                        // array is converted by Gson into FileCommonBean entries, and a parse
                        // error ends the stream with onError.
                        JSONObject fsObject = new JSONObject(jsonObject.getString("data"));
                        JSONArray fileArray = fsObject.getJSONArray("fileList");
                        List<FileCommonBean> files = gson.fromJson(fileArray.toString(), new TypeToken<List<FileCommonBean>>(){}.getType());
                        emitter.onNext(files);
                        emitter.onComplete();
                    }
                    catch (Exception e)
                    {
                        emitter.onError(e);
                    }
                }
            });
        });

        remoteAdapter.setEmptyText(R.string.hint_loading);
        // The blocking dialog appears only when the remote tab has nothing yet. Later refreshes
        // rely on the placeholder and the swipe spinner.
        if(remoteFiles.isEmpty()){
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
        }
        remoteObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((remoteFileList) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            if (remoteFileList.isEmpty())
                            {
                                remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            }
                            if (remoteRefresh != null)
                            {
                                remoteRefresh.setRefreshing(false);
                            }
                            // Compared with FileCommonBean.equals, element by element. An
                            // unchanged listing, such as a box reply equal to the cache, keeps the
                            // current selection, sort and search filter.
                            if (remoteFileList.equals(remoteFiles))
                            {
                                return;
                            }

                            // A new listing replaces both lists with the full result, dropping any
                            // sort or search filter, and clears the selection.
                            remoteFiles.clear();
                            remoteFiles.addAll(remoteFileList);
                            remoteVisibleFiles.clear();
                            remoteVisibleFiles.addAll(remoteFiles);

                            remoteAdapter.setFiles(remoteVisibleFiles);
                            clearRemoteSelection();
                        },
                        (e) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            if (remoteRefresh != null)
                            {
                                remoteRefresh.setRefreshing(false);
                            }
                        });
    }

    /**
     * Same as loadRemoteFiles but with a null cache callback, so only the box reply emits. It does
     * not touch the swipe-refresh spinner. The event handlers use it to pick up box changes.
     */
    @SuppressLint("CheckResult")
    private void loadRemoteFilesWithoutRetry(FileType type)
    {
        String fileType = "";
        switch (type)
        {
            case DOCUMENT:
                fileType = "doc";
                break;
            case AUDIO:
                fileType = "audio";
                break;
            case APPLICATION:
                fileType = "app";
                break;
            case ARCHIVE:
                fileType = "zip";
                break;

            default:
                fileType = "unknown";
                break;
        }

        JCLog.i(TAG,"getRemoteFiles:type="+fileType);

        String finalFileType = fileType;
        Observable<List<FileCommonBean>> remoteObservable = Observable.create(emitter ->
        {
        // The same type name, number and observer as loadRemoteFiles, without a cache callback.
        // The failure and success handling is the same.
        AliceManager.lsType(finalFileType,0L,null,null,172800000L,new AliceManager.SyncRetryObserver(activity,false)
        {

            @Override
            protected void onSyncFailure(int code, String msg, JSONObject jsonObject)
            {
                JCLog.i(TAG,"ftop_ls_i"+code);
                emitter.onError(new Throwable("http error"));
            }

            @Override
            protected void onSyncStart()
            {

            }

            @Override
            protected void onSyncFinish()
            {

            }

            @Override
            protected void onSyncSuccess(JSONObject jsonObject)
            {
                JCLog.i(TAG, "###"+jsonObject.toString());
                try
                {
                    JSONObject fsObject = new JSONObject(jsonObject.getString("data"));
                    JSONArray fileArray = fsObject.getJSONArray("fileList");
                    List<FileCommonBean> files = gson.fromJson(fileArray.toString(), new TypeToken<List<FileCommonBean>>(){}.getType());
                    emitter.onNext(files);
                    emitter.onComplete();
                }
                catch (Exception e)
                {
                    emitter.onError(e);
                }
            }
        });
        });

        remoteAdapter.setEmptyText(R.string.hint_loading);
        if(remoteFiles.isEmpty()){
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
        }
        remoteObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((remoteFileList) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            if (remoteFileList.isEmpty())
                            {
                                remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            }
                            if (remoteFileList.equals(remoteFiles))
                            {
                                return;
                            }

                            remoteFiles.clear();
                            remoteFiles.addAll(remoteFileList);
                            remoteVisibleFiles.clear();
                            remoteVisibleFiles.addAll(remoteFiles);

                            remoteAdapter.setFiles(remoteVisibleFiles);
                            clearRemoteSelection();
                        },
                        (e) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                        });
    }

    /**
     * 载入缓存的远程文件列表
     */
    @SuppressLint("CheckResult")
    private void loadCachedRemoteFiles(FileType type)
    {
        String fileType = "";
        switch (type)
        {
            case DOCUMENT:
                fileType = "doc";
                break;
            case AUDIO:
                fileType = "audio";
                break;
            case APPLICATION:
                fileType = "app";
                break;
            case ARCHIVE:
                fileType = "zip";
                break;

            default:
                fileType = "unknown";
                break;
        }

        JCLog.i(TAG,"getRemoteFiles:type="+fileType);

        String finalFileType = fileType;
        Observable<List<FileCommonBean>> remoteObservable = Observable.create(emitter ->
        {
            // Reads only the locally cached listing for the type name. A cache miss (onFailed)
            // becomes an error, so the placeholder shows the empty text and nothing is fetched
            // from the box.
            AliceManager.lsTypeCache(finalFileType, new CacheCallBack()
            {

                @Override
                public void onFailed(String code)
                {
                    JCLog.i(TAG,"lsTypeCache_i"+code);
                    emitter.onError(new Throwable("cache is empty"));
                }

                @Override
                public void onSucceed(JSONObject jsonObject)
                {
                    JCLog.i(TAG, "###"+jsonObject.toString());
                    try
                    {
                        JSONObject fsObject = new JSONObject(jsonObject.getString("data"));
                        JSONArray fileArray = fsObject.getJSONArray("fileList");
                        List<FileCommonBean> files = gson.fromJson(fileArray.toString(), new TypeToken<List<FileCommonBean>>(){}.getType());
                        emitter.onNext(files);
                        emitter.onComplete();
                    }
                    catch (Exception e)
                    {
                        emitter.onError(e);
                    }
                }
            }, 172800000L);
        });

        remoteAdapter.setEmptyText(R.string.hint_loading);
        if(remoteFiles.isEmpty()){
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
        }
        remoteObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((remoteFileList) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            if (remoteFileList.isEmpty())
                            {
                                remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                            }
                            if (remoteFileList.equals(remoteFiles))
                            {
                                return;
                            }

                            remoteFiles.clear();
                            remoteFiles.addAll(remoteFileList);
                            remoteVisibleFiles.clear();
                            remoteVisibleFiles.addAll(remoteFiles);

                            remoteAdapter.setFiles(remoteVisibleFiles);
                            clearRemoteSelection();
                        },
                        (e) ->
                        {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            remoteAdapter.setEmptyText(R.string.my_box_adapter_item_empty);
                        });
    }

    /**
     * Sets up the local tab: the swipe refresh, the upload destination label, the list, the tab
     * button, the destination picker, and the upload and delete buttons.
     */
    @SuppressLint("CheckResult")
    private void initLocalView()
    {
        localContainer = findViewById(R.id.cl_local);
        pathSelectLayout = findViewById(R.id.ll_path_select);
        pathText = findViewById(R.id.tv_path_select);
        localRefresh = findViewById(R.id.swipe_refresh_layout_local);
        // Pull-to-refresh runs the full two-step local load, and its result handler stops the
        // spinner.
        localRefresh.setOnRefreshListener(()-> loadLocalFiles(fileType));
        // OpTypeConstants.pathBuilder is shared static state holding the upload destination. It is
        // reset to "/file" here and on each return to the local tab, and onActivityResult reads it
        // back after the picker.
        OpTypeConstants.pathBuilder.setLength(0);
        OpTypeConstants.pathBuilder.append("/file");
        PathBuilder.of(OpTypeConstants.pathBuilder).refresh();
        pathText.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_path_select) +
                activity.getResources().getString(R.string.dir_name));
        uploadButton = findViewById(R.id.tv_upload);
        deleteLocalButton = findViewById(R.id.tv_delete_local);
        localRecycler = findViewById(R.id.rv_local);
        localRadio = findViewById(R.id.rb_local);
        localRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        localAdapter = new LocalFileAdapter();
        localRecycler.setAdapter(localAdapter);
        closeDefaultAnimator(localRecycler);

        // Switching to the local tab hides the remote container, clears the remote selection
        // (closing its popup), resets the upload destination and reloads local files. Tapping the
        // tab that is already active does nothing.
        RxView.clicks(localRadio).subscribe(v ->
        {
            if(localMode.equals(currentMode)){
                return;
            }
            if(remoteRefresh != null){
                remoteRefresh.setRefreshing(false);
            }
            localContainer.setVisibility(View.VISIBLE);
            remoteContainer.setVisibility(View.GONE);
            clearRemoteSelection();
            currentMode = localMode;
            OpTypeConstants.pathBuilder.setLength(0);
            OpTypeConstants.pathBuilder.append("/file");
            PathBuilder.of(OpTypeConstants.pathBuilder).refresh();
            pathText.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_path_select) +
                    activity.getResources().getString(R.string.dir_name));
            loadLocalFiles(fileType);
        });

        // Opens the destination picker with "intent_source" 6 and request code 6. onActivityResult
        // handles code 6 by relabelling the destination.
        ViewClickUtils.onClick(pathSelectLayout,(view)->{
            Intent intent = new Intent();
            intent.putExtra("intent_source", 6);
            ActivityNavigator.startForResult(activity, intent, 6);
        });

        ViewClickUtils.onClick(uploadButton, (view) ->
        {
            // The button is disabled while the storage permission request is pending, so repeated
            // taps do not start more uploads. A denial enables it again. After an upload,
            // clearLocalSelection sets it from the selection.
            uploadButton.setEnabled(false);
            PermissionRequest.with(activity)
                    .permissions(PermissionGroups.STORAGE)
                    .callback(new PermissionRequest.OnPermissionListener()
                    {
                        @Override
                        public void onSuccessful(@NonNull List<String> permissions)
                        {
                            // Hands over the visible list, the shared destination builder and the
                            // selection. clearLocalSelection runs as the completion callback.
                            FileActionHelper.upload(activity, localVisibleFiles,
                                    OpTypeConstants.pathBuilder,localSelected,BoxUserFileWithoutThumbActivity.this::clearLocalSelection);
                        }

                        @Override
                        public void onFailed(@NonNull List<String> permissions)
                        {
                            uploadButton.setEnabled(true);
                            JCToast.show("无文件读写权限");
                        }
                    })
                    .request();
        });

        // Local delete needs a selection and a confirmation. Cancelling clears the selection, and
        // confirming passes it to FileActionHelper.deleteLocal before clearing it.
        ViewClickUtils.onClick(deleteLocalButton, (view) ->
        {
            if (localSelected.isEmpty())
            {
                return;
            }
            ConfirmDialog cd = new ConfirmDialog(activity)
            {
                @Override
                public void onCancelClick()
                {
                    clearLocalSelection();
                }

                @Override
                public void onConfirm()
                {
                    FileActionHelper.deleteLocal(activity, localSelected, true);
                    clearLocalSelection();
                }
            };
            cd.setTitleText(getResources().getString(R.string.image_browse_delete_hint));
            cd.setMessage(getResources().getString(R.string.photo_album_delete_hint));
            cd.showDialog();
        });
    }

    /**
     * Sets up the remote tab: the swipe refresh, the box name label, the list, the tab button and
     * the dimming mask shared by the popups.
     */
    @SuppressLint("CheckResult")
    private void initRemoteView()
    {
        remoteContainer = findViewById(R.id.cl_remote);
        remoteRecycler = findViewById(R.id.rv_remote);
        remoteRadio = findViewById(R.id.rb_remote);
        maskView = findViewById(R.id.mask_black);
        remoteRefresh = findViewById(R.id.swipe_refresh_layout_remote);
        remoteRefresh.setOnRefreshListener(()-> loadRemoteFiles(fileType));

        updateBoxName();
        remoteRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        remoteAdapter = new RemoteFileAdapter();
        remoteRecycler.setAdapter(remoteAdapter);
        closeDefaultAnimator(remoteRecycler);

        // Switching to the remote tab clears the local selection and loads the box listing with
        // the cache step. A tap on the active tab is ignored.
        RxView.clicks(remoteRadio).subscribe(v ->
        {
            if(remoteMode.equals(currentMode)){
                return;
            }

            if(localRefresh != null){
                localRefresh.setRefreshing(false);
            }

            localContainer.setVisibility(View.GONE);
            remoteContainer.setVisibility(View.VISIBLE);
            clearLocalSelection();
            currentMode = remoteMode;
            loadRemoteFiles(fileType);
        });

        // A tap on the dimming mask closes both the action popup and the more-actions menu, hides
        // the mask and drops the remote selection.
        RxView.clicks(maskView).subscribe((v) ->{
            if(actionPopup != null && actionPopup.isShowing()){
                actionPopup.dismiss();
            }
            if(moreMenu != null && moreMenu.isMenuShowing()){
                moreMenu.dismissMenu();
            }
            maskView.setVisibility(View.GONE);
            clearRemoteSelection();
        });
    }

    /**
     * Shows the visible local files followed by a footer with the count. With no files it shows
     * one placeholder row instead. For example, 3 files give 4 rows: positions 0 to 2 are files
     * and 3 is the footer.
     */
    class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.LocalFileViewHolder>
    {
        private List<File> files = new ArrayList<>();
        private View emptyView = null;
        private int fileViewType = 0;
        private int emptyViewType = 3;
        private int footerViewType = 4;

        LocalFileAdapter()
        {
            super();
            // Item ids equal positions (see getItemId), so a row's id follows its slot, not its
            // file.
            setHasStableIds(true);
        }

        public int getFileCount(){
            return files.size();
        }

        @NonNull
        @Override
        public LocalFileAdapter.LocalFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // The placeholder view is kept in emptyView so setEmptyText can change its text later.
            // It starts with the loading hint.
            if (viewType == emptyViewType)
            {
                emptyView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_folder_empty, parent, false);
                TextView emptyText = emptyView.findViewById(R.id.text);
                emptyText.setText(R.string.hint_loading);

                return new LocalFileViewHolder(emptyViewType,emptyView);
            }
            else if (viewType == footerViewType)
            {
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_footer, parent, false);
                return new LocalFileViewHolder(footerViewType, footer);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_doc_exhibition_adapter, parent, false);
                return new LocalFileViewHolder(fileViewType, view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LocalFileAdapter.LocalFileViewHolder holder, int position)
        {
            int itemType = getItemViewType(position);

            if (itemType == emptyViewType)
            {
                return;
            }

            if (itemType == footerViewType)
            {
                holder.bindFooter();
                return;
            }

            // Only file rows reach here, since the placeholder returns early and the footer binds
            // its own count.
            holder.bind(files.get(position));
        }

        @Override
        public int getItemCount()
        {
            // One extra row in both cases: the placeholder when there are no files, the footer
            // otherwise.
            return files.size() + 1;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Copies the given list, then reports the old rows removed and the new ones inserted. For
         * example, going from 3 files (4 rows) to 5 files (6 rows) removes 4 rows at 0 and inserts
         * 6 at 0.
         */
        public void setFiles(List<File> files)
        {
            synchronized (localLock)
            {
                int itemCount = getItemCount();
                this.files.clear();
                this.files.addAll(files);
                notifyItemRangeRemoved(0, itemCount);
                notifyItemRangeInserted(0, getItemCount());
                if(localRecycler != null){
                    // After the full replacement, the list scrolls to the position that was the
                    // last fully visible one. A result of 0 or -1 (nothing fully visible) leaves
                    // the scroll alone.
                    int lastPosition=((LinearLayoutManager)localRecycler.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    JCLog.i(TAG,"TEST:setData findLastCompletelyVisibleItemPosition="+lastPosition);
                    if(lastPosition > 0){
                        localRecycler.scrollToPosition(lastPosition);
                    }
                }
            }
        }

        /**
         * Has an effect only after the placeholder row has been created. Before that the call does
         * nothing, and the row starts with the loading text.
         */
        public void setEmptyText(int resId)
        {
            if (emptyView != null)
            {
                TextView emptyText = emptyView.findViewById(R.id.text);
                emptyText.setText(resId);
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // Position 0 with no files is the placeholder. With files, the position equal to the
            // file count is the footer. For example, 2 files make position 2 the footer.
            if (position == 0 && (getFileCount() == 0))
            {
                return emptyViewType;
            }

            if (!files.isEmpty() && position == files.size())
            {
                return footerViewType;
            }
            return fileViewType;
        }

        class LocalFileViewHolder extends RecyclerView.ViewHolder
        {
            TextView nameText, timeText, sizeText, countText;
            CheckBox checkBox;
            ImageView iconView;

            /**
             * Looks up only the views its row type uses. A placeholder holder keeps every field
             * null, and it is never bound.
             */
            LocalFileViewHolder(int viewType,@NonNull View itemView)
            {
                super(itemView);

                if (footerViewType == viewType)
                {
                    countText = itemView.findViewById(R.id.tv_count);
                }
                else if(fileViewType == viewType)
                {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                }
            }

            /**
             * Fills the row from the File itself (name, lastModified, length), sets the checkbox
             * from localSelected, and attaches click handlers for the item and the checkbox.
             */
            @SuppressLint("CheckResult")
            public void bind(File file)
            {
                nameText.setText(file.getName());
                timeText.setText(TimeFormat.format(file.lastModified()));
                sizeText.setText(FileSizeFormat.format(file.length()));
                checkBox.setChecked(localSelected.contains(file));
                iconView.setImageResource(FileBeanConverter.getIconRes(file.getPath()));
                RxView.clicks(itemView).subscribe(v ->
                {
                    // In selection mode a tap flips the checkbox. The state read before the flip
                    // decides the action: a checked row is unselected, an unchecked one is
                    // selected.
                    if (!localSelected.isEmpty())
                    {
                        boolean checked = checkBox.isChecked();
                        checkBox.setChecked(!checked);
                        if (checked)
                        {
                            unselectLocalFile(file);
                        }
                        else
                        {
                            selectLocalFile(file);
                        }
                    }
                    else
                    {
                        // Outside selection mode the file opens by type: images first, then video
                        // or audio, then documents of type 1, and any other file goes to the
                        // generic opener.
                        String localPath = file.getAbsolutePath();
                        if(FileBeanConverter.isImage(localPath)){
                            Bundle bundle = new Bundle();
                            bundle.putInt("transaction",0);
                            bundle.putInt("mode",0);
                            bundle.putString("file_path",localPath);

                            //保存数据源给ImageBrowser使用
                            MyApplication.getInstance().setArrayListSoftReference(localVisibleFiles);
                            JCLog.i(TAG,"mLocalSearchData="+localVisibleFiles.size());
                            ImageBrowser.getInstance().openLocal(activity, bundle);
                        }
                        else if(FileBeanConverter.isVideo(localPath) || FileBeanConverter.isAudio(localPath)){
                            //convert File -> FileCommonBean
                            FileCommonBean fcb = FileBeanConverter.fromFile(file);
                            MediaLauncher.getInstance().openLocal(activity, fcb);
                        }
                        else if(1 == FileBeanConverter.getDocType(localPath)){
                            //convert File -> FileCommonBean
                            FileCommonBean fcb = FileBeanConverter.fromFile(file);
                            DocumentOpener.getInstance().openLocal(activity, fcb);
                        }
                        else
                        {
                            FileOpener.getInstance().openLocal(activity, localPath);
                        }
                    }
                });

                // The CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state the user chose.
                RxView.clicks(checkBox).subscribe(v ->
                {
                    if (checkBox.isChecked())
                    {
                        selectLocalFile(file);
                    }
                    else
                    {
                        unselectLocalFile(file);
                    }
                });
            }

            /**
             * The count covers the adapter's current files, which is the visible list after
             * search.
             */
            public void bindFooter()
            {
                countText.setText(files.size() + "项");
            }
        }
    }

    /**
     * Bottom popup with two sort rows, modify time and name. The chosen code is saved to JCConfig
     * under "sort_type" and applied to the visible remote list.
     */
    class SortPopup
    {
        private View contentView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_sort_pop, null);
        private PopupWindow popupWindow;
        private LinearLayout sortModifyTimeLayout = contentView.findViewById(R.id.ll_sort_modifytime);
        private LinearLayout sortNameLayout = contentView.findViewById(R.id.ll_sort_name);
        /**
         * 十位表示排序方式（1=修改时间、2=名称）
         * 个位表示顺序(1=降序、2＝升序)
         */
        private int sortType;

        /**
         * Index order matters: updateSortUi maps category digit 1 to index 0 (modify time) and
         * digit 2 to index 1 (name).
         */
        private LinearLayout sortOptionViews[] = null;

        SortPopup()
        {
            // Field initializers have already inflated contentView and found both row layouts at
            // this point, which initListeners needs.
            initListeners();
        }

        private void initListeners()
        {
            sortOptionViews = new LinearLayout[]{sortModifyTimeLayout, sortNameLayout};

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            // A tap on modify time flips the order within that category, or starts it at 12 when
            // another category is active. For example, 22 becomes 12, then 11, then 12.
            ViewClickUtils.onClick(sortModifyTimeLayout,(view)->{
                if (sortType >= 10 && sortType < 20)
                {
                    if (sortType == 11)
                    {
                        sortType = 12;
                    }
                    else
                    {
                        sortType = 11;
                    }
                }
                else
                {
                    sortType = 12;
                }
                applySort();
            });
            // The name row follows the same rule in the twenties. For example, 12 becomes 22, then
            // 21, then 22.
            ViewClickUtils.onClick(sortNameLayout,(view)->{
                if (sortType >= 20 && sortType < 30)
                {
                    if (sortType == 21)
                    {
                        sortType = 22;
                    }
                    else
                    {
                        sortType = 21;
                    }
                }
                else
                {
                    sortType = 22;
                }
                applySort();
            });

        }

        /**
         * Splits the code into its digits. For example, 21 gives category 21/10-1 = 1, the name
         * row, and order 21%10 = 1, the descending arrow. Each row needs at least three children:
         * a mark, a selectable label and an ImageView arrow.
         */
        private void updateSortUi(int newSortType)
        {
            int category = ((newSortType) / 10 - 1);
            int ascOrDesc = ((newSortType) % 10);
            for (int i = 0; i < sortOptionViews.length; i++)
            {
                if (i == category)
                {
                    sortOptionViews[i].getChildAt(0).setVisibility(View.VISIBLE);
                    sortOptionViews[i].getChildAt(1).setSelected(true);
                    sortOptionViews[i].getChildAt(2).setVisibility(View.VISIBLE);
                    if (ascOrDesc == 2)
                    {
                        ((ImageView)sortOptionViews[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_asc);
                    }
                    else
                    {
                        ((ImageView)sortOptionViews[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_desc);
                    }
                }
                else
                {
                    sortOptionViews[i].getChildAt(0).setVisibility(View.INVISIBLE);
                    sortOptionViews[i].getChildAt(1).setSelected(false);
                    sortOptionViews[i].getChildAt(2).setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * The code is saved before sortRemoteFiles runs, because that method reads it back from
         * JCConfig, not from this field.
         */
        private void applySort()
        {
            updateSortUi(sortType);
            JCConfig.getInstance().saveInt("sort_type", sortType);
            sortRemoteFiles();
            dismissSortPopup();
        }

        /**
         * The saved code is read again before each show, so the rows reflect the last choice even
         * when the popup was recreated.
         */
        private void loadSortType()
        {
            sortType = JCConfig.getInstance().getInt("sort_type", 12);
            updateSortUi(sortType);
        }

        public void dismiss()
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing()
        {
            return popupWindow.isShowing();
        }

        public void showAtBottom(View parent)
        {
            showAtLocation(parent, DisplayUtils.getBottomOffset(activity));
        }

        /**
         * Acts as a toggle: a call while the popup is showing dismisses it and returns. Otherwise
         * it loads the saved code and shows the popup 100 ms later through a Handler.
         */
        public void showAtLocation(View parent, int keyboardHeight)
        {
            if (popupWindow.isShowing())
            {
                popupWindow.dismiss();
                return;
            }

            loadSortType();
            new Handler().postDelayed(() ->
            {
                popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, keyboardHeight);
            }, 100);
        }
    }

    /**
     * Bottom bar shown while remote entries are selected, with direct play, download, delete and a
     * button that opens the more-actions menu.
     */
    class ActionPopup
    {
        private View contentView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_action_pop, null);
        private PopupWindow popupWindow;

        private FrameLayout directPlayButton = contentView.findViewById(R.id.fl_direct_play);
        private FrameLayout downloadButton   = contentView.findViewById(R.id.fl_download);
        private FrameLayout deleteButton     = contentView.findViewById(R.id.fl_del);
        private FrameLayout moreButton  = contentView.findViewById(R.id.fl_more);

        ActionPopup()
        {
            initPopup();
        }

        /**
         * 更新显示按钮
         */
        void updateButtons(){
            // Direct play shows for DOCUMENT and AUDIO and hides for APPLICATION and ARCHIVE. Any
            // other category leaves the button as it was.
            switch (fileType){
                case DOCUMENT:
                case AUDIO:
                    directPlayButton.setVisibility(View.VISIBLE);
                    break;
                case APPLICATION:
                case ARCHIVE:
                    directPlayButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        private void initPopup()
        {
            // Neither focusable nor touchable outside, so taps outside pass to the list below and
            // do not close the popup. It closes from code when the selection empties.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            ViewClickUtils.onClick(directPlayButton,(view)->{
                directPlay();
            });
            ViewClickUtils.onClick(downloadButton,(view)->{
                download();
            });
            ViewClickUtils.onClick(deleteButton,(view)->{
                delete();
            });
            ViewClickUtils.onClick(moreButton,(view)->{
                showMoreMenu();
            });
        }

        public void dismiss()
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing()
        {
            return popupWindow.isShowing();
        }

        public void showAtBottom(View parent)
        {
            showAtLocation(parent, DisplayUtils.getBottomOffset(activity));
        }

        /**
         * Buttons are refreshed before the showing check, so an already open popup is updated too,
         * and a second show call is skipped.
         */
        public void showAtLocation(View parent,int keyboardHeight)
        {
            updateButtons();
            if (popupWindow.isShowing())
            {
                return;
            }
            popupWindow.showAtLocation(parent, Gravity.BOTTOM,0,keyboardHeight);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        JCLog.i(TAG,"onStart()");
    }

    /**
     * Stops both pull-to-refresh spinners so they are not left running when the page returns.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        JCLog.i(TAG,"onPause()");
        if(remoteRefresh != null){
            remoteRefresh.setRefreshing(false);
        }
        if(localRefresh != null){
            localRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        JCLog.i(TAG,"onStop()");
    }

    /**
     * Unregistering here stops events from reaching this page after it is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        JCLog.i(TAG,"onDestroy()");
        JCEventManager.unRegister(eventReceiver);
    }

    /**
     * More-actions menu for the remote selection. Each action calls the matching page method, and
     * updateView fills the header and items from the current selection.
     */
    public class MoreMenu extends BottomMenu
    {
        public MoreMenu(Context context)
        {
            super(context);
        }

        @Override
        public void onFavorite()
        {
            activity.addtoFavorite();
        }

        @Override
        public void onMove()
        {
            activity.move();
        }

        @Override
        public void onDelete()
        {
            activity.delete();
        }

        @Override
        public void onRename()
        {
            activity.rename();
        }

        /**
         * Rebuilds the menu from the selection each time it is refreshed. An empty selection
         * returns after hiding the optional item, leaving the other items as they were.
         */
        @Override
        public void updateView()
        {
            optionalItem.setVisibility(View.GONE);
            if(remoteSelected.isEmpty()){
                return;
            }

            // A sorted copy of the selection, using code 12, the same default code as the sort
            // popup. Its first entry supplies the icon, the single-file name and the parent path.
            List<FileCommonBean>  remoteFiles = new  ArrayList<FileCommonBean>(remoteSelected);
            Collections.sort(remoteFiles,SortComparators.of(12));
            if(!remoteFiles.isEmpty()){
                FileCommonBean fcb = remoteFiles.get(0);
                int resId = FileBeanConverter.getIconRes(fcb.getPath());
                JCLoadManager.getInstance().displayImage(menuIcon, resId);
                String name = fcb.getName();

                // With one file, the title shows its name, rename and delete are offered, the
                // download label carries the file size, and the favorite item reads from that
                // file's isfav flag.
                if (remoteFiles.size() == 1)
                {
                    menuTitle.setText(name);
                    renameItem.setVisibility(View.VISIBLE);
                    deleteItem.setVisibility(View.VISIBLE);
                    String downloadButtonString = "下载" + "(" + FileSizeFormat.format(fcb.getSize()) + ")";
                    downloadText.setText(downloadButtonString);

                    // Direct play is offered only for documents of type 1 and for audio, matching
                    // the action popup's categories.
                    if (1 == FileBeanConverter.getDocType(name) ||
                            FileBeanConverter.isAudio(name))
                    {
                        directPlayItem.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        directPlayItem.setVisibility(View.GONE);
                    }
                    favoriteItem.setVisibility(View.VISIBLE);
                    if(1 == fcb.getIsfav()){
                        favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_cancel_favorite));
                        favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_unfavorite);
                    }
                    else
                    {
                        favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_favorite));
                        favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_favorite);
                    }
                }
                else
                {
                    menuTitle.setText(remoteFiles.size() + "个文件");
                    renameItem.setVisibility(View.GONE);
                    directPlayItem.setVisibility(View.GONE);

                    // With several files, the sizes are added up for the download label and the
                    // favorited entries are counted to choose between favorite and unfavorite.
                    int collectednum = 0;
                    long totalSize = 0;
                    for(FileCommonBean file:remoteFiles){
                        totalSize+= file.getSize();
                        if(1==file.getIsfav()){
                            collectednum ++;
                        }
                    }
                    deleteItem.setVisibility(View.VISIBLE);
                    favoriteItem.setVisibility(View.VISIBLE);
                    // The unfavorite text appears only when every selected file is already a
                    // favorite. For example, 3 selected with 2 favorites show the favorite action.
                    if(collectednum == remoteFiles.size()){
                        //全是收藏，那么就是显示取消收藏
                        favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_cancel_favorite));
                        favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_unfavorite);
                    }
                    else
                    {
                        favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_favorite));
                        favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_favorite);
                    }

                    // The size is added only when the total is above zero. For example, files
                    // whose sizes sum to 0 give the plain download label.
                    String downloadButtonString = "下载";
                    if(totalSize > 0)
                    {
                        downloadButtonString +=  "(" + FileSizeFormat.format(totalSize) + ")";
                    }
                    downloadText.setText(downloadButtonString);
                }

                // The parent path always comes from the first entry of the sorted copy, even when
                // several files are selected.
                setParentPath(BoxFolderUtil.getParentPath(fcb.getPath()));
            }
        }

        @Override
        public void onDirectPlay()
        {
            activity.directPlay();
        }
        @Override
        public void onDownload()
        {
            activity.download();
        }
        @Override
        public void onExtraAction()
        {

        }

        @Override
        public void onShare(){
            activity.putShared();
        }
    }

    /**
     * Same row layout as LocalFileAdapter, for FileCommonBean entries: file rows, then a footer,
     * or a single placeholder when empty. updateFile can also patch one entry in place.
     */
    class RemoteFileAdapter extends RecyclerView.Adapter<RemoteFileAdapter.RemoteFileViewHolder>
    {
        private List<FileCommonBean> files = new ArrayList<>();
        private View emptyView = null;
        private int fileViewType = 0;
        private int emptyViewType = 3;
        private int footerViewType = 4;

        RemoteFileAdapter()
        {
            super();
            setHasStableIds(true);
        }

        public int getFileCount(){
            return files.size();
        }

        /**
         * Replaces the entry equal to the new bean in the adapter's copy and redraws its row, so a
         * favorite change shows without a full reload.
         */
        public void updateFile(FileCommonBean newBean){
            synchronized (files)
            {
                int index = files.indexOf(newBean);
                if (index >= 0)
                {
                    files.set(index, newBean);
                }
                notifyItemChanged(index);
            }
        }

        @NonNull
        @Override
        public RemoteFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if (viewType == emptyViewType)
            {
                emptyView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_folder_empty, parent, false);
                TextView emptyText = emptyView.findViewById(R.id.text);
                emptyText.setText(R.string.hint_loading);

                return new RemoteFileViewHolder(emptyViewType,emptyView);
            }
            else if (viewType == footerViewType)
            {
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_footer, parent, false);
                return new RemoteFileViewHolder(footerViewType, footer);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_doc_exhibition_adapter, parent, false);
                return new RemoteFileViewHolder(fileViewType, view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RemoteFileAdapter.RemoteFileViewHolder holder, int position)
        {
            int itemType = getItemViewType(position);

            if (itemType == emptyViewType)
            {
                return;
            }

            if (itemType == footerViewType)
            {
                holder.bindFooter();
                return;
            }

            holder.bind(files.get(position));
        }

        @Override
        public int getItemCount()
        {
            return files.size() + 1;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Same full-range replacement and scroll step as the local adapter, under remoteLock.
         */
        public void setFiles(List<FileCommonBean> files)
        {
            synchronized (remoteLock)
            {
                int itemCount = getItemCount();
                this.files.clear();
                this.files.addAll(files);
                notifyItemRangeRemoved(0, itemCount);
                notifyItemRangeInserted(0, getItemCount());
                if(remoteRecycler != null){
                    //滑动到最后可见列表
                    int lastPosition=((LinearLayoutManager)remoteRecycler.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    JCLog.i(TAG,"TEST:setData findLastCompletelyVisibleItemPosition="+lastPosition);
                    if(lastPosition > 0){
                        remoteRecycler.scrollToPosition(lastPosition);
                    }
                }
            }
        }

        public void setEmptyText(int resId)
        {
            if (emptyView != null)
            {
                TextView emptyText = emptyView.findViewById(R.id.text);
                emptyText.setText(resId);
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position == 0 && (getFileCount() == 0))
            {
                return emptyViewType;
            }

            if (!files.isEmpty() && position == files.size())
            {
                return footerViewType;
            }
            return fileViewType;
        }

        public class RemoteFileViewHolder extends RecyclerView.ViewHolder
        {
            TextView nameText, timeText, sizeText, countText;
            CheckBox checkBox;
            ImageView iconView;

            RemoteFileViewHolder(int viewType,@NonNull View itemView)
            {
                super(itemView);
                if (footerViewType == viewType)
                {
                    countText = itemView.findViewById(R.id.tv_count);
                }
                else if(fileViewType == viewType)
                {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                }
            }

            /**
             * Fills the row from the bean: name, sort time, size and an icon picked by name. The
             * checkbox reflects remoteSelected.
             */
            @SuppressLint("CheckResult")
            public void bind(FileCommonBean fileBean)
            {
                JCLog.i(TAG, "setBinding mDatas=" + files + " fileBean=" + fileBean);
                nameText.setText(fileBean.getName());
                timeText.setText(TimeFormat.format(fileBean.getSortTime()));
                sizeText.setText(FileSizeFormat.format(fileBean.getSize()));
                checkBox.setChecked(remoteSelected.contains(fileBean));
                iconView.setImageResource(FileBeanConverter.getIconRes(fileBean.getName()));
                RxView.clicks(itemView).subscribe( v ->
                {
                    // In selection mode a tap toggles the row. The pre-flip checkbox state decides
                    // unselect or select, and the action popup updates from the selection.
                    if (!remoteSelected.isEmpty())
                    {
                        boolean checked = checkBox.isChecked();
                        checkBox.setChecked(!checked);
                        if (checked)
                        {
                            unselectRemoteFile(fileBean);
                        }
                        else
                        {
                            selectRemoteFile(fileBean);
                        }
                    }
                    else
                    {
                        // Outside selection mode the entry opens remotely by type, in the same
                        // order as for local files. Images go to ImageBrowser.openRemote with mode
                        // 1, after the visible list is cached for it.
                        String remotePath = fileBean.getPath();
                        if(FileBeanConverter.isImage(remotePath)){
                            Bundle bundle = new Bundle();
                            bundle.putInt("transaction",0);
                            bundle.putInt("mode",1);
                            bundle.putString("file_path",remotePath);

                            //缓存当前文件列表，供图片浏览读取
                            ArrayList<FileDetailsEntity> fdeList = new ArrayList<>();
                            for(FileCommonBean tmp : remoteVisibleFiles){
                                FileDetailsEntity fde = new FileDetailsEntity();
                                fde.setDir(false);
                                fde.setPath(tmp.getPath());
                                fde.setModifytime(tmp.getModifytime());
                                fde.setSize(tmp.getSize());
                                fde.setName(tmp.getName());
                                fde.setType(tmp.getType());
                                fde.setIsfav(tmp.getIsfav());
                                fde.setMd5(tmp.getMd5());
                                fdeList.add(fde);
                            }
                            // Same cache key as directPlay: the current box code joined with
                            // "image_remote".
                            JCCacheManager.getInstance().saveOrUpdate(FileDetailsEntity.class, JCBoxManager.getInstance().findCurrConnBoxCode()+ "image_remote", fdeList);
                            JCLog.i(TAG,"fdeList="+fdeList.size());
                            ImageBrowser.getInstance().openRemote(activity, bundle);
                        }
                        else if(FileBeanConverter.isVideo(remotePath) || FileBeanConverter.isAudio(remotePath)){
                            //音视频在线播放
                            MediaLauncher.getInstance().openRemote(activity, fileBean, false);
                        }
                        else if(1 == FileBeanConverter.getDocType(remotePath)){
                            //文档在线播放
                            DocumentOpener.getInstance().openRemote(activity, fileBean);
                        }
                        else
                        {
                            FileOpener.getInstance().openRemote(activity, remotePath);
                        }
                    }
                });
                // The checkbox is already toggled when this runs, so its new state selects or
                // unselects the entry.
                RxView.clicks(checkBox).subscribe(v ->
                {
                    if (checkBox.isChecked())
                    {
                        selectRemoteFile(fileBean);
                    }
                    else
                    {
                        unselectRemoteFile(fileBean);
                    }
                });
            }

            public void bindFooter()
            {
                countText.setText(files.size() + "项");
            }
        }
    }

    /**
     * Adds the selected remote entries to the favorites, or removes them, through
     * FileActionHelper. An empty selection does nothing.
     */
    public void addtoFavorite()
    {
        if (remoteSelected.isEmpty())
        {
            return;
        }

        // A new set is handed over, so clearing remoteSelected right after does not empty the set
        // the helper received.
        Set<FileCommonBean> selected = new HashSet<>();
        selected.addAll(remoteSelected);
        FileActionHelper.addToFavorite(activity,selected);
        clearRemoteSelection();
    }

    /**
     * Passes the selected remote entries to FileActionHelper.putShared and then clears the
     * selection. With nothing selected it does nothing.
     */
    public void putShared()
    {
        if (remoteSelected.isEmpty())
        {
            return;
        }

        FileActionHelper.putShared(activity,remoteSelected);
        clearRemoteSelection();
    }

    /**
     * Passes the selected remote entries to FileActionHelper.move and then clears the selection.
     * With nothing selected it does nothing.
     */
    public void move()
    {
        if (remoteSelected.isEmpty())
        {
            return;
        }

        FileActionHelper.move(activity,remoteSelected);
        clearRemoteSelection();
    }

    /**
     * 重命名
     */
    public void rename()
    {
        if (remoteSelected.isEmpty())
        {
            return;
        }

        // Rename takes a single entry. With several selected, the one used is whichever the
        // HashSet iterator returns first.
        FileCommonBean fileBean = remoteSelected.iterator().next();
        FileActionHelper.rename(activity,fileBean);
        clearRemoteSelection();
    }

    /**
     * Order matters: init reads the category and hooks the header, and the two view setups then
     * build the adapters and tab widgets that later callbacks use.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_box_user_file_without_thumb);
        init();
        initLocalView();
        initRemoteView();
    }

    /**
     * A back press with a selection in the current tab clears it. Only a back press with nothing
     * selected closes the page.
     */
    @Override
    public void onBackPressed()
    {
        if(localMode.equals(currentMode)){
            if (localSelected.isEmpty())
            {
                finish();
            }
            else
            {
                clearLocalSelection();
            }
        }
        else if(remoteMode.equals(currentMode)){

            if (remoteSelected.isEmpty())
            {
                finish();
            }
            else
            {
                clearRemoteSelection();
            }
        }
        else{
            finish();
        }
    }

    /**
     * Each return to the foreground reloads the active tab. The remote tab uses the
     * cached-then-fresh loader.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        JCLog.i(TAG,"onResume()");
        if(localMode.equals(currentMode)){
            loadLocalFiles(fileType);
        }
        else{
            loadRemoteFiles(fileType);
        }

    }

    /**
     * Handles the destination picker (code 6) and code 302, which reloads the remote list. Results
     * other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 6)
            {
                String path = getResources().getString(R.string.dir_name);
                // Destinations under "/share" use the shared-root label, and all others use the
                // default folder name.
                if(PathBuilder.of(OpTypeConstants.pathBuilder).getPath().startsWith("/share")){
                    path = activity.getResources().getString(R.string.my_box_file_exhibition_upload_path_root_shared);
                }

                // At the root only the root label is shown. Deeper destinations add the relative
                // path, for example the root label followed by the folder's relative path.
                if(PathBuilder.of(OpTypeConstants.pathBuilder).isRoot()){
                    pathText.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_path_select) +
                            path);
                }
                else {
                    pathText.setText(activity.getResources().getString(R.string.my_box_file_exhibition_upload_path_select) +
                            path+PathBuilder.of(OpTypeConstants.pathBuilder).getRelativePath());
                }
            }
            else if (requestCode == 302)
            {
                //刷新当前dir
                loadRemoteFiles(fileType);
            }
        }
    }
}
