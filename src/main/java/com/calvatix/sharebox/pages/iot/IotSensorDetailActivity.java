/*
 * Shows the detail page for one device taken from the launching intent, switching between a camera
 * layout with play and record actions and a sensor layout with temperature and humidity readouts
 * and two line charts covering the last day. loadItem reads the device on creation and again on
 * onNewIntent, then picks the layout by its type. For sensors, showSensorView binds the widgets
 * and calls onRefresh, which asks AliceManager for a day of readings, turns the reply into
 * per-hour maps and hands them to updateData. The device field and the sensor widget references
 * are shared by these methods. A remark edited on another page comes back through onActivityResult
 * and is written into the device object.
 */
package com.calvatix.sharebox.pages.iot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.annotation.ActivityBinding;
import app.camera.model.DeviceInfo;
import app.camera.model.SensorPayload;
import app.camera.model.CameraPayload;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.converters.BoxSensorDetailConverter;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.TimeUtil;
import com.calvatix.sharebox.entity.iotbean.SensorData;
import com.calvatix.sharebox.entity.iotbean.SensorDetail;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.rtcvideo.RtcVideoActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click and refresh listener, so onClick handles every button registered
 * below and onRefresh serves both the swipe gesture and the first sensor load.
 */
@ActivityBinding
public class IotSensorDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private String logTag = "IotSensorDetailActivity";
    /**
     * Kept so the anonymous sync observer can pass the activity to JCToast, where this would name
     * the observer instead.
     */
    private IotSensorDetailActivity activity = this;
    private LinearLayout cameraLayout;
    private RelativeLayout temLayout;
    private RelativeLayout humLayout;
    private View tempPlaceholderView;
    private View humPlaceholderView;
    private TextView deviceNameText;
    private TextView addTimeText;
    private TextView addressText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Filled by loadItem from the intent extra. When the extra is missing, loadItem finishes the
     * activity before any method that reads this field is reached.
     */
    private DeviceInfo iotItem;
    /**
     * Both charts and the widgets below them are looked up only by showSensorView, so they stay
     * null on the camera path.
     */
    private LineChart tempChart;
    private LineChart humChart;
    private RelativeLayout rlPlaceholder;
    private ImageView tempDefaultImage;
    private ImageView humDefaultImage;
    private TextView tempDateText;
    private TextView humDateText;
    private TextView tempText;
    private TextView humText;
    private TextView tempDescText;
    private TextView humDescText;

    /**
     * Maps a chart x index to an hour-of-day label: current hour + index. For example, at
     * 15:xx index 0 shows 15, index 9 shows 24, and index 10 gives 25, shown as 1. Only values
     * above 24 wrap, so midnight reads 24 rather than 0, except at index 0 during hour 0.
     */
    private IAxisValueFormatter hourLabelFormatter() {
        return (value, axis) -> {
            // Read each time a label is drawn, so labels follow the current clock rather than the
            // time the data arrived; formatHour must return digits or parseInt throws.
            int startHour = Integer.parseInt(TimeUtil.formatHour(System.currentTimeMillis()));
            int hour = (int)(startHour + value);
            String label = hour + "";
            if (hour > 24) {
                hour = hour % 24;
                label = hour + "";
            }
            return label;
        };
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_sensor_detail);
        cameraLayout = findViewById(R.id.ll_camera);
        temLayout = findViewById(R.id.rl_tem);
        humLayout = findViewById(R.id.rl_hum);
        addressText = findViewById(R.id.tv_address);
        addTimeText = findViewById(R.id.tv_addtime);
        deviceNameText = findViewById(R.id.tv_devicename);

        final ScrollView mScrollView = findViewById(R.id.scrollview);
        // Every scroll event re-checks the offset, so pull-to-refresh can only start while the
        // content is scrolled to the top.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() ->
            onScrollChanged(mScrollView));

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.change_remark).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Runs last because loadItem writes into the text views found above.
        loadItem(getIntent());
    }

    private void loadItem(Intent in) {
        // The extra must be a DeviceInfo; any other Serializable type makes the cast throw
        // ClassCastException.
        iotItem = (DeviceInfo) in.getSerializableExtra("item");

        JCLog.e(logTag, "TEST_IOT:init() item=" + iotItem);
        if (iotItem == null) {
            JCLog.e(logTag, "IotItem is invalid!");
            finish();
            return;
        }

        addTimeText.setText(TimeUtil.formatAddTime(iotItem.getAddTime()));

        // Type 1 takes the camera layout; every other value, including unknown ones, takes the
        // sensor layout.
        if (iotItem.getType() == 1) {
            showCameraView();
        } else {
            showSensorView();
        }
    }

    private void showCameraView() {
        deviceNameText.setText(iotItem.getDeviceId());
        addressText.setText(iotItem.getIpAddr());

        cameraLayout.setVisibility(View.VISIBLE);
        temLayout.setVisibility(View.GONE);
        humLayout.setVisibility(View.GONE);


        // Play and record listeners are registered only here, so onClick's play branch, which
        // casts the payload to CameraPayload, only runs for type 1 devices.
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.record).setOnClickListener(this);
    }

    /**
     * The x axis is fixed to 0..24 with 13 forced labels, so labels fall every 2 units. At 15:xx
     * they read 15, 17, 19, 21, 23, 1, 3 … 13, 15, because 25 wraps to 1 and 39 wraps to 15. Index
     * 0 is 24 hours ago, which has the same hour of day as now, so each label matches the hour of
     * its data point in updateData.
     */
    private void setupChart(LineChart chart){
        chart.setNoDataText("数据加载中");
        Description descrip = new Description();
        descrip.setEnabled(false);//去掉
        chart.setDescription(descrip);

        chart.setDrawBorders(false); //是否在折线图上添加边框
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴标签位置。
        xAxis.setLabelCount(13, true);//设置X轴标签显示个数
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24);

        xAxis.setValueFormatter(hourLabelFormatter());
        xAxis.setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);//去掉Y轴右侧数值
        AxisBase yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(true);
    }

    /**
     * The sensor widgets are looked up only here, so updateData must run only after this and
     * never for cameras. The first call uses the cached payload with null maps, which shows the
     * loading text until onRefresh returns.
     */
    private void showSensorView() {
        deviceNameText.setText(iotItem.getDeviceType());
        addressText.setText(iotItem.getMacAddr());

        cameraLayout.setVisibility(View.GONE);
        temLayout.setVisibility(View.VISIBLE);
        humLayout.setVisibility(View.VISIBLE);

        tempChart = findViewById(R.id.lineChart);
        tempDefaultImage = findViewById(R.id.default_tem);
        tempDateText = findViewById(R.id.text_tem_date);
        tempText = findViewById(R.id.text_tem);
        tempDescText = findViewById(R.id.text_tem_discribe);
        setupChart(tempChart);

        humChart = findViewById(R.id.hum_lineChart);
        humDefaultImage = findViewById(R.id.default_hum);
        humDateText = findViewById(R.id.text_hum_date);
        humText = findViewById(R.id.text_hum);
        humDescText = findViewById(R.id.text_hum_discribe);
        setupChart(humChart);

        updateData((SensorPayload)iotItem.getPayload(), null, null);
        // Called directly rather than by the swipe gesture, so the refresh indicator is not
        // switched on here, though onSyncFinish still switches it off.
        onRefresh();
    }

    private void onScrollChanged(final ScrollView mScrollView) {
        // Refresh is disabled while scrolled down, so a downward drag inside the content scrolls
        // it back up instead of reloading.
        if (mScrollView.getScrollY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        JCLog.e("TAG", "=" + mScrollView.getScrollY());
    }

    List<Float> tempValues = new ArrayList<>();
    List<Float> humValues = new ArrayList<>();
    List<Integer> tempIndexes = new ArrayList<>();
    List<Integer> humIndexes = new ArrayList<>();

    /**
     * Three layers of state are drawn. A null payload resets every text to dashes, shows the
     * default images and leaves the charts untouched. A payload fills the texts and the comfort
     * bands. Each map is then handled on its own: null shows the loading text, empty shows the
     * no-data text, and otherwise up to 25 hourly points are plotted.
     */
    private void updateData(SensorPayload sensorPayload, Map<String, SensorDetail> temp, Map<String, SensorDetail> hum) {
        JCLog.e(logTag, "updateData() sensorPayload=" + sensorPayload);
        if (sensorPayload == null) { //显示默认数据
            JCLog.e(logTag, "updateData() Payload is null!");
            tempDescText.setText("--");
            humDescText.setText("--");
            humText.setText("--%RH");
            tempText.setText("--℃");
            String dateText = String.format(getResources().getString(R.string.device_add_at), "----");
            tempDateText.setText(dateText);
            humDateText.setText(dateText);

            tempDefaultImage.setVisibility(View.VISIBLE);
            humDefaultImage.setVisibility(View.VISIBLE);
            return;
        }

        tempDefaultImage.setVisibility(View.GONE);
        humDefaultImage.setVisibility(View.GONE);

        String date = "----";
        // A zero or negative time counts as unknown and keeps the dashes in the date line.
        if(sensorPayload.getTime() > 0) {
            date = TimeUtil.formatDateTime(sensorPayload.getTime());
        }
        String dateText = String.format(getResources().getString(R.string.device_add_at), date);
        tempDateText.setText(dateText);
        humDateText.setText(dateText);

        JCLog.e(logTag, "updateData() sensorPayload Temp=" + sensorPayload.getTemp() + " | Hum=" + sensorPayload.getHum());

        tempText.setText(sensorPayload.getTemp() + "℃");
        humText.setText(sensorPayload.getHum() + "%RH");

        // Bands are half-open: below 0, 0 up to 18, 18 up to 25, 25 up to 42, and 42 or more. For
        // example 20.5 falls in the third band and 42.0 in the last. A blank or non-numeric value
        // leaves the dashes, because the parse error is caught.
        String tempResult = "--";
        try {
            if(!TextUtils.isEmpty(sensorPayload.getTemp())){
                double temptemp = Double.parseDouble(sensorPayload.getTemp());
                if (temptemp < 0) {
                    tempResult = "防冻伤";
                } else if (temptemp >= 0 && temptemp < 18) {
                    tempResult = "寒冷";
                } else if (temptemp >= 18 && temptemp < 25) {
                    tempResult = "舒适";
                } else if (temptemp >= 25 && temptemp < 42) {
                    tempResult = "炎热";
                } else {
                    tempResult = "防暑";
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        tempDescText.setText(tempResult);

        // Humidity bands are below 44, 44 up to 65, and 65 or more; 65.0 therefore lands in the
        // last band. Blank or non-numeric input keeps the dashes.
        String humResult = "--";
        try {
            if(!TextUtils.isEmpty(sensorPayload.getHum())){
                double humhum = Double.parseDouble(sensorPayload.getHum());
                if (humhum < 44) {
                    humResult = "防火";
                } else if (humhum >= 44 && humhum < 65) {
                    humResult = "舒适";
                } else {
                    humResult = "防潮";
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }
        humDescText.setText(humResult);

        // clear() drops any earlier data, so the chart shows the no-data text set just before it.
        if (temp == null) {
            tempChart.setNoDataText("数据加载中...");
            tempChart.clear();
        } else if (temp.isEmpty()) {
            tempChart.setNoDataText("暂无数据");
            tempChart.clear();
        } else {
            // Keys are sorted in descending string order and at most the first 25 are kept. Only
            // hours that are both in this set and in the window below are plotted.
            ArrayList<String> keySet = new ArrayList<>(temp.keySet());
            Collections.sort(keySet);
            Collections.reverse(keySet);//逆序排序

            ArrayList<String> tempSet = new ArrayList<>();
            if (keySet.size() > 25) {
                tempSet.addAll(keySet.subList(0, 25));
            } else {
                tempSet.addAll(keySet);
            }

            if (tempSet.isEmpty()) {
                return;
            }

            List<Entry> entriestem = new ArrayList<>();
            // The window starts 24 hours before now, and the loop walks 25 hourly steps. Step 0 is
            // that hour yesterday and step 24 is the current hour, matching the 0..24 axis. Both
            // products stay well inside int range, at most 86,400,000.
            long startTime = System.currentTimeMillis() - 3600 * 24 * 1000;
            for (int i = 0; i < 25; i++) {
                long time = startTime + 1000 * 60 * 60 * i;//一小时
                String timeItem = TimeUtil.formatHourKey(time);

                JCLog.i(logTag, "start date=" + timeItem);

                // An hour with no reading adds no entry, so the line runs straight between the
                // nearest plotted readings.
                if (tempSet.contains(timeItem)) {
                    SensorDetail sensorDetail = temp.get(timeItem);
                    if (sensorDetail != null && !TextUtils.isEmpty(sensorDetail.getTemp())) {
                        entriestem.add(new Entry(i, Float.parseFloat(sensorDetail.getTemp())));
                    }
                }
            }

            JCLog.i(logTag, "entriestem=" + entriestem);
            LineDataSet dataSettem = new LineDataSet(entriestem, "温度");
            LineData lineData = new LineData(dataSettem);
            // Per-point value labels and point circles are turned off, which leaves a bare line.
            lineData.setDrawValues(false);

            dataSettem.setDrawCircles(false);

            tempChart.setData(lineData);

            tempChart.invalidate();
        }

        // Humidity follows the same steps as temperature, with its own key set and the humidity
        // field of each detail.
        if (hum == null) {
            humChart.setNoDataText("数据加载中...");
            humChart.clear();
        } else if (hum.isEmpty()) {
            humChart.setNoDataText("暂无数据");
            humChart.clear();
        } else {
            ArrayList<String> keySet = new ArrayList<>(hum.keySet());
            Collections.sort(keySet);
            Collections.reverse(keySet);//逆序排序

            ArrayList<String> humSet = new ArrayList<>();
            if (keySet.size() > 25) {
                humSet.addAll(keySet.subList(0, 25));
            } else {
                humSet.addAll(keySet);
            }

            if (humSet.isEmpty()) {
                return;
            }

            List<Entry> entriesHum = new ArrayList<>();
            long startTime = System.currentTimeMillis() - 3600 * 24 * 1000;
            for (int i = 0; i < 25; i++) {
                long time = startTime + 1000 * 60 * 60 * i;//一小时
                String timeItem = TimeUtil.formatHourKey(time);
                JCLog.i(logTag, "start humDate=" + timeItem);

                if (humSet.contains(timeItem)) {
                    SensorDetail sensorDetail = hum.get(timeItem);
                    if (sensorDetail != null && !TextUtils.isEmpty(sensorDetail.getHum())) {
                        entriesHum.add(new Entry(i, Float.parseFloat(sensorDetail.getHum())));
                    }
                }
            }
            JCLog.i(logTag, "entriesHum=" + entriesHum);

            LineDataSet dataSethum = new LineDataSet(entriesHum, "湿度");
            LineData lineData = new LineData(dataSethum);
            lineData.setDrawValues(false);

            dataSethum.setDrawCircles(false);

            humChart.setData(lineData);

            humChart.invalidate();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        JCLog.i(logTag, "onActivityResult requestCode=" + requestCode + "|resultCode=" + resultCode + "|" +
                "data=" + data);
        // Only the 300/201 pair is handled. data is assumed non-null there, and the new remark is
        // stored in iotItem without updating any view.
        if (requestCode == 300 && resultCode == 201) {
            String result = data.getStringExtra("result");
            iotItem.setRemark(result);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                PageRouter.openIotCameraHistory(this, iotItem);
                break;
            case R.id.change_remark:
                PageRouter.openIotChangeName(this, iotItem);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.play:
                // The URL is only checked for presence. RtcVideoActivity receives the whole device
                // and the current box code, not the URL.
                CameraPayload videoPayload = (CameraPayload)iotItem.getPayload();

                String playUrl = videoPayload == null ? null : videoPayload.getSDRtspUrl();
                if (TextUtils.isEmpty(playUrl)) {
                    // A missing payload or an empty URL stops here with a toast, and nothing is
                    // launched.
                    JCToast.show("获取设备地址失败");
                    return;
                }

                startActivity(new Intent(activity, RtcVideoActivity.class).putExtra("boxCode", JCBoxManager.getInstance().findCurrConnBoxCode()).putExtra("DeviceData", iotItem));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the device and rebuilds the chosen layout. On the sensor path this
        // sets up the charts again and fetches fresh data.
        loadItem(intent);
    }

    @Override
    public void onRefresh() {
        // Cameras have nothing to fetch, so the indicator is simply stopped.
        if (iotItem.getType() == 1) {
            refreshLayout.setRefreshing(false);
        } else {
            // The charts cover the last 24 hours, so that range (in seconds) is asked for.
            AliceManager.detailSensorDevice(iotItem.getDeviceId(), 24 * 3600, new AliceManager.SyncRetryObserver(this, false) {

                @Override
                protected void onSyncStart() {
                    JCLog.i(logTag, "start");
                }

                @Override
                protected void onSyncFinish() {
                    JCLog.i(logTag, "finish");
                    // The indicator is stopped here in every case. Failure only shows a toast, so
                    // the last drawn data stays on screen.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                protected void onSyncFailure(int code, String message, JSONObject data) {
                    JCLog.i(logTag, "failure");
                    JCToast.toastError(activity, code, message);
                }

                @Override
                protected void onSyncSuccess(JSONObject resp) {
                    JCLog.i(logTag, "detailSensorDevice: " + resp.toString());
                    Gson gson = new Gson();
                    // The converter turns the reply into a list of readings. An empty list resets
                    // the page to placeholders without touching the charts.
                    List<SensorPayload> readings = new BoxSensorDetailConverter(gson).convert(resp);
                    SensorData sensorData = readings.isEmpty() ? null : SensorData.fromReadings(readings);
                    if (sensorData == null) {
                        updateData(null, null, null);
                        return;
                    }
                    List<SensorDetail> tempData = sensorData.getTempData();
                    List<SensorDetail> humData = sensorData.getHumData();
                    SensorPayload sensorPayload = sensorData.getPayload();
                    JCLog.i(logTag, "tempData=" + tempData);
                    JCLog.i(logTag, "humData=" + humData);
                    JCLog.i(logTag, "sensorPayload=" + sensorPayload);

                    Map<String, SensorDetail> temMap = new HashMap<>();
                    Map<String, SensorDetail> humMap = new HashMap<>();
                    // Without a latest payload, one is built from element 0 of each list, taken
                    // before the reversal below. Both lists must therefore be non-empty here, or
                    // get(0) throws.
                    if (sensorPayload == null) {
                        sensorPayload = new SensorPayload();
                        SensorDetail first = tempData.get(0);
                        sensorPayload.setTemp(first.getTemp());
                        sensorPayload.setTime(first.getTime());

                        //还要补充hum
                        sensorPayload.setHum(humData.get(0).getHum());
                    }

                    // Several details can share an hour key, and the last put wins. Reversing
                    // first keeps the element that came earliest in the original list. For
                    // example, [A at 10:05, B at 10:40] becomes [B, A], so A ends up under the 10
                    // o'clock key.
                    Collections.reverse(tempData); //逆序
                    for (SensorDetail detail : tempData) {
                        temMap.put(TimeUtil.formatHourKey(detail.getTime()), detail);
                    }
                    JCLog.i(logTag, "temMap=" + temMap.toString());

                    Collections.reverse(humData); //逆序
                    for (SensorDetail detail : humData) {
                        humMap.put(TimeUtil.formatHourKey(detail.getTime()), detail);
                    }
                    JCLog.i(logTag, "humMap=" + humMap);

                    JCLog.i(logTag, "Payload = " + sensorPayload);
                    // The maps are keyed by the same formatHourKey output that updateData builds
                    // for each hourly step, which is how readings are matched to chart positions.
                    updateData(sensorPayload, temMap, humMap);
                }
            });
        }
    }
}
