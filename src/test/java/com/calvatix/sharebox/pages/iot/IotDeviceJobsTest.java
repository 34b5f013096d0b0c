/*
 * Robolectric tests of the IoT pages: choosing a device kind, scanning through the box, naming,
 * renaming and removing devices, sensor charts, camera recordings and camera authentication. Most
 * tests bind a device on the box returned by connected() through AliceManager and pass the
 * resulting DeviceInfo to the page as an intent extra. Effects are then checked in one of two
 * ways: by reading the box's device list back, or by waiting until the box has received a request
 * whose URI ends in a given operation. In these tests, type 1 is bound for camera pages and type 2
 * for sensor pages.
 */
package com.calvatix.sharebox.pages.iot;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.converters.BoxDeviceConverter;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.filelist.BoxFileListForIotCameraHistoryPresenter;
import com.calvatix.sharebox.rtcvideo.RtcVideoActivity;
import com.calvatix.sharebox.util.TimeUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.camera.model.CameraPayload;
import app.camera.model.DeviceInfo;
import standin.box.BoxStandIn;

/** IoT devices (cameras and sensors) the box binds, on the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IotDeviceJobsTest {

    /**
     * Binds through the box and turns its raw JSON reply into the DeviceInfo the pages expect,
     * using the same converter type the app would use.
     */
    private static DeviceInfo bind(int type, String deviceId) throws Exception {
        JSONObject resp = call(o -> AliceManager.bindDevice(type, deviceId, o)).resp;
        return new BoxDeviceConverter(new Gson()).convert(resp);
    }

    /**
     * Scans the box's current device list linearly and returns the first entry with this deviceId.
     * It returns null once the device has been removed, which the remove test relies on.
     */
    private static JSONObject boxDevice(String deviceId) throws Exception {
        JSONArray list = call(AliceManager::deviceList).data().getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (deviceId.equals(list.getJSONObject(i).optString("deviceId"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void awaitOp(BoxStandIn box, String op) throws InterruptedException {
        // Only the end of each received URI is compared, so the host and path prefix do not
        // matter. Any earlier matching request satisfies the wait, and the order between
        // operations is not checked.
        pumpUntil(() -> box.getReceivedUris().stream().anyMatch(u -> u.endsWith(op)), 15_000);
    }

    private static <T extends Activity> T open(Class<T> page, String key, DeviceInfo device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra(key, device);
        // setup() runs create, start and resume, so the returned page already has its views
        // inflated and its first requests started.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The scan page for a P201 sensor. */
    private static IotSearchDeviceResultListActivity openScan() {
        DeviceInfo kind = new DeviceInfo();
        kind.setType(2);
        kind.setDeviceType("P201");
        return open(IotSearchDeviceResultListActivity.class, "item", kind);
    }

    @Test
    public void choosesTheKindOfDeviceToAdd() {
        IotAddDeviceActivity page = Robolectric.setupActivity(IotAddDeviceActivity.class);
        Screens.tap(page.findViewById(R.id.rl_sensor));
        RecyclerView grid = page.findViewById(R.id.rv_device);
        // An exact 1080×1920 measure and layout makes the RecyclerView create child views. Without
        // them, getChildAt(0) returns null and the tap has nothing to hit.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Screens.tap(grid.getChildAt(0));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(IotSearchDeviceResultListActivity.class.getName(), next.getComponent().getClassName());
        // The chosen kind reaches the scan page as a Serializable extra under the same "item" key
        // that openScan uses.
        assertEquals(2, ((DeviceInfo) next.getSerializableExtra("item")).getType());
    }

    @Test
    public void letsTheBoxScanForTheDevice() throws Exception {
        BoxStandIn box = connected();
        IotSearchDeviceResultListActivity page = openScan();
        awaitOp(box, "/iot/scanStart");
        // Both operations are only checked for presence, so this shows that at least one result
        // poll followed the start.
        awaitOp(box, "/iot/scanResultQuery");
        Screens.tap(page.findViewById(R.id.finish));   // the user stops the scan
        awaitOp(box, "/iot/scanFinish");
    }

    @Test
    public void stopsPollingWhenStoppedDuringAQuery() throws Exception {
        BoxStandIn box = connected();
        IotSearchDeviceResultListActivity page = openScan();
        awaitOp(box, "/iot/scanResultQuery");
        Screens.tap(page.findViewById(R.id.finish));   // before that query's answer is handled
        awaitOp(box, "/iot/scanFinish");
        // The number of polls is fixed right after the finish request, for example 3, and must
        // still be 3 after the time is advanced.
        long queries = box.getReceivedUris().stream().filter(u -> u.endsWith("/iot/scanResultQuery")).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // past the 5 s poll interval
        // The idle advances only the main looper's virtual clock, so a short real sleep lets any
        // request already on a background thread reach the box before the recount.
        Thread.sleep(500);
        assertEquals(queries, box.getReceivedUris().stream().filter(u -> u.endsWith("/iot/scanResultQuery")).count());
    }

    @Test
    public void namesANewlyBoundDevice() throws Exception {
        connected();
        IotAddSuccessActivity page = open(IotAddSuccessActivity.class, "item", bind(2, "S-new"));
        ((EditText) page.findViewById(R.id.et_name)).setText("书房温湿度");
        Screens.tap(page.findViewById(R.id.rl_save));
        // Starting the next page serves as the sign that saving finished, before the box is read
        // back.
        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 15_000);
        // The box stores the user-given name in the device's "remark" field.
        assertEquals("书房温湿度", boxDevice("S-new").getString("remark"));
    }

    @Test
    public void renamesThenRemovesADevice() throws Exception {
        connected();
        DeviceInfo device = bind(1, "C-rename");
        IotChangeNameActivity page = open(IotChangeNameActivity.class, "item", device);
        ((EditText) page.findViewById(R.id.et_name)).setText("门口");
        Screens.tap(page.findViewById(R.id.finish));
        pumpUntil(page::isFinishing, 15_000);
        assertEquals("门口", boxDevice("C-rename").getString("remark"));

        // The same DeviceInfo from bind is reused, so the second page opens the device that was
        // renamed.
        IotChangeNameActivity again = open(IotChangeNameActivity.class, "item", device);
        Screens.tap(again.findViewById(R.id.delete_device));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btn_right on the latest dialog is the confirming button; the removal only happens after
        // it.
        Screens.tap(confirm.findViewById(R.id.btn_right));
        pumpUntil(again::isFinishing, 15_000);
        assertNull(boxDevice("C-rename"));
    }

    @Test
    public void drawsASensorsReadingsAsCharts() throws Exception {
        connected();
        IotSensorDetailActivity page = open(IotSensorDetailActivity.class, "item", bind(2, "S-chart"));
        LineChart temperature = page.findViewById(R.id.lineChart);
        pumpUntil(() -> temperature.getData() != null, 15_000);
        // Non-null data alone could be an empty set, so at least one plotted entry is also
        // required.
        assertTrue(temperature.getData().getEntryCount() > 0);
    }

    @Test
    public void listsACamerasRecordings() throws Exception {
        connected();
        DeviceInfo camera = bind(1, "C-rec");
        // The folder name is the device name followed directly by its id, under /share/Record on
        // the box.
        File video = boxFile("/share/Record/" + camera.getDeviceName() + camera.getId() + "/0800.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // 1 << 20 is 1,048,576, so the file is 1,048,577 bytes, one byte above the limit.
            // setLength sizes the file without writing any content.
            f.setLength((1 << 20) + 1);   // the page hides files of 1 MB or less
        }
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
        IotCameraHistoryActivity page = open(IotCameraHistoryActivity.class, "item", camera);
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        BoxFileListForIotCameraHistoryPresenter.IotAdapter adapter =
                (BoxFileListForIotCameraHistoryPresenter.IotAdapter) list.getAdapter();
        pumpUntil(() -> !adapter.getItems().isEmpty(), 15_000);
        assertEquals("0800.mp4", adapter.getItems().get(0).getName());
    }

    @Test
    public void authenticatesAtTheCameraBeforeWatchingIt() throws Exception {
        BoxStandIn box = connected();
        DeviceInfo camera = bind(1, "C-live");
        CameraPayload payload = new CameraPayload();
        payload.setUserName("admin");
        payload.setPassword("secret");
        payload.setPtzUrl("http://127.0.0.1/onvif/ptz");
        // The RTSP addresses are given as one string holding a JSON array with two entries.
        payload.setRtspUrls("[\"rtsp://127.0.0.1/hd\",\"rtsp://127.0.0.1/sd\"]");
        camera.setPayload(payload);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtcVideoActivity.class)
                .putExtra("DeviceData", camera).putExtra("boxCode", "BOXT0001");
        Robolectric.buildActivity(RtcVideoActivity.class, intent).setup();
        awaitOp(box, "/iot/auth");
        pumpUntil(() -> {
            try {
                // The payload's userName reaching the box's device record shows that the
                // credentials set on the camera were saved there.
                return "admin".equals(boxDevice("C-live").getJSONObject("payload").optString("userName"));
            } catch (Exception e) {
                // The polled lambda cannot throw the checked JSON or call exceptions, so they are
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 15_000);
    }

    @Test
    public void keepsOnlyTheCommittedPartOfTheKeyboardBuffer() throws Exception {
        connected();
        IotAddSuccessActivity page = open(IotAddSuccessActivity.class, "item", bind(2, "S-ime"));
        EditText name = page.findViewById(R.id.et_name);
        name.setText("书房");
        // This inserts characters 2 to 4 of the five-character source at offset 2, the end of the
        // two-character text. It imitates an input method committing only part of its composing
        // text.
        name.getText().replace(2, 2, "卧室温湿度", 2, 5);   // the keyboard commits part of its buffer
        assertEquals("书房温湿度", name.getText().toString());
    }

    @Test
    public void labelsTheLastChartSlotWithTheCurrentHour() throws Exception {
        connected();
        IotSensorDetailActivity page = open(IotSensorDetailActivity.class, "item", bind(2, "S-hour"));
        LineChart temperature = page.findViewById(R.id.lineChart);
        int hour = Integer.parseInt(TimeUtil.formatHour(System.currentTimeMillis()));
        // Slot 24 is the last label. The current hour is parsed as an int, so "09" becomes "9",
        // while hour 0 is expected as "24". For example, at 00:30 the label must read "24", and at
        // 15:10 it must read "15".
        assertEquals(hour == 0 ? "24" : String.valueOf(hour), temperature.getXAxis().getFormattedLabel(24));
    }

    @Test
    public void anotherSensorDoesNotShowThePreviousReadings() throws Exception {
        connected();
        Intent first = new Intent(RuntimeEnvironment.getApplication(), IotSensorDetailActivity.class).putExtra("item", bind(2, "S-first"));
        // The controller is kept so the new intent can be delivered to this same instance instead
        // of starting a second page.
        ActivityController<IotSensorDetailActivity> page = Robolectric.buildActivity(IotSensorDetailActivity.class, first).setup();
        LineChart temperature = page.get().findViewById(R.id.lineChart);
        pumpUntil(() -> temperature.getData() != null, 15_000);
        // The intent copies the first one with only the "item" extra replaced, and newIntent
        // routes it to onNewIntent of the running page.
        page.newIntent(new Intent(first).putExtra("item", bind(2, "S-second")));
        // No pumping happens before this check, so the chart must be cleared at once when the new
        // sensor arrives, not after its readings load.
        assertNull(temperature.getData());   // loading the second sensor's readings
    }

    @Test
    public void reordersRecordingsByTheChosenSort() throws Exception {
        connected();
        DeviceInfo camera = bind(1, "C-sort");
        long now = System.currentTimeMillis();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File video = boxFile("/share/Record/" + camera.getDeviceName() + camera.getId() + "/" + name);
            video.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
                // Both files are just over 1 MB, so neither is hidden by the size limit.
                f.setLength((1 << 20) + 1);
            }
            video.setLastModified(name.equals("a.mp4") ? now - 1000 : now - 2000);   // a.mp4 is the newer
        }
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        IotCameraHistoryActivity page = open(IotCameraHistoryActivity.class, "item", camera);
        BoxFileListForIotCameraHistoryPresenter.IotAdapter adapter =
                (BoxFileListForIotCameraHistoryPresenter.IotAdapter) ((RecyclerView) page.findViewById(R.id.rv_catalog)).getAdapter();
        // Before any sort is chosen, a.mp4 comes first, which is newest first by modification
        // time.
        pumpUntil(() -> adapter.getItems().size() == 2 && "a.mp4".equals(adapter.getItems().get(0).getName()), 15_000);
        Screens.tap(page.findViewById(R.id.iv_button_sort));
        // The sort menu is a popup window, so its option is looked up in the latest popup's
        // content rather than in the page.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_sort_name));   // by name, Z to A
        pumpUntil(() -> adapter.getItems().size() == 2 && "b.mp4".equals(adapter.getItems().get(0).getName()), 15_000);
    }
}
