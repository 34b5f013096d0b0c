/*
 * Hosts one of three file pickers (local images, local documents or box documents), chosen from
 * the intent's "type" and "isLocal" extras, and hands the picked files back to the caller.
 * showFragment finds or builds the fragment for a tag, gives it a count listener that relabels the
 * confirm button, then adds and shows it in fl_content. The confirm button takes the selection
 * from the first fragment field that is set, stores the list in MyApplication and sets
 * RESULT_LOCAL or RESULT_BOX according to isLocal. An empty selection only shows a toast and
 * leaves the screen open.
 */
package com.calvatix.sharebox.pages.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 本地/盒子文件选择
 *
 */
public class LocalFileSelectActivity extends BaseActivity {

    /**
     * Compared with the "type" extra and passed on to each picker as its "dataType" argument; only
     * TYPE_PIC and TYPE_DOC lead to a fragment in initViews.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PIC_AND_VIDEO = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_DOC = 5;
    public static final int SIZE_DEFAULT = 9;
    public static final int SIZE_ONE = 1;

    /**
     * Each tag both registers a fragment with the FragmentManager and selects its branch in
     * showFragment.
     */
    public static final String FRAGMENT_DOC_LOCAL = "local_doc_fragment";
    public static final String FRAGMENT_DOC_REMOTE = "remote_doc_fragment";

    private FrameLayout contentLayout;
    private TextView confirmView;
    private TextView pathView;

    private static final String photoFragmentTag = "photo_fragment";
    /**
     * Set to -1 when the "type" extra is missing, and then no picker is shown.
     */
    int selectType;
    /**
     * The default of 1 is overwritten in setContent with -1 when "actionType" is absent, so the
     * path label and confirm text are only set when the caller passes 1.
     */
    public int action = 1;

    /**
     * Filled by showFragment; confirmFromCurrentFragment reads them to find the picker whose
     * selection to return.
     */
    BaseFragment photoFragment, localDocFragment, remoteDocFragment;

    /**
     * Picks between the local and box document pickers and also decides which result code is
     * returned.
     */
    public boolean isLocal = true;
    public String bottomString = "添加至 : 证件夹";

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_file_select);
        selectType = getIntent().getIntExtra("type", -1);
        action = getIntent().getIntExtra("actionType", -1);
        isLocal = getIntent().getBooleanExtra("isLocal", true);

        initViews();
    }

    /**
     * Only the photo and local document fragments are hidden here; the caller shows its target
     * after this call in the same transaction, so the target stays visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
        if (localDocFragment != null) {
            transaction.hide(localDocFragment);
        }
    }

    // 底部按钮：从已创建的Fragment取被选中的文件
    private void confirmFromCurrentFragment() {
        // initViews shows at most one picker, so normally one field is set; if none is, a click
        // does nothing, not even a toast.
        if (photoFragment != null) {
            finishWithSelection(photoFragment);
        } else if (localDocFragment != null) {
            finishWithSelection(localDocFragment);
        } else if (remoteDocFragment != null) {
            finishWithSelection(remoteDocFragment);
        }
    }

    private void initViews() {
        contentLayout = findViewById(R.id.fl_content);
        confirmView = findViewById(R.id.tv_confirm);
        pathView = findViewById(R.id.tv_path_select);
        // Clicks go through DeviceUtil's throttled listener, which calls onConfirmClick.
        DeviceUtil.setThrottledClickListener(confirmView, obj -> onConfirmClick(obj));
        if (action == 1) {
            pathView.setText(bottomString);
            confirmView.setText(getResources().getString(R.string.safebox_confirm));
        }
        // Types such as TYPE_VIDEO or TYPE_PIC_AND_VIDEO match no branch and leave fl_content
        // empty.
        if (selectType == LocalFileSelectActivity.TYPE_PIC) {
            showFragment(photoFragmentTag);
        } else if (selectType == LocalFileSelectActivity.TYPE_DOC) {
            if (isLocal) {
                // 本地文档
                showFragment(FRAGMENT_DOC_LOCAL);
            } else {
                // 盒子文档
                showFragment(FRAGMENT_DOC_REMOTE);
            }
        }
    }

    private void onConfirmClick(Object obj) throws Exception {
        confirmFromCurrentFragment();
    }

    /**
     * A count of 0 shows the plain confirm label; a count of 3 formats safebox_confirm_count with
     * 3. The two methods below do the same for the document pickers.
     */
    private void updatePhotoCount(int count) {
        if (count == 0) {
            confirmView.setText(getResources().getString(R.string.safebox_confirm));
        } else {
            confirmView.setText(String.format(getResources().getString(R.string.safebox_confirm_count), count));
        }
    }

    private void updateLocalDocCount(int count) {
        if (count == 0) {
            confirmView.setText(getResources().getString(R.string.safebox_confirm));
        } else {
            confirmView.setText(String.format(getResources().getString(R.string.safebox_confirm_count), count));
        }
    }

    private void updateRemoteDocCount(int count) {
        if (count == 0) {
            confirmView.setText(getResources().getString(R.string.safebox_confirm));
        } else {
            confirmView.setText(String.format(getResources().getString(R.string.safebox_confirm_count), count));
        }
    }

    private void showFragment(String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After the activity is recreated, the FragmentManager can already hold a fragment under
        // this tag, and the branch below reuses it.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (photoFragmentTag.equals(tag)) {
            // A fragment returned for this tag is reused and gets the count listener again, but no
            // new arguments here; only a newly built fragment does. The other two branches
            // follow the same rule.
            if (null != fragment) {
                photoFragment = (BaseFragment) fragment;
                ((LocalImageSelectFragment) photoFragment).setListener(count -> updatePhotoCount(count));
            } else if (photoFragment == null) {
                photoFragment = new LocalImageSelectFragment();
                ((LocalImageSelectFragment) photoFragment).setListener(count -> updatePhotoCount(count));
                Bundle arguments = new Bundle();
                arguments.putInt("dataType", selectType);
                arguments.putBoolean("isLocal", isLocal);
                photoFragment.setArguments(arguments);
            }
            // The fragment is added to fl_content only once; later calls just show it.
            if (!photoFragment.isAdded()) {
                transaction.add(R.id.fl_content, photoFragment, photoFragmentTag);
            }
            hideFragments(transaction);
            transaction.show(photoFragment);
            transaction.commit();
        } else if (FRAGMENT_DOC_LOCAL.equals(tag)) {
            if (null != fragment) {
                localDocFragment = (BaseFragment) fragment;
                ((SafeboxDocFragment) localDocFragment).setListener(count -> updateLocalDocCount(count));
            } else if (localDocFragment == null) {
                localDocFragment = new SafeboxDocFragment();
                ((SafeboxDocFragment) localDocFragment).setListener(count -> updateLocalDocCount(count));
                Bundle arguments = new Bundle();
                arguments.putInt("dataType", selectType);
                arguments.putBoolean("isLocal", isLocal);
                localDocFragment.setArguments(arguments);
            }
            if (!localDocFragment.isAdded()) {
                transaction.add(R.id.fl_content, localDocFragment, FRAGMENT_DOC_LOCAL);
            }
            hideFragments(transaction);
            transaction.show(localDocFragment);
            transaction.commit();
        } else if (FRAGMENT_DOC_REMOTE.equals(tag)) {
            if (null != fragment) {
                remoteDocFragment = (BaseFragment) fragment;
                ((RemoteDocFragment) remoteDocFragment).setListener(count -> updateRemoteDocCount(count));
            } else if (remoteDocFragment == null) {
                remoteDocFragment = new RemoteDocFragment();
                ((RemoteDocFragment) remoteDocFragment).setListener(count -> updateRemoteDocCount(count));
                Bundle arguments = new Bundle();
                arguments.putInt("dataType", selectType);
                arguments.putBoolean("isLocal", isLocal);
                remoteDocFragment.setArguments(arguments);
            }
            if (!remoteDocFragment.isAdded()) {
                transaction.add(R.id.fl_content, remoteDocFragment, FRAGMENT_DOC_REMOTE);
            }
            hideFragments(transaction);
            transaction.show(remoteDocFragment);
            transaction.commit();
        }
    }

    /**
     * A fragment of none of the three known types leaves the list empty and toastText null.
     */
    private void finishWithSelection(BaseFragment fragment) {
        List selectFileList = new ArrayList<>();
        String toastText = null;
        if (fragment != null && fragment instanceof LocalImageSelectFragment) {
            selectFileList = ((LocalImageSelectFragment) fragment).getSelectedFiles();
            toastText = getResources().getString(R.string.safebox_tip_img);
        } else if (fragment != null && fragment instanceof SafeboxDocFragment) {
            selectFileList = ((SafeboxDocFragment) fragment).getSelectedFiles();
            toastText = getResources().getString(R.string.safebox_tip_doc);
        } else if (fragment != null && fragment instanceof RemoteDocFragment) {
            selectFileList = ((RemoteDocFragment) fragment).getSelectedFiles();
            toastText = getResources().getString(R.string.safebox_tip_doc);
        }
        // The result intent carries no extras; the files travel through MyApplication, where the
        // caller has to read them.
        if (selectFileList.size() > 0 && isLocal) {
            Intent intent = new Intent();
            MyApplication.getInstance().setArrayListSoftReference(selectFileList);
            setResult(SafeboxListActivity.RESULT_LOCAL, intent);
            finish();

        } else if (selectFileList.size() > 0 && !isLocal) {
            Intent intent = new Intent();
            MyApplication.getInstance().setArrayListSoftReference(selectFileList);
            setResult(SafeboxListActivity.RESULT_BOX, intent);
            finish();

        } else {
            // With nothing picked, the toast names the kind of file expected and the screen stays
            // open.
            JCToast.show(toastText);
        }
    }
}
