/*
 * Wraps one connection session to a box behind static calls, and most box operations go through
 * req, which builds a ReqBuilder bound to the current SessionInstance. connect and its Token
 * overload close the previous SessionInstance and create a new one whose state changes update the
 * stored box record and post connect events. When a request fires before the session reaches state
 * 2, it is queued and a reconnect starts; the queue is replayed on success or failed with
 * simulated responses on failure. RetryReqObserver refires a request once on certain error codes,
 * and transfer and listing calls choose old or new server paths by the box's reported API version.
 * Several listing calls first deliver a JCCacheManager entry keyed by an MD5 tag, then refresh
 * that entry from the response.
 */
package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.MD5;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.OpenEntity;
import com.calvatix.sharebox.service.AliceConstants;
import com.calvatix.sharebox.service.AliceSession;
import com.calvatix.sharebox.service.DummyReqBuilder;
import com.calvatix.sharebox.service.ReqBuilder;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.Token;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.TaskExtraInfo;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;
import com.calvatix.sharebox.service.session.impl2.HttpUploadTask;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CheckResult")
public class AliceManager {

    /**
     * Default request timeout in milliseconds (6000), applied to each ReqBuilder created by
     * SessionInstance.req unless a caller overrides it with timeout().
     */
    public static final int REQ_TIME_OUT = 6 * 1000;
    public static final int REQ_TIME_OUT_LONG = 15 * 1000;
    /**
     * Longer 15000 ms timeout, used for session connect and reconnect and as an override on
     * requests such as device binding, path listing and the v2 update check.
     */
    public static final int OPEN_TIME_OUT = 15 * 1000;
    private static final String LOG_TAG = "AliceManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the
     * constructor's sessionless SessionInstance exists before any call.
     */
    private static final AliceManager ourInstance = new AliceManager();
    /**
     * Main-looper handler for the 18-second guards that upload, resumeUpload and download arm in
     * onStart and remove in onSuccess or onFailure.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true by connect before a new SessionInstance is built and cleared by the wrapped
     * callbacks in conn on success or failure; while true, another connect to the same box code is
     * refused.
     */
    private static final AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Last userGroup passed to conn, reused when checkNullSession starts a connection on its own;
     * stays -1 until the first conn.
     */
    private static int sessionUserGroup = -1;
    /**
     * Replaced on each conn and onLogout; the constructor, conn and onLogout only ever assign a
     * new instance, so static callers read it without a null check.
     */
    private SessionInstance sessionInstance;
    /**
     * Built once in the constructor and passed to every SessionInstance that conn creates, so each
     * new session reports state changes through the same mapping.
     */
    private AliceSession.StateObserver connectSessionStateObserver;

    @SuppressLint("CheckResult")
    private AliceManager() {
        // Starts with a sessionless SessionInstance so getSessionInstance is non-null and
        // checkNullSession sees a null session until a box is connected.
        sessionInstance = new SessionInstance();
        sessionInstance.setName("connectSession");

        // Maps a session state change onto the stored box record and an event. For example
        // newState 2 stores the session's API version, sets connStatus 1, signs the analytics
        // profile in as loginUserId|boxCode and posts CONNECT_SESSION_CONNECTED; -1 or 4 set
        // status 2, sign out and post DISCONNECTED; 1 sets status 3 and posts CONNECTING; any
        // other state only sets status 0 and posts nothing.
        connectSessionStateObserver = (session, oldState, newState) -> {
            JCLog.i(LOG_TAG, String.format("ConnectSession %s state change: from %d to %d",
                    session == null ? "null" : session.getBoxCode(),
                    oldState, newState));
            JCBoxManager boxManager = JCBoxManager.getInstance();
            UserBoxEntity boxEntity =
                    boxManager.find(session == null ? null : session.getBoxCode());
            boolean isConnectSuccess = false;
            String connType = session == null ? "none" : session.getConnectionType();
            // When no box record matches the session's code (or the session is null), the record
            // update is skipped but the event below is still posted.
            if (boxEntity != null) {
                boxEntity.setLastConnType(connType);
                if (newState == 2) {
                    boxEntity.setApiVersionJcnas(session.getJcnasApiVersion());
                    boxEntity.setConnStatus(1);
                    // 验证盒子连接，兼容性更新版本号
                    JCLog.d(LOG_TAG, "TEST_UPDATE:ConnectSuccess() [boxCode=" + boxEntity.getCode() + " | VersionJcnas=" + boxEntity.getApiVersionJcnas());
                    MobclickAgent.onProfileSignIn(JCDbManager.getInstance().getLoginUserId() + "|" + boxEntity.getCode());
                    isConnectSuccess = true;
                } else if (newState == -1 || newState == 4) {
                    boxEntity.setConnStatus(2);
                    MobclickAgent.onProfileSignOff();
                } else if (newState == 1) {
                    boxEntity.setConnStatus(3);
                } else {
                    boxEntity.setConnStatus(0);
                }
                JCLog.i(LOG_TAG, "connect state change updateOnConn:isConnectSuccess=" + isConnectSuccess + " | boxEntity=" + boxEntity);
                // Persists the record with a success flag that is true only for state 2, so other
                // states are saved as non-successful connections.
                JCBoxManager.getInstance().updateOnConn(boxEntity, isConnectSuccess);
            }
            JCEvent connectEvent = null;
            if (newState == 2) {
                // The connection type in these logs comes from the current session, which may
                // differ from the session passed in if a new SessionInstance has already replaced
                // it.
                JCLog.i(LOG_TAG, "newState = STATE_READY" + " connectType=" + getConnectionType());
                connectEvent = new JCEvent<>(Boolean.class, JCEventType.CONNECT_SESSION_CONNECTED);
            } else if (newState == -1 || newState == 4) {
                JCLog.i(LOG_TAG, "newState = STATE_DISCONNECTED" + " connectType=" + getConnectionType());
                connectEvent = new JCEvent<>(Boolean.class, JCEventType.CONNECT_SESSION_DISCONNECTED);
            } else if (newState == 1) {
                JCLog.i(LOG_TAG, "newState = STATE_CONNECTING" + " connectType=" + getConnectionType());
                connectEvent = new JCEvent<>(Boolean.class, JCEventType.CONNECT_SESSION_CONNECTING);
            }
            if (connectEvent != null) {
                // Each posted connect event carries Boolean true as data; listeners tell the
                // events apart by event type, not by this value.
                connectEvent.setData(true);
                JCEventManager.post(connectEvent);
                JCLog.i(LOG_TAG, "JCEventManager.post(connectEvent)");
            }
        };
    }

    public static void addBoxUser(String phone, ReqObserver observer) {
        // Typical request shape: req(module, op, version, observer) builds a ReqBuilder on the
        // current session, parameter adds named fields, and fire sends it or queues it until the
        // session is ready.
        req("user", "create", "v3", observer)
                .parameter("phone", phone)
                .fire();
    }

    public static void bindDevice(int type, String deviceId, ReqObserver observer) {
        // Uses the 15-second OPEN_TIME_OUT instead of the default 6 seconds.
        req("iot", "deviceBind", "v1", observer)
                .parameter("type", type)
                .parameter("deviceId", deviceId)
                .timeout(OPEN_TIME_OUT)
                .fire();
    }

    public static void cameraAuth(String deviceId, String userName, String password, ReqObserver observer) {
        JCLog.i(LOG_TAG, "cameraAuth() deviceId=" + deviceId + " | userName=" + userName);
        req("iot", "auth", "v1", observer)
                .parameter("deviceId", deviceId)
                .parameter("userName", userName)
                .parameter("password", password)
                .fire();
    }

    /**
     * Returns true only when there is no session and no current box to connect to. When a current
     * box exists it calls connect with the last sessionUserGroup and returns false; connect
     * replaces sessionInstance synchronously, so the caller's request is built on the new, not yet
     * ready session and is queued until the connection completes.
     */
    private static boolean checkNullSession() {
        JCLog.i(LOG_TAG, "盒子连接 checkNullSession()");
        if (getSessionInstance().session != null) {
            return false;
        }
        JCLog.i(LOG_TAG, "盒子连接 checkNullSession getSessionInstance().session is null ");
        UserBoxEntity currBox = JCBoxManager.getInstance().findCurrConn();
        if (currBox == null) {
            JCLog.e(LOG_TAG, "盒子连接 checkNullSession currBox is null ");
            return true;
        }
        JCLog.i(LOG_TAG, "TEST_CONNECT:checkNullSession connect");
        connect(currBox.getCode(), sessionUserGroup, new ConnectCallBack() {
            @Override
            public void onFailed(int code, String errorMsg, JSONObject resObj) {
                // Error 2001 only shows the user-not-exist toast; other codes show the error, mark
                // the box with connStatus 2 and the current connection type, and save it as a
                // failed connection.
                if (code == 2001) {
                    //用户不存在
                    JCToast.show(MyApplication.getInstance().getResources().getString(R.string.toast_user_not_exist));
                } else {
                    JCToast.toastError(code, errorMsg);
                    currBox.setLastConnType(AliceManager.getConnectionType());
                    currBox.setConnStatus(2);
                    JCBoxManager.getInstance().updateOnConn(currBox, false);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(JSONObject resObj) {
                // Parses the connect response into an OpenEntity and lets JCBoxManager merge it
                // into the current box record.
                OpenEntity entity = new Gson().fromJson(resObj.toString(), OpenEntity.class);
                JCBoxManager.getInstance().convertResponseToUserBoxEntityWhenConnectSuccessed(entity, currBox);
            }
        });
        // False even though the connection is still in progress, so callers go on to build their
        // request.
        return false;
    }

    public static void clearTrash(ReqObserver observer) {
        // Plain requests like this use the three-argument req, which defaults the version to "v1".
        req("fs", "cleartrash", observer).fire();
    }

    public static void clearUploads(ReqObserver observer) {
        req("fs", "clearUploads", observer).fire();
    }

    /**
     * Synchronized on this instance so two conn calls cannot interleave building and assigning
     * sessionInstance. The previous instance is not closed here; connect calls closePrev first,
     * and this method only overwrites the reference.
     */
    private synchronized void conn(String boxCode, int userGroup, ConnectCallBack callBack) {
        JCLog.i(LOG_TAG, "盒子连接 conn sessionInstance=" + sessionInstance + " | name=" + sessionInstance.name);
        String connId = UUID.randomUUID().toString();
        // Wraps the caller's callback to add timing logs, clear isConnecting, mark the app
        // initialised and report a connect analytics event, then forwards each stage to the caller
        // if one was given.
        ConnectCallBack wrappedCallBack = new ConnectCallBack() {
            long start;

            @Override
            public void onStart() {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onStart");
                // Start time for the elapsed-time logs in onSucceed, onFinished and onFailed.
                start = System.currentTimeMillis();
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSucceed(JSONObject resObj) {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onSucceed!spent time=" + (System.currentTimeMillis() - start) + "毫秒 " + sessionInstance + " | sessionString=" + getSessionString());
                // Success and failure both mark the app initialised and clear isConnecting, so a
                // later connect to the same box is not refused as already in progress.
                MyApplication.getInstance().setAppInit(true);
                isConnecting.set(false);
                if (callBack != null) {
                    callBack.onSucceed(resObj);
                }
                // Analytics records the box code, the connection type and the device network type,
                // with the second flag telling success from failure.
                JCAnalysis.getInstance().onSessionConnectEvent(true, true, boxCode, getConnectionType(), DeviceUtil2.getNetworkTypeName());
            }


            @Override
            public void onFinished() {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onFinished!spent time=" + (System.currentTimeMillis() - start) + "毫秒");
                if (callBack != null) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, JSONObject resObj) {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onFailed!spent time=" + (System.currentTimeMillis() - start) + "毫秒");
                MyApplication.getInstance().setAppInit(true);
                isConnecting.set(false);
                if (callBack != null) {
                    callBack.onFailed(code, errorMsg, resObj);
                }
                JCAnalysis.getInstance().onSessionConnectEvent(true, false, boxCode, getConnectionType(), DeviceUtil2.getNetworkTypeName());
            }
        };

        // Stored before the session is built so checkNullSession can reuse this group if it has to
        // connect on its own later.
        sessionUserGroup = userGroup;

        // The name field is still unset while the constructor runs, so it is setName afterwards
        // that names both the instance and its new session.
        sessionInstance = new SessionInstance(boxCode, connectSessionStateObserver, wrappedCallBack);
        sessionInstance.setConnId(connId);
        sessionInstance.setName("connectSession");
        // Marks the instance as connecting and starts the session connect with OPEN_TIME_OUT;
        // results arrive through wrapCb's callback and then the wrapped callback above.
        sessionInstance.connect(userGroup);
    }

    /**
     * Refuses only when the current session belongs to the same boxCode and a connect is still in
     * flight; the refused call returns without invoking callBack. A different box, or the same box
     * after the last attempt finished, closes the old instance and builds a new one. Example:
     * connecting to box A while A is connecting does nothing; connecting to B while A is
     * connecting closes A's instance and starts B.
     */
    public static void connect(String boxCode, int userGroup, ConnectCallBack callBack) {
        AliceSession sess = null;
        if (getInstance().sessionInstance == null) {
            sess = null;
        } else {
            sess = getInstance().sessionInstance.session;
        }
        String currentBoxCode =
                (sess == null ? null : sess.getBoxCode());
        if (currentBoxCode != null && currentBoxCode.equals(boxCode)) {
            if (isConnecting.get()) {
                JCLog.w(LOG_TAG, "Same box is connecting! Refuse!");
                return;
            }
        }

        // Set before closePrev so the guard above also covers the window in which the old instance
        // is closed and the new one is built.
        isConnecting.set(true);
        getInstance().closePrev();
        getInstance().conn(boxCode, userGroup, callBack);
    }

    public static void copySafeBoxList(String file, ReqObserver observer) {
        // Sends -1 for startindex, pagesize and order, the same values the other full-list
        // requests here send.
        req("safebox", "copyAsync", observer)
                .parameter("file", file)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", -1)
                .fire();
    }

    /**
     * Sends the path list as a JSON array string with the v2 cplsAsync op; the wrapper only
     * forwards each callback when observer is non-null.
     */
    public static void cp(List<String> pathList, String dstpath, ReqObserver observer) {
        JCLog.i(LOG_TAG, "cp() dstpath=" + dstpath + " | pathList=" + pathList);
        req("fs", "cplsAsync", "v2", new ReqObserver() {

            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        })
                .parameter("list", new JSONArray(pathList).toString())
                .parameter("dstpath", dstpath)
                .fire();
    }

    public static void createCollectCode(String comment, String pd, long expireAt, ReqObserver observer) {
        req("collectCode", "create", observer)
                .parameter("comment", comment)
                .parameter("pd", pd)
                .parameter("expireAt", expireAt)
                .fire();
    }

    public static void createInvitationCode(ReqObserver observer) {
        // Delegates to createVisitCode with type 0, use count 1 and no options.
        createVisitCode(0, 1, null, observer);
    }

    public static void createInviteCode(ReqObserver observer) {
        req("inviteCode", "create", observer)
                .fire();
    }

    public static void createShareCode(int count, long total, String file, String comment, long expireAt, ReqObserver observer) {
        req("shareCode", "create", observer)
                .parameter("count", count)
                .parameter("total", total)
                .parameter("file", file)
                .parameter("comment", comment)
                .parameter("expireAt", expireAt)
                .fire();
    }

    public static void createVisitCode(int type, int useCount, JSONObject options, ReqObserver observer) {
        req("visitcode", "create", observer)
                .parameter("type", type)
                .parameter("count", useCount)
                .parameter("options", options)
                .fire();
    }

    public static void deleteDevice(String deviceId, ReqObserver observer) {
        req("iot", "deleteDevice", "v1", observer)
                .parameter("deviceId", deviceId)
                .fire();
    }

    public static void detailSensorDevice(String deviceId, long timeRange, ReqObserver observer) {
        req("iot", "deviceSensorDetails", "v1", observer)
                .parameter("deviceId", deviceId)
                .parameter("timeRange", timeRange)
                .fire();
    }

    public static void deviceList(ReqObserver observer) {
        req("iot", "getDeviceList", observer).fire();
    }

    /**
     * Returns after calling only observer.onFinish when checkNullSession finds neither a session
     * nor a current box. Otherwise wraps observer in an 18-second guard and hands it to the
     * SessionInstance download path that matches the box's API version.
     */
    public static void download(DownloadTaskObserver taskObserver, String src, File dstFile,
                                String alter, String md5, ReqObserver observer) {
        if (checkNullSession()) {
            if (observer != null) {
                observer.onFinish();
            }
            return;
        }
        // Guard body: reports failure 702 with an empty JSON object and shows the app's connection
        // error, but only when a caller observer exists.
        Runnable runnable = () -> {
            JCLog.e(LOG_TAG, "download 盒端超过18秒无响应，手动超时");
            if (observer != null) {
                observer.onFailure(702, "连接超时", AliceConstants.emptyJson);
                MyApplication.getInstance().showConnectError();
            }
        };
        ReqObserver wrappedObserver = new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.i(LOG_TAG, "TEST_VIDEO:download:onStart");
                // The guard is armed only when onStart is called; a path that goes straight to
                // onSuccess or onFailure never schedules it.
                handler.postDelayed(runnable, 18 * 1000);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "TEST_VIDEO:download:onSuccess:" + resp);
                //防止onSuccess已经调用还调onFailure导致误报连接超时;
                handler.removeCallbacks(runnable);
                // Clears the connection error that an earlier guard or failed connect may have
                // shown.
                MyApplication.getInstance().disConnectError();
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFinish() {
                JCLog.i(LOG_TAG, "TEST_VIDEO:download:onFinish");
                if (observer != null) {
                    observer.onFinish();
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                JCLog.i(LOG_TAG, "TEST_VIDEO:download:onFailure");
                // Removing the guard here too keeps it from reporting a second failure after this
                // one.
                handler.removeCallbacks(runnable);
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }
        };
        UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
        // Example: a current box reporting API version 3400 uses downloadNew with null userId and
        // token and uuid-based tasks; 3399, or no current box, uses download with int task ids.
        if (entity != null && entity.getApiVersionJcnas() >= 3400) {
            getInstance().sessionInstance.downloadNew(taskObserver, null, src, dstFile, alter, md5, wrappedObserver, null);
        } else {
            getInstance().sessionInstance.download(taskObserver, src, dstFile, alter, md5, wrappedObserver);
        }
    }

    public static void editDevice(String deviceId, int type, String deviceType, String deviceModel, String remark, ReqObserver observer) {
        req("iot", "deviceEdit", "v1", observer)
                .parameter("deviceId", deviceId)
                .parameter("type", type)
                .parameter("deviceType", deviceType)
                .parameter("deviceModel", deviceModel)
                .parameter("remark", remark)
                .fire();
    }

    /**
     * Sends the login user's nickname and avatar to the box and ignores the result;
     * SessionInstance calls this after each successful connect or reconnect.
     */
    public static void editUser(String nickName, String headImg) {
        JCLog.i(LOG_TAG, "editUser() nickName: " + nickName + " | headImg: " + headImg);
        req("user", "modifyNickname", "v2", new ReqObserver() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject resp) {
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {

            }

            @Override
            public void onFinish() {

            }
        })
                .parameter("nickName", nickName)
                .parameter("headImg", headImg)
                .fire();
    }

    public static void fav(String path, ReqObserver observer) {
        // Single-path favourite through fsPathReq; the list overload below picks favls or
        // favlsAsync instead.
        fsPathReq("fav", path, observer);
    }

    /**
     * Cache-then-network read keyed by MD5 of the code plus a fixed suffix, with no box code in
     * the key. A negative validity becomes 0; with a cacheCallBack, a cached string within maxAge
     * is parsed and delivered, while a miss or parse error goes to onFailed. A null observer makes
     * the call cache-only; otherwise the response replaces the cache entry before being forwarded.
     */
    public static void findCollectFileListByCreator(String code, CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds, ReqObserver observer) {
        String tag = MD5.hexdigest(code + "collectCodefileList");
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        if (cacheCallBack != null) {
            // Example: maxAge 60000 asks the cache for an entry saved for this tag within that
            // validity; an empty result takes the "no cache!" branch.
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "findCollectFileListByCreator cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    cacheCallBack.onSucceed(new JSONObject(cache));
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        // Cache-only mode: without an observer there is no request and the cache is not refreshed.
        if (observer == null) {
            return;
        }
        req("collectCode", "fileList", new ReqObserver() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                // The cache is written before the observer runs, so a callback that reads the
                // cache already sees this response.
                JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        })
                .parameter("code", code)
                .fire();
    }

    public static void finishScan(int type, ReqObserver observer) {
        req("iot", "scanFinish", "v1", observer)
                .parameter("type", type)
                .fire();
    }

    /**
     * Sends the list as a JSONArray object together with a destination path.
     */
    private static void fsListDstReq(String op, List<String> list, String dstpath, ReqObserver observer) {
        req("fs", op, observer)
                .parameter("list", new JSONArray(list))
                .parameter("dstpath", dstpath)
                .fire();
    }

    private static void fsListReq(String op, List<String> list, ReqObserver observer) {
        // Sends the list as a JSONArray object; cp, rmlsNew and unrmNew instead send a JSON array
        // string.
        JSONArray array = new JSONArray(list);
        req("fs", op, observer)
                .parameter("list", array)
                .fire();
    }

    private static void fsPathReq(String op, String path, ReqObserver observer) {
        req("fs", op, observer)
                .parameter("path", path)
                .fire();
    }

    /**
     * Same shape as fsSrcDstReq plus an "alter" field; rename uses it with op "mv" and alter
     * "rename".
     */
    private static void fsSrcDstAlterReq(String op, String srcpath, String dstpath, String alter, ReqObserver observer) {
        req("fs", op, observer)
                .parameter("srcpath", srcpath)
                .parameter("dstpath", dstpath)
                .parameter("alter", alter)
                .fire();
    }

    private static void fsSrcDstReq(String op, String srcpath, String dstpath, ReqObserver observer) {
        req("fs", op, observer)
                .parameter("srcpath", srcpath)
                .parameter("dstpath", dstpath)
                .fire();
    }

    /**
     * Fetches the box's backup folder names and writes the matching remote directories into the
     * current box's sync config before forwarding the response.
     */
    public static void getBackupConfig(ReqObserver observer) {
        req("user", "getBackupConfig", new ReqObserver() {
            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                try {
                    // Reading data with optString accepts either a nested object or a JSON string;
                    // a missing field gives "" and a JSONException, which skips the config update.
                    JSONObject data = new JSONObject(resp.optString("data"));
                    String photo = data.optString("photoBackup");
                    String audio = data.optString("audioBackup");
                    String video = data.optString("videoBackup");
                    String document = data.optString("documentBackup");
                    // Each folder falls back to a fixed directory under /file/ when the server
                    // value is empty. Example: photoBackup "Pics" gives "/file/Pics"; an empty
                    // photoBackup gives "/file/相册".
                    String photoPath = "/file/相册";
                    if (!TextUtils.isEmpty(photo)) {
                        photoPath = "/file/" + photo;
                    }
                    String videoPath = "/file/视频";
                    if (!TextUtils.isEmpty(video)) {
                        videoPath = "/file/" + video;
                    }
                    String audioPath = "/file/音频";
                    if (!TextUtils.isEmpty(audio)) {
                        audioPath = "/file/" + audio;
                    }
                    String documentPath = "/file/文档";
                    if (!TextUtils.isEmpty(document)) {
                        documentPath = "/file/" + document;
                    }
                    String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                    UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findSyncConfig(boxCode);
                    // A box with no stored sync config gets a fresh one, so the update below
                    // creates rather than fails.
                    if (config == null) {
                        config = new UserBoxSyncConfigEntity();
                    }
                    // Type keys follow the variables they are paired with: 1 photo, 4 video, 2
                    // audio, 3 document.
                    config.setRemoteBackupDirByType(1, photoPath);
                    config.setRemoteBackupDirByType(4, videoPath);
                    config.setRemoteBackupDirByType(2, audioPath);
                    config.setRemoteBackupDirByType(3, documentPath);
                    JCBoxManager.getInstance().updateSyncConfig(boxCode, config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        }).fire();
    }

    public static void getBoxBuckets(String type, String oderBy, String sort, CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds, ReqObserver observer) {
        // The cache key includes the current box code, type, order field and sort direction, so
        // each combination is cached separately.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fileviewtype" + "getBuckets" + type + oderBy + sort);
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "getBoxBuckets cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        if (observer == null) {
            return;
        }
        // Unlike the paged getBoxList overload, this request sends no paging fields, only type,
        // order_by and order.
        req("fileviewtype", "getBuckets", new ReqObserver() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        }).parameter("type", type).parameter("order_by", oderBy).parameter("order", sort).fire();
    }

    public static void getBoxInfo(ReqObserver observer) {
        req("admin", "getBoxInfo", observer).fire();
    }

    public static void getBoxList(String type, String bucket, CacheCallBack cacheCallBack,
                                  long validPeriodTimeMilliseconds, ReqObserver observer) {
        // The key ends in the fixed "1lastModify" because this request always sends order 1 and
        // order_by lastModify; keep both in step if either changes.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fileviewtype" + "getList" + type + bucket + "1lastModify");
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "getBoxList cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        if (observer == null) {
            return;
        }
        req("fileviewtype", "getList", new ReqObserver() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        }).parameter("buckets", bucket).parameter("type", type).parameter("order", 1).parameter("order_by",
                "lastModify").fire();
    }

    public static void getBoxListByPath(String type, String path, CacheCallBack cacheCallBack,
                                        long validPeriodTimeMilliseconds, ReqObserver observer) {
        JCLog.i(LOG_TAG, "getBoxListByPath() type =" + type + " | path = " + path);
        // Same cache-then-network pattern as getBoxList, keyed by path instead of bucket, and the
        // request uses OPEN_TIME_OUT.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fileviewtype" + "getListByPath" + type + path + "1lastModify");
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "getBoxListByPath cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        if (observer == null) {
            return;
        }
        req("fileviewtype", "getListByPath", new ReqObserver() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        })
                .parameter("type", type)
                .parameter("path", path)
                .parameter("order", 1)
                .parameter("order_by", "lastModify")
                .timeout(OPEN_TIME_OUT)
                .fire();
    }

    public static void getCameraDetail(String deviceId, ReqObserver observer) {
        req("iot", "deviceCameraDetails", "v1", observer)
                .parameter("deviceId", deviceId)
                .fire();
    }

    /**
     * Returns "none" when there is no session; the state observer records this value on the box as
     * its last connection type.
     */
    public static String getConnectionType() {
        AliceSession session = getSession();
        return session == null ? "none" : session.getConnectionType();
    }

    /**
     * Paged favourites without caching; the loading view is shown on start and hidden on finish,
     * and each observer callback is optional.
     */
    public static void getFav(int startIndex, int pageSize, View loadingView, ReqObserver observer) {
        req("fs", "getfav", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                if (observer != null) {
                    observer.onFinish();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "getFav onSuccess resp=" + resp);
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }
        })
                .parameter("startindex", startIndex)
                .parameter("pagesize", pageSize)
                .fire();
    }

    /**
     * Null when there is no session; otherwise the session's connect URL.
     */
    public static String getHttpUrl() {
        AliceSession session = getSession();
        if (session == null) {
            return null;
        }
        return session.getConnectUrl();
    }

    public static AliceManager getInstance() {
        return ourInstance;
    }

    public static void getJccloudInfo(ReqObserver observer) {
        req("jccloud", "getInfo", observer).fire();
    }

    /**
     * Sends the request only when the current box reports API version 1303 or later; otherwise
     * nothing is sent and the observer gets no callback at all.
     */
    public static void getMediaDuration(String path, ReqObserver observer) {
        JCLog.i(LOG_TAG, "getMediaDuration");
        UserBoxEntity currBox = JCBoxManager.getInstance().findCurrConn();
        if (currBox != null && currBox.getApiVersionJcnas() >= 1303) {
            req("fs", "getMediaDuration", observer)
                    .parameter("path", path)
                    .fire();
        }
    }

    public static void getSafeBoxList(ReqObserver observer) {
        // Full safebox list with -1 for startindex, pagesize and order, as copySafeBoxList sends.
        req("safebox", "getlist", observer)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", -1)
                .fire();
    }

    /**
     * Returns null both when there is no SessionInstance and when the instance is sessionless, as
     * after construction or onLogout.
     */
    private static synchronized AliceSession getSession() {
        SessionInstance si = getSessionInstance();
        if (si == null) {
            return null;
        }
        return si.session;
    }

    private static SessionInstance getSessionInstance() {
        return getInstance().sessionInstance;
    }

    /**
     * 空间信息
     *
     * @param observer
     */
    public static void getSpaceInfo(ReqObserver observer) {
        // Plain request through the default v1 req.
        req("fs", "space_info", observer).fire();
    }

    /**
     * Returns 5 when there is no session; otherwise the session's own state, where the state
     * observer treats 2 as ready, 1 as connecting and -1 or 4 as disconnected.
     */
    public static int getState() {
        AliceSession session = getSession();
        if (session == null) {
            return 5;
        }
        return session.getState();
    }

    /**
     * A null observer sends nothing; otherwise the loading view brackets the request between
     * onStart and onFinish.
     */
    public static void getStorageList(View loadingView, ReqObserver observer) {
        if (observer == null) {
            return;
        }
        req("storage", "getStorageList", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                observer.onStart();
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                observer.onFinish();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }
        })
                .fire();
    }

    /**
     * Cache key from the current box code, the login user id, "fs", "ls" and the path; it differs
     * from lsTrash's key, which has no user id.
     */
    public static String getTag(String path) {
        return MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                JCDbManager.getInstance().getLoginUserId() + "fs" + "ls" + path);
    }

    /**
     * Reads the same session as getState and returns 5 when there is none.
     */
    public static int getTransferSessionState() {
        AliceSession session = getSession();
        if (session == null) {
            return 5;
        }
        return session.getState();
    }

    /**
     * Reads sessionInstance.session directly and returns null when the instance is sessionless.
     */
    public static IBaseTransferTask getTransferTask(int taskid) {
        AliceSession ms = getInstance().sessionInstance.session;
        return ms != null ? ms.getTransferTask(taskid) : null;
    }

    public static void getUserList(ReqObserver observer) {
        req("user", "getuserlist", observer).fire();
    }

    /**
     * Sets the view directly on the main thread and otherwise posts the change there through
     * RxJava; INVISIBLE keeps the view's layout space.
     */
    private static void hideLoadingView(View loadingView) {
        if (loadingView != null) {
            if (MyApplication.getInstance().isMainThread()) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> loadingView.setVisibility(View.INVISIBLE));
            }
        }
    }

    /**
     * A task counts as running when its state is 0, 1 or 6; an unknown id, or no session, gives
     * false.
     */
    public static boolean isTaskRunning(int taskid) {
        IBaseTransferTask task = AliceManager.getTransferTask(taskid);
        if (task == null) {
            return false;
        }
        int state = task.getState();
        JCLog.i(LOG_TAG, "isTaskRunning state=" + state);
        return state == 0
                || state == 1
                || state == 6;
    }

    public static void listUpload(ReqObserver observer) {
        req("fs", "lsUpload", observer).fire();
    }

    public static void listVisitCode(int type, ReqObserver observer) {
        req("visitcode", "list", observer)
                .parameter("type", type)
                .fire();
    }

    /**
     * 获取盒子路径接口
     *
     * @param path
     * @param startIndex
     * @param pageSize
     * @param order
     * @param filter
     * @param observer
     */
    public static void ls(String path, int startIndex, int pageSize, int order, String filter, ReqObserver observer) {
        // A null observer means the caller only wanted cache, so no request is sent.
        if (observer == null) {
            JCLog.i(LOG_TAG, "Cache mode,no ls!");
            return;
        }
        ReqObserver wrappedObserver = new ReqObserver() {

            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        };
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        // Boxes reporting API version 3300 or later get the v2 ls; no box record, or an older
        // version, uses v1.
        String version = "v1";
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 3300) {
            version = "v2";
        }
        req("fs", "ls", version, wrappedObserver)
                .parameter("path", path)
                .parameter("lastcache", 0)
                .parameter("startindex", startIndex)
                .parameter("pagesize", pageSize)
                .parameter("order", order)
                .parameter("filter", filter)
                .fire();
    }

    /**
     * 获取列表，首先读缓存，然后再读取网络
     *
     * @param path
     * @param lastCacheDate
     * @param cacheCallBack
     * @param validPeriodTimeMilliseconds 缓存有效时长
     * @param observer
     */
    public static void lsTrash(String path, long lastCacheDate, CacheCallBack cacheCallBack, View loadingView, long validPeriodTimeMilliseconds, ReqObserver observer) {
        // Keyed by the current box code plus "fs", "ls" and path. The loading view is shown, then
        // hidden once the cache has been read; a cache miss calls no cacheCallBack method, unlike
        // getBoxList. The network request is sent even with a null observer, so the cache is still
        // refreshed.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fs" + "ls" + path);
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        showLoadingView(loadingView);
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "cache=" + cache);
            // Hidden before the request's onStart shows the view again, so the view blinks off
            // between the cache read and the network request.
            hideLoadingView(loadingView);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            }
        }
        req("fs", "ls", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                // A null response is forwarded to the observer but never written to the cache.
                if (resp != null) {
                    JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                if (observer != null) {
                    observer.onFinish();
                }
            }
        })
                .parameter("path", path)
                .parameter("lastcache", lastCacheDate)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", -1)
                .parameter("filter", "")
                .fire();
    }

    /**
     * 获取列表，首先读缓存，然后再读取网络
     *
     * @param path
     * @param lastCacheDate
     * @param cacheCallBack
     * @param validPeriodTimeMilliseconds 缓存有效时长
     * @param observer
     */
    public static void lsTrashNew(String path, long lastCacheDate, CacheCallBack cacheCallBack, View loadingView, long validPeriodTimeMilliseconds, ReqObserver observer) {
        // Same flow as lsTrash against the "trash" module, keyed by "trash"+"ls"+path. The path
        // argument only feeds the cache key; the request carries lastcache, full paging, order 12
        // and an empty filter.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "trash" + "ls" + path);
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        showLoadingView(loadingView);
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "cache=" + cache);
            hideLoadingView(loadingView);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            }
        }
        req("trash", "ls", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                if (resp != null) {
                    JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                if (observer != null) {
                    observer.onFinish();
                }
            }
        })
                .parameter("lastcache", lastCacheDate)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", 12)
                .parameter("filter", "")
                .fire();
    }

    /**
     * Cache-then-network listing by type with the same loading-view and cache rules as lsTrash,
     * keyed by box code plus "fs", "lsType" and type.
     */
    @Deprecated
    public static void lsType(String type, long lastCacheDate, CacheCallBack cacheCallBack,
                              View loadingView, long validPeriodTimeMilliseconds, ReqObserver observer) {
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fs" + "lsType" + type);
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        showLoadingView(loadingView);
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "cache=" + cache);
            hideLoadingView(loadingView);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            }
        }
        req("fs", "lsType", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "lsType onSuccess");
                if (resp != null) {
                    JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                if (observer != null) {
                    observer.onFinish();
                }
            }
        })
                .parameter("type", type)
                .parameter("lastcache", lastCacheDate)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", -1)
                .parameter("filter", "")
                .fire();
    }

    /**
     * Reads only the cache entry that lsType writes, using the same key; a miss calls no callback
     * and no request is sent.
     */
    @Deprecated
    public static void lsTypeCache(String type, CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds) {
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fs" + "lsType" + type);
        long maxAge = validPeriodTimeMilliseconds;
        if (maxAge < 0) {
            maxAge = 0;
        }
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            }
        }
    }

    @Deprecated
    public static void lsTypeDirect(String type, long lastCacheDate, ReqObserver observer) {
        req("fs", "lsType", observer)
                .parameter("type", type)
                .parameter("lastcache", lastCacheDate)
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .parameter("order", -1)
                .parameter("filter", "")
                .fire();
    }

    /**
     * 创建盒子路径接口
     *
     * @param path
     * @param observer
     */
    public static void md(String path, ReqObserver observer) {
        // Creates a directory through fsPathReq with op "md".
        fsPathReq("md", path, observer);
    }

    public static void modifyVisitCode(String visitCode, JSONObject options, ReqObserver observer) {
        // The options object is passed as a JSONObject parameter; createVisitCode does the same on
        // creation.
        req("visitcode", "modify", observer)
                .parameter("visitCode", visitCode)
                .parameter("options", options)
                .fire();
    }

    /**
     * On success posts FILE_MOVE with the list [srcpath, dstpath] before forwarding, so listeners
     * learn about the move even without a caller observer.
     */
    public static void mv(String srcpath, String dstpath, ReqObserver observer) {
        fsSrcDstReq("mv", srcpath, dstpath, new ReqObserver() {

            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(srcpath);
                paths.add(dstpath);
                JCEvent fileFavEvent = new JCEvent(String.class, JCEventType.FILE_MOVE);
                fileFavEvent.setDataList(paths);
                JCEventManager.post(fileFavEvent);

                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        });
    }

    /**
     * 打开盒子文件接口
     *
     * @param path
     * @param observer
     */
    public static void openFile(String path, ReqObserver observer) {
        // Single-path request with op "open" and the default version.
        fsPathReq("open", path, observer);
    }

    public static void ptzControl(String deviceId, String ptzUrl, int direct, ReqObserver observer) {
        JCLog.i(LOG_TAG, "RtcVideoActivity ptzControl() deviceId=" + deviceId + " | direct=" + direct);
        // The direct argument goes out under the parameter name "direction".
        req("iot", "ptzControl", "v1", observer)
                .parameter("deviceId", deviceId)
                .parameter("ptzUrl", ptzUrl)
                .parameter("direction", direct)
                .fire();
    }

    public static void quertScan(int type, ReqObserver observer) {
        req("iot", "scanResultQuery", "v1", observer)
                .parameter("type", type)
                .fire();
    }

    public static void removeBoxUser(long userId, ReqObserver observer) {
        // removeBoxUser uses the v2 delete op with the numeric user id.
        req("user", "delete", "v2", observer)
                .parameter("userId", userId)
                .fire();
    }

    public static void removeUpload(String uuid, ReqObserver observer) {
        // Single-upload removal by uuid; the list overload uses op rmUploadList.
        req("fs", "rmUpload", observer).parameter("uuid", uuid).fire();
    }

    public static void removeVisitCode(String visitCode, ReqObserver observer) {
        req("visitcode", "remove", observer)
                .parameter("visitCode", visitCode)
                .fire();
    }

    /**
     * 盒子文件重命名接口
     *
     * @param srcpath
     * @param dstpath
     * @param observer
     */
    public static void rename(String srcpath, String dstpath, ReqObserver observer) {
        // A rename is the "mv" op with alter "rename"; on success it posts the same FILE_MOVE
        // event as mv.
        fsSrcDstAlterReq("mv", srcpath, dstpath, "rename", new ReqObserver() {

            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(srcpath);
                paths.add(dstpath);
                JCEvent fileFavEvent = new JCEvent(String.class, JCEventType.FILE_MOVE);
                fileFavEvent.setDataList(paths);
                JCEventManager.post(fileFavEvent);

                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        });
    }

    /**
     * Defaults the version to "v1"; the four-argument req does the null-session check.
     */
    public static ReqBuilder req(String module, String op, ReqObserver observer) {
        return req(module, op, "v1", observer);
    }

    /**
     * Same no-session early return and 18-second guard as download; boxes at API version 3400 or
     * later go through resumeUploadNew, the rest through the legacy magic-id resumeUpload.
     */
    public static void resumeUpload(UploadTaskObserver taskObserver, File srcFile, String uuid, ReqObserver observer) {
        if (checkNullSession()) {
            if (observer != null) {
                observer.onFinish();
            }
            return;
        }
        Runnable runnable = () -> {
            JCLog.e(LOG_TAG, "resumeUpload 盒端超过18秒无响应，手动超时");
            if (observer != null) {
                observer.onFailure(702, "连接超时", AliceConstants.emptyJson);
                MyApplication.getInstance().showConnectError();
            }
        };
        ReqObserver wrappedObserver = new ReqObserver() {
            @Override
            public void onStart() {
                handler.postDelayed(runnable, 18 * 1000);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                handler.removeCallbacks(runnable);
                MyApplication.getInstance().disConnectError();
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                handler.removeCallbacks(runnable);
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }
        };
        UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
        if (entity != null && entity.getApiVersionJcnas() >= 3400) {
            getInstance().sessionInstance.resumeUploadNew(taskObserver, srcFile, uuid, wrappedObserver);
        } else {
            getInstance().sessionInstance.resumeUpload(taskObserver, srcFile, uuid, wrappedObserver);
        }
    }

    /**
     * Deletes a list, choosing rmlsAsync when the current box reports API version 1301 or later
     * and rmls otherwise. On success it forwards, shows a toast and removes recent-file records
     * for the deleted paths.
     */
    public static void rmls(List<String> pathList, boolean isSingleOp, ReqObserver observer) {
        String op = "rmls";
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "rmls() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()) + "|pathList=" + pathList);
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 1301) {
            op = "rmlsAsync";
        }
        fsListReq(op, pathList, new ReqObserver() {
            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "rmls onSuccess resp=" + resp);
                if (!pathList.isEmpty()) {
                    List<String> images = new ArrayList<>();
                    List<String> videos = new ArrayList<>();
                    for (String str : pathList) {
                        if (!TextUtils.isEmpty(str)) {
                            if (FileUtil.isImage(str)) {
                                images.add(str);
                            } else if (FileUtil.isVideo(str)) {
                                videos.add(str);
                            }
                        }
                    }
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
                String message = resp.optString("message");
                // Toast rule: a single-item delete, an empty message or the message "success"
                // shows the local delete-success string; any other server message is shown as is.
                // Example: a batch delete answered with message "2 failed" shows "2 failed".
                JCToast.show(isSingleOp || TextUtils.isEmpty(message) ||
                        "success".equals(message) ?
                        MyApplication.getInstance().getResources().getString(R.string.hint_delete_success) : message);
                // The box record is captured when the call starts, so recent records are removed
                // for the box that was current then.
                if (currBoxEntity != null) {
                    JCDbManager.getInstance().deleteBoxRecentByDeleteFile(currBoxEntity.getCode(), pathList);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }

            }
        });
    }

    /**
     * Deletes one path, as a single-item rmls.
     */
    public static void rm(String path, ReqObserver observer) {
        // Passing true for isSingleOp makes the toast show the local success string whatever
        // message the server returns.
        rmls(Collections.singletonList(path), true, observer);
    }

    /**
     * Fetches a box file into a local file for playback, on the download path of the box's API
     * version.
     */
    public static void stream(String remotePath, File file, ReqObserver observer) {
        // Passes null taskObserver, alter and md5; on the legacy path a null alter gives task type
        // 7.
        download(null, remotePath, file, null, null, observer);
    }

    public static void rmlsAsyncReq(String json, ReqObserver observer) {
        // The caller supplies the JSON for the "file" parameter as a ready string.
        req("safebox", "rmlsAsync", observer)
                .parameter("file", json)
                .fire();
    }

    /**
     * Trash-module delete that sends the URIs as a JSON array string; on success it shows the same
     * toast rule as rmls and removes recent records for the box current at that moment.
     */
    public static void rmlsNew(List<String> uriList, boolean isSingleOp, ReqObserver observer) {
        JCLog.i(LOG_TAG, "rmlsNew() uriList=" + uriList);
        String module = "trash";
        String op = "rmlsAsync";
        ReqObserver wrappedObserver = new ReqObserver() {
            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "rmls onSuccess resp=" + resp);
                if (observer != null) {
                    observer.onSuccess(resp);
                }
                String message = resp.optString("message");
                JCToast.show(isSingleOp || TextUtils.isEmpty(message) ||
                        "success".equals(message) ?
                        MyApplication.getInstance().getResources().getString(R.string.hint_delete_success) : message);
                // The box code is looked up at success time, not when the call started, unlike
                // rmls.
                JCDbManager.getInstance().deleteBoxRecentByDeleteFile(JCBoxManager.getInstance().findCurrConnBoxCode(), uriList);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        };
        JSONArray array = new JSONArray(uriList);
        req(module, op, wrappedObserver)
                .parameter("uriList", array.toString())
                .fire();
    }

    public static void searchFileName(String keyword, int startindex, int pagesize, int order, ReqObserver observer) {
        // A null observer sends nothing; the wrapper adds only a log line before forwarding.
        if (observer == null) {
            return;
        }
        req("fs", "searchFileName", new ReqObserver() {

            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        })
                .parameter("keyword", keyword)
                .parameter("startindex", startindex)
                .parameter("pagesize", pagesize)
                .parameter("order", order)
                .fire();
    }

    /**
     * Mirror of hideLoadingView: direct on the main thread, posted through RxJava otherwise.
     */
    private static void showLoadingView(View loadingView) {
        if (loadingView != null) {
            if (MyApplication.getInstance().isMainThread()) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> loadingView.setVisibility(View.VISIBLE));
            }
        }
    }

    public static void startScan(int type, ReqObserver observer) {
        // The iot scan calls (scanStart, scanResultQuery, scanFinish) all send only the scan type.
        req("iot", "scanStart", "v1", observer)
                .parameter("type", type)
                .fire();
    }

    public static void stopTransferTask(int taskid) {
        JCLog.e(LOG_TAG, "stopTransferTask() taskid=" + taskid);
        // A sessionless instance makes this a no-op; the task is stopped by its int id.
        AliceSession ms = getInstance().sessionInstance.session;
        if (ms != null) {
            ms.stopTask(taskid);
        }
    }

    /**
     * 创建盒子的软连接
     *
     * @param srcpath
     * @param dstpath
     * @param observer
     */
    public static void symLn(String srcpath, String dstpath, ReqObserver observer) {
        // Single symbolic link through op "ln_s"; the list overload picks ln_sls or ln_slsAsync.
        fsSrcDstReq("ln_s", srcpath, dstpath, observer);
    }

    public static void unBindBoxUser(ReqObserver observer) {
        req("user", "unbind", "v2", observer)
                .fire();
    }

    public static void unfav(String path, ReqObserver observer) {
        fsPathReq("unfav", path, observer);
    }

    public static void unrm(String id, ReqObserver observer) {
        req("fs", "unrm", observer).parameter("id", id).fire();
    }

    public static void unrmNew(List<String> uriList, ReqObserver observer) {
        JCLog.i(LOG_TAG, "unrmNew() uriList:" + uriList);
        JSONArray array = new JSONArray(uriList);
        req("trash", "unrmlsAsync", observer)
                .parameter("uriList", array.toString()).fire();
    }

    public static void updateBox(String packageName, ReqObserver observer) {
        req("admin", "checkUpdate", observer)
                .parameter("package", packageName).fire();
    }

    public static void updateBoxNew(ReqObserver observer) {
        // The v2 update check uses the "update" module with the longer timeout; updateBox uses the
        // "admin" module and sends the package name.
        req("update", "checkUpdate", "v2", observer)
                .timeout(OPEN_TIME_OUT)
                .fire();
    }

    public static void upload(UploadTaskObserver taskObserver, File srcFile, String dst, String md5, long lastModify, ReqObserver observer) {
        // Defaults mkdirs to 1 in the full overload.
        upload(taskObserver, srcFile, dst, md5, lastModify, 1, observer);
    }

    public static void uploadState(String uuid, ReqObserver observer) {
        req("transfer", "state", observer).parameter("uuid", uuid).fire();
    }

    public static boolean useProxy() {
        AliceSession session = getSession();
        // False when there is no session.
        return session == null ? false : session.useProxy();
    }

    /**
     * SessionInstance.close runs only once per instance, so calling this more than once is
     * harmless.
     */
    public void closePrev() {
        JCLog.i(LOG_TAG, "盒子连接 closePrev:sessionInstance=" + sessionInstance);
        if (sessionInstance != null) {
            sessionInstance.close();
        }
    }

    public String getSessionString() {
        AliceSession session = getSession();
        if (session != null) {
            return session.getSessionString();
        }
        return null;
    }

    /**
     * Closes the current instance and installs a sessionless one, so later requests go through
     * checkNullSession, which only reconnects if a current box is still recorded.
     */
    public void onLogout() {
        closePrev();
        sessionInstance = new SessionInstance();
        sessionInstance.setName("connectSession");
    }

    public boolean transferManagerReady() {
        AliceSession session = getSession();
        return session != null && session.transferManagerReady();
    }

    /**
     * Cached device list keyed by box code plus "iot" and "getDeviceList"; unlike the other cached
     * calls, the request is sent even when observer is null, so the cache is still refreshed.
     */
    public static void deviceList(CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds, ReqObserver observer) {
        JCLog.i(LOG_TAG, "deviceList");
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "iot" + "getDeviceList");
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "deviceList cache=" + cache);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        req("iot", "getDeviceList", new ReqObserver() {
            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                if (resp != null) {
                    JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        }).fire();
    }

    /**
     * Favourites a list, choosing favlsAsync when the current box reports API version 1302 or
     * later and favls otherwise.
     */
    public static void fav(List<String> pathList, ReqObserver observer) {
        String op;
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "fav() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()));
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 1302) {
            op = "favlsAsync";
        } else {
            op = "favls";
        }
        fsListReq(op, pathList, observer);
    }

    public static void removeUpload(List<String> uuidList, ReqObserver observer) {
        fsListReq("rmUploadList", uuidList, observer);
    }

    /**
     * With no session and no current box, returns a DummyReqBuilder carrying the observer instead
     * of a live builder. getSessionInstance is read after checkNullSession because that check may
     * have just replaced the instance through connect.
     */
    public static ReqBuilder req(String module, String op, String version, ReqObserver observer) {
        if (checkNullSession()) {
            return new DummyReqBuilder().observer(observer);
        }
        return getSessionInstance().req(module, op, version, observer);
    }

    /**
     * 创建盒子的软连接
     *
     * @param pathList
     * @param dstpath
     * @param observer
     */
    public static void symLn(List<String> pathList, String dstpath, ReqObserver observer) {
        // Links a list of paths into dstpath, choosing ln_slsAsync for API version 1301 or later
        // and ln_sls otherwise.
        JCLog.i(LOG_TAG, "symLn() pathList=" + pathList + " | dstpath=" + dstpath);
        String op;
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "symLn() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()));
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 1301) {
            op = "ln_slsAsync";
        } else {
            op = "ln_sls";
        }
        fsListDstReq(op, pathList, dstpath, observer);
    }

    /**
     * Same version switch as fav: unfavlsAsync from API version 1302, unfavls below.
     */
    public static void unfav(List<String> pathList, ReqObserver observer) {
        String op;
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "unfav() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()));
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 1302) {
            op = "unfavlsAsync";
        } else {
            op = "unfavls";
        }
        fsListReq(op, pathList, observer);
    }

    /**
     * Restores trashed items by id, choosing unrmlsAsync for API version 1301 or later and unrmls
     * otherwise.
     */
    public static void unrm(List<String> ids, ReqObserver observer) {
        String op;
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "unrm() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()));
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 1301) {
            op = "unrmlsAsync";
        } else {
            op = "unrmls";
        }
        fsListReq(op, ids, observer);
    }

    /**
     * Same early return and 18-second guard as download. Boxes at API version 3400 or later use
     * uploadNew, where the server returns a uuid and the local task starts from the server's
     * offset; older boxes use upload with an int magic id.
     */
    public static void upload(UploadTaskObserver taskObserver, File srcFile, String dst, String md5, long lastModify, int mkdirs, ReqObserver observer) {
        if (checkNullSession()) {
            if (observer != null) {
                observer.onFinish();
            }
            return;
        }
        Runnable runnable = () -> {
            JCLog.e(LOG_TAG, "upload 盒端超过18秒无响应，手动超时");
            if (observer != null) {
                observer.onFailure(702, "连接超时", AliceConstants.emptyJson);
                MyApplication.getInstance().showConnectError();
            }
        };
        ReqObserver wrappedObserver = new ReqObserver() {
            @Override
            public void onStart() {
                handler.postDelayed(runnable, 18 * 1000);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                handler.removeCallbacks(runnable);
                MyApplication.getInstance().disConnectError();
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                handler.removeCallbacks(runnable);
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }
        };
        UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
        if (entity != null && entity.getApiVersionJcnas() >= 3400) {
            getInstance().sessionInstance.uploadNew(taskObserver, srcFile, dst, md5, lastModify, mkdirs, wrappedObserver);
        } else {
            getInstance().sessionInstance.upload(taskObserver, srcFile, dst, md5, lastModify, mkdirs, wrappedObserver);
        }
    }

    /**
     * uuid-keyed lookup used by the 3400+ transfer paths; null when the instance is sessionless.
     */
    public static IBaseTransferTask getTransferTask(String uuid) {
        AliceSession ms = getInstance().sessionInstance.session;
        return ms != null ? ms.getTransferTask(uuid) : null;
    }

    /**
     * 移动或者重命名盒子文件接口
     *
     * @param pathList
     * @param dstpath
     * @param observer
     */
    public static void mv(List<String> pathList, String dstpath, ReqObserver observer) {
        // Unlike the other list ops, a missing box record also chooses mvlsAsync; only a known box
        // below API version 1301 uses mvls. Version v2 and a string-encoded list are sent together
        // from 3300 upward.
        String op = "mvls";
        UserBoxEntity currBoxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(LOG_TAG, "mv() boxEntity=" + currBoxEntity + " | getApiVersionJcnas()=" + (currBoxEntity == null ? "" : currBoxEntity.getApiVersionJcnas()));
        if (currBoxEntity == null || currBoxEntity.getApiVersionJcnas() >= 1301) {
            op = "mvlsAsync";
        }
        String version = "v1";
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 3300) {
            version = "v2";
        }
        ReqBuilder builder = req("fs", op, version, new ReqObserver() {

            @Override
            public void onStart() {
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                ArrayList<String> paths = new ArrayList<>();
                // The FILE_MOVE event carries only the first source path and dstpath, not the
                // whole list.
                paths.add(pathList.get(0));
                paths.add(dstpath);
                JCEvent fileFavEvent = new JCEvent(String.class, JCEventType.FILE_MOVE);
                fileFavEvent.setDataList(paths);
                JCEventManager.post(fileFavEvent);

                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                if (observer != null) {
                    observer.onFinish();
                }
            }
        });
        // Example: a box at 3300 gets list as a JSON array string with version v2; a box at 1301
        // gets a JSONArray object with version v1.
        if (currBoxEntity != null && currBoxEntity.getApiVersionJcnas() >= 3300) {
            builder.parameter("list", new JSONArray(pathList).toString());
        } else {
            builder.parameter("list", new JSONArray(pathList));
        }
        builder.parameter("dstpath", dstpath)
                .fire();
    }

    /**
     * uuid-keyed variant of isTaskRunning with the same running states 0, 1 and 6.
     */
    public static boolean isTaskRunning(String uuid) {
        IBaseTransferTask task = AliceManager.getTransferTask(uuid);
        if (task == null) {
            return false;
        }
        int state = task.getState();
        JCLog.i(LOG_TAG, "isTaskRunning state=" + state);
        return state == 0
                || state == 1
                || state == 6;
    }

    public static void stopTransferTask(String uuid) {
        JCLog.i(LOG_TAG, "stopTransferTask() uuid=" + uuid);
        // Stops by uuid; a sessionless instance makes this a no-op.
        AliceSession ms = getInstance().sessionInstance.session;
        if (ms != null) {
            ms.stopTask(uuid);
        }
    }

    public static void getFav(View loadingView, CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds, ReqObserver observer) {
        // Cached full favourites list keyed by box code plus "fs" and "getfav", with the same
        // loading-view and cache-miss behaviour as lsTrash.
        String tag = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() +
                "fs" + "getfav");
        if (validPeriodTimeMilliseconds < 0) {
            validPeriodTimeMilliseconds = 0;
        }
        long maxAge = validPeriodTimeMilliseconds;
        showLoadingView(loadingView);
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(tag, maxAge);
            JCLog.i(LOG_TAG, "cache=" + cache);
            hideLoadingView(loadingView);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    JSONObject data = new JSONObject(cache);
                    cacheCallBack.onSucceed(data);
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            }
        }
        req("fs", "getfav", new ReqObserver() {
            @Override
            public void onStart() {
                showLoadingView(loadingView);
                if (observer != null) {
                    observer.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "ls onSuccess resp=" + resp);
                if (resp != null) {
                    JCCacheManager.getInstance().saveOrUpdateString(tag, resp.toString(), maxAge);
                }
                if (observer != null) {
                    observer.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                if (observer != null) {
                    observer.onFailure(code, message, data);
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView(loadingView);
                if (observer != null) {
                    observer.onFinish();
                }
            }
        })
                .parameter("startindex", -1)
                .parameter("pagesize", -1)
                .fire();
    }

    /**
     * Token-based twin of connect: refuses only while a connect to visitToken.boxCode is in
     * flight, otherwise closes the previous instance and builds a new one from the token.
     */
    public static void connect(Token visitToken, int userGroup, ConnectCallBack callBack) {
        AliceSession sess = null;
        if (getInstance().sessionInstance == null) {
            sess = null;
        } else {
            sess = getInstance().sessionInstance.session;
        }
        String currentBoxCode =
                (sess == null ? null : sess.getBoxCode());
        if (currentBoxCode != null && currentBoxCode.equals(visitToken.boxCode)) {
            if (isConnecting.get()) {
                JCLog.w(LOG_TAG, "Same box is connecting! Refuse!");
                return;
            }
        }

        isConnecting.set(true);
        getInstance().closePrev();
        getInstance().conn(visitToken, userGroup, callBack);
    }

    /**
     * Token twin of the boxCode conn: the wrapper clears isConnecting and marks the app
     * initialised but records no timing or analytics, and this path sets no name on the instance.
     */
    private synchronized void conn(Token visitCode, int userGroup, ConnectCallBack callBack) {
        sessionUserGroup = userGroup;
        String connId = UUID.randomUUID().toString();
        ConnectCallBack wrappedCallBack = new ConnectCallBack() {
            @Override
            public void onStart() {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onStart");
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSucceed(JSONObject resObj) {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onSucceed");
                MyApplication.getInstance().setAppInit(true);
                isConnecting.set(false);
                if (callBack != null) {
                    callBack.onSucceed(resObj);
                }
            }


            @Override
            public void onFinished() {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onFinished");
                if (callBack != null) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onFailed(int code, String errorMsg, JSONObject resObj) {
                JCLog.i(LOG_TAG, "盒子连接 ConnectSession conn onFailed");
                MyApplication.getInstance().setAppInit(true);
                isConnecting.set(false);
                if (callBack != null) {
                    callBack.onFailed(code, errorMsg, resObj);
                }
            }
        };

        sessionInstance = new SessionInstance(visitCode, connectSessionStateObserver, wrappedCallBack);
        sessionInstance.setConnId(connId);
        sessionInstance.connect(userGroup);
    }

    /**
     * Paged list without caching. An order outside 0..1 becomes 1 and an empty orderBy becomes
     * "lastModify"; for example order 5 with orderBy null sends order 1, order_by lastModify.
     */
    public static void getBoxList(String type, String bucket, int startIndex, int pageSize,
                                  int order, String orderBy, ReqObserver observer) {
        if (observer == null) {
            return;
        }
        int sort = order;
        if (order < 0 || order > 1) {
            sort = 1;
        }
        String orderByColumn = orderBy;
        if (TextUtils.isEmpty(orderBy)) {
            orderByColumn = "lastModify";
        }
        req("fileviewtype", "getList", observer).parameter("buckets", bucket).parameter("type", type).parameter("startindex",
                startIndex).parameter("pagesize",
                pageSize).parameter("order", sort).parameter("order_by",
                orderByColumn).fire();
    }

    /**
     * Connect callback that can be silenced: after kill, wrapCb's callbacks drop every result.
     */
    interface AMConnectCallBack extends ConnectCallBack {
        void kill();
    }

    /**
     * Owns one AliceSession, or none, plus the queue of requests waiting for it to become ready.
     * req attaches a fire action that sends when the session state is 2 and otherwise queues the
     * request and calls reconnect; connect and reconnect results drain the queue by refiring or by
     * simulated failures. close is one-shot and silences the connect callback so late results from
     * a closed session are ignored.
     */
    private static class SessionInstance {
        /**
         * Builders waiting for the session to become ready; drained together on connect or
         * reconnect success or failure, and cleared without callbacks on close.
         */
        private final ConcurrentLinkedQueue<ReqBuilder> taskQueue = new ConcurrentLinkedQueue<>();
        AliceSession session;
        private String name;
        private String connId;
        private int successConnCount;
        private int failedConnCount;
        /**
         * True from connect or a started reconnect until a result arrives; reconnect only starts a
         * new attempt when it can flip this from false to true.
         */
        private final AtomicBoolean connecting = new AtomicBoolean();
        /**
         * Set by close; after that reconnect returns at once and close does nothing again.
         */
        private final AtomicBoolean closed = new AtomicBoolean();
        private AMConnectCallBack mConnCallBack;

        private SessionInstance() {
            // Even the sessionless instance gets a wrapped callback so close can kill it.
            mConnCallBack =
                    wrapCb(null);
        }

        private SessionInstance(String boxCode,
                                AliceSession.StateObserver observer,
                                ConnectCallBack callBack) {
            // Builds the session from the box code and the shared state observer; the caller names
            // it afterwards with setName.
            AliceSession.Options op = new AliceSession.Options(boxCode, observer);
            session = new AliceSession(op);
            if (!TextUtils.isEmpty(name)) {
                session.setName(name);
            }
            mConnCallBack = wrapCb(callBack);
        }

        private SessionInstance(Token visitCode,
                                AliceSession.StateObserver observer,
                                ConnectCallBack callBack) {
            // Same as the boxCode constructor but the session options come from the visit token.
            AliceSession.Options op = new AliceSession.Options(visitCode, observer);
            session = new AliceSession(op);
            if (!TextUtils.isEmpty(name)) {
                session.setName(name);
            }
            mConnCallBack = wrapCb(callBack);
        }

        private void addPendingTask(ReqBuilder task) {
            JCLog.i(LOG_TAG, String.format("addPendingTask:%s", task.toString()));
            taskQueue.add(task);
        }

        private void clearPendingTask() {
            JCLog.i(LOG_TAG, String.format("clearPendingTask: %s",
                    taskQueue.toString()));
            taskQueue.clear();
        }

        /**
         * No-op callback used by wrapCb when the caller passed none, so the wrapper never has to
         * null-check.
         */
        private ConnectCallBack emptyCCB() {
            return new ConnectCallBack() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSucceed(JSONObject resObj) {

                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onFailed(int code, String errorMsg, JSONObject resObj) {

                }
            };
        }

        private void log(String fmt, Object... args) {
            JCLog.i(LOG_TAG, String.format(fmt, args));
        }

        /**
         * Starts at most one reconnect at a time and never after close. Requests that arrive while
         * it runs are queued by req's fire action and share its result: success replays them
         * through runPendingTask, failure answers each with the reconnect's code, message and
         * data.
         */
        private void reconnect(String cause) {
            JCLog.i(LOG_TAG, "TEST_HTTP:reconnect()");
            if (closed.get()) return;
            JCLog.i(LOG_TAG, "TEST_HTTP:reconnect() continue");
            ConnectCallBack reconnectCallBack = new ConnectCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSucceed(JSONObject resObj) {
                    JCLog.i(LOG_TAG, "TEST_HTTP:reconnect() onSucceed");
                    connecting.set(false);
                    // The success and failure counters are only logged with each connect and
                    // reconnect result.
                    successConnCount++;
                    UserEntity loginUser = JCDbManager.getInstance().getLoginUser();
                    if (loginUser != null) {
                        // The login user's profile is re-sent after each reconnect, as after a
                        // first connect.
                        editUser(loginUser.getNickName(), loginUser.getHeadImg());
                    }
                    log("Session[%s:%s]" + " reconnect success" +
                                    ", success count: %d, fail count: %d",
                            connId, session.getId(), successConnCount, failedConnCount);
                    runPendingTask(cause);
                }


                @Override
                public void onFinished() {

                }

                @Override
                public void onFailed(int code, String errorMsg, JSONObject resObj) {
                    JCLog.i(LOG_TAG, "TEST_HTTP:reconnect() onFailed");
                    connecting.set(false);
                    failedConnCount++;
                    log("Session[%s:%s]" + " reconnect failed" +
                                    ", success count: %d, fail count: %d",
                            connId, session.getId(), successConnCount, failedConnCount);
                    // Fail task in pending queue.
                    List<ReqBuilder> tasks = new ArrayList<>(taskQueue);
                    // The queue is copied and cleared before answering, so a task that is refired
                    // by a retry and queued again lands in the fresh queue instead of being
                    // answered twice.
                    taskQueue.clear();
                    for (ReqBuilder task : tasks) {
                        if (task == null) {
                            continue;
                        }
                        // simulateResponse goes through RetryReqObserver, so a retryable code such
                        // as 700 may refire the request once instead of failing it.
                        task.simulateResponse(code, errorMsg, resObj);
                    }
                }
            };
            if (session != null) {
                // If another connect or reconnect is still running, this call only adds to the
                // queue that the running attempt will drain.
                if (connecting.compareAndSet(false, true)) {
                    session.reconnect(cause, reconnectCallBack, AliceManager.OPEN_TIME_OUT);
                }
            }
        }

        private void runPendingTask(String cause) {
            // Snapshot then clear: a builder that finds the session not ready again is queued
            // afresh rather than refired in this same loop.
            List<ReqBuilder> tasks = new ArrayList<>(taskQueue);
            JCLog.i(LOG_TAG, String.format("runPendingTask[%s] %s", cause,
                    tasks.toString()));
            taskQueue.clear();
            for (ReqBuilder task : tasks) {
                if (task == null) {
                    continue;
                }
                task.fire();
            }
        }

        /**
         * Wraps the caller's callback with an alive flag cleared by kill, so results for a closed
         * instance are dropped. On success it updates counters, clears the connection error,
         * re-sends the user profile, forwards, then replays queued requests, so the caller sees
         * success before queued requests fire.
         */
        private AMConnectCallBack wrapCb(ConnectCallBack callBack) {
            final ConnectCallBack fcb = callBack == null ? emptyCCB() : callBack;
            return new AMConnectCallBack() {
                private volatile boolean alive = true;

                @Override
                public void kill() {
                    alive = false;
                }

                @Override
                public void onStart() {
                    if (alive) {
                        fcb.onStart();
                    }
                }

                @Override
                public void onSucceed(JSONObject resObj) {
                    if (!alive) {
                        return;
                    }
                    connecting.set(false);
                    successConnCount++;
                    log("Session[%s:%s]" + " connect success" +
                                    ", success count: %d, fail count: %d",
                            connId, session.getId(), successConnCount, failedConnCount);
                    MyApplication.getInstance().disConnectError();
                    UserEntity loginUser = JCDbManager.getInstance().getLoginUser();
                    if (loginUser != null) {
                        editUser(loginUser.getNickName(), loginUser.getHeadImg());
                    }
                    fcb.onSucceed(resObj);
                    // An empty cause string marks a replay from a first connect, while reconnect
                    // passes its own cause.
                    runPendingTask("");
                }

                @Override
                public void onFailed(int code, String errorMsg, JSONObject resObj) {
                    if (!alive) {
                        return;
                    }
                    connecting.set(false);
                    failedConnCount++;
                    log("Session[%s:%s]" + " connect failed" +
                                    ", success count: %d, fail count: %d",
                            connId, session.getId(), successConnCount, failedConnCount);
                    // The caller hears of the failure before the queued requests do.
                    fcb.onFailed(code, errorMsg, resObj);
                    // Fail task in pending queue.
                    List<ReqBuilder> tasks = new ArrayList<>(taskQueue);
                    taskQueue.clear();
                    for (ReqBuilder task : tasks) {
                        if (task != null) {
                            // Queued requests get code 705 with an empty JSON object; the
                            // connection error is shown once per queue entry, so an empty queue
                            // shows nothing.
                            task.simulateResponse(705,
                                    "无法连接", AliceConstants.emptyJson);
                        }
                        MyApplication.getInstance().showConnectError();
                    }
                }

                @Override
                public void onFinished() {
                    if (alive) {
                        fcb.onFinished();
                    }
                }

            };
        }

        /**
         * One-shot: the compareAndSet lets only the first call proceed. Queued requests are
         * dropped without callbacks, the connect callback is killed, and the session is muted
         * before closing.
         */
        void close() {
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            clearPendingTask();
            mConnCallBack.kill();
            if (session != null) {
                session.mute();
                session.close();
            }
        }

        /**
         * Requires a session, so only instances built from a box code or token may connect. connId
         * falls back to "unset" so the success and failure logs always have a value.
         */
        void connect(int userGroup) {
            JCLog.i(LOG_TAG, "SessionInstance connect session=" + session + " | name=" + session.getName());
            if (connId == null) {
                connId = "unset";
            }
            connecting.set(true);
            session.connect(mConnCallBack, userGroup, AliceManager.OPEN_TIME_OUT);
        }

        /**
         * Legacy download: picks a task type from alter (null or other values 7, "thumb" 5, any
         * "preview" prefix 3), creates an int-id task, tags it "download" and answers at once with
         * a synthetic {code:0, data:{taskid}}. It calls only onSuccess or onFailure, never
         * onStart, so AliceManager.download's 18-second guard is not armed here.
         */
        void download(DownloadTaskObserver taskObserver, String src, File dstFile,
                      String alter, String md5, ReqObserver observer) {
            JCLog.d(LOG_TAG, "download");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                int type = 7;
                if (alter != null) {
                    if (alter.equals("thumb")) {
                        type = 5;
                    } else if (alter.startsWith("preview")) {
                        type = 3;
                    }
                }
                int id = session.newDownloadTask(
                        taskObserver, src, dstFile, alter, md5, observer, type);
                // A task id of -1 fails with 707 without any request being sent.
                if (id == -1) {
                    observer.onFailure(707,
                            "任务管理器异常", null);
                    return;
                }
                IBaseTransferTask task = session.getTransferTask(id);
                if (task != null) {
                    task.setExtraInfo(new TaskExtraInfo("download"));
                }

                // Example response for task 12: {"code":0,"data":{"taskid":12}}.
                JSONObject resp = new JSONObject();
                JsonUtils.put(resp, "code", 0);
                JSONObject data = new JSONObject();
                JsonUtils.put(data, "taskid", id);
                JsonUtils.put(resp, "data", data);

                observer.onSuccess(resp);
            }
        }

        /**
         * Same type mapping as download but the task is keyed by uuid; an empty uuid fails with
         * 707, and success answers {code:0, data:{uuid}}.
         */
        void downloadNew(DownloadTaskObserver taskObserver, Long userId, String src, File dstFile,
                         String alter, String md5, ReqObserver observer, String userToken) {
            JCLog.d(LOG_TAG, "downloadNew");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                int type = 7;
                if (alter != null) {
                    if (alter.equals("thumb")) {
                        type = 5;
                    } else if (alter.startsWith("preview")) {
                        type = 3;
                    }
                }
                String uuid = session.newDownloadTask(taskObserver, userId, src, dstFile,
                        alter, md5, observer, type, userToken);
                if (TextUtils.isEmpty(uuid)) {
                    observer.onFailure(707,
                            "任务管理器异常", null);
                    return;
                }
                IBaseTransferTask task = session.getTransferTask(uuid);
                if (task != null) {
                    task.setExtraInfo(new TaskExtraInfo("download"));
                }

                JSONObject resp = new JSONObject();
                JsonUtils.put(resp, "code", 0);
                JSONObject data = new JSONObject();
                JsonUtils.put(data, "uuid", uuid);
                JsonUtils.put(resp, "data", data);

                observer.onSuccess(resp);
            }
        }

        ReqBuilder req(String module, String op, ReqObserver observer) {
            return req(module, op, "v1", observer);
        }

        /**
         * Creates the local task first so its id can go out as "magic". TransferReqObserver later
         * links it to the box's magic and starts it. noPending makes a request fired before the
         * session is ready fail with 700 instead of waiting in the queue.
         */
        void resumeUpload(UploadTaskObserver taskObserver, File srcFile, String uuid, ReqObserver observer) {
            JCLog.d(LOG_TAG, "resumeUpload");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                int id = session.newUploadTask(taskObserver, srcFile, 9);
                IBaseTransferTask task = session.getTransferTask(id);
                if (task != null) {
                    task.setExtraInfo(new TaskExtraInfo("resumeUpload"));
                }
                req("fs", "resumeUpload", new TransferReqObserver(observer, id))
                        .parameter("uuid", uuid)
                        .parameter("magic", id)
                        .noPending()
                        .fire();
            }
        }

        /**
         * The server decides whether the upload still needs data. Unless data.uploaded is 1, a
         * uuid task is created, given the server's offset and started; either way the response is
         * forwarded. Example: {"uploaded":0,"offset":4096} resumes from byte 4096.
         */
        void resumeUploadNew(UploadTaskObserver taskObserver, File srcFile,
                             String uuid, ReqObserver observer) {
            JCLog.d(LOG_TAG, "resumeUploadNew");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                req("transfer",
                        "resumeUpload", new ReqObserver() {
                            @Override
                            public void onStart() {
                                if (observer != null) {
                                    observer.onStart();
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject resp) {
                                JCLog.d(LOG_TAG, "resumeUploadNew onSuccess:" + resp);
                                try {
                                    JSONObject data = resp.getJSONObject("data");
                                    if (data.optInt("uploaded", 0) != 1) {
                                        session.newUploadTask(taskObserver, uuid, srcFile, 9);
                                        IBaseTransferTask task = session.getTransferTask(uuid);
                                        if (task != null) {
                                            task.setExtraInfo(new TaskExtraInfo("resumeUpload"));
                                            task.setOffset(data.optLong("offset", 0L));
                                            task.start();
                                        } else {
                                            JCLog.e("uploadAlbum", "no task found!");
                                        }
                                        if (observer != null) {
                                            observer.onSuccess(resp);
                                        }
                                    } else {
                                        JCLog.d(LOG_TAG, "resumeUploadNew uploaded");
                                        if (observer != null) {
                                            observer.onSuccess(resp);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A response without a data object reaches the caller as
                                    // failure 703.
                                    e.printStackTrace();
                                    if (observer != null) {
                                        observer.onFailure(703,
                                                "", AliceConstants.emptyJson);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String message, JSONObject data) {
                                if (observer != null) {
                                    observer.onFailure(code, message, data);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (observer != null) {
                                    observer.onFinish();
                                }
                            }
                        })
                        .parameter("uuid", uuid)
                        .noPending()
                        .fire();
            }
        }

        public void setConnId(String connId) {
            this.connId = connId;
        }

        /**
         * Keeps the name for later and, when a session exists, names it too.
         */
        public void setName(String name) {
            this.name = name;
            if (session != null) {
                session.setName(name);
            }
        }

        /**
         * Legacy upload: creates a type-9 task, tags it "upload" and sends its id as "magic" with
         * the target file, size, md5, lastModify and mkdirs. TransferReqObserver then links and
         * starts the task.
         */
        void upload(UploadTaskObserver taskObserver, File srcFile, String dst, String md5, long lastModify, int mkdirs, ReqObserver observer) {
            JCLog.d(LOG_TAG, "upload");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                int id = session.newUploadTask(taskObserver, srcFile, 9);
                IBaseTransferTask task = session.getTransferTask(id);
                if (task != null) {
                    task.setExtraInfo(new TaskExtraInfo("upload"));
                }
                JCLog.i(LOG_TAG, "TEST_HTTP:upload()" + srcFile.getName() + "magic=" + id);
                req("fs",
                        "upload",
                        new TransferReqObserver(observer, id))
                        .parameter("file", dst)
                        .parameter("size", srcFile.length())
                        .parameter("md5", md5)
                        .parameter("magic", id)
                        .parameter("lastModify", lastModify)
                        .parameter("mkdirs", mkdirs)
                        .noPending()
                        .fire();
            }
        }

        /**
         * Asks the box to open an upload for path; unless the reply marks it existing (exists 1)
         * or already done (status 1), a uuid task is created from data.uuid, given the server's
         * offset and started. A missing data or uuid becomes failure 703.
         */
        void uploadNew(UploadTaskObserver taskObserver, File srcFile, String dst,
                       String md5, long lastModify, int mkdirs, ReqObserver observer) {
            JCLog.d(LOG_TAG, "uploadNew");
            if (session == null) {
                new ReqBuilder().observer(observer).fire(null);
            } else {
                req("transfer",
                        "upload",
                        new ReqObserver() {
                            @Override
                            public void onStart() {
                                if (observer != null) {
                                    observer.onStart();
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject resp) {
                                try {
                                    JSONObject data = resp.getJSONObject("data");
                                    if (data.optInt("exists", 0) != 1 &&
                                            data.optInt("status", 0) != 1) {
                                        String uuid = data.getString("uuid");
                                        session.newUploadTask(
                                                taskObserver, uuid, srcFile, 9);
                                        IBaseTransferTask task = session.getTransferTask(uuid);
                                        if (task != null) {
                                            task.setExtraInfo(new TaskExtraInfo("upload"));
                                            task.setOffset(data.optLong("offset", 0L));
                                            task.start();
                                        } else {
                                            JCLog.e("uploadAlbum", "no task found!");
                                        }
                                    }
                                    if (observer != null) {
                                        observer.onSuccess(resp);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (observer != null) {
                                        observer.onFailure(703,
                                                "", AliceConstants.emptyJson);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String message, JSONObject data) {
                                if (observer != null) {
                                    observer.onFailure(code, message, data);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (observer != null) {
                                    observer.onFinish();
                                }
                            }
                        })
                        .parameter("path", dst)
                        .parameter("size", srcFile.length())
                        .parameter("md5", md5)
                        .parameter("lastModify", lastModify)
                        .noPending()
                        .fire();
            }
        }

        /**
         * Core builder: a RetryReqObserver with one retry wraps the caller, and the fire action
         * picks the route. No session answers 704; state 2 sends at once; any other state either
         * answers 700 for noPending builders or queues the builder, and in both cases starts a
         * reconnect. Example: a call made while the state is 1 is queued, then sent when reconnect
         * succeeds and runPendingTask fires it.
         */
        ReqBuilder req(String module, String op, String version, ReqObserver observer) {
            RetryReqObserver retryObserver = new RetryReqObserver(observer, 1);
            final ReqBuilder builder = new ReqBuilder()
                    .version(version).module(module).op(op).observer(retryObserver)
                    .timeout(AliceManager.REQ_TIME_OUT);
            builder.setFireAction(() -> {
                if (session == null) {
                    JCLog.i(builder.toString(), "NULL SESSION");
                    retryObserver.onResponse(AliceSession.makeResponse(
                            704, "无法连接", AliceConstants.emptyJson));
                } else {
                    if (session.getState() == 2) {
                        JCLog.i(LOG_TAG, "SESSION STATE_READY");
                        builder.fire(session);
                    } else {
                        JCLog.i(builder.toString(), "SESSION NOT READY, RECONNECTING...");
                        if (builder.isNoPending()) {
                            retryObserver.onResponse(AliceSession.makeResponse(
                                    700, "连接断开",
                                    AliceConstants.emptyJson));
                        } else {
                            addPendingTask(builder);
                        }
                        // The reconnect also runs for noPending builders, so the session heals
                        // even though that request has already failed.
                        reconnect(builder.toString());
                    }
                }
            });
            // Lets RetryReqObserver refire this same builder, with its parameters, when a
            // retryable code comes back.
            retryObserver.req(builder);
            return builder;
        }

    }

    /**
     * Links a legacy transfer request to the local task whose id (selfMagic) was sent as "magic".
     * On success it copies size and current offset from the reply; a known task with exists or
     * status 1 is not started; otherwise the box's magic becomes the peer magic, the task starts
     * and the reply's magic is replaced by taskid. Example: {"magic":42,"current":1024} sets
     * offset 1024 and peer 42, and the caller sees taskid selfMagic.
     */
    private static class TransferReqObserver extends ReqObserver {

        private final ReqObserver origObserver;
        private final int selfMagic;

        TransferReqObserver(ReqObserver observer, int selfMagic) {
            this.origObserver = observer;
            this.selfMagic = selfMagic;
        }

        @Override
        public void onStart() {
            JCLog.i(LOG_TAG, "TransferReqObserver:onStart");
            if (origObserver != null) {
                origObserver.onStart();
            }
        }

        @Override
        public void onFinish() {
            JCLog.i(LOG_TAG, "TEST_VIDEO:TransferReqObserver:onFinish");
            if (origObserver != null) {
                origObserver.onFinish();
            }
        }

        @Override
        public void onSuccess(JSONObject resp) {
            JCLog.i(LOG_TAG, "TransferReqObserver:onSuccess:resp=" + resp + "; selfMagic=" + selfMagic);
            try {
                JSONObject data = resp.getJSONObject("data");
                // Reads the session field inherited from ReqObserver, which
                // RetryReqObserver.setSession passes on to the observer it wraps.
                IBaseTransferTask task = session.getTransferTask(selfMagic);
                // A task that is no longer known to the session reports 703 instead of starting
                // anything.
                if (task == null) {
                    if (origObserver != null) {
                        origObserver.onFailure(703,
                                "", AliceConstants.emptyJson);
                    }
                    return;
                }
                task.setSize(data.optLong("size", -1));
                task.setOffset(data.optLong("current", 0));
                if (task instanceof HttpUploadTask &&
                        (data.optInt("exists", 0) == 1 || data.optInt("status", 0) == 1)) {
                    if (origObserver != null) {
                        origObserver.onSuccess(resp);
                    }
                    return;
                }
                task.setPeerMagic(data.getInt("magic"));
                task.start();
                data.remove("magic");
                data.put("taskid", selfMagic);
                if (origObserver != null) {
                    origObserver.onSuccess(resp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (origObserver != null) {
                    origObserver.onFailure(703, "", AliceConstants.emptyJson);
                }
            }
        }

        @Override
        public void onFailure(int code, String message, JSONObject data) {
            JCLog.i(LOG_TAG, "TEST_VIDEO:TransferReqObserver:onFailure");
            if (origObserver != null) {
                origObserver.onFailure(code, message, data);
            }
        }
    }

    /**
     * Forwards to the caller's observer and refires the same builder up to retryCount times for
     * codes 700, 702 and 2015. onStart is forwarded only once, so a refire does not start the
     * caller twice.
     */
    private static class RetryReqObserver extends ReqObserver {
        final ReqObserver origObserver;
        private AtomicBoolean started = new AtomicBoolean(false);

        RetryReqObserver(ReqObserver observer, int maxRetry) {
            retryCount = maxRetry;
            origObserver = observer;
        }

        private int retryCount;
        private ReqBuilder mReq;

        @Override
        public void onStart() {
            if (started.compareAndSet(false, true)) {
                if (origObserver != null) {
                    origObserver.onStart();
                }
            }
        }

        @Override
        public void onFinish() {
            if (origObserver != null) {
                origObserver.onFinish();
            }
        }

        @Override
        public void onSuccess(JSONObject resp) {
            if (origObserver != null) {
                origObserver.onSuccess(resp);
            }
        }

        @Override
        public void onFailure(int code, String message, JSONObject data) {
            if (origObserver != null) {
                origObserver.onFailure(code, message, data);
            }
        }

        @Override
        protected void onResponse(JSONObject resp) {
            // A response is handled only when doneOrSet() returns true; the retry branch resets
            // done so the refired request's reply can be handled again.
            if (!doneOrSet()) {
                return;
            }
            if (timeoutTask != null) {
                timeoutTask.cancel(false);
            }
            try {
                int code = resp.getInt("code");
                // Code 0 clears the app's connection error and then calls onSuccess and onFinish,
                // in that order.
                if (code == 0) {
                    MyApplication.getInstance().disConnectError();
                    onSuccess(resp);
                    onFinish();
                } else {
                    JCLog.d(LOG_TAG, "onResponse() code=" + code + " | session state=" + (session == null ? "null" : session.getState()));
                    // 2015 closes the session before the retry check; since 2015 is also
                    // retryable, the refire goes back through the fire action with that closed
                    // session.
                    if (2015 == code && session != null) {
                        session.close();
                    }
                    String message = resp.optString("message");
                    JSONObject data = resp.optJSONObject("data");
                    // Example with maxRetry 1: a first 702 sets retryCount to 0 and refires with
                    // parameter retry=0; a second 702 reaches onFailure(702) and onFinish.
                    if (retryCount > 0 && needRetry(code)) {
                        --retryCount;
                        done.set(false);
                        mReq.parameter("retry", retryCount);
                        mReq.fire();
                    } else {
                        onFailure(code, message, data);
                        onFinish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response without an integer code is reported as failure 703.
                onFailure(703,
                        "bad response json format", null);
                onFinish();
            }
        }

        void req(ReqBuilder req) {
            mReq = req;
        }

        @Override
        public void setSession(AliceSession session) {
            super.setSession(session);
            // The session is also passed to the wrapped observer, which TransferReqObserver needs
            // to find its task.
            origObserver.setSession(session);
        }

        /**
         * Only codes 700, 702 and 2015 are retried; any other non-zero code fails at once.
         */
        private boolean needRetry(int code) {
            if (code == 700
                    || code == 702
                    || code == 2015) {
                return true;
            }
            return false;
        }

    }

    /**
     * Runs each request callback on the activity's UI thread through the onSync* hooks; with
     * isDialog true the activity's progress dialog is shown before onSyncStart and cancelled
     * before onSyncFinish.
     */
    public static abstract class SyncRetryObserver extends ReqObserver {

        private BaseActivity activity;
        private boolean isDialog;

        public SyncRetryObserver(BaseActivity activity, Boolean isDialog) {
            this.activity = activity;
            this.isDialog = isDialog;
        }

        protected abstract void onSyncFailure(int code, String message, JSONObject data);

        protected abstract void onSyncFinish();

        protected abstract void onSyncStart();

        protected abstract void onSyncSuccess(JSONObject resp);

        @Override
        public void onFailure(int code, String message, JSONObject data) {
            activity.runOnUiThread(() -> {
                onSyncFailure(code, message, data);
            });
        }

        @Override
        public void onFinish() {
            activity.runOnUiThread(() -> {
                if (isDialog) {
                    activity.cancelProgressDialog();
                }
                onSyncFinish();
            });
        }

        @Override
        public void onStart() {
            activity.runOnUiThread(() -> {
                if (isDialog) {
                    activity.showProgressDialog(true);
                }
                onSyncStart();
            });
        }

        @Override
        public void onSuccess(JSONObject resp) {
            activity.runOnUiThread(() -> {
                onSyncSuccess(resp);
            });
        }
    }

}
