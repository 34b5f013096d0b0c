/*
 * Manages one client session to the box named by boxCode. connect() moves the state from 0 to 1
 * and arms a timeout, then tryConnect walks a countdown in pendingConnectionCount through up to
 * three ways of reaching the box: the last known LAN address, NSD discovery, then a local SOCKS5
 * proxy, each run through an AliceConnAgent. The first agent to connect becomes the session's
 * connection, and the box's hello then triggers the login or code visit chosen by Options.type.
 * Success of that request stores the session string, builds the HTTP transfer manager and moves
 * the state to 2. Requests are JSON messages keyed by a process-wide id in the requests map and
 * answered from handleMessage; close, disconnect and timeout answer outstanding requests with
 * error responses, and every request and connection result is also reported to JCAnalysis.
 */
package com.calvatix.sharebox.service;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import app.box.JcrcManager;

import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.discovery.OnDiscoveryCallback;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.site.HttpdServer;
import com.calvatix.sharebox.site.nas.ProxyHttpSite;
import com.calvatix.sharebox.callback.ActionCallback;
import com.calvatix.sharebox.socks5.Socks5ProxyServer;
import com.calvatix.sharebox.service.session.Connection;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.Msg;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;
import com.calvatix.sharebox.service.session.base.TransferManagerBase;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;
import com.calvatix.sharebox.service.session.impl2.DataConnectionHttp;
import com.calvatix.sharebox.service.session.impl2.HttpTransferManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Connection.Observer of the session: the winning agent forwards onConnected,
 * onDisconnected and onMessage here once it has become active.
 */
public class AliceSession implements Connection.Observer {
    
    
    private static final int URI_INDEX_MODULE = 1;
    private static final int URI_INDEX_METHOD = 2;
    
    private static final String JSON_COMMON_KEY_DATA = "data";
    private static final String JSON_COMMON_KEY_URI = "uri";
    private static final String JSON_COMMON_KEY_SESSION = "session";
    private static final String JSON_COMMON_REQNO = "reqNo";
    private static final String JSON_COMMON_KEY_DEVICE = "device";
    private static final String JSON_COMMON_KEY_PAYLOAD = "payload";
    private static final String JSON_COMMON_KEY_TOKEN = "token";
    
    
    /**
     * Root of every request uri; standardRequest appends version, module and op to it as path
     * segments.
     */
    private static final Uri BASE_BOX_URI;
    
    /**
     * Source of request ids, static so ids are unique across all sessions in the process; starts
     * at 1 and each standardRequestInner call takes the next value, resends of a parked request
     * included.
     */
    private final static AtomicInteger BASE_LOCAL_MID = new AtomicInteger(1);
    
    // 连接相关接口路由
    private static final String MODULE_SESSION = "session";
    private static final String METHOD_SESSION_HELLO = "hello";
    public static final String JSON_KEY_AUTH = "auth";
    
    private static final String JSON_KEY_SHARE_CODE = "shareCode";
    private static final String JSON_KEY_BOX_CODE = "boxCode";
    private static final String JSON_KEY_COLLECT_CODE = "collectCode";
    private static final String JSON_KEY_VISIT_CODE = "visitCode";
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_VERSION_NAME = "versionName";
    
    private static final String MESSAGE_SUCCESS = "success";
    
    // 会话类型
    private static final String SESSION_TYPE_COLLECT = "collect";
    private static final String SESSION_TYPE_DEFAULT = "default";
    private static final String SESSION_TYPE_SHARE = "share";
    private static final String SESSION_TYPE_TOKEN = "token";
    
    /**
     * Single thread shared by every session, used here only to fire connect timeouts.
     */
    private static final ScheduledThreadPoolExecutor timer;
    
    
    /**
     * Maps the raw connection.type() value to the name reported by getConnectionType and in
     * analytics events; unlisted types report none.
     */
    private static final HashMap<String, String> cTypeMap;
    
    
    static {
        BASE_BOX_URI = Uri.parse("jcnas://box/");
        timer = new ScheduledThreadPoolExecutor(1);
        cTypeMap = new HashMap<>();
        cTypeMap.put("rtc_relay", "forward");
        cTypeMap.put("rtc_p2p", "p2p");
        cTypeMap.put("rtc", "none");
        cTypeMap.put("none", "none");
        cTypeMap.put("lan_ssl", "wlan");
        cTypeMap.put("http", "http");
    }
    
    /**
     * Receives every change made through stateJump, which is synchronized, so implementations run
     * inside the session's lock on whatever thread changed the state.
     */
    public interface StateObserver {
        void onStateChange(AliceSession session, int oldState, int newState);
    }
    
    // 0 初始, 1 连接中, 2 已连接, 3 已关闭, 4 已断开, -1 连接失败
    private volatile int state = 0;
    
    /**
     * Outstanding requests keyed by requestId; request() adds entries, and onResponse,
     * finishRequests and mute remove them. Compound put or snapshot-and-clear steps also lock the
     * map itself so no entry slips in between snapshot and clear.
     */
    private final ConcurrentHashMap<Integer, RequestData> requests = new ConcurrentHashMap<>();    // 存储请求
    
    /**
     * Single request held back when the box answers it with code 2000; onConnected resends it
     * after the reconnection started by onResponse, and a second such answer before that replaces
     * the first.
     */
    private RequestData pendingRequest = null;
    
    /**
     * Set by close and cleared by reconnect; while true, incoming messages are dropped, request()
     * refuses to send and NSD results are ignored.
     */
    private boolean closed = false;
    
    /**
     * Ways left to try; tryConnect sets it to 3, or 1 off Wi-Fi, each failed way decrements it,
     * and the new value picks the next way in tryConnectWithAnotherWay: 2 means NSD, 1 means the
     * proxy, anything else means none. close sets it to 0 so late failures end the chain.
     */
    private final AtomicInteger pendingConnectionCount = new AtomicInteger();
    private OnDiscoveryCallback onDiscoveryCallback = null;
    
    // 便于日志追踪
    private final String id = UUID.randomUUID().toString();
    
    /**
     * Reason passed to reconnect; used only in connectObserver log lines.
     */
    private String cause = "";
    
    /**
     * Replaced from the hello data; 2000 or more selects the v2 login. When hello lacks the field
     * optInt yields 0 and the v1 login is used.
     */
    private int jcnasApiVersion = 1300;//jcnas版本
    
    /**
     * Set from data.session of the successful connect response; when non-empty it is sent with
     * every request in place of the JC token.
     */
    private String sessionString = null;//session-box与jcrc建立请求携带所需的session
    
    /**
     * Decides which agent wins: reset to false by each tryConnect, and only the first agent whose
     * compareAndSet succeeds becomes the session's connection.
     */
    private final AtomicBoolean hasActiveConnection = new AtomicBoolean(false);
    
    private final StateObserver stateObserver;
    
    private final String tag;
    
    /**
     * Shared formatter for the HHmmss suffix of tag.
     */
    @SuppressLint("SimpleDateFormat")
    private final static SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
    
    private final Options options;
    
    private String boxCode;         // 盒子code
    
    /**
     * Set by the winning AliceConnAgent; null until a connection first succeeds and not cleared by
     * close.
     */
    private Connection connection;  // 连接
    
    /**
     * Pending connect timeout; cancelled on connect success, on close and before a new one is
     * scheduled.
     */
    private ScheduledFuture<?> connTimeout;
    
    /**
     * Observer of the current connect attempt; onHello passes it to the login or visit request,
     * and the timeout, a state-1 disconnect and reconnect also answer or settle it.
     */
    private ReqObserver connectObserver;
    
    /**
     * Stored by doConnect and reused by reconnect and by the login requests sent from onHello.
     */
    private int userGroup;
    
    private String name;
    
    // 传输
    private TransferManagerBase<? extends IBaseTransferTask> transferManager;
    
    /**
     * A null observer is replaced by a no-op so stateJump needs no null check. boxCode must have
     * at least 4 characters or substring throws; e.g. boxCode ab12cd, id starting 3f9e, built at
     * 14:05:09, gives tag ASSN.ab12_3f9e.140509.
     */
    public AliceSession(Options options) {
        this.options = options;
        stateObserver = options.observer != null ? options.observer : (session, oldState, newState) -> {
        };
        this.boxCode = options.boxCode;
        tag = String.format("ASSN.%s_%s.%s", boxCode.substring(0, 4), id.substring(0, 4), sdf.format(new Date()));
        init();
    }
    
    
    @SuppressLint("UseSparseArrays")
    private void init() {
    }
    
    /**
     * 连接到盒子
     *
     * @param callBack 连接结果回调
     * @param timeOut  超时时间，毫秒
     */
    public void connect(final ConnectCallBack callBack, final int userGroup, final int timeOut) {
        // doConnect runs off the main thread, so the callback may be invoked from an RxJava io
        // thread or from the timer thread.
        checkAndRunOnIOThread(() -> doConnect(userGroup, callBack, timeOut));
    }
    
    
    /**
     * Starts a direct HTTP connection through a new agent; collect and share sessions connect
     * without auth, every other type with it. Resetting useProxyPort makes useProxy() false for
     * this connection. The agent reports the outcome asynchronously, so this returns before it is
     * known.
     */
    protected void connectHttp(final SSLContext sslContext, final InetAddress address, final int port) {
        log("connectHttp address:" + address);
        AliceConnAgent agent = new AliceConnAgent(this);
        boolean needAuth = !(SESSION_TYPE_COLLECT.equals(options.type) || SESSION_TYPE_SHARE.equals(options.type));
        agent.start(new DataConnectionHttp(agent, sslContext, address, port, needAuth));
        useProxyPort = -1;
    }
    
    /**
     * Local SOCKS5 port while connected through the proxy, -1 otherwise; handed to
     * HttpTransferManager on connect success.
     */
    private int useProxyPort = -1;
    
    /**
     * Connection created by the proxy path, kept so the proxy's onDisconnected can close it.
     */
    DataConnectionHttp dataConnectionHttp = null;
    
    /**
     * Last way tried: attaches a local SOCKS5 proxy for boxCode and, once it reports its port,
     * connects HTTP to localhost on that port and mounts a ProxyHttpSite for it under /proxy.
     * Proxy failure or loss calls onDisconnected directly rather than through the agent, so no
     * further way is tried.
     */
    protected void connectHttpViaProxy() { //LAN代理
        log("connectHttpViaProxy");
        AliceConnAgent agent = new AliceConnAgent(this);
        
        Socks5ProxyServer.attach(boxCode, new Socks5ProxyServer.StatusCallback() {
            @Override
            public void onReady(int port) {
                useProxyPort = port;
                dataConnectionHttp = new DataConnectionHttp(agent, "localhost", port);
                agent.start(dataConnectionHttp);
                // Needs at least one HttpdServer already registered, since get(0) throws on an
                // empty list.
                HttpdServer.getServers().get(0).addSite("/proxy", new ProxyHttpSite(dataConnectionHttp));
            }
            
            @Override
            public void onFailed(int code) {
                JCLog.w(tag, "onFailed:" + String.format("SOCK5代理服务出现异常. %s", code));
                AliceSession.this.onDisconnected("onFailed");
            }
            
            @Override
            public void onDisconnected() {
                JCLog.w(tag, "onDisconnected:SOCK5");
                if (null != dataConnectionHttp) {
                    dataConnectionHttp.close();
                }
                
                AliceSession.this.onDisconnected("Disconnected");
            }
        }).start();
    }
    
    /**
     * Only state 0 starts a new attempt and state 2 reports success at once; connecting, closed,
     * disconnected and failed states fail with code 700, so a closed session must go through
     * reconnect, which resets the state to 0. The check and the jump to 1 share the lock so two
     * concurrent calls cannot both start connecting.
     */
    private void doConnect(final int userGroup, final ConnectCallBack callBack, final int timeOut) {
        
        JCLog.i(tag, "盒子连接 connect()");
        AliceSession.this.userGroup = userGroup;
        synchronized (this) {
            if (state != 0 && state != 2) {
                callBack.onFailed(700, "无法建立连接", AliceConstants.emptyJson);
                JCLog.i(tag, "盒子连接 connect() 失败");
                return;
            }
            if (state == 0) {
                stateJump(1);
            }
        }
        // With state 2 the caller gets code 0 and an empty data object without any network work.
        if (state == 2) {
            callBack.onSucceed(makeResponse(0, MESSAGE_SUCCESS, null));
            JCLog.i(tag, "盒子连接 connect() 成功");
            return;
        }
        final long start = System.currentTimeMillis();
        // Completes the connect attempt; it is answered by the login or visit response sent from
        // onHello, or by the timeout and onDisconnected with codes 702 and 705.
        connectObserver = new ReqObserver() {
            @Override
            public void onSuccess(JSONObject jo) {
                JCLog.i(tag, String.format("connectObserver[%s] onSuccess() %s", cause, jo));
                // Cancelled first so the timeout cannot deliver a 702 after success.
                if (connTimeout != null) {
                    connTimeout.cancel(false);
                }
                // A transfer manager from an earlier connection is closed before being replaced by
                // one bound to the new connection.
                if (transferManager != null) {
                    transferManager.close();
                }
                // The cast holds because both connectHttp and connectHttpViaProxy start a
                // DataConnectionHttp.
                transferManager = new HttpTransferManager((DataConnectionHttp) connection, useProxyPort);
                transferManager.setSession(AliceSession.this);
                JSONObject data = jo.optJSONObject(JSON_COMMON_KEY_DATA);
                if (data != null) {
                    sessionString = data.optString(JSON_COMMON_KEY_SESSION);
                }
                MyApplication.getInstance().disConnectError();//断连显示提示页面时,点击刷新,如果成功连接
                // Moves state from 1 to 2 only; an attempt closed meanwhile keeps its state.
                setStateReady();
                notifyJcrcSessionChange();
                callBack.onSucceed(jo);
                long time = System.currentTimeMillis();
                trackConnRsp(time, time - start, tag, true, jo);
            }
            
            @Override
            public void onFailure(int code, String msg, JSONObject error) {
                JCLog.i(tag, String.format("connectObserver[%s] onFailure():[%d]%s", cause, code, msg));
                // Marks the state -1 and closes, which answers every outstanding request with code
                // 700.
                closeByFail();
                callBack.onFailed(code, msg, error);
                long time = System.currentTimeMillis();
                trackConnRsp(time, time - start, tag, false, makeResponse(code, msg, error));
            }
            
            @Override
            public void onStart() {
                JCLog.i(tag, String.format("connectObserver[%s] onStart()", cause));
            }
            
            @Override
            public void onFinish() {
                JCLog.i(tag, String.format("connectObserver[%s] onFinish()", cause));
                callBack.onFinished();
            }
        };
        
        
        if (connTimeout != null) {
            connTimeout.cancel(false);
        }
        
        // Fires once after timeOut milliseconds unless cancelled, feeding a 702 response to
        // connectObserver and calling showConnectError.
        connTimeout = timer.schedule(() -> {
            connectObserver.onResponse(makeResponse(702, "连接超时", AliceConstants.emptyJson));
            MyApplication.getInstance().showConnectError();
        }, timeOut, TimeUnit.MILLISECONDS);
        callBack.onStart();
        // The attempt is reported with tag as its request number and request id -1.
        trackConnReq(start, tag, AliceConstants.emptyJson);
        tryConnect();
    }
    
    
    /**
     * Sets -1 first because close skips the jump to 3 when the state is -1, so observers keep
     * seeing the failed state.
     */
    private synchronized void closeByFail() {
        stateJump(-1);
        close();
    }
    
    
    /**
     * Authenticates with the collect code and its auth value instead of a login.
     */
    private void collectCodeVisit(final ReqObserver ro) {
        log("visit %s with collect code [%s]", boxCode, options.collectCode.code);
        newRequest(MODULE_SESSION, "collectCodeVisit")
                .parameter(JSON_KEY_COLLECT_CODE, options.collectCode.code)
                .parameter(JSON_KEY_AUTH, options.collectCode.auth)
                .observer(ro).fireL(this);
    }
    
    /**
     * Connects plain HTTP to the discovered address on the port of the first advertised service
     * whose type is http and version is 1; with no such service the NSD way counts as failed and
     * the count drops from 2 to 1, starting the proxy.
     */
    private void connectToLanOrHttp(SSLContext sslContext, ServiceInfo serviceInfo) {
        JCLog.d(tag, "connectToLanOrHttp：" + serviceInfo);
        List<ServiceInfo.ServiceParameter> services = serviceInfo.getServiceList();
        if (services != null) {
            for (ServiceInfo.ServiceParameter parameter : services) {
                if ("http".equals(parameter.type) && parameter.version == 1) {
                    connectHttp(null, serviceInfo.getAddress(), parameter.port);
                    return;
                }
            }
        }
        tryConnectWithAnotherWay(pendingConnectionCount.decrementAndGet());
    }
    
    /**
     * Snapshot and clear under the map lock, then notify outside it so observer callbacks that
     * issue new requests do not run while holding the lock. Every outstanding request receives the
     * same error object.
     */
    private void finishRequests(JSONObject error) {
        ArrayList<RequestData> finishedRequests;
        synchronized (requests) {
            finishedRequests = new ArrayList<>(requests.values());
            requests.clear();
        }
        for (RequestData requestData : finishedRequests) {
            if (requestData != null) {
                requestData.observer.onResponse(error);
            }
        }
    }
    
    /**
     * Messages carrying requestId are responses; anything else is a box-initiated request routed
     * by the module segment of its uri, and only the session module is handled. Malformed JSON is
     * printed and dropped.
     */
    private void handleMessage(String messageStr) {
        try {
            JSONObject jmsg = new JSONObject(messageStr);
            log("<<<\t%s", jmsg.toString());
            if (jmsg.has("requestId")) {
                onResponse(jmsg);
                return;
            }
            
            String uri = jmsg.getString(JSON_COMMON_KEY_URI);
            if (Uri.parse(uri).getPathSegments().get(URI_INDEX_MODULE).equals(MODULE_SESSION)) {
                handleSessionRequest(Uri.parse(uri).getPathSegments().get(URI_INDEX_METHOD), jmsg.optJSONObject("data"));
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    //盒子发来的会话请求
    private void handleSessionRequest(String method, JSONObject data) {
        // A box-sent bye closes the session and hello starts authentication; other methods are
        // ignored.
        switch (method) {
            case "bye": {
                close();
                break;
            }
            case METHOD_SESSION_HELLO: {
                onHello(data);
                break;
            }
        }
    }
    
    
    /**
     * Builds the v1 session/login request carrying userGroup; used when the box reports an API
     * version below 2000.
     */
    private void login(final String token, final int userGroup, final ReqObserver ro) {
        JCLog.i(tag, "login");
        newRequest(MODULE_SESSION, "login")
                .parameter("userGroup", userGroup)
                .observer(ro)
                .fireL(this);
    }
    
    /**
     * Builds the v2 session/login request carrying userGroup, boxCode and the JC token, for API
     * version 2000 or higher.
     */
    private void loginV2(final String token, final int userGroup, final String boxCode, final ReqObserver ro) {
        JCLog.i(tag, String.format("login v2: boxCode=%s;", boxCode));
        newRequest("v2", MODULE_SESSION, "login")
                .parameter("userGroup", userGroup)
                .parameter(JSON_KEY_BOX_CODE, boxCode)
                .parameter(JSON_COMMON_KEY_TOKEN, token)
                .observer(ro)
                .fireL(this);
    }
    
    /**
     * Builds the response shape used for local results and errors: makeResponse(702, msg, null)
     * gives {code:702, message:msg, data:{}} with the shared empty object as data. On a
     * JSONException the shared empty object itself is returned.
     */
    public static JSONObject makeResponse(int code, String msg, JSONObject data) {
        try {
            if (data == null) {
                data = AliceConstants.emptyJson;
            }
            return new JSONObject().put("code", code).put("message", msg).put(JSON_COMMON_KEY_DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return AliceConstants.emptyJson;
        }
    }
    
    /**
     * Uses v1 as the version segment; the three-argument overload takes it explicitly.
     */
    private ReqBuilder newRequest(String module, String method) {
        return new ReqBuilder().version("v1").module(module).op(method);
    }
    
    /**
     * Tells JcrcManager the box is connected, passing the session string; skipped when there is no
     * session string, the box is unknown to JCBoxManager, or it is a PC box.
     */
    private void notifyJcrcSessionChange() {
        if (TextUtils.isEmpty(sessionString)) {
            return;
        }
        UserBoxEntity user = JCBoxManager.getInstance().find(boxCode);
        if (user == null) {
            return;
        }
        if (user.isPCBox()) {
            return;
        }
        JcrcManager.getInstance().onBoxConnected(user.getCode(), user.getLastConnIp(), sessionString, user.getSn(), null, user.getRemark());
    }
    
    /**
     * A response whose uri ends with hello is handled as the box's hello before any lookup.
     * Otherwise the matching entry is removed by requestId, which defaults to -1 and then matches
     * nothing because ids start at 1.
     */
    private void onResponse(JSONObject jmsg) {
        JCLog.w("AliceSession", "onResponse:" + jmsg.toString());
        int mid = jmsg.optInt("requestId", -1);
        if (jmsg.optString("uri", "").endsWith(METHOD_SESSION_HELLO)) {
            onHello(jmsg);
            return;
        }
        int status = jmsg.optInt("code");
        RequestData requestData;
        synchronized (requests) {
            requestData = requests.remove(mid);
        }
        
        // The removed request is parked instead of answered; tryConnect resets hasActiveConnection
        // and onConnected resends it with a new id once a connection wins.
        if (status == 2000) {
            pendingRequest = requestData;
            tryConnect();
        } else if (requestData != null) {
            requestData.observer.onResponse(jmsg);
        } else {
            JCLog.w(tag, String.format("no RequestData found for response: %s", jmsg.toString()));
        }
    }
    
    /**
     * Only a connecting session becomes ready, so a late success after close or failure does not
     * revive it.
     */
    private synchronized void setStateReady() {
        if (state == 1) {
            stateJump(2);
        }
    }
    
    /**
     * Authenticates with the share code alone.
     */
    private void shareCodeVisit(final ReqObserver ro) {
        log("visit %s with share code [%s]", boxCode, options.shareCode.code);
        newRequest(MODULE_SESSION, "shareCodeVisit")
                .parameter(JSON_KEY_SHARE_CODE, options.shareCode.code)
                .observer(ro).fireL(this);
    }
    
    
    /**
     * Resends a parked request: the stored message still holds its uri and payload, and the inner
     * call gives it a new requestId, reqNo and credentials.
     */
    private void standardRequestInner(RequestData requestData) // 重发等待连接的request
    {
        JSONObject body = requestData.requestData;
        ReqObserver reqObserver = requestData.observer;
        standardRequestInner(body.optString(JSON_COMMON_KEY_URI), body.optJSONObject(JSON_COMMON_KEY_PAYLOAD), body, reqObserver);
    }
    
    /**
     * Every state change goes through here under the session lock, shared with the other
     * synchronized state checks, and the observer is called inside that lock.
     */
    private synchronized void stateJump(int toState) {
        int oldState = state;
        state = toState;
        stateObserver.onStateChange(this, oldState, toState);
    }
    
    private void trackConnReq(long reqTime, String reqNo, JSONObject reqPayload) {
        trackOnReq(reqTime, "jcnas://box/conn", reqNo, -1, reqPayload);
    }
    
    private void trackConnRsp(long rspTime, long conCost, String reqNo, boolean isSuccess, JSONObject rspContent) {
        
        trackOnRsp(rspTime, conCost, isSuccess, "jcnas://box/conn", reqNo, -1, rspContent);
    }
    
    /**
     * Reports a request as event type 1 with cost 0. A null or shared empty payload is swapped for
     * a new object so adding the thread name cannot modify AliceConstants.emptyJson; any other
     * payload object gets the thread field in place.
     */
    private void trackOnReq(long reqTime, String uri, String reqNo, int reqId, JSONObject reqPayload) {
        if (null == reqPayload || reqPayload == AliceConstants.emptyJson) {
            reqPayload = new JSONObject();
        }
        try {
            reqPayload.put("thread", Thread.currentThread().getName());
        } catch (JSONException e) {
            JCLog.w("JCReport-BOX", "REQ add threadname failed," + e.toString());
        }
        JCLog.i("JCReport-BOX", "REQ>>" + DateUtil.formatDateTimeMillis(reqTime) + "[" + uri + "]" + reqNo + ":" + reqId + ":" + reqPayload);
        JCAnalysis.getInstance().onBoxActionEvent(boxCode, getConnectionType(), reqTime, DeviceUtil2.getNetworkTypeName(), uri, 1, 0L, reqId, reqNo, false, reqPayload);
        
    }
    
    
    /**
     * Reports a response as event type 2 with its cost in milliseconds. The content is copied
     * through toString so the caller's object stays untouched; data is dropped, and for code 0
     * code and message go too, so {code:0, message:success, data:{...}} is reported as just
     * {thread:...}.
     */
    private void trackOnRsp(long rspTime, long conCost, boolean isSuccess, String uri, String reqNo, int reqId, JSONObject rspContent) {
        
        JSONObject rspMap = new JSONObject();
        if (null != rspContent) {
            try {
                rspMap = new JSONObject(rspContent.toString());
                rspMap.put("thread", Thread.currentThread().getName());
                if (rspMap.has(JSON_COMMON_KEY_DATA)) {
                    rspMap.remove(JSON_COMMON_KEY_DATA);
                }
                if (rspMap.has("code")
                        && rspMap.optInt("code", -1) == 0) {
                    rspMap.remove("code");
                    rspMap.remove("message");
                }
            } catch (JSONException e) {
                JCLog.w("JCReport-BOX", "RSP add data failed," + e.toString());
            }
            
        }
        JCLog.i("JCReport-BOX", "RSP>>" + DateUtil.formatDateTimeMillis(rspTime) + "[" + uri + "]" + reqNo + ":" + reqId + ":[" + conCost + "]:" + isSuccess + ":" + rspMap);
        JCAnalysis.getInstance().onBoxActionEvent(boxCode, getConnectionType(), rspTime, DeviceUtil2.getNetworkTypeName(), uri, 2, conCost, reqId, reqNo, isSuccess, rspMap);
        
    }
    
    
    /**
     * Starts the ways from the top. Off Wi-Fi only the proxy is tried, with the count set to 1. On
     * Wi-Fi the count is 3 and the recorded last local address is tried first; any failed check
     * emits an error, dropping the count to 2 so NSD discovery runs next.
     */
    @SuppressLint("CheckResult")
    private void tryConnect() {
        checkAndRunOnIOThread(() -> {
            JCLog.i(tag, "盒子连接 tryConnect()");
            hasActiveConnection.set(false);
            
            if (DeviceUtil2.isNotWifiNetwork()) { //不在wifi环境
                log("client device not use wifi");
                Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> { //执行连接代理服务器
                    pendingConnectionCount.set(1);//只有代理服务器
                    tryConnectWithAnotherWay(1);
                });
                return;
            }
            
            // Three ways: history address, NSD, proxy; each failure decrements and the new value
            // selects the next way.
            pendingConnectionCount.set(3);           //有三次尝试
            UserBoxEntity user = JCBoxManager.getInstance().find(boxCode);
            //先用最后一次连接的盒子记录尝试http连接
            Observable.create(emitter -> {
                try {
                    log("try connect box with history record...");
                    if (user == null || TextUtils.isEmpty(user.getSsid())
                            || TextUtils.isEmpty(user.getLastConnLocalIp())
                            || !user.getLastConnLocalIp().matches("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")) {
                        log("box info invalid:" + user);
                        emitter.onError(new Throwable());
                        return;
                    }
                    // The phone's Wi-Fi address must be in the same subnet as the recorded box
                    // address, as decided by DeviceUtil2.isSameSubnet.
                    String currentIp = DeviceUtil2.getLocalIpAddress(); //手机wifi的ip
                    //当前手机IP与最后连接到的盒子ip非同一网段
                    if (!DeviceUtil2.isSameSubnet(user.getLastConnLocalIp(), currentIp)) {
                        log("not same net segment:" + user.getLastConnLocalIp() + "," + currentIp);
                        emitter.onError(new Throwable());
                        return;
                    }
                    
                    // Stored SSIDs may carry a /LAN suffix, stripped before comparing with the
                    // current Wi-Fi SSID; <unknown ssid> is the value Android reports when the
                    // SSID can't be read, so it never counts as a match.
                    String recordSsid = user.getSsid().replace("/LAN", "");
                    log("history record ssid info:" + user.getSsid() + " | ssid:" + recordSsid);
                    if ("<unknown ssid>".equals(recordSsid)) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    String deviceSsid = DeviceUtil2.getWifiSsid();
                    log("device ssid:" + deviceSsid);
                    if (!recordSsid.equals(deviceSsid)) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(o -> //采用历史记录中的IP和端口进行http连接
                            connectHttp(null, InetAddress.getByName(user.getLastConnLocalIp()), user.getHport()), e ->
                            tryConnectWithAnotherWay(pendingConnectionCount.decrementAndGet()));
        });
    }
    
    /**
     * Runs the way selected by the remaining count: 2 starts NSD discovery for the jcbox service,
     * 1 starts the proxy, and any other value does nothing.
     */
    private void tryConnectWithAnotherWay(int remainTryTime) {
        checkAndRunOnIOThread(() -> {
            log("tryConnectWithAnotherWay remainTryTime:" + remainTryTime);
            if (2 == remainTryTime) {
                log("tryConnectWithAnotherWay Nsd");
                // Created once per session and reused on later passes, so close can unregister the
                // same instance.
                if (onDiscoveryCallback == null) {
                    onDiscoveryCallback = new OnDiscoveryCallback() {
                        @Override
                        public void onServiceFound(String serviceType, Map<String, ServiceInfo> map) {
                            log("tryConnectWithAnotherWay Nsd onServiceFound: " + map);
                        }
                        
                        @Override
                        public void onServiceFinish() {
                            // A session closed while discovery ran ignores the result.
                            if (closed) {
                                log("tryConnectWithAnotherWay Nsd onServiceFinish: session closed!");
                                return;
                            }
                            Map<String, ServiceInfo> map = JcDiscoveryManager.getInstance().getCachedServices("jcbox");
                            log("tryConnectWithAnotherWay Nsd onServiceFinish: " + map);
                            // Unregistered after one result so the callback handles only this
                            // discovery round.
                            JcDiscoveryManager.getInstance().unregisterDiscoveryCallback("jcbox", this);
                            ServiceInfo serviceInfo = map == null ? null : map.get(boxCode);
                            // Box not advertised: the count drops from 2 to 1 and the proxy is
                            // tried.
                            if (serviceInfo == null) {
                                tryConnectWithAnotherWay(pendingConnectionCount.decrementAndGet());
                                return;
                            }
                            SSLContext mem = (SSLContext) JCConfig.getInstance().getMem("sslcontext");
                            connectToLanOrHttp(mem, serviceInfo);
                        }
                    };
                }
                JcDiscoveryManager.getInstance().addDiscoveryType("jcbox", 2, "_jcbox._tcp", 2222);
                JcDiscoveryManager.getInstance().registerDiscoveryCallback("jcbox", onDiscoveryCallback);
                log("tryConnectWithAnotherWay Nsd start");
                JcDiscoveryManager.getInstance().start();
            } else if (1 == remainTryTime) {
                log("tryConnectWithAnotherWay Rtc");
                connectHttpViaProxy();
            }
        });
    }
    
    /**
     * Authenticates with the full token sent as visitCode.
     */
    private void visit(final ReqObserver ro) {
        
        log("visit %s with token", boxCode);
        
        newRequest(MODULE_SESSION, "visit")
                .parameter(JSON_KEY_VISIT_CODE, options.token.fullToken)
                .observer(ro)
                .fireL(this);
    }
    
    
    @SuppressLint("CheckResult")
    public void checkAndRunOnIOThread(ActionCallback runnable) {
        if (null == runnable) {
            return;
        }
        //判断是否在主线程,若在,切换线程执行,不然,直接执行
        if (MyApplication.getInstance().isMainThread()) {
            Observable.just(1)
                    .observeOn(Schedulers.io())
                    .subscribe(integer -> runnable.run());
        } else {
            runnable.run();
        }
    }
    
    
    /**
     * The count, discovery callback and timeout are reset on every call and the state becomes 3
     * unless it is -1; the rest runs only on the first call after construction or reconnect:
     * transfer manager closed and dropped, outstanding requests answered with code 700, connection
     * closed. With the count at 0, an agent that disconnects later reports to onDisconnected,
     * which ignores state 3, instead of trying another way.
     */
    public synchronized void close() {
        pendingConnectionCount.set(0);
        if (onDiscoveryCallback != null) {
            JcDiscoveryManager.getInstance().unregisterDiscoveryCallback("jcbox", onDiscoveryCallback);
        }
        if (connTimeout != null) {
            connTimeout.cancel(false);
        }
        if (state != -1) {
            stateJump(3);
        }
        if (!closed) {
            closed = true;
            log("Session close");
            // Prints the caller's stack trace to stderr to show what closed the session.
            Thread.dumpStack();
            if (transferManager != null) {
                transferManager.close();
            }
            transferManager = null;
            finishRequests(makeResponse(700, "连接关闭", AliceConstants.emptyJson));
            if (connection != null) {
                connection.close();
            }
        }
        
    }
    
    public String getBoxCode() {
        return boxCode;
    }
    
    public CollectCode getCollectCode() {
        return options.collectCode;
    }
    
    /**
     * URL of the current HTTP connection, or null before any connection.
     */
    public String getConnectUrl() {
        if (connection != null && connection instanceof DataConnectionHttp) {
            return ((DataConnectionHttp) connection).getUrl();
        }
        return null;
    }
    
    
    /**
     * Maps the connection's type through cTypeMap, e.g. lan_ssl gives wlan; no connection or an
     * unmapped type gives none.
     */
    public String getConnectionType() {
        if (null == connection) {
            return "none";
        }
        String result = cTypeMap.get(connection.type());
        
        if (TextUtils.isEmpty(result)) {
            result = "none";
        }
        
        if (null != connection) {
            return result;
        }
        return "none";
    }
    
    public String getId() {
        return id;
    }
    
    public int getJcnasApiVersion() {
        return jcnasApiVersion;
    }
    
    public String getName() {
        return name;
    }
    
    public String getSessionString() {
        return sessionString;
    }
    
    public ShareCode getShareCode() {
        return options.shareCode;
    }
    
    public int getState() {
        return state;
    }
    
    public IBaseTransferTask getTransferTask(int mid) {
        if (this.transferManager == null) {
            return null;
        }
        return transferManager.getTask(mid);
    }
    
    /**
     * Java passes an empty array, not null, when no extra arguments are given, so String.format
     * still runs and any % in a plain message must be escaped.
     */
    public void log(String format, Object... args) {
        if (args == null) {
            JCLog.i(tag, format);
        } else {
            JCLog.i(tag, String.format(format, args));
        }
    }
    
    /**
     * Detaches observers without answering them: doneOrSet is called on the connect observer and
     * on every outstanding request, and the table is emptied so later responses for those ids find
     * no entry.
     */
    public void mute() {
        if (connectObserver != null) {
            connectObserver.doneOrSet();
        }
        ArrayList<RequestData> finishedRequests;
        synchronized (requests) {
            finishedRequests = new ArrayList<>(requests.values());
            requests.clear();
        }
        for (RequestData requestData : finishedRequests) {
            requestData.observer.doneOrSet();
        }
    }
    
    /**
     * Returns -1 when no transfer manager exists, that is before the first successful connect or
     * after close; otherwise the manager's task id.
     */
    public int newDownloadTask(DownloadTaskObserver observer, String uri, File file, String dstName, String md5, ReqObserver ro, int replaceStrategy) {
        if (this.transferManager == null) {
            return -1;
        }
        return transferManager.addDownloadTask(observer, uri, file, dstName, md5, ro, replaceStrategy);
    }
    
    /**
     * Returns -1 without a transfer manager, as newDownloadTask does.
     */
    public int newUploadTask(UploadTaskObserver observer, File file, int replaceStrategy) {
        if (this.transferManager == null) {
            return -1;
        }
        return transferManager.addUploadTask(observer, file, 0, replaceStrategy);
    }
    
    /**
     * Called by the winning agent; resends the request parked by a code-2000 response, if any,
     * over the new connection.
     */
    @Override
    public void onConnected() {
        MyApplication.getInstance().disConnectError();
        if (pendingRequest != null) {
            standardRequestInner(pendingRequest);
            pendingRequest = null;
        }
    }
    
    /**
     * Acts only while connecting or connected: in state 1 it first answers connectObserver with
     * 705 and calls showConnectError; both states then move to 4 and answer all outstanding
     * requests with code 700 and the cause as message, or a default message when empty. Other
     * states ignore the call.
     */
    @Override
    public void onDisconnected(String cause) {
        if (state == 1 || state == 2) {
            if (state == 1) {
                connectObserver.onResponse(makeResponse(705, "无法连接", AliceConstants.emptyJson));
                MyApplication.getInstance().showConnectError();
            }
            stateJump(4);
            finishRequests(makeResponse(700, TextUtils.isEmpty(cause) ? "连接断开" : cause, AliceConstants.emptyJson));
        }
    }
    
    /**
     * Checks that the answering box is the one this session targets. On a mismatch the stored last
     * local IP is cleared so tryConnect won't reuse it, JCBoxManager.connectLast is called and no
     * authentication is sent. On a match the API version and channel are stored, then the request
     * chosen by options.type is sent with connectObserver so its reply completes connect. A hello
     * without data skips the check and keeps the previous API version.
     */
    void onHello(final JSONObject jo) {
        JCLog.w("AliceSession", "onHello:" + jo.toString());
        JSONObject data = jo.optJSONObject(JSON_COMMON_KEY_DATA);
        if (data != null) {
            String boxCode = data.optString("boxCode");
            if (!this.boxCode.equals(boxCode)) {                    // 连接到的不是目标盒子
                UserBoxEntity userBoxEntity = JCBoxManager.getInstance().find(this.boxCode);
                if (userBoxEntity != null) {
                    userBoxEntity.setLastConnLocalIp("");
                    JCBoxManager.getInstance().updateBoxInfo(this.boxCode, userBoxEntity);        // 删除掉本地ip,以免以后再犯同样错误
                }
                JCLog.d("AliceSession", "TEST_CONNECT:onHello wrong box connectLast");
                JCBoxManager.getInstance().connectLast();           // 自动连接到之前连接过的盒子(s)
                return;
            }
            jcnasApiVersion = data.optInt("jcnasApiVersion");
            String channel = data.optString("channel");
            String channelKey = "box_channel" + this.boxCode;
            JCConfig.getInstance().saveString(channelKey, channel);
        }
        switch (options.type) {
            case SESSION_TYPE_TOKEN:
                visit(connectObserver);
                break;
            case SESSION_TYPE_SHARE:
                shareCodeVisit(connectObserver);  //分享码连接盒子
                break;
            case SESSION_TYPE_COLLECT:
                collectCodeVisit(connectObserver);
                break;
            case SESSION_TYPE_DEFAULT:
            default:
                if (jcnasApiVersion >= 2000) {
                    loginV2(JCDbManager.getInstance().getJCToken(), userGroup, boxCode, connectObserver);
                } else {
                    login(JCDbManager.getInstance().getJCToken(), userGroup, connectObserver);
                }
                break;
        }
    }
    
    @Override
    public void onMessage(final Msg msg) {
        JCLog.w("AliceSession", "onMessage:" + (msg == null ? "null" : msg.getString()));
        // Messages arriving after close are dropped before parsing.
        if (closed) {
            return;
        }
        handleMessage(msg.getString());
    }
    
    /**
     * Reopens a closed or failed session: clears closed, forces state 0 so doConnect accepts the
     * attempt, settles the previous connectObserver with doneOrSet, and connects with the
     * userGroup of the last connect.
     */
    public synchronized void reconnect(final String cause, final ConnectCallBack callBack, final int timeOut) {
        this.cause = cause;
        this.closed = false;
        stateJump(0);
        if (connectObserver != null) {
            connectObserver.doneOrSet();
        }
        connect(callBack, userGroup, timeOut);
    }
    
    
    /**
     * Without a live connection the observer gets onStart, a 704 response and onFinish at once,
     * and nothing is sent. Otherwise requestId is written into the message and the observer stored
     * under mid before sending, so a fast reply finds its entry.
     */
    protected void request(String method, int mid, final JSONObject jo, final ReqObserver ro) {
        if (closed || connection == null) {
            JCLog.i(tag, "TEST_HTTP:request() closed || connection == null");
            if (ro != null) {
                ro.onStart();
                ro.onResponse(makeResponse(704, "连接为空或者已关闭", AliceConstants.emptyJson));
                ro.onFinish();
            }
            return;
        }
        synchronized (requests) {
            JsonUtils.put(jo, "requestId", mid);
            requests.put(mid, new RequestData(ro, jo));
        }
        JCLog.i(tag, "TEST_HTTP:request() msgQueue add");
        connection.send(new Msg(jo.toString()));
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void standardRequest(final String method, final String version, final String module, final String op, JSONObject jo, final ReqObserver reqObserver) {
        if ("upload".equals(op)) {
            JCLog.i(tag, "TEST_HTTP:standardRequest()");
        }
        JSONObject jmsg = new JSONObject();
        Uri uri = BASE_BOX_URI.buildUpon().appendPath(version).appendPath(module).appendPath(op).build();
        JsonUtils.put(jmsg, JSON_COMMON_KEY_URI, uri.toString());
        JsonUtils.put(jmsg, JSON_COMMON_REQNO, method);
        if (jo != null) {
            JsonUtils.put(jmsg, JSON_COMMON_KEY_PAYLOAD, jo);
        }
        JsonUtils.put(jmsg, JSON_COMMON_KEY_DEVICE, JCDeviceManager.getInstance().getSessionDevice());
        log(">>>\t%s", jmsg.toString());
        
        standardRequestInner(uri.toString(), jo, jmsg, reqObserver);
    }
    
    /**
     * Stops a transfer task by numeric id; ignored without a transfer manager.
     */
    public void stopTask(int mid) {
        JCLog.i(tag, "stopTask() id=" + mid);
        if (transferManager != null) {
            transferManager.stopTask(mid);
        }
    }
    
    public boolean transferManagerReady() {
        return transferManager != null;
    }
    
    /**
     * True only while the current connection was made through the SOCKS5 proxy.
     */
    public boolean useProxy() {
        return useProxyPort != -1;
    }
    
    private ReqBuilder newRequest(String version, String module, String method) {
        return new ReqBuilder().version(version).module(module).op(method);
    }
    
    public IBaseTransferTask getTransferTask(String mid) {
        if (this.transferManager == null) {
            return null;
        }
        return transferManager.getTask(mid);
    }
    
    /**
     * @return 下载句柄，为null表示添加下载任务失败
     */
    public String newDownloadTask(DownloadTaskObserver observer, Long owner, String src, File dstFile, String alter, String md5, ReqObserver ro, int priority, String authString) {
        if (this.transferManager == null) {
            return null;
        }
        return transferManager.addDownloadTask(observer, owner, src, dstFile, alter, md5, ro, priority, authString);
    }
    
    public void newUploadTask(UploadTaskObserver observer, String fullPath, File file, int serial) {
        if (this.transferManager == null) {
            return;
        }
        transferManager.addUploadTask(observer, fullPath, file, serial);
    }
    
    public void stopTask(String mid) {
        JCLog.i(tag, "stopTask() uuid=" + mid);
        if (transferManager != null) {
            transferManager.stopTask(mid);
        }
    }
    
    /**
     * Pairs an observer with the full message sent, so a parked request can be resent from it.
     */
    class RequestData {
        ReqObserver observer;
        JSONObject requestData;
        
        public RequestData(ReqObserver ro, JSONObject requestData) {
            observer = ro;
            this.requestData = requestData;
        }
    }
    
    /**
     * @param uri         请求uri
     * @param payload     请求参数
     * @param jo          json数据
     * @param ro          请求结果监听器
     */
    private void standardRequestInner(final String uri, final JSONObject payload, JSONObject jo, final ReqObserver ro) {
        // Stamps the message with a fresh UUID as reqNo and the next global id, and adds the
        // session string when one exists, else the JC token. The caller's observer is wrapped:
        // onStart and onResponse are forwarded to it, while onSuccess and onFailure only report
        // the response with its cost since start.
        final String uuid = UUID.randomUUID().toString();
        final int mid = BASE_LOCAL_MID.getAndIncrement();
        JsonUtils.put(jo, JSON_COMMON_REQNO, uuid);
        if (!TextUtils.isEmpty(sessionString)) {
            JsonUtils.put(jo, "session", sessionString);
        } else {
            JsonUtils.put(jo, JSON_COMMON_KEY_TOKEN, JCDbManager.getInstance().getJCToken());
        }
        final long start = System.currentTimeMillis();
        trackOnReq(start, uri, uuid, mid, payload);
        ReqObserver proxyReq = new ReqObserver() {
            
            
            @Override
            public void onFinish() {
                JCLog.i(tag, "TEST_HTTP:standardRequest() proxyReq onFinish()");
            }
            
            @Override
            protected void onResponse(final JSONObject res) {
                super.onResponse(res);
                JCLog.i(tag, "TEST_HTTP:standardRequest() proxyReq onResponse()");
                if (ro != null) {
                    ro.onResponse(res);
                }
            }
            
            @Override
            public void onFailure(int scode, String msg, JSONObject error) {
                JCLog.i(tag, "TEST_HTTP:standardRequest() proxyReq onFailure()");
                long failureTime = System.currentTimeMillis();
                trackOnRsp(failureTime, failureTime - start, false, uri, uuid, mid, makeResponse(scode, msg, error));
            }
            
            @Override
            public void onStart() {
                JCLog.i(tag, "TEST_HTTP:standardRequest() proxyReq onStart()");
                if (ro != null) {
                    ro.onStart();
                }
            }
            
            @Override
            public void onSuccess(JSONObject res) {
                JCLog.i(tag, "TEST_HTTP:standardRequest() proxyReq onSuccess()");
                long successTime = System.currentTimeMillis();
                trackOnRsp(successTime, successTime - start, true, uri, uuid, mid, res);
            }
        };
        
        JCLog.i(tag, "TEST_HTTP:standardRequest() before request()");
        request(uuid, mid, jo, proxyReq);
    }
    
    /**
     * Each public constructor fixes type from the credential it takes (token, share code, collect
     * code or plain boxCode) and takes boxCode from it; type decides needAuth in connectHttp and
     * the request sent in onHello.
     */
    public static class Options {
        public Options(Token token, StateObserver observer) {
            this(token, null, null, token.boxCode, observer);
            type = SESSION_TYPE_TOKEN;
        }
        
        public Options(String boxCode, StateObserver observer) {
            this(null, null, null, boxCode, observer);
            type = SESSION_TYPE_DEFAULT;
        }
        
        public Options(ShareCode shareCode, StateObserver observer) {
            this(null, shareCode, null, shareCode.boxCode, observer);
            type = SESSION_TYPE_SHARE;
        }
        
        public Options(CollectCode collectCode, StateObserver observer) {
            this(null, null, collectCode, collectCode.boxCode, observer);
            type = SESSION_TYPE_COLLECT;                     // 收藏码登录,无需token
        }
        
        /**
         * Sets type to empty; each public constructor overwrites it right after.
         */
        private Options(Token token, ShareCode shareCode, CollectCode collectCode, String boxCode, StateObserver observer) {
            this.token = token;
            this.shareCode = shareCode;
            this.collectCode = collectCode;
            this.boxCode = boxCode;
            this.observer = observer;
            type = "";
        }
        
        String type;
        final Token token;
        final ShareCode shareCode;
        final CollectCode collectCode;
        final String boxCode;
        final StateObserver observer;
        
    }
    
    /**
     * One per connection attempt, observing its connection. The first agent to connect becomes
     * active and hands its connection to the session; later ones close theirs, and only the active
     * agent passes messages on.
     */
    static class AliceConnAgent implements Connection.Observer {
        private final AliceSession session;
        private boolean active;
        private Connection conn;
        
        AliceConnAgent(AliceSession session) {
            this.session = session;
        }
        
        private void start(Connection conn) {
            this.conn = conn;
            conn.start();                           // 启动
        }
        
        @Override
        public void onConnected() {
            if (session.hasActiveConnection.compareAndSet(false, true)) { // 如果之前不存在活跃的连接(第一个连接成功)
                session.log("%s connected", conn.type());
                JCLog.i("AliceSession", "TEST_NET: onConnected() session=" + session + " | session name =" + session.getName() + " | conn.type()=" + conn.type());
                active = true;
                session.connection = conn;
                session.onConnected();
            } else {
                session.log("close %s connection", conn.type());
                conn.close();
            }
        }
        
        
        /**
         * Every disconnect uses up one way. An agent that never became active with ways left
         * starts the next one, e.g. the history HTTP connection failing at count 3 leaves 2 and
         * starts NSD; an active agent, or one with none left, reports the disconnect to the
         * session.
         */
        @Override
        public void onDisconnected(String cause) {
            session.log("%s disconnected, %s", conn.type(), cause);
            Thread.dumpStack();
            int remaining = session.pendingConnectionCount.decrementAndGet();
            if (!active && remaining > 0) {
                session.tryConnectWithAnotherWay(remaining);
            } else {
                session.onDisconnected(cause);
            }
            conn.close();
        }
        
        
        @Override
        public void onMessage(Msg msg) {
            JCLog.w("AliceSession", "Agent onMessage:" + (msg == null ? "null" : msg.getString()));
            session.log("%s onMessage, %s", conn.type(), msg);
            // A message on a non-active connection closes it instead of being handled.
            if (active)
                session.onMessage(msg);
            else
                conn.close();
        }
    }
}
