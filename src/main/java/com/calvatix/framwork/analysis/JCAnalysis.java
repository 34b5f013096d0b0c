/*
 * Records app analytics events with the Umeng SDK and batches box connection records for upload
 * over HTTP. Every public event method builds a key/value map and passes it through onEvent to one
 * private sender, which adds the distribution channel before calling MobclickAgent.
 * onBoxActionEvent also queues a JSON record in the static mReportArray. A main-looper handler
 * uploads that queue after ten quiet seconds, and a full queue of ten records is uploaded at once.
 * onAppExit stops the handler, uploads whatever is left and then ends the Umeng session.
 */
package com.calvatix.framwork.analysis;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.utils.JCUtils;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟统计
 */

public class JCAnalysis {
    private static final String TAG = "JCAnalysis";
    /**
     * Created on the first getInstance call and shared after that; the report queue and handler
     * are static, so they are shared across instances in any case.
     */
    private static JCAnalysis mInstance;
    ///////////////////数据汇聚：http接口，每隔10秒或者条数达到10条上传一次
    private static ReportHandler mReportHandler = new ReportHandler();
    private static final int MSG_REPORT_FLUSH = 0x02;
    private static final int REPORT_MAX_SIZE = 10;
    private static final int REPORT_WAITING_INTERVAL_TIME_SECONDS = 10;

    private static final int MSG_REPORT_MAX_FLUSH = 0x03;
    private static final int REPORT_MAX_TIME_SECONDS = 60;

    /**
     * Records waiting for upload; flushReport swaps in a new empty array each time it runs.
     */
    private static volatile JSONArray mReportArray = new JSONArray();

    public static JCAnalysis getInstance() {
        if (mInstance == null) {
            mInstance = new JCAnalysis();
        }
        return mInstance;
    }

    /**
     * Mutates the caller's map by adding the "jcchanel" entry, so every Umeng event carries the
     * channel, including events sent with a null map.
     */
    private void onUMGlobleObjectMapEvent(Context context, String event, HashMap<String, Object> map) {
        JCLog.i(TAG, "onUMGlobleObjectMapEvent-track , eventId = " + event + ", map  = " + map);
        if (map == null) {
            map = new HashMap<>();
        }
        //添加传播渠道参数到每个时间上添加jcchanel的key
        map.put("jcchanel", MyApplication.getInstance().getChannel());
        MobclickAgent.onEventObject(context, event, map);
    }

    public void init() {
        JCLog.i(TAG, "-----init()");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//自动页面统计
    }

    public void onStartSubscribeBoxEvent(long startTime) {
        onEvent(MyApplication.getInstance(), "startSubscribeBox", "startTime", startTime);
    }

    /**
     * Type 1 sends "boxConn" and type 2 sends "boxConnSucceed" or "boxConnFailed". Any other type
     * only logs a warning, but its record is still queued for upload. A negative requestId becomes
     * -1 and a negative duration becomes 0.
     */
    public void onBoxActionEvent(String boxCode, String connType, long time, String clientEnv,
                                 String uri, int type, long duration, long requestId,
                                 String reqNo,
                                 boolean isSucceed, JSONObject payload) {
        JCLog.i(TAG, "onBoxActionEvent() " + boxCode + "|" + connType + "|" + (time > 0 ? DateUtil.formatDateTimeMillis(time) : time)
                + "|" + clientEnv + "|" + uri + "|" + type + "|" + reqNo + "|" + requestId + "|" + isSucceed + "|" + duration + ":" + payload);
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uri", uri);
            // Umeng gets the payload as a string, and an empty string when there is none; the
            // queued record below keeps the JSONObject itself.
            map.put("payload", payload != null ? payload.toString() : "");
            map.put("time", time);
            map.put("boxCode", boxCode);
            map.put("connType", connType);
            map.put("clientEnv", clientEnv);
            map.put("reqNo", reqNo);
            map.put("requestId", requestId < 0 ? -1 : requestId);

            if (type == 1) {
                onEvent(MyApplication.getInstance(), "boxConn", map);
            } else if (type == 2) {
                if (duration < 0) {
                    duration = 0;
                }
                map.put("duration", duration);
                onEvent(MyApplication.getInstance(), isSucceed ? "boxConnSucceed" : "boxConnFailed", map);
            } else {
                JCLog.w(TAG, "onBoxActionEvent()  unSupport type : " + type);
            }
            JSONObject report = new JSONObject();
            report.put("uri", uri);
            // With org.json, putting a null value removes the key, so a record with no payload has
            // no "payload" field at all.
            report.put("payload", payload);
            report.put("time", time);
            report.put("boxCode", boxCode);
            report.put("connType", connType);
            report.put("clientEnv", clientEnv);
            report.put("type", type);
            // For type 2 the duration was already clamped above; this clamp covers the other
            // types, which skip that branch.
            report.put("duration", duration < 0 ? 0 : duration);
            report.put("reqNo", reqNo);
            report.put("requestId", requestId < 0 ? -1 : requestId);
            addReport(report);
        } catch (JSONException e) {
            JCLog.e(TAG, e.toString());
        }
    }

    public void onWeiXinRemoveEvent(long size) {
        HashMap<String, Object> removeInfo = new HashMap<>();
        removeInfo.put("time", size);
        onEvent(MyApplication.getInstance(), "weixinRemoveList", removeInfo);
    }

    public void onTBSFileOpenEvent(String fileType) {
        onEvent(MyApplication.getInstance(), "fileOpen", "fileType", fileType);
    }

    public void onTBSFileOKEvent(String fileType, long time) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("fileType", fileType);
        info.put("time", time);
        onEvent(MyApplication.getInstance(), "fileOK", info);
    }

    public void onTBSFileFailedEvent(String fileType, String error) {
        HashMap<String, Object> failInfo = new HashMap<>();
        failInfo.put("fileType", fileType);
        failInfo.put("error", error);
        onEvent(MyApplication.getInstance(), "fileFailed", failInfo);
    }

    public void onTBSInitEvent(boolean isInit) {
        onEvent(MyApplication.getInstance(), "tbsInit", "result", "PreInit onViewInit[" + isInit + "]");
    }

    /**
     * Signs in with the MD5 hash of the account. If the hash comes back empty, the raw account is
     * used instead.
     */
    public void onLoginEvent(String account) {
        String md5 = JCUtils.md5(account);
        if (TextUtils.isEmpty(md5)) {
            md5 = account;
        }
        MobclickAgent.onProfileSignIn("phone", md5);
    }

    public void onLogoutEvent() {
        MobclickAgent.onProfileSignOff();
    }

    public void onUriUploadEvent(String fileName, long fileSize, Uri uri) {
        HashMap<String, Object> uriMap = new HashMap<>();
        uriMap.put("fileName", fileName);
        uriMap.put("buildVersion", Build.VERSION.SDK_INT);
        uriMap.put("size", fileSize);
        uriMap.put("uri", uri);
        onEvent(MyApplication.getInstance(), "onUriUpload", uriMap);
    }

    public void onHttpdSendFileEvent(long speed) {
        onEvent(MyApplication.getInstance(), "httpdSendSpeed", "speed", speed);
    }

    public void onSessionConnectEvent(boolean isConnect, boolean result, String boxCode, String connType, String clientEnv) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("sessionType", isConnect ? "connectSession" : "transferSession");
        info.put("result", result);
        info.put("boxCode", boxCode);
        info.put("connType", connType);
        info.put("clientEnv", clientEnv);
        onEvent(MyApplication.getInstance(), "sessionConnect", info);
    }

    public void onBloothSuccessEvent(long time) {
        onEvent(MyApplication.getInstance(), "onBloothSuccessEvent", "bloothSuccessTime", time);
    }

    public void onWSSuccessEvent(long time) {
        onEvent(MyApplication.getInstance(), "onWSSuccessEvent", "wSSuccessTime", time);
    }

    /**
     * The handler is cleared before the final flush, so an upload that succeeds cannot schedule
     * the 60-second follow-up on a process that is ending.
     */
    public void onAppExit() {
        if(mReportHandler != null){
            mReportHandler.removeCallbacksAndMessages(null);
            mReportHandler = null;
        }
        flushReport();
        MobclickAgent.onKillProcess(MyApplication.getInstance());
    }

    /**
     * Wraps one key/value pair in a new map so it takes the same path as the map overload, channel
     * tag included.
     */
    public void onEvent(Context context, String eventId, String key, Object value) {
        JCLog.i(TAG, "onEvent() eventId = " + eventId + "," + key + " : " + value);
        HashMap<String, Object> onUMGlobleObjectMapEvent = new HashMap<>();
        onUMGlobleObjectMapEvent.put(key, value);
        onUMGlobleObjectMapEvent(context, eventId, onUMGlobleObjectMapEvent);
    }

    public void onEvent(Context context, String eventId, HashMap<String, Object> map) {
        JCLog.i(TAG, "onEvent() eventId = " + eventId + "," + map);
        onUMGlobleObjectMapEvent(context, eventId, map);
    }

    /**
     * Each new record cancels the pending quiet-period flush and starts it again, so a batch goes
     * out 10 seconds after the last record. For example, records at 0s, 4s and 8s are flushed
     * together at 18s. The tenth record triggers an immediate flush instead.
     */
    private static synchronized void addReport(JSONObject report) {
        JCLog.i("JCAnalysis-addReport", DateUtil.formatDateTimeMillis(System.currentTimeMillis()) + " : " + report);
        if (mReportArray == null) {
            mReportArray = new JSONArray();
        }
        mReportArray.put(report);
        JCLog.i(TAG, "addReport() size :  " + mReportArray.length());
        if(mReportHandler != null && mReportHandler.hasMessages(MSG_REPORT_FLUSH)) {
            mReportHandler.removeMessages(MSG_REPORT_FLUSH);
        }
        // With no handler (after onAppExit), records only leave when the count reaches
        // REPORT_MAX_SIZE.
        if (mReportArray.length() >= REPORT_MAX_SIZE) {
            flushReport();
        } else if (mReportHandler != null) {
            //10秒后检测
            mReportHandler.sendEmptyMessageDelayed(MSG_REPORT_FLUSH, REPORT_WAITING_INTERVAL_TIME_SECONDS * 1000);
        }
    }

    /**
     * Synchronized on the class together with addReport, so a record cannot be added while the
     * queue is being copied and reset.
     */
    private static synchronized void flushReport() {
        if (mReportArray == null || mReportArray.length() < 1) {
            JCLog.i(TAG, "flushReport() cancel,Queue is empty");
            return;
        }
        JSONArray reportArray = null;
        try {
            // Copies the queue by serialising and parsing it, so the request works on its own
            // array.
            reportArray = new JSONArray(mReportArray.toString());
        } catch (Exception e) {
            JCLog.w(TAG, "flushReport() found error, " + e.toString());
        } finally {
            // Runs in finally, so the queue is emptied even when the copy fails; in that case
            // those records are dropped.
            mReportArray = new JSONArray();
        }

        if (reportArray == null || reportArray.length() < 1) {
            JCLog.i(TAG, "flushReport() cancel, Queue is empty.");
            return;
        }
        JCLog.i(TAG, "flushReport() start  size :  " + reportArray.length());
        JCNetManager netManager = new JCNetManager();
        // The batch is sent as Base64 of the JSON text, in the platform's default charset.
        netManager.requestUserBoxRecord(Base64.encode(reportArray.toString().getBytes()),
                new RequestCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucceed(JCParams apiParams, BaseRsp result, Object userdata) {
                        JCLog.i(TAG, "flushReport() http succeed, " + result);
                        if(mReportHandler == null){
                            return;
                        }
                        if(mReportHandler.hasMessages(MSG_REPORT_MAX_FLUSH)){
                            mReportHandler.removeMessages(MSG_REPORT_MAX_FLUSH);
                        }
                        mReportHandler.sendEmptyMessageDelayed(MSG_REPORT_MAX_FLUSH, REPORT_MAX_TIME_SECONDS * 1000);
                    }

                    @Override
                    public void onProcess(int progress, String totalSize, Object userdata) {

                    }

                    @Override
                    public void onFailed(int objectLifecycle, int code, String msg, Object userdata) {
                        JCLog.i(TAG, "flushReport() http failed, [" + objectLifecycle + "-" + code + "]" + msg);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Runs on the main looper, so scheduled flushes always run on the UI thread, whatever thread
     * queued the record.
     */
    private static class ReportHandler extends Handler {
        public ReportHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_REPORT_FLUSH:
                    JCLog.i(TAG, "ReportHandler handleMessage()  MSG_REPORT_FLUSH");
                    flushReport();
                    break;
                // Both message types end in flushReport, which simply returns when the queue is
                // empty.
                case MSG_REPORT_MAX_FLUSH:
                    JCLog.i(TAG, "ReportHandler handleMessage()  MSG_REPORT_MAX_FLUSH");
                    flushReport();
                    break;
                default:
                    JCLog.w(TAG, "ReportHandler handleMessage() unSupport :  " + msg.what);
                    break;
            }
        }
    }
}
