/*
 * Full-screen live view of one camera over WebRTC, with swipe gestures turned into pan-tilt
 * commands. Intent data is checked and the camera credentials are authenticated; on success a
 * signalling WebSocket opens and a 15-second timeout is armed. Local offers and ICE candidates go
 * out through send, and incoming socket messages are handed to the controller. Loading and video
 * states are switched on the main thread through showLoadingAsync and showVideoAsync. onPause
 * tears down the controller and socket and sets rtcStopped, and onResume uses that flag to start a
 * fresh session.
 */
package com.calvatix.sharebox.rtcvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.module.RequestData;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.AppEnvironment;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.StatusBarUtils;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.dialog.AuthDialog;
import com.google.gson.Gson;

import app.binding.annotation.ActivityBinding;
import app.camera.model.DeviceInfo;
import app.camera.model.CameraPayload;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

@ActivityBinding
public class RtcVideoActivity extends BaseActivity implements View.OnTouchListener {
  private static final String TAG = "RtcVideoActivity";

  /**
   * Gives lambdas and inner classes a plain reference to the activity.
   */
  private RtcVideoActivity activity = this;
  private String deviceId;
  private DeviceInfo deviceData;
  /**
   * RTSP address read from the camera payload; it travels to the peer as the "url" field of each
   * offer.
   */
  private String videoUrl;
  private String ptzUrl;
  private Observable<Integer> stateSubject;
  private Subject<Integer> ptzSubject = PublishSubject.create();
  GestureDetector gestureDetector;
  private WebSocket webSocket;
  /**
   * Read from the intent and copied into every offer and candidate message.
   */
  private String boxCode;
  /**
   * Null until startRtc builds it; startRtc does nothing while it is set, so onResume clears it
   * before restarting.
   */
  private RtcVideoController rtcVideo;
  private Disposable ptzDisposable;
  /**
   * Set by stopRtc only when a controller existed, so onResume restarts only a session that had
   * actually started.
   */
  private boolean rtcStopped;

  /**
   * Scheduled 15 s after each successful camera auth and each restart in onResume. It runs on the
   * Timer thread, so any UI work has to be posted back.
   */
  private TimerTask timeoutTask = new TimerTask() {
    @Override
    public void run() {
      onTimeout();
    }
  };

  private ImageView closeButton;

  public RtcVideoController getRtcVideo() {
    return rtcVideo;
  }

  @Override
  @SuppressLint("CheckResult")
  protected void onDestroy() {
    super.onDestroy();
    JCLog.i(TAG, "onDestroy()");
    // The renderer was initialised with eglBase's context, so it is released before the EGL base.
    renderer.release();
    eglBase.release();
    if (webSocket != null) {
      // 1000 is the WebSocket normal-closure code.
      webSocket.close(1000, null);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    JCLog.i(TAG, "onNewIntent()");
    // Reloading re-authenticates and replaces the PTZ subscription; if a controller already
    // exists, startRtc keeps the running session.
    loadDeviceData(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Timer and task are recreated by armTimeout, on the next successful camera auth or in onResume.
    if (null != timer) {
      timer.cancel();
    }
    if (null != timeoutTask) {
      timeoutTask.cancel();
    }
    stopRtc();
  }

  @Override
  protected void onResume() {
    super.onResume();
    JCLog.i(TAG, "onResume()");
    // A session stopped in onPause starts again with a new controller, socket and timeout.
    if (rtcStopped) {
      rtcStopped = false;
      rtcVideo = null;
      // Runs only on resume after a pause that stopped a session; the first session waits for
      // camera auth instead.
      startRtc();
      armTimeout();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // onDown returns true, so the ACTION_DOWN is consumed here and the detector goes on to receive
    // the move events that drive onScroll.
    return gestureDetector.onTouchEvent(event);
  }

  /**
   * webSocket must already be assigned by connectWebSocket; each message gets a fresh random
   * reqNo.
   */
  public void send(String uri, Map<String, String> payload) {
    RequestData data = new RequestData();
    data.uri = uri;
    data.reqNo = UUID.randomUUID().toString();
    data.payload = payload;
    webSocket.send(gson.toJson(data));
  }

  @Override
  protected void setContent(@Nullable Bundle savedInstanceState) {
    JCLog.i(TAG, "setContent()");
    setFullScreenMode();
    setContentView(R.layout.activity_rtc_video);
    StatusBarUtils.setStatusBarColor(this, R.color.colorBlack);
    eglBase = EglBase.create();
    renderer = findViewById(R.id.surfaceView);
    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    // Must run before any frame is rendered; the EGL context made above is shared with the
    // controller in startRtc.
    renderer.init(eglBase.getEglBaseContext(), null);
    closeButton = findViewById(R.id.button_close);
    closeButton.setOnClickListener(this::onCloseClick);
    gestureDetector = new GestureDetector(activity, new GestureListener());
    // Touches anywhere on the window feed the gesture detector through onTouch.
    getWindow().getDecorView().setOnTouchListener(this);
    loadDeviceData(getIntent());
  }


  // 发送ptz命令
  private void sendPtzCommand(Integer type) throws Exception {
    // Fire-and-forget: the result callbacks are empty, so a failed move is neither retried nor
    // shown.
    AliceManager.ptzControl(deviceId, ptzUrl, type, new ReqObserver() {
      @Override
      public void onSuccess(JSONObject resp) {

      }

      @Override
      public void onFailure(int reason, String message, JSONObject payload) {

      }

      @Override
      public void onStart() {

      }

      @Override
      public void onFinish() {

      }
    });
  }

  // 拨号成功
  private void showVideoView(Integer state) throws Exception {
    // Runs on the main thread via showVideoAsync; dismisses the progress dialog and brings back
    // the close button.
    cancelProgressDialog();
    closeButton.setVisibility(View.VISIBLE);
  }

  SurfaceViewRenderer renderer;
  EglBase eglBase;

  /**
   * Controller callback; the UI update is posted because the calling thread is not known here.
   */
  private void onVideoReady() {
    logRtc("video");
    showVideoAsync();
  }

  private void onDisconnected() {
    logRtc("disconnected");
    showVideoAsync();
  }

  @SuppressLint("CheckResult")
  private void loadDeviceData(Intent intent) {
    // Each of three checks (missing device data, missing payload, blank user name or password)
    // shows a toast and finishes the activity before auth starts.
    deviceData = (DeviceInfo) intent.getSerializableExtra("DeviceData");
    //获取数据失败，关闭Activity
    if (null == deviceData) {
      JCToast.show("无效的数据");
      finish();
      return;
    }

    deviceId = deviceData.getDeviceId();
    boxCode = intent.getStringExtra("boxCode");
    CameraPayload payload = (CameraPayload) deviceData.getPayload();
    if (null == payload) {
      JCToast.show("无效的数据");
      finish();
      return;
    }
    videoUrl = payload.getSDRtspUrl();
    ptzUrl = payload.getPtzUrl();
    String userName = payload.getUserName();
    String password = payload.getPassword();
    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
      JCLog.i(TAG, "auth() empty userName or password");
      JCToast.show("无效的用户名或密码");
      finish();
      return;
    }

    // Auth is asynchronous; the PTZ subscription below is set up before any result arrives.
    authenticateCamera(deviceId, userName, password);

    JCLog.i(TAG, "init() boxCode=" + boxCode + " | videoUrl=" + videoUrl + " | ptzUrl=" + ptzUrl + " | deviceId=" + deviceId);

    // Disposing first keeps onNewIntent from stacking a second subscriber on the same subject.
    if (ptzDisposable != null) {
      ptzDisposable.dispose();
    }
    // throttleFirst passes the first command in each 500 ms window and drops the rest, so a long
    // swipe cannot flood the camera.
    ptzDisposable = ptzSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
      .subscribe(this::sendPtzCommand);
  }

  private void authenticateCamera(String deviceId, String userName, String password) {
    // Also reused by the dialog confirm path with the typed credentials; onStart shows loading,
    // and both outcomes hide it again.
    AliceManager.cameraAuth(deviceId, userName, password, new ReqObserver() {

      @Override
      public void onSuccess(JSONObject resp) {
        JCLog.i(TAG, "cameraAuth onSuccess() " + resp);

        // Hides loading, builds the controller and socket, then starts the timeout; a second
        // success with a live controller only re-arms the timer.
        showVideoAsync();
        startRtc();
        armTimeout();
      }

      @Override
      public void onFailure(int reason, String message, JSONObject payload) {
        JCLog.i(TAG, "cameraAuth onFailure() " + "[" + reason + "]" + message);

        showVideoAsync();
        JCToast.toastError(reason, message);
        // Code 6011 opens the credential dialog so the user can retry; any other failure closes
        // the activity.
        if (6011 == reason) {
          showAuthDialogAsync();
        } else {
          finish();
        }
      }

      @Override
      public void onStart() {
        JCLog.i(TAG, "cameraAuth onStart()");
        showLoadingAsync();
      }

      @Override
      public void onFinish() {
        JCLog.i(TAG, "cameraAuth onFinish()");
      }
    });
  }

  //切到UI线程处理设备忙
  private void postDeviceBusy() {
    // Called from the Timer thread via onTimeout, hence the hop to the UI thread.
    runOnUiThread(() -> showDeviceBusy());
  }

  private void showDeviceBusy() {
    JCToast.show("设备忙");
    // Guards against doing teardown twice when the activity is already closing.
    if (!activity.isFinishing()) {
      showVideoAsync();
      if (rtcVideo != null) {
        rtcVideo.stop();
      }
      activity.finish();
    }
  }

  //切到主线程显示密码输入dialog
  @SuppressLint("CheckResult")
  private void showAuthDialogAsync() {
    // Posting through the main scheduler lets auth callbacks on any thread show the dialog; the
    // emitted 1 is ignored.
    Observable.just(1)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(i -> showAuthDialog(i));
  }

  private void showAuthDialog(Integer i) throws Exception {
    AuthDialog dialog = new AuthDialog(activity);
    // Outside taps cannot dismiss it, so the user must confirm or cancel.
    dialog.setCancelableOutside(false);
    dialog.setOnCancelClick(v -> onCancelClick(dialog, v));
    dialog.setOnConfirmClick(v -> onConfirmClick(dialog, v));
    dialog.showDialog();
  }

  //切到主线程显示进度框并隐藏关闭按钮
  @SuppressLint("CheckResult")
  private void showLoadingAsync() {
    Observable.just(1)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(i -> showLoading(i));
  }

  /**
   * Shows the progress dialog and hides the close button.
   */
  private void showLoading(Integer i) throws Exception {
    showProgressDialog(false);
    closeButton.setVisibility(View.GONE);
  }

  //切到主线程关闭进度框并显示关闭按钮
  @SuppressLint("CheckResult")
  private void showVideoAsync() {
    // Same main-thread hop as the other async helpers; the integer carries nothing.
    Observable.just(1)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(i -> showVideoView(i));
  }

  class GestureListener implements GestureDetector.OnGestureListener {
    /**
     * Scroll distance summed since the last emitted command, in pixels.
     */
    private float deltaX;
    private float deltaY;

    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    // 累计滑动距离超过阈值时发送云台方向指令
    @SuppressLint("CheckResult")
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Android reports distance as previous minus current position, so a leftward or upward
      // finger move adds a positive amount.
      deltaY += distanceY;
      deltaX += distanceX;
      // With DISTANCE at 60 px (30 dp at density 2), steps of 25, 25 and 15 on x with little y
      // give deltaX 65 and emit 2. Because the strict comparison means the dominant delta is
      // non-zero, type never leaves 0 here.
      if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > DISTANCE) {
        int type = 0;
        if (deltaX > 0) {
          type = 2;
        } else if (deltaX < 0) {
          type = 1;
        }
        ptzSubject.onNext(type);
        // Resetting both sums means each command needs a fresh 30 dp of travel.
        deltaY = 0;
        deltaX = 0;
      } else if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > DISTANCE) {
        int type = 0;
        if (deltaY > 0) {
          type = 4;
        } else if (deltaY < 0) {
          type = 3;
        }
        ptzSubject.onNext(type);
        deltaY = 0;
        deltaX = 0;
      }
      return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
      JCLog.i(TAG, "MyGestureListener onShowPress():" + e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      JCLog.i(TAG, "MyGestureListener onLongPress():" + e);
    }
  }

  class SignalListener implements SignalCallback {

    @Override
    public void onLocalDescription(SessionDescription sdp) {
      // Sends the local SDP as an "offer" on the signal-connect URI, together with the stream url
      // and boxCode.
      Map<String, String> map = new HashMap<>();
      map.put("type", "rvrtest");
      map.put("mtype", "offer");
      map.put("sdp", sdp.description);
      map.put("mlb", "rtest");
      map.put("url", videoUrl);
      map.put("boxCode", boxCode);
      send("jcws://jccontroller/v2/signal/connect", map);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
      // Each local ICE candidate is sent separately with its line index and mid, tagged
      // "candidate".
      Map<String, String> map = new HashMap<>();
      map.put("sdpMLineIndex", String.valueOf(iceCandidate.sdpMLineIndex));
      map.put("sdpMid", iceCandidate.sdpMid);
      map.put("candidate", iceCandidate.sdp);
      map.put("type", "rvrtest");
      map.put("mtype", "candidate");
      map.put("boxCode", boxCode);
      send("jcws://jccontroller/v2/signal/connect", map);
    }
  }

  private static final String RTC_LOG_TAG = "RtcVideo";

  private Timer timer = new Timer();
  private Gson gson = new Gson();

  /**
   * Computed once at class load from 30 dp, so it uses the display density at that moment.
   */
  public static final int DISTANCE = DisplayUtils.dp2px(30.0F);

  private void logRtc(String message, Object... os) {
    // message is a format string; callers pass %d, %s or %n placeholders to match the args.
    JCLog.i(RTC_LOG_TAG, String.format(message, os));
  }

  private void onTimeout() {
    JCLog.i(TAG, "timeout()");
    // A timeout that fires before startRtc, or after onResume cleared the controller, is ignored.
    if (rtcVideo == null) {
      return;
    }
    // The controller decides on a timeout and is given postDeviceBusy as its callback.
    rtcVideo.handleTimeout(this::postDeviceBusy);
  }

  // A cancelled Timer takes no new task, so both are made anew.
  private void armTimeout() {
    // Cancelling first drops any earlier pending timeout, so only one can be live.
    timer.cancel();
    timer = new Timer();
    timeoutTask = new TimerTask() {
      @Override
      public void run() {
        onTimeout();
      }
    };
    // Fires once, 15 000 ms after arming.
    timer.schedule(timeoutTask, 15 * 1000);
  }

  private void startRtc() {
    JCLog.i(TAG, "play() rtcVideo=" + rtcVideo);

    if (rtcVideo != null) {
      return;
    }
    showLoadingAsync();

    // The controller sends its SDP and candidates through SignalListener and reports ready and
    // disconnected to the handlers here.
    rtcVideo = new RtcVideoController(new SignalListener(), renderer, eglBase)
      .setOnVideoReady(this::onVideoReady)
      .setOnDisconnected(this::onDisconnected);
    // The socket is built off the main thread; rtcVideo.start waits for onOpen.
    new Thread(this::connectWebSocket).start();
  }

  private void stopRtc() {
    JCLog.i(TAG, "stop()");

    if (rtcVideo != null) {
      try {
        // A failing stop is only logged, so pausing still closes the socket.
        rtcVideo.stop();
      } catch (Exception ee) {
        JCLog.w(TAG, "stop():" + ee);
      }
      rtcStopped = true;
    }
    if (webSocket != null) {
      webSocket.close(1000, null);
    }
  }

  private void connectWebSocket() {
    final String url = JCHost.getHostWs() + "/rtc/client/v1";
    // Headers carry client id, channel, device id, the current millis and the stored token on the
    // upgrade request.
    Request request = new Request.Builder()
      .url(url)
      .addHeader("User-Agent", JCNetManager.getUserAgent())
      .addHeader("x-jc-client", "jcandroid")
      .addHeader("x-jc-v", "3.3.02")
      .addHeader("x-jc-c", MyApplication.getInstance().getChannel())
      .addHeader("x-jc-did", JCDeviceManager.getInstance().getID())
      .addHeader("x-jc-t", String.valueOf(System.currentTimeMillis()))
      .addHeader("x-jc-token", JCDbManager.getInstance().getJCToken())
      .addHeader("x-jc-env", AppEnvironment.getEnv())
      .build();

    // A new client per connection; nothing is shared with other calls.
    OkHttpClient client = new OkHttpClient();
    WebSocketListener webSocketListener = new WebSocketListener() {

      @Override
      public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        logRtc("ws close: %d, %s", code, reason);
      }

      @Override
      public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @org.jetbrains.annotations.Nullable Response response) {
        logRtc("ws fail: %s, %s", t, response);
      }

      @Override
      public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
        super.onMessage(webSocket, text);
        logRtc("<<<%n%s", text);
        RequestData req = gson.fromJson(text, RequestData.class);
        Map<String, String> payload = req.payload;
        // Every server message is read as a RequestData and only its payload reaches the
        // controller.
        getRtcVideo().onSignal(payload);
      }

      @Override
      public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
        logRtc("ws opened, starting rtc...");
        // Starting RTC only after the socket opens ensures the first offer has a channel to go out
        // on.
        rtcVideo.start();
      }
    };

    webSocket = client.newWebSocket(request, webSocketListener);
  }

  /**
   * 摄像头认证对话框点击取消的事件处理
   */
  private void onCancelClick(final AuthDialog dialog, View view) {
    dialog.dismissDialog();
    finish();
  }

  private void onCloseClick(View view) {
    closeDialog();
  }

  /**
   * "确认"按钮的点击事件处理
   */
  private void onConfirmClick(final AuthDialog dialog, View view) {
    String userName = dialog.getUserName();
    String password = dialog.getPassword();
    // Empty fields keep the dialog open with a toast; only valid input dismisses it and retries
    // auth.
    if (TextUtils.isEmpty(userName)) {
      JCToast.show("用户名不能为空");
      return;
    }
    if (TextUtils.isEmpty(password)) {
      JCToast.show("密码不能为空");
      return;
    }

    dialog.dismissDialog();
    authenticateCamera(deviceId, userName, password);
  }

  /**
   * 关闭Activity
   */
  private void closeDialog() {
    // The check keeps a repeated tap from calling finish again.
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }
}
