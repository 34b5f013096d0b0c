/*
 * A screen where the user types a folder name and the app creates that folder on the box under a
 * parent path taken from the launching intent. setContent wires the views, and initIntent reads
 * the parent path and source code. Typing turns the done button and the clear icon on or off. Done
 * builds the full path and sends it through AliceManager.md. On success the activity returns
 * RESULT_OK with the source and the new folder path.
 */
package com.calvatix.sharebox.pages.box.file;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.BoxPaths;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.InputHelper;
import com.calvatix.sharebox.util.PathFormatter;
import com.calvatix.sharebox.utils.ViewUtils;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import org.json.JSONObject;

public class BoxDirEditActivity extends BaseActivity {
    private static final String TAG = "BoxDirEditActivity";


    /**
     * Read from the "intent_source" extra. It picks a root path when no parent path was given, and
     * it is sent back in the result.
     */
    private int mSource;
    private String mPath;          //原路径
    private String mFolderName;   //创建的文件name
    private TextView mDoneView;
    private EditText mNameEdit;
    private ImageView mClearView;
    /**
     * Alias of this, used by the anonymous observer to show the failure toast.
     */
    private BoxDirEditActivity mActivity = this;


    /**
     * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() { finish(); }


    private void createBoxFolder(final BaseActivity context, String boxCode, final String path) {
        Thread.dumpStack();
        // The progress dialog opens on start and closes in both onSyncSuccess and onSyncFinish.
        AliceManager.md(path, new AliceManager.SyncRetryObserver(this, Boolean.FALSE) {
            @Override
            protected void onSyncStart() {
                BoxDirEditActivity.this.showProgressDialog(true);
            }

            @Override
            protected void onSyncSuccess(JSONObject obj) {
                JCLog.i(TAG, "BoxDirEditActivity boxCreateNewFolder onSyncSuccess：" + obj + " source=" + mSource);
                BoxDirEditActivity.this.cancelProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("source", mSource);
                // "newParent" carries the full path of the folder just created, not its parent.
                intent.putExtra("newParent", path);
                BoxDirEditActivity.this.setResult(RESULT_OK, intent);
                BoxDirEditActivity.this.finish();
            }

            @Override
            protected void onSyncFailure(int status, String reqPcPath, JSONObject obj) {
                // onDoneClicked disabled the button before the request, so it is enabled again
                // here to let the user retry.
                mDoneView.setEnabled(true);
                JCToast.toastError(mActivity, status, reqPcPath);
            }

            @Override
            protected void onSyncFinish() {
                BoxDirEditActivity.this.cancelProgressDialog();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    private void initIntent(Intent intent) {
        mPath = intent.getStringExtra("path");
        // Falls back to source 1 when the extra is missing.
        mSource = intent.getIntExtra("intent_source", 1);
        JCLog.d(TAG, "initIntent mPath=" + mPath + " | source=" + mSource);

    }

    @SuppressLint("CheckResult")
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_box_folder_create);
        TextView titleView = findViewById(R.id.tv_title);
        mDoneView = findViewById(R.id.tv_done);
        mNameEdit = findViewById(R.id.et_name);
        RelativeLayout backView = findViewById(R.id.button_back);
        mClearView = findViewById(R.id.iv_edittext_delete);
        mDoneView.setEnabled(true);
        titleView.setText(getResources().getString(R.string.folder_name_title));
        mNameEdit.requestFocus();
        mNameEdit.setShowSoftInputOnFocus(true);
        InputHelper.showSoftInput(mNameEdit);
        ViewUtils.bindClick(backView, (Consumer<Unit>) k -> onBackClicked(k));
        RxTextView.textChanges(mNameEdit).subscribe(charSequence -> onNameChanged(charSequence));
        RxView.clicks(mClearView).subscribe(k -> onClearClicked(k));
        ViewUtils.bindClick(mDoneView, (Consumer<Unit>) k -> onDoneClicked(k));
        // The intent is read after the listeners are bound. This is fine because mPath and mSource
        // are only used when done is clicked.
        initIntent(getIntent());
    }


    private void onBackClicked(Unit k) throws Exception { finish(); }


    /**
     * 点击x删除文件名
     */
    private void onClearClicked(Unit k) throws Exception {
        mNameEdit.setText("");
    }

    /**
     * 点击完成
     */
    private void onDoneClicked(Unit k) throws Exception {
        // Disabling done here blocks repeat submissions while the request is in flight.
        mDoneView.setEnabled(false);
        mFolderName = mNameEdit.getText().toString();
        // A root path is chosen only when no parent path was passed. For example, source 34 gives
        // BoxPaths.SOURCE_34_ROOT, and an unlisted source such as 7 gives "/file". The result is
        // stored in mPath, so it stays for later clicks.
        if (TextUtils.isEmpty(mPath)) {
            if (33 == mSource) {
                mPath = BoxPaths.SOURCE_33_ROOT.toString();
            } else if (34 == mSource) {
                mPath = BoxPaths.SOURCE_34_ROOT.toString();
            } else if (4 == mSource) {
                mPath = BoxPaths.SOURCE_4_ROOT.toString();
            } else if (32 == mSource) {
                mPath = BoxPaths.SOURCE_32_ROOT.toString();
            } else if (1 == mSource) {
                mPath = "/file";
            }else {
                mPath="/file";

            }
        }
        String path = PathFormatter.join(mPath, mFolderName);
        createBoxFolder(mActivity, JCBoxManager.getInstance().findCurrConnBoxCode(), path);
        JCLog.i(TAG, "boxCreateNewFolder path=" + path + "  source=" + mSource);
    }



    /**
     * 改变文件名，出现X
     */
    private void onNameChanged(CharSequence charSequence) throws Exception {
        // Null and zero-length text count as empty, but a name made only of spaces counts as text.
        boolean hasText = !TextUtils.isEmpty(charSequence);
        mDoneView.setEnabled(hasText);
        JCLog.i(TAG, "charSequence=" + charSequence.toString() + " hasText=" + hasText);
        mDoneView.setEnabled(hasText);
        mClearView.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }
}
