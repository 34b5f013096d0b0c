package com.calvatix.sharebox.rtcvideo;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.converters.BoxDeviceConverter;
import com.google.gson.Gson;

import com.calvatix.framwork.db.JCDbManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.SessionDescription;

import java.util.List;

import app.camera.model.CameraPayload;
import app.camera.model.DeviceInfo;
import standin.box.BoxStandIn;
import standin.signal.SignalStandIn;

/** Watching a camera live and steering it, on the box and signalling stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RtcVideoActivityTest {

    /**
     * The page reads this property when it opens signalling; tests that need signalling set it
     * again after this runs.
     */
    @Before
    public void noSignalling() {
        System.setProperty("jc.host.ws", "ws://127.0.0.1:9");   // nothing listens: the live video does not come up
    }

    private static RtcVideoActivity watch(String deviceId) throws Exception {
        return Robolectric.buildActivity(RtcVideoActivity.class, cameraIntent(deviceId)).setup().get();
    }

    private static Intent cameraIntent(String deviceId) throws Exception {
        // Binds the device through the connected box and turns the response into the DeviceInfo
        // the page reads from the "DeviceData" extra; callers must run connected() first or the
        // call has no box to reach.
        DeviceInfo camera = new BoxDeviceConverter(new Gson())
                .convert(call(o -> AliceManager.bindDevice(1, deviceId, o)).resp);
        CameraPayload payload = new CameraPayload();
        payload.setUserName("admin");
        payload.setPassword("secret");
        payload.setPtzUrl("http://127.0.0.1/onvif/ptz");
        // The RTSP URLs are a JSON array in one string; the offer test expects the second one, the
        // sd URL, in what the page sends.
        payload.setRtspUrls("[\"rtsp://127.0.0.1/hd\",\"rtsp://127.0.0.1/sd\"]");
        camera.setPayload(payload);
        // The "boxCode" extra is what later appears as boxCode in the signalled offer.
        return new Intent(RuntimeEnvironment.getApplication(), RtcVideoActivity.class)
                .putExtra("DeviceData", camera).putExtra("boxCode", "BOXT0001");
    }

    /** A finger drawn leftwards across the screen, through the view the page listens on. */
    private static void swipeLeft(View view) {
        // All events share one downTime, as one gesture does; only the event times advance.
        long down = SystemClock.uptimeMillis();
        float x = 900, y = 800;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of 3 × DISTANCE / 10 move the finger left by 3 × DISTANCE in all; with a
            // DISTANCE of 100, x would go 900, 870, … down to 600.
            x -= 3 * RtcVideoActivity.DISTANCE / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift comes at 120 ms, after the last move at 100 ms, at the final x.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void steersTheCameraWithASwipe() throws Exception {
        BoxStandIn box = connected();
        RtcVideoActivity page = watch("C-ptz");
        // Touches go through the decor view so they pass down the whole window to whichever view
        // the page listens on.
        swipeLeft(page.getWindow().getDecorView());
        // Pumps the looper until the box has any PTZ command, giving up after 15 seconds.
        pumpUntil(() -> !box.getReceivedPayloads("iot/ptzControl").isEmpty(), 15_000);
        JSONObject ptz = box.getReceivedPayloads("iot/ptzControl").get(0);
        assertEquals("C-ptz", ptz.getString("deviceId"));
        assertEquals("http://127.0.0.1/onvif/ptz", ptz.getString("ptzUrl"));
        assertEquals(2, ptz.getInt("direction"));   // the finger moved left: direction 2
    }

    @Test
    public void aNewIntentStillSendsOneCommandPerSwipe() throws Exception {
        BoxStandIn box = connected();
        Intent camera = cameraIntent("C-again");
        ActivityController<RtcVideoActivity> page = Robolectric.buildActivity(RtcVideoActivity.class, camera).setup();
        // Delivers the same intent again to the live page; the test then checks that one swipe
        // still yields exactly one command for that device.
        page.newIntent(camera);
        swipeLeft(page.get().getWindow().getDecorView());
        pumpUntil(() -> sentTo(box, "C-again") > 0, 15_000);
        // Keeps pumping for a further second of wall time so a duplicate command has a chance to
        // arrive before the count is taken.
        long end = System.currentTimeMillis() + 1_000;
        pumpUntil(() -> System.currentTimeMillis() > end, 5_000);
        assertEquals(1, sentTo(box, "C-again"));
    }

    private static long sentTo(BoxStandIn box, String deviceId) {
        // Only commands carrying the given device id are counted; optString makes a payload
        // without the key count as no match.
        return box.getReceivedPayloads("iot/ptzControl").stream().filter(p -> deviceId.equals(p.optString("deviceId"))).count();
    }

    @Test
    public void signallingStartsAgainWhenThePageComesBack() throws Exception {
        try (SignalStandIn signal = new SignalStandIn()) {
            signal.start();
            System.setProperty("jc.host.ws", signal.getUrl());
            connected();
            ActivityController<RtcVideoActivity> page = Robolectric.buildActivity(RtcVideoActivity.class, cameraIntent("C-back")).setup();
            pumpUntil(() -> !signal.getTokens().isEmpty(), 15_000);   // camera auth passed, signalling socket open
            // A full background and return cycle; the second token expected below shows the page
            // opened a new signalling socket on resume.
            page.pause().stop().restart().start().resume();
            pumpUntil(() -> signal.getTokens().size() == 2, 15_000);   // a new session opened its own socket
        }
    }

    @Test
    public void signalsTheCameraStreamUpToWhereWebRtcNativesTakeOver() throws Exception {
        try (SignalStandIn signal = new SignalStandIn()) {
            signal.start();
            System.setProperty("jc.host.ws", signal.getUrl());
            connected();
            RtcVideoActivity page = watch("C-live");
            pumpUntil(() -> !signal.getTokens().isEmpty(), 15_000);   // camera auth passed, signalling socket open
            // The token the page presents on the socket must be the login token stored in
            // JCDbManager.
            assertEquals(JCDbManager.getInstance().getJCToken(), signal.getTokens().get(0));
            // Here RtcVideoController's peer connection (WebRTC natives, not loadable on this host) makes the offer
            // and hands it to the page's signalling; the test hands it an offer as that code would.
            page.new SignalListener().onLocalDescription(new SessionDescription(SessionDescription.Type.OFFER,
                    "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96 102\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=recvonly\r\n"
                    + "a=rtpmap:96 VP8/90000\r\na=rtpmap:102 H264/90000\r\n"));
            // the box's answer reaches the page's socket listener, which logs it and hands it to the controller
            pumpUntil(() -> ShadowLog.getLogsForTag("RtcVideo").stream()
                    .anyMatch(l -> l.msg.contains("\"mtype\":\"answer\"") && l.msg.contains("a=sendonly")), 15_000);
            JSONObject offer = signal.getReceived().get(0).getJSONObject("payload");
            assertEquals("offer", offer.getString("mtype"));
            assertEquals("rtsp://127.0.0.1/sd", offer.getString("url"));
            assertEquals("BOXT0001", offer.getString("boxCode"));
        }
    }
}
