/*
 * Hosts one file-picker fragment for a numeric show type, tracks which files the user has checked,
 * lets the user choose a destination folder in the box, and turns the checked files into upload
 * tasks on confirm. Fragments report check changes through the CheckListener returned by
 * getImplement, which fills checkedList. For show types 2 and 3 the confirm handler instead
 * rebuilds the list from the fragment. selectPath and selectDisplayName are set from the intent or
 * saved config, replaced by the folder-select result, shown by refresh, passed to the upload and
 * saved back to config after a successful upload. setContent must run first so that
 * fragmentManager exists before any fragment lookup.
 */
package com.calvatix.sharebox.pages.box.file;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.pages.box.file.imageselect.LocalAudioFragment;
import com.calvatix.sharebox.pages.box.file.imageselect.BoxUploadDocumentsFragment;
import com.calvatix.sharebox.pages.box.file.imageselect.BoxUploadImageVideoFragment;
import com.calvatix.sharebox.pages.PageRouter;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route
public class BoxUploadSelectActivity extends BaseActivity {
    private static final String TAG = "BoxUploadSelectActivity";

    public static final int SIZE_DEFAULT = Integer.MAX_VALUE;

    private BoxUploadSelectActivity currentActivity = this;
    /**
     * Read from the "intent_source" extra; finishCurrentActivity checks whether it is 1 to decide
     * whether to set a cancelled result.
     */
    public int source;
    /**
     * The "showType" extra. It picks the fragment and is used as its tag, and it selects the
     * default folder, the router page type, the empty-selection toast and the config key.
     */
    private int selectedType;

    private TextView pathText;

    private BoxUploadImageVideoFragment fileFragment;
    private CheckListener checkListener;
    private BoxUploadDocumentsFragment docFragment;
    private LocalAudioFragment audioFragment;

    private TextView confirmButton;
    /**
     * Files the user has checked, in check order. For show types 2 and 3 it is replaced with the
     * fragment's own selection on confirm.
     */
    private final List<FileCommonBean> checkedList = new ArrayList<>();

    /**
     * Destination folder for the upload. It is never null after handleIntent, which falls back to
     * "/file".
     */
    private String selectPath = null;
    private String selectDisplayName = null;
    private FragmentManager fragmentManager;


    @Override
    public void setContent(@Nullable Bundle bundle) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_file_list_exhibition);
        // Must be assigned before init, because handleIntent calls changeFragment, which uses the
        // manager.
        fragmentManager = this.getSupportFragmentManager();
        init();
    }

    @SuppressLint("CheckResult")
    private void init() {

        confirmButton = findViewById(R.id.tv_confirm);
        RelativeLayout backButton = findViewById(R.id.button_back);
        LinearLayout pathLayout = findViewById(R.id.ll_path_select);
        pathText = findViewById(R.id.tv_path_select);


        confirmButton.setEnabled(true);

        // Runs before checkListener is assigned below. The fragment transaction from
        // changeFragment is committed asynchronously, so the fragment attaches only after init
        // returns.
        handleIntent(getIntent());

        DeviceUtil.setThrottledClickListener(backButton, this::onBackClicked);
        DeviceUtil.setThrottledClickListener(pathLayout, this::onPathSelectClicked);
        DeviceUtil.setThrottledClickListener(confirmButton, this::onConfirmClicked);

        checkListener = new CheckListener() {
            @Override
            public void onClearChecked() {
                clearChecked();
            }

            @Override
            public void onCheckChanged(FileCommonBean fileBaseBean) {
                JCLog.i(TAG, "onCheckedChange FileBaseBean=" + fileBaseBean + " mCheckList size=" + checkedList.size());
                // The contains checks keep each bean in the list at most once, as decided by
                // FileCommonBean's equals; unchecking a bean that was never added does nothing.
                if (fileBaseBean.isSelect()) {
                    if (!checkedList.contains(fileBaseBean)) {
                        checkedList.add(fileBaseBean);
                        JCLog.i(TAG, "onCheckedChange add mCheckList size=" + checkedList.size());
                    }
                } else {
                    if (checkedList.contains(fileBaseBean)) {
                        checkedList.remove(fileBaseBean);
                        JCLog.i(TAG, "onCheckedChange remove mCheckList size=" + checkedList.size());
                    }
                }
            }
        };
    }


    /**
     * Also called from onNewIntent. When a new intent has no config path and a show type outside
     * 11, 12, 3 and 2, selectPath keeps its previous value, and it falls back to "/file" only if
     * that value is null.
     */
    @SuppressLint("CheckResult")
    private void handleIntent(Intent intent) {
        if (intent != null) {
            selectedType = intent.getIntExtra("showType", 0);
            this.source = intent.getIntExtra("intent_source", 0);
        }
        JCLog.d(TAG, "showType=" + selectedType + "  source=" + this.source);
        changeFragment(selectedType);
        JSONObject config = JCConfig.getInstance().getPathToConfig(selectedType);
        // org.json's optString returns an empty string for a missing key, so the isEmpty check
        // below treats a missing key the same as an empty path.
        final String newParentPath = config == null ? null : config.optString("new_parent_path");
        String displayName = config == null ? null : config.optString("displayName");

        // A saved path from an earlier successful upload of this show type takes priority over the
        // built-in default folder.
        if (!TextUtils.isEmpty(newParentPath)) {
            selectPath = newParentPath;
            selectDisplayName = displayName;
        } else {
            // default upload folder per page type
            if (11 == selectedType) {
                selectPath = "/file" + File.separator + "\u76f8\u518c";
            } else if (12 == selectedType) {
                selectPath = "/file" + File.separator + "\u89c6\u9891";
            } else if (3 == selectedType) {
                selectPath = "/file" + File.separator + "\u97f3\u9891";
            } else if (2 == selectedType) {
                selectPath = "/file" + File.separator + "\u6587\u6863";
            }
            selectDisplayName = null;
        }

        if (selectPath == null)
            selectPath = "/file";
        refresh();
    }


    private void onBackClicked(Unit unit) throws Exception {
        finish();
    }

    /**
     * Maps the show type to the page-type string the folder picker expects; other types pass null.
     * The picker's result comes back in onActivityResult under request code 1004.
     */
    private void onPathSelectClicked(Unit unit) throws Exception {
        String pageType = null;
        switch (selectedType) {
            case 3:
                pageType = "audio";
                break;
            case 11:
                pageType = "image";
                break;
            case 12:
                pageType = "video";
                break;
            case 2:
                pageType = "doc";
                break;
        }
        PageRouter.openBoxDirSelectWithDisplay(currentActivity, selectPath, selectDisplayName, 1004, pageType);
    }

    /**
     * Show types 2 and 3 copy the fragment's selection into checkedList, for example three
     * selected documents replace whatever the listener had added. The other show types rely only
     * on the listener's updates.
     */
    private void onConfirmClicked(Object o) throws Exception {
        JCLog.i(TAG, "==" + TAG + "=Confirm= Button confirm clicked!");
        switch (selectedType) {
            case 2:
                if (docFragment == null)
                    docFragment = (BoxUploadDocumentsFragment) fragmentManager.findFragmentByTag(selectedType + "");
                checkedList.clear();
                checkedList.addAll(docFragment.getSelectedFiles());
                break;
            case 3:
                if (audioFragment == null)
                    audioFragment = (LocalAudioFragment) fragmentManager.findFragmentByTag(selectedType + "");
                checkedList.clear();
                checkedList.addAll(audioFragment.getSelectedFiles());
                break;
        }

        // Known show types get a toast. For any other type resId stays 0, so no toast appears, but
        // the method still returns without uploading.
        if (checkedList.size() == 0) {
            int resId = 0;
            switch (selectedType) {
                case 11:
                    resId = R.string.safebox_tip_img;
                    break;
                case 12:
                    resId = R.string.safebox_tip_video;
                    break;
                case 3:
                    resId = R.string.safebox_tip_audio;
                    break;
                case 2:
                    resId = R.string.safebox_tip_doc;
                    break;
            }
            if (resId != 0)
                JCToast.show(confirmButton.getContext().getResources().getString(resId));
            JCLog.i(TAG, "==" + TAG + "=Confirm= noThing checked!");
            return;
        }

        // Disabled so repeated confirms cannot start a second batch; onUpdateFinished enables it
        // again whether or not the upload succeeded.
        confirmButton.setEnabled(false);

        startUpdateTask();
    }

    /**
     * Callback from makeUploadTasks. On failure the activity stays open with the selection intact
     * so the user can retry.
     */
    private void onUpdateFinished(Boolean success) {
        confirmButton.setEnabled(true);

        if (success) {
            PageRouter.openBoxTaskManager(currentActivity);
            // Saves the chosen folder under this show type, so the next handleIntent for the same
            // type starts from it.
            JCConfig.getInstance().savePathToConfig(selectPath, selectDisplayName, selectedType);
            finish();
        }
        JCLog.i(TAG, "updateTask end!");
    }

    private void startUpdateTask() {
        if (checkedList.isEmpty())
            return;

        JCLog.i(TAG, "updateTask start!");
        MediaActionUtil.makeUploadTasks(activity, checkedList, selectPath, selectDisplayName, TaskStates.UPLOAD_STATE,
                7, 0, true, this::onUpdateFinished);
    }

    /**
     * Fragments are tagged with the show type as a string. A visible fragment is left as is, a
     * hidden one is shown again, and a missing one is created and added to fl_frag_content.
     */
    public void changeFragment(int showType) {
        Fragment f = fragmentManager.findFragmentByTag(showType + "");
        if (f != null && !f.isHidden())
            return;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (f == null)
            f = getFragmentByShowType(showType);

        if (!f.isAdded())
            ft.add(R.id.fl_frag_content, f, showType + "");
        ft.show(f);
        ft.commit();
    }

    public void clearChecked() {
        checkedList.clear();
    }

    /**
     * When source is 1, no result is set before finishing; for any other source the caller
     * receives RESULT_CANCELED.
     */
    public void finishCurrentActivity() {
        if (source != 1) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public int getCheckListSize() {
        return checkedList.size();
    }

    /**
     * Each fragment is created once per activity and reused. Show types 1, 11 and 12 share one
     * BoxUploadImageVideoFragment, and any other show type returns null.
     */
    public BaseFragment getFragmentByShowType(int showType) {
        BaseFragment fragment = null;
        if (11 == showType || 1 == showType || 12 == showType) {
            if (null == fileFragment) {
                fileFragment = new BoxUploadImageVideoFragment();
            }
            fragment = fileFragment;
        } else if (2 == showType) {
            if (null == docFragment) {
                docFragment = new BoxUploadDocumentsFragment();
            }
            fragment = docFragment;
        } else if (3 == showType) {
            if (null == audioFragment) {
                audioFragment = new LocalAudioFragment();
            }
            fragment = audioFragment;
        }
        // Arguments are set again on every call, so the shared image/video fragment carries the
        // show type of the latest request.
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putInt("showType", showType);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public CheckListener getImplement() {
        return checkListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the folder picker started in onPathSelectClicked is
        // handled; an empty "newParent" keeps the current folder but still refreshes the label.
        if (RESULT_OK == resultCode && 1004 == requestCode) {//path-select-callback
            final String newParentPath = data.getStringExtra("newParent");
            final String displayName = data.getStringExtra("displayName");
            if (!TextUtils.isEmpty(newParentPath)) {
                selectPath = newParentPath;
                selectDisplayName = displayName;
            }
            JCLog.i(TAG, "onActivityResult mSelectPath = " + selectPath);

            refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment for the current show type is visible, it handles back itself; otherwise
        // back closes the activity through finishCurrentActivity.
        BaseFragment f = (BaseFragment) fragmentManager.findFragmentByTag(selectedType + "");
        if (f != null && !f.isHidden())
            f.onBack();
        else
            finishCurrentActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the show type, source and folder, and may show another fragment; checkedList is
        // not cleared here.
        handleIntent(intent);
    }

    /**
     * Formats the label from both the path and the display name, so it must be called after either
     * one changes.
     */
    public void refresh() {
        pathText.setText(BoxFolderUtil.getCurrentPathForShow(selectPath, selectDisplayName));
    }

    /**
     * Fragments obtain this from getImplement to report a file being checked or unchecked, or to
     * empty the whole selection.
     */
    public interface CheckListener {
        void onClearChecked();

        void onCheckChanged(FileCommonBean fileBaseBean);
    }
}
