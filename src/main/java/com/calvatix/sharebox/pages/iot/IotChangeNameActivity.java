/*
 * Lets the user rename or delete the one device passed in the launching intent as the serializable
 * "item" extra. setContent builds the views and input filters, then loadDeviceFromIntent fills the
 * name field; onNewIntent repeats that load so a reused instance switches to the new device. The
 * finish button sends the edited name through AliceManager.editDevice and, on success, hands the
 * name back through PageRouter and closes. The delete entry asks in a CommonDialog, then calls
 * AliceManager.deleteDevice and opens the home page. Both server calls read deviceItem, which only
 * loadDeviceFromIntent sets.
 */
package com.calvatix.sharebox.pages.iot;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.camera.model.DeviceInfo;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.TextContentUtil;
import com.calvatix.sharebox.views.CommonDialog;

import org.json.JSONObject;

public class IotChangeNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEditText;
    private String tag = "IotChangeNameActivity";
    /**
     * Kept so the anonymous observers can pass the activity to JCToast.toastError, because inside
     * them this refers to the observer.
     */
    private IotChangeNameActivity activity = this;
    private Resources resources = MyApplication.getInstance().getResources();
    /**
     * Stays null only when the intent lacks "item", and in that case the activity finishes at
     * once.
     */
    private DeviceInfo deviceItem = null;


    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_name);
        findViewById(R.id.finish).setOnClickListener(this);
        nameEditText = findViewById(R.id.et_name);
        // 去掉输入中的换行
        nameEditText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> source.subSequence(start, end).toString().replace("\n", "")});
        TextContentUtil.addIllegalCharFilter(nameEditText);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.delete_device).setOnClickListener(this);

        loadDeviceFromIntent(getIntent());
    }

    private void loadDeviceFromIntent(Intent intent) {
        deviceItem = (DeviceInfo) intent.getSerializableExtra("item");
        // Without a device there is nothing to rename, so it toasts and finishes, and the return
        // keeps setText from reading the null item.
        if (deviceItem == null) {
            JCToast.show(resources.getString(R.string.error_intent_info));
            finish();
            return;
        }
        nameEditText.setText(deviceItem.getRemark());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new device replaces deviceItem and its remark overwrites any unsaved text in the
        // field.
        loadDeviceFromIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // Only a zero-length name is rejected; a name of spaces passes, while one made
                // only of newlines is already empty because the filter strips them.
                if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                    JCToast.show("昵称不能为空");
                    return;
                }
                // Type, device type and model are sent back unchanged from the loaded device, so
                // the edited name is the only value that differs.
                AliceManager.editDevice(deviceItem.getDeviceId(), deviceItem.getType(), deviceItem.getDeviceType(),
                        deviceItem.getDeviceModel(), nameEditText.getText().toString(), new AliceManager.SyncRetryObserver(this, true) {
                            @Override
                            protected void onSyncFailure(int code, String message, JSONObject data) {
                                JCToast.toastError(activity, code, message);
                            }

                            @Override
                            protected void onSyncSuccess(JSONObject d) {
                                // The name is read from the field again when the reply arrives.
                                PageRouter.setResultDeviceName(IotChangeNameActivity.this, nameEditText.getText().toString());
                                finish();
                            }

                            @Override
                            protected void onSyncFinish() {
                                // Closes the progress dialog opened in onSyncStart.
                                cancelProgressDialog();
                            }

                            @Override
                            protected void onSyncStart() {
                                showProgressDialog(true);
                            }
                        });
                break;

            case R.id.back:
                finish();
                break;
            case R.id.delete_button:
                nameEditText.setText("");
                break;
            case R.id.delete_device:
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setOnLeftClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setOnRightClickListener(v -> {
            onDeleteConfirmed(dialog, v);
        });
        dialog.setCancelableOnTouchOutside(true);
        dialog.setContentTextSize(getResources().getString(R.string.device_delete), 18.0F);
        dialog.setLeftButtonText(getResources().getString(R.string.cancel));
        dialog.setRightButtonText(getResources().getString(R.string.confirm));
        dialog.show();
    }

    private void onDeleteConfirmed(CommonDialog dialog, View v) {
        // The dialog closes before the request; this observer's start and finish hooks are empty,
        // so no progress dialog shows during the delete.
        dialog.dismiss();
        AliceManager.deleteDevice(deviceItem.getDeviceId(), new AliceManager.SyncRetryObserver(this, true) {
            @Override
            protected void onSyncFailure(int code, String message, JSONObject data) {
                JCToast.toastError(activity, code, message);
            }

            @Override
            protected void onSyncSuccess(JSONObject d) {
                JCToast.show("删除成功");
                // On success it opens the home page instead of returning a result to the caller.
                PageRouter.openHomePage(IotChangeNameActivity.this);
                finish();
            }

            @Override
            protected void onSyncFinish() {

            }

            @Override
            protected void onSyncStart() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
