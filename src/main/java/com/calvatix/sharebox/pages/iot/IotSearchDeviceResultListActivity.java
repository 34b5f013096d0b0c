/*
 * Runs a device scan for the type of the DeviceInfo passed as the "item" extra, lists the matching
 * results and binds one when it is tapped. handleIntent starts the scan through
 * AliceManager.startScan. On success the first query is posted at once, and each query's finish
 * hook reposts the same runnable after 5000 ms while stopped is false. Results are filtered to the
 * selected device type before they reach the adapter. A tapped row goes to
 * AliceManager.bindDevice, and the converted response is passed to PageNavigator.toDeviceBound.
 * The finish button toggles between stopping the scan and restarting polling, and close also runs
 * from onDestroy.
 */
package com.calvatix.sharebox.pages.iot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.converters.BoxDeviceConverter;
import com.calvatix.framwork.box.converters.BoxDeviceListConverter;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import app.binding.annotation.ActivityBinding;
import app.camera.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * IOT搜索设备结果
 */
@ActivityBinding
public class IotSearchDeviceResultListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IotSearchDeviceResultListActivity";
    private ImageView searchingIcon;
    private ImageView backgroundIcon;
    private TextView backText;
    private RecyclerView resultList;
    private SearchResultAdapter adapter;
    private IotSearchDeviceResultListActivity self = this;
    private TextView finishButton;
    private DeviceInfo device = null;
    /**
     * The no-argument Handler uses the looper of the constructing thread, which for an activity is
     * the main thread, so every poll runs there.
     */
    private Handler handler = new Handler();
    /**
     * close sets this flag, and a scan start or a retry clears it. queryScan's finish hook checks
     * it, so a query still in flight when close runs does not schedule another.
     */
    private boolean stopped = false;

    /**
     * A single Runnable instance is kept so that handler.removeCallbacks can cancel exactly the
     * pending poll.
     */
    private Runnable runnable = () -> runQuery();

    private void postQuery() {
        handler.post(runnable);
    }

    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
        private List<DeviceInfo> items = new ArrayList<>();

        /**
         * On success the response is converted by BoxDeviceConverter into a fresh DeviceInfo and
         * handed to PageNavigator.toDeviceBound. On failure an error toast shows the code and
         * message.
         */
        private void bindDevice(DeviceInfo mainItem, View rootView) {
            AliceManager.bindDevice(mainItem.getType(), mainItem.getDeviceId(), new AliceManager.SyncRetryObserver(IotSearchDeviceResultListActivity.this, true) {
                @Override
                protected void onSyncSuccess(JSONObject resp) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    DeviceInfo device = new BoxDeviceConverter(gson).convert(resp);
                    PageNavigator.toDeviceBound(IotSearchDeviceResultListActivity.this, device);
                }

                @Override
                protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {
                    JCToast.toastError(self, code, message);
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
        public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
            DeviceInfo item = items.get(position);
            if (item.getType() == 1) {
                holder.icon.setImageResource(R.mipmap.camera_icon);
            } else {
                holder.icon.setImageResource(R.mipmap.sensor_icon);
            }

            holder.nameView.setText(item.getDeviceName());
            holder.companyView.setText(item.getDisplayName());
            holder.rootView.setOnClickListener(view -> {
                bindDevice(item, view);
            });
        }

        @Override
        @NonNull
        public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_adapter, parent, false);
            return new SearchResultViewHolder(inflated);
        }

        /**
         * Replaces the rows with a copy of the given entries and redraws them all. The empty list
         * passed on retry clears the view.
         */
        @SuppressLint("CheckResult")
        public void setItems(List<DeviceInfo> list) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class SearchResultViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView nameView;
            TextView companyView;
            ImageView icon;

            public SearchResultViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_device);
                nameView = itemView.findViewById(R.id.device_name);
                companyView = itemView.findViewById(R.id.company_name);
                rootView = itemView;
            }

        }
    }

    /**
     * Reads the extra, sets the header by type, then starts the scan. This runs from setContent
     * and again from onNewIntent, and in both cases needs the views found in setContent.
     */
    private void handleIntent(Intent intent) {
        device = (DeviceInfo) intent.getSerializableExtra("item");

        if (device == null) {
            JCLog.e(TAG, "initIntent DeviceData item is null!");
            finish();
            return;
        }

        int type = device.getType();
        // Types other than 1 and 2 leave the background and label unchanged but still start a scan
        // with that type.
        if (1 == type) {
            backgroundIcon.setBackgroundResource(R.mipmap.onvif_background);
            backText.setText(device.getDeviceName());
        } else if (2 == type) {
            backgroundIcon.setBackgroundResource(R.mipmap.sensor_background);
            backText.setText(device.getDeviceName());
        }

        // Polling begins only after startScan succeeds. A failure is only logged, so no query is
        // posted and the list stays empty.
        AliceManager.startScan(type, new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, resp.toString());
                stopped = false;
                postQuery();
            }

            @Override
            protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {
                JCLog.i(TAG, code + "" + "  " + message);
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "finish");
            }

            @Override
            protected void onSyncStart() {

            }
        });

    }

    private void runQuery() {
        queryScan();
    }

    /**
     * Stops polling in three steps: stopped blocks rescheduling from an in-flight query,
     * removeCallbacks drops a poll that is already queued, and finishScan ends the scan for this
     * device type. Callers supply the observer so each one can react differently.
     */
    public void close(AliceManager.SyncRetryObserver observer) {
        stopped = true;
        handler.removeCallbacks(runnable);
        // 未收到设备信息时没有进行中的搜索
        if (device == null) {
            return;
        }
        AliceManager.finishScan(device.getType(), observer);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back: {
                finish();
            }
            break;

            case R.id.finish: {
                // The button label holds the state: 结束 means a scan is running, so the press stops
                // it, and any other label restarts it.
                if (finishButton.getText().equals("结束")) {
                    close(new AliceManager.SyncRetryObserver(this, false) {
                        @Override
                        protected void onSyncSuccess(JSONObject resp) {
                            JCLog.i(TAG, "success" + "    " + resp);
                            JCToast.show("停止搜索");
                            // The label changes only after finishScan succeeds. On failure it
                            // stays 结束, and the next press calls close again.
                            finishButton.setText("重试");
                        }

                        @Override
                        protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {
                            JCLog.i(TAG, "code" + "=========" + code + "" + "message" + "==========" + message);
                        }

                        @Override
                        protected void onSyncFinish() {

                        }

                        @Override
                        protected void onSyncStart() {

                        }
                    });

                    // The result image is swapped right away, before finishScan answers.
                    if (device.getType() == 1) {
                        Glide.with(this).load(R.mipmap.camera_searchresult).into(searchingIcon);
                    } else {
                        Glide.with(this).load(R.mipmap.sensor_searchresult).into(searchingIcon);
                    }

                } else {
                    // Retry clears old results, restores the searching animation and queries at
                    // once instead of waiting 5000 ms; startScan is not called again.
                    adapter.setItems(new ArrayList<>());
                    Glide.with(this).load(R.drawable.searchingdevice).into(searchingIcon);
                    finishButton.setText("结束");
                    stopped = false;
                    queryScan();

                }
            }
            break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the page ends both polling and the scan. If handleIntent finished early with no
        // device, close returns before calling finishScan.
        close(new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, "success");
            }

            @Override
            protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {
                JCLog.i(TAG, "code" + "=========" + code + "" + "message" + "==========" + message);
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Cancels any queued poll first so that a manual call and a scheduled one cannot both run. It
     * reads device's type, so it may only run after handleIntent has set device.
     */
    public void queryScan() {
        JCLog.i(TAG, "queryScan()");

        handler.removeCallbacks(runnable);

        AliceManager.quertScan(device.getType(), new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, resp.toString());
                //处理数据
                com.google.gson.Gson gson = new com.google.gson.Gson();
                List<DeviceInfo> all = new BoxDeviceListConverter(gson).convert(resp);
                JCLog.i(TAG, "queryScan list=" + all);


                // Keeps only the results whose deviceType equals the selected one: with P101
                // selected, results of P101 and P102 leave only the P101 entries. The adapter is
                // updated in both branches, so an empty response clears the list.
                List<DeviceInfo> items = new ArrayList<>();
                if (!all.isEmpty()) {
                    for (DeviceInfo device : all) {
                        if (device.getDeviceType().equals(IotSearchDeviceResultListActivity.this.device.getDeviceType())) {
                            items.add(device);
                        }
                    }
                    adapter.setItems(items);
                } else {
                    adapter.setItems(items);
                }

            }

            @Override
            protected void onSyncFailure(int code, String message, @Nullable JSONObject resp) {
                JCLog.i(TAG, "queryScan()" + " onSyncFailure " + code + "" + "  " + message);
            }

            @Override
            protected void onSyncFinish() {
                //每5秒查一次
                JCLog.i(TAG, "queryScan()" + " finish");

                // Removing before posting keeps at most one poll pending. Each finished query
                // schedules the next one 5000 ms later unless the scan was stopped.
                handler.removeCallbacks(runnable);
                if (!stopped) {
                    handler.postDelayed(runnable, 5000);
                }

            }

            @Override
            protected void onSyncStart() {

            }
        });

    }

    /**
     * handleIntent runs last because it writes backgroundIcon and backText, and the scan callbacks
     * use adapter, all of which are set up above.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_search_result);
        searchingIcon = findViewById(R.id.iv_searching);
        resultList = findViewById(R.id.rv_searchresult);
        backgroundIcon = findViewById(R.id.iv_searching);
        backText=findViewById(R.id.back_text);

        findViewById(R.id.back).setOnClickListener(this);
        finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(this);

        adapter = new SearchResultAdapter();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);
        Glide.with(this).load(R.drawable.searchingdevice).into(searchingIcon);
        handleIntent(getIntent());
    }


}
