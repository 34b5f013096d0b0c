/*
 * Confirms a newly bound device and lets the user name it before saving. bindIntent reads the
 * DeviceInfo from the serializable "item" extra, both from setContent and again on onNewIntent,
 * and picks the image, hint and default name by type. The save button sends the device's id, type,
 * device type, model and the edited name through AliceManager.editDevice, and calls
 * PageNavigator.afterDeviceSaved on success.
 */
package com.calvatix.sharebox.pages.iot;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.InputHelper;
import com.calvatix.sharebox.pages.PageNavigator;
import app.camera.model.DeviceInfo;

import org.json.JSONObject;

public class IotAddSuccessActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "IotAddSuccessActivity";
    private RelativeLayout backLayout;
    private RelativeLayout saveLayout;
    private EditText nameInput;
    private ImageView logoView;
    private TextView hintView;
    private View topBlank;
    private View bottomBlank;
    private DeviceInfo device = null;
    /**
     * These strings are resolved from the application instance when the activity object is
     * constructed, not from this activity's own context.
     */
    private Resources resources = MyApplication.getInstance().getResources();

    private void bindIntent(Intent intent) {
        DeviceInfo info = (DeviceInfo) intent.getSerializableExtra("item");
        device = info;
        // With no extra, device is left null, an error toast is shown and the activity finishes
        // without touching the views.
        if (info == null) {
            JCToast.show(resources.getString(R.string.error_intent_info));
            finish();
            return;
        }
        // Type 1 gets the camera image and a name with a camera suffix, so deviceName TPLINK
        // becomes 客厅的TPLINK摄像机. Any other type gets the sensor image and only the prefix plus the
        // name.
        if (info.getType() == 1) {
            logoView.setImageResource(R.mipmap.onvif_pic);
            hintView.setText(getString(R.string.device_bind_success));
            nameInput.setText("客厅的" + device.getDeviceName() + "摄像机");
        } else {
            logoView.setImageResource(R.mipmap.sensor_pic);
            hintView.setText(getString(R.string.device_bind_sensor));
            nameInput.setText("客厅的" + device.getDeviceName());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                finish();
            }
            break;

            case R.id.rl_save: {
                // Only success has an action here. The failure, start and finish hooks are empty,
                // so any feedback on error comes from the observer itself.
                AliceManager.editDevice(device.getDeviceId(), device.getType(), device.getDeviceType(), device.getDeviceModel(), nameInput.getText().toString(), new AliceManager.SyncRetryObserver(this, true) {
                    @Override
                    protected void onSyncSuccess(JSONObject resp) {
                        PageNavigator.afterDeviceSaved(IotAddSuccessActivity.this);
                    }

                    @Override
                    protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {

                    }

                    @Override
                    protected void onSyncFinish() {

                    }

                    @Override
                    protected void onSyncStart() {

                    }
                });

            }
            break;

        }
    }

    /**
     * A new intent rebinds the views to its device, which overwrites any name the user already
     * edited.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindIntent(intent);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_success);
        logoView = findViewById(R.id.rl_logo);
        hintView = findViewById(R.id.tv_hint);
        nameInput = findViewById(R.id.et_name);
        // Removes every newline from each inserted chunk, so pressing Enter does nothing and
        // pasting a\nb yields ab, which keeps the name on one line.
        nameInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            return source.subSequence(start, end).toString().replace("\n", "");
        }, });

        InputHelper.setupInput(nameInput);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);

        Intent intent = getIntent();
        bindIntent(intent);
    }

}
