/*
 * Keeps one process-wide manager for finding set-top boxes on the LAN, connecting to one of them,
 * and driving it over UDP: screen casting of documents, images, audio/video and web pages, remote
 * keys, touch events, zoom, seek and file uploads. The discovery callback fills boxList and
 * notifies BoxSearchListeners, and connect() checks Wi-Fi and the IP, asks JcrcClient whether the
 * box is reachable, then records currentBox and sets connState. Requests go through sendRequest,
 * whose proxy listener sends each reply to the ActionCallbacks registered under a key from
 * buildActionUrl or buildDownloadUrl. Both keys contain the current box code, so a callback must
 * be registered while the same box is current, before the reply arrives. Shared state is
 * currentBox, userCurrBox, userTargetBox, onScreenData, onScreenPlaying and connState, and every
 * listener notification is moved to the Android main thread through RxJava.
 */
package app.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.jalvonia.client.JcrcClient;
import app.jalvonia.client.ReachabilityCallback;
import app.box.model.BoxBean;
import app.box.core.bridge.MessageChannel;
import app.box.udp.UdpNetworkListener;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.discovery.OnDiscoveryCallback;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.BoxOnScreenFailedDialog;
import com.calvatix.jcrc.ui.popup.SearchBoxDialog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.site.HttpdServer;
import com.calvatix.sharebox.site.nas.FileIdRegistry;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接盒子的统一管理容器
 */
public class JcrcManager {
    private static final String TAG = "JcrcManager";
    private static final String SIMPLE_DOWNLOAD_URL_FORMAT = "http://%s:%s/jcnas/simpledownload";

    /**
     * The field is volatile so that the double-checked locking in getInstance never gives another
     * thread a reference to a half-built instance.
     */
    private static volatile JcrcManager instance;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    /**
     * The start value -1 is neither STATE_ON nor STATE_OFF. isConnect reports false for it, but
     * getValidBox only rejects STATE_OFF, so in this state it returns currentBox, which is still
     * null until a connect succeeds.
     */
    private int connState = -1; // Default status is not connect

    /** 请求超时 */
    private static final long TIMEOUT_MS = 5000;

    /** 遥控页面类型 */
    public static final String REMOTE_CONTROL_TYPE = "remote_control";

    public static final int CODE_SERVICE_ERROR = 90000;
    public static final int CODE_BOX_BUSY = 90001;
    public static final int CODE_BOX_OFFLINE = 90002;
    public static final int CODE_BOX_LOST = 90003;
    public static final int CODE_BOX_REFUSED = 90004;
    public static final int CODE_BOX_TIMEOUT = 90005;
    public static final int CODE_BOX_UNKNOWN = 90006;
    public static final int CODE_BOX_NOT_FOUND = 90007;

    public static final String MAIN_CONTROL_TYPE = "main_control";

    public static final String VIDEO_AUDIO_CONTROL_TYPE = "video_audio_control";

    /** 重定向的result code */
    public static final int RESULT_CODE_REDIRECT = 101;

    /**
     * TYPE_ONE is only the dummy item emitted by Observable.just(...) to move work onto the main
     * thread, and no subscriber reads it. TYPE_TWO is passed as the discovery type in the
     * constructor.
     */
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;

    /**
     * startServiceDiscovery sets this with compareAndSet, so only one discovery start runs at a
     * time. Only the discovery callbacks (found or finish) clear it again.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * A plain flag set and read by callers through setBoxDialogShowing and isBoxDialogShowing.
     * Nothing in this class keeps it in step with searchBoxDialog.
     */
    private boolean boxDialogShowing = false; // box搜索的Dialog是否正在显示

    /**
     * A copy-on-write list, so listeners that iterate it on the main thread keep a stable snapshot
     * while fillBoxList or onNetworkChanged clear and refill it on other threads. getServiceList
     * hands out this same live list.
     */
    private final CopyOnWriteArrayList<ServiceInfo> boxList = new CopyOnWriteArrayList<>();
    /*** 当前成功连接的盒子，默认为null */
    private BoxBean currentBox = null;

    /*** 当前用户的当前连接盒子 */
    private BoxBean userCurrBox = null;

    /*** 用户要连接的盒子 */
    private BoxBean userTargetBox = null;

    private Gson gson = new Gson();

    /**
     * The notify methods hold each synchronized set's own lock while they iterate it, as
     * Collections.synchronizedSet requires for iteration.
     */
    private final Set<BoxSearchListener> onScreenCallbacks = Collections.synchronizedSet(new HashSet<>());
    private final Set<ConnectCallback> connectCallbacks = Collections.synchronizedSet(new HashSet<>());
    /**
     * Maps a key from buildActionUrl or buildDownloadUrl to the callbacks waiting for that action.
     * Compound get-then-put steps lock on the map itself.
     */
    private final Map<String, HashSet<ActionCallback>> actionCallbacks = Collections.synchronizedMap(new HashMap<>());

    private SearchBoxDialog searchBoxDialog = null;

    /**
     * A final object changed in place. It describes what is being cast now, and dispatchPage,
     * isSyncPlaying and the play methods read it.
     */
    private final OnScreenData onScreenData = new OnScreenData();

    /**
     * A soft reference, so the cached list can be cleared under memory pressure. getOnScreenBeans
     * can then return null even after setCachedBeans.
     */
    private SoftReference cachedBeans = null;

    /**
     * Becomes true only when the box answers a cast request with code 0 through
     * defaultOnScreenListener. stopOnScreenPlay and finishOnScreenPlayJcrc clear it again.
     */
    private boolean onScreenPlaying = false;

    /**
     * Holds the boxes of the user's account, set through setUserBoxes. fillBoxList and
     * setUserBoxes lock on this list while they use it.
     */
    private final ArrayList<UserBoxEntity> userBoxes = new ArrayList<>();

    /**    主连接过程回调      **/
    private final ConnectCallback defaultConnectCallback = new ConnectCallback() {
        @Override
        public void onStart() {
            JCLog.d(TAG, "defaultConnectCallback onStart()");
        }

        @Override
        public void onConnectSuccess() {
            JCLog.d(TAG, "defaultConnectCallback onSuccess()");
            notifyConnectSuccess();
        }

        @Override
        public void onConnectFailed(int code, String msg) {
            JCLog.d(TAG, "defaultConnectCallback onFailed()");
            notifyConnectFailed(code, msg);
        }
    };

    /**    投屏业务回调     **/
    private final UdpNetworkListener defaultOnScreenListener = new UdpNetworkListener() {
        @Override
        public void onBusinessTimeout() {
            JCLog.i(TAG, "playOnScreen defaultOnScreenUdpNetWorkListener onBusinessTimeout()");

            /** 清空onscreendata*/
            stopOnScreenPlay();
        }

        @Override
        public void onBusinessSuccess(JSONObject object) {
            // optInt gives 0 when "code" is missing, so a reply without a code counts as a success
            // and sets onScreenPlaying.
            int code = object.optInt("code");
            if (code == 0) {
                JCLog.i(TAG, "playOnScreen defaultOnScreenUdpNetWorkListener onSuccess():" + object);
                onScreenPlaying = true;
            } else {
                stopOnScreenPlay();
                String message = object.optString("message");
                JCLog.w(TAG, "playOnScreen defaultOnScreenUdpNetWorkListener onFailed():[" + code + "]" + message);
                JCToast.toastError(code, message);
            }
        }

        @Override
        public void onFinally() {

        }
    };

    /**    发现盒子的回调      **/
    private final OnDiscoveryCallback discoveryCallback = new OnDiscoveryCallback() {
        @Override
        public void onServiceFound(String serviceTypeName,Map<String, ServiceInfo> serviceInfos) {
            JCLog.d(TAG, "mJcrcServiceCallBack onServiceFound() serviceInfos size=" + ((serviceInfos == null) ? "null" : serviceInfos.size()));
            // Each result clears the flag so startServiceDiscovery can run again.
            searching.set(false);
            // The list is refilled before the notification, so listeners that read boxList see the
            // new result.
            fillBoxList(serviceInfos);
            notifyFindBoxSuccess(boxList);
        }

        @Override
        public void onServiceFinish() {
            JCLog.d(TAG, "mJcrcServiceCallBack onServiceFinish()");
            searching.set(false);

            notifyFindBoxFinish();
        }
    };

    /**
     * The first check avoids taking the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static JcrcManager getInstance(){
        if(instance == null) {
            synchronized (JcrcManager.class) {
                if (instance == null) {
                    instance = new JcrcManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the "jcrc" discovery type (service "_jcrc._udp", port 2223) and its callback, then
     * listens for network changes. The constructor runs once, through getInstance, so all of this
     * is set up only once per process.
     */
    private JcrcManager(){
        JcDiscoveryManager
            .getInstance()
            .addDiscoveryType("jcrc", TYPE_TWO, "_jcrc._udp", 2223);

        JcDiscoveryManager.
            getInstance().
            registerDiscoveryCallback("jcrc", discoveryCallback);
        registerNetworkReceiver();
    }

    /**
     * 发送UDP请求
     * @param url
     * @param param
     */
    public void sendJcrcRequest(String url, HashMap<String, Object> param, UdpNetworkListener listener, long timeout) {
        JCLog.i(TAG, "JcrcPlayOnScreen url=" + url);
        sendRequest(url, param, listener, timeout);
    }

    /**
     * 填充盒子列表<br/>
     * 该方法会过滤不必要的盒子实例，如PC盒子。<br/>
     * 在{@link OnDiscoveryCallback#onServiceFound}回调中调用
     */
    public synchronized void fillBoxList(Map<String, ServiceInfo> serviceInfos) {
        JCLog.d(TAG, "fillBoxList() serviceInfos=" + serviceInfos);
        // A null map leaves the current list as it is, while an empty map clears it, so listeners
        // then get an empty list.
        if(serviceInfos == null) {
            return;
        }

        if(serviceInfos.isEmpty()) {
            boxList.clear();
            return;
        }

        //用户拥有的盒子帐号列表
        List<UserBoxEntity> userBoxEntities;
        // The account list is copied under its lock so that setUserBoxes on another thread can't
        // change it during the matching loop below.
        synchronized (userBoxes) {
            userBoxEntities = new ArrayList<>(userBoxes);
        }
        //serviceInfo的拷贝
        List<ServiceInfo> serviceInfoList = new ArrayList<>(serviceInfos.values());
        // The sort uses ServiceInfo's natural ordering, so the same set of boxes always comes out
        // in the same order whatever order the map gives.
        Collections.sort(serviceInfoList); // 将收到的盒子列表排列规则化，防止乱序
        JCLog.d(TAG, "fillBoxList() serviceInfoList=" + serviceInfoList);
        Iterator<ServiceInfo> serviceInfoIterable = serviceInfoList.iterator();
        while (serviceInfoIterable.hasNext()) {
            ServiceInfo serviceInfo = serviceInfoIterable.next();
            // Removes the entry only from the local copy, and the caller's map is left unchanged.
            if(serviceInfo == null || serviceInfo.isPCBox()) { //剔除PC盒子
                serviceInfoIterable.remove();
                continue;
            }

            //获取指定code的备注
            for (UserBoxEntity e : userBoxEntities) {
                if(e == null) {
                    continue;
                }

                // The list holds the same ServiceInfo objects as the caller's map, so setRemark
                // also changes the objects the map points to. The first matching account entry
                // wins.
                if(e.getCode().equals(serviceInfo.getBoxCode())) {
                    serviceInfo.setRemark(e.getRemark());
                    break;
                }
            }
        }

        JCLog.d(TAG, "fillBoxList() after add remark =" + serviceInfoList);

        // clear and addAll are two separate steps, so a reader that runs between them sees an
        // empty list.
        boxList.clear();
        boxList.addAll(serviceInfoList);
    }

    /**
     * 发现有效的盒子
     * @return
     */
    public BoxBean getValidBox() {
        JCLog.i(TAG, "findValidBox()");
        if(connState == STATE_OFF) {
            return null;
        }

        return currentBox;
    }

    // ----------------- execute --------------

    /**
     * 结束盒子上的投屏播放
     */
    public void finishOnScreenPlay(String type, ActionCallback callback) {
        finishOnScreenPlayJcrc(type, callback, true);
    }

    /**
     * @param type  类型
     * @param callback
     * @param clearStatus  是否清除状态
     */
    public void finishOnScreenPlayJcrc(String type, ActionCallback callback, boolean clearStatus) {
        JCLog.i(TAG, "finishOnScreenPlayJcrc() type = " + type);
        // 投屏透传动作回调处理start
        if(callback != null) {
            String actionUrl = buildActionUrl("jcrc://android/v1/action/finish");
            registerActionCallback(actionUrl, callback);

            // 当前没有在投屏，直接回调成功并结束
            if(!onScreenPlaying) {
                invokeActionCallbackWithCode(actionUrl, true);
                return;
            }
        }
        // 投屏透传动作回调处理end

        if(clearStatus) {
            clearOnScreenData();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        // No listener is passed, but the box's reply still reaches the registered callback through
        // the sendRequest proxy under the same key. onScreenPlaying is cleared as soon as the
        // request is sent, not when the reply comes.
        sendJcrcRequest("jcrc://android/v1/action/finish", params, null, -1);

        onScreenPlaying = false;
    }

    /**
     * Only resets local state and sends nothing to the box. Box timeouts and failures use it, and
     * so can callers.
     */
    public void stopOnScreenPlay(){
        JCLog.i(TAG, "finishOnScreenPlayJcrc()");

        clearOnScreenData();
        onScreenPlaying = false;
    }

    // -------------------- prepare --------------

    // 监听网络切换
    @SuppressLint("CheckResult")
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        JCNetBroadcastReceiver jcNetBroadcastReceiver = new JCNetBroadcastReceiver(networkInfo -> onNetworkChanged(networkInfo));
        MyApplication.getInstance().registerReceiver(jcNetBroadcastReceiver, filter);
    }

    @SuppressLint("CheckResult")
    private void sendRequest(final String url, final HashMap<String, Object> params, final UdpNetworkListener listener, final long timeout) {
        JCLog.i(TAG, "request() url="+url);
        UdpNetworkListener proxyUdpNetworkListener = new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                JCLog.i(TAG, "request() onBusinessSuccess UdpNetworkListener proxy" + " object=" + object);

                if(listener != null) {
                    listener.onBusinessSuccess(object);
                }

                boolean result = false;
                // The success flag is true only for code 0. It matters only for the upload branch
                // below.
                result = (object.optInt("code") == 0) ? true:false;
                // A code-101 reply goes to the callbacks under buildActionUrl(url) for every URL,
                // the upload URL included, and no other handling follows.
                if(object.optInt("code") == RESULT_CODE_REDIRECT) { // 直接封装成事件，通知外部处理
                    String actionUrl = buildActionUrl(url);
                    invokeActionCallbackResult(actionUrl, object);
                    return;
                }

                // For uploads, only a failed reply is delivered here. A successful upload is
                // reported later by the uploadResult push in handleUploadResultPush.
                if ("jcrc://android/v1/file/downloadFromClient".equals(url)) {
                    if (!result) {
                        // 上传成功的结果由上传结果推送通知
                        String actionUrl = buildDownloadUrl(FileUtil.getFileNameFromPath((String)params.get("path")),(String)params.get("md5"));
                        invokeActionCallbackResult(actionUrl, object);
                    }

                } else { // 投屏业务处理
                    String actionUrl = buildActionUrl(url);
                    invokeActionCallbackResult(actionUrl, object);
                }
            }

            @Override
            public void onBusinessTimeout() {
                JCLog.i(TAG, "request() onBusinessTimeout UdpNetworkListener proxy");
                if(listener != null) {
                    listener.onBusinessTimeout();
                }
                // On a timeout the waiting callbacks get {"code":1}: under the upload key for
                // uploads, otherwise under buildActionUrl(url).
                if ("jcrc://android/v1/file/downloadFromClient".equals(url)) {
                    String actionUrl = buildDownloadUrl(FileUtil.getFileNameFromPath((String)params.get("path")),(String)params.get("md5"));
                    invokeActionCallbackWithCode(actionUrl, false);
                } else { // 投屏的处理
                    String actionUrl = buildActionUrl(url);
                    invokeActionCallbackWithCode(actionUrl, false);
                }
            }

            @Override
            public void onFinally() {
            }
        };

        // With no box, or no box IP, the proxy's timeout path runs at once on the calling thread.
        // Listeners and callbacks get a failure, and nothing is sent.
        if (currentBox == null || TextUtils.isEmpty(currentBox.getIp())) {
            JCLog.i(TAG, "request mCurrBox invalid:" + currentBox);
            proxyUdpNetworkListener.onBusinessTimeout();
        } else {
            // The timeout is passed through unchanged. Several callers pass -1.
            JcrcClient.getInstance().getMessageChannel().send(url, params, proxyUdpNetworkListener, timeout);
        }
    }

    /**
     * Changes the existing currentBox object in place, so a reference obtained earlier from
     * getValidBox sees the new values. The remark of userCurrBox wins only when it has the same
     * box code and a non-empty remark. For example, userCurrBox (code "A", remark "Living room")
     * with boxCode "A" keeps "Living room", while boxCode "B" takes boxRemark.
     */
    private void saveLastConnBox(String boxCode, String boxIp, String session, String boxSn, String boxName, String boxRemark) {
        JCLog.i(TAG, "setJcrcLastConnBox boxCode=" + boxCode + " | boxName=" + boxName);
        if(currentBox == null) {
            currentBox = new BoxBean();
        }

        currentBox.setBoxCode(boxCode);
        currentBox.setIp(boxIp);
        currentBox.setBoxSn(boxSn);
        currentBox.setSession(session);
        currentBox.setBoxName(boxName);
        if(userCurrBox == null || TextUtils.isEmpty(userCurrBox.getBoxCode())
                || !userCurrBox.getBoxCode().equals(boxCode) || TextUtils.isEmpty(userCurrBox.getRemark())) {
            currentBox.setRemark(boxRemark);
        } else {
            currentBox.setRemark(userCurrBox.getRemark());
        }
    }

    /**
     * Called for every connectivity broadcast that has a NetworkInfo.
     */
    private void onNetworkChanged(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return;
        }
        // Any network change first empties the list and tells listeners the search ended with no
        // boxes, so boxes from the previous network are not shown.
        synchronized (boxList) {
            boxList.clear();
            notifyFindBoxSuccess(boxList);
            notifyFindBoxFinish();
        }
        if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
            JCLog.i(TAG, "网络连接：" + networkInfo.getType() + "连接");
            // Connected, but not on Wi-Fi: nothing more happens, and connState is left as it was.
            if (DeviceUtil2.isNotWifiNetwork()) {
                return;
            }

            // Discovery restarts only when the change is a Wi-Fi connection, but reconnect runs
            // for any connected network that passed the Wi-Fi check above.
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                // 重新开始搜索
                startServiceDiscovery();
            }
            // 重新连接
            reconnect();
        } else {
            JCLog.i(TAG, "网络连接：" + networkInfo.getType() + "断开");
            // On a disconnect the box counts as unreachable, and every ConnectCallback gets reason
            // 2 with an empty message.
            connState = STATE_OFF;
            notifyConnectFailed(2, "");
            return;
        }
    }

    /**
     * Fills or updates the account's own current box. The old name is kept only when the code is
     * unchanged and boxName is empty. For example, "A" then ("A", null) keeps the name, and ("B",
     * null) sets it to null. The remark is always replaced.
     */
    public void setUserCurrBox(String boxCode, String boxIp, String session, String boxSn, String boxName, String boxRemark) {
        JCLog.d(TAG, "setUserCurrBox session=" + session);
        if(userCurrBox == null) {
            userCurrBox = new BoxBean();
        }

        // 同一个盒子且没有传入盒子名时，保留原来的盒子名
        String originCode = userCurrBox.getBoxCode();
        if(TextUtils.isEmpty(originCode) || !originCode.equals(boxCode) || !TextUtils.isEmpty(boxName)){
            userCurrBox.setBoxName(boxName);
        }

        userCurrBox.setBoxCode(boxCode);
        userCurrBox.setIp(boxIp);
        userCurrBox.setSession(session);
        userCurrBox.setBoxSn(boxSn);
        userCurrBox.setRemark(boxRemark);
        JCLog.d(TAG, "setUserCurrBox mUserCurrBox=" + userCurrBox);
    }

    /**
     * Records which box the next connectBox or reconnect should try. openJcrc and
     * changeBoxToConnect pass a null session. The remark follows the same rule as saveLastConnBox.
     */
    public void setUserTargetBox(String boxCode, String boxIp, String session, String boxSn, String boxName, String boxRemark) {
        JCLog.i(TAG, "setUserTargetBox boxCode=" + boxCode);
        if(userTargetBox == null) {
            userTargetBox = new BoxBean();
        }

        userTargetBox.setBoxCode(boxCode);
        userTargetBox.setIp(boxIp);
        userTargetBox.setBoxSn(boxSn);
        userTargetBox.setSession(session);
        userTargetBox.setBoxName(boxName);
        if(userCurrBox == null || TextUtils.isEmpty(userCurrBox.getBoxCode())
                || !userCurrBox.getBoxCode().equals(boxCode) || TextUtils.isEmpty(userCurrBox.getRemark())) {
            userTargetBox.setRemark(boxRemark);
        } else {
            userTargetBox.setRemark(userCurrBox.getRemark());
        }
    }

    // ------------ notify ------------

    /**
     * 成功连接到盒子时调用
     */
    @SuppressLint("CheckResult")
    private void notifyConnectSuccess() {
        JCLog.d(TAG, "notifyConnectSuccess()");
        // observeOn(mainThread) runs the loop on the Android main thread, so ConnectCallbacks
        // always run there. The set's lock is held for the whole loop.
        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            synchronized (connectCallbacks) {
                for (ConnectCallback l : connectCallbacks) {
                    if (l != null) {
                        l.onConnectSuccess();
                    }
                }
            }
        });
    }

    /**
     * 连接到盒子失败时调用
     */
    @SuppressLint("CheckResult")
    private void notifyConnectFailed(final int reason, final String message) {
        JCLog.d(TAG, "notifyConnectFailed()");
        // Like notifyConnectSuccess, the failure reason and message reach every ConnectCallback on
        // the main thread.
        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            synchronized (connectCallbacks) {
                for (ConnectCallback l : connectCallbacks) {
                    if (l != null) {
                        l.onConnectFailed(reason, message);
                    }
                }
            }
        });
    }

    /**
     * 开始查找【Box】时调用
     */
    @SuppressLint("CheckResult")
    private void notifyFindBoxStart() {
        JCLog.d(TAG, "notifyFindBoxStart()");
        // Runs on the main thread. startServiceDiscovery calls it even when a search is already
        // running.
        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            synchronized (onScreenCallbacks) {
                for (BoxSearchListener l : onScreenCallbacks) {
                    if (l != null) {
                        l.onFindBoxStart();
                    }
                }
            }
        });
    }

    /**
     * 查找【Box】完成时调用
     */
    @SuppressLint("CheckResult")
    private void notifyFindBoxFinish() {
        JCLog.d(TAG, "notifyFindBoxFinish()");
        // Discovery end and network changes both lead here.
        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            synchronized (onScreenCallbacks) {
                for (BoxSearchListener l : onScreenCallbacks) {
                    if (l != null) {
                        l.onFindBoxFinish();
                    }
                }
            }
        });
    }

    /**
     * 查找【Box】成功(即找到Box)调用，该回调调用之前通常已经调用了fillBoxList()
     * @param boxList
     */
    @SuppressLint("CheckResult")
    private void notifyFindBoxSuccess(final List<ServiceInfo> boxList) {
        // When called with boxList, the live copy-on-write list is passed, so listeners see its
        // contents at the moment they read it, not at the moment of the call.
        JCLog.d(TAG, "notifyFindBoxSuccess()");
        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            synchronized (onScreenCallbacks) {
                for (BoxSearchListener l : onScreenCallbacks) {
                    if (l != null) {
                        l.onFindBoxSuccess(boxList);
                    }
                }
            }
        });
    }

    // --------------------- 以下为播放动作 --------------

    private void clearOnScreenData() {
        onScreenData.type = null;
        onScreenData.bean = null;
        onScreenData.beans = null;
        onScreenData.webUrl = null;
        onScreenData.webTitle = null;
    }

    /**
     * Records the target box without a session, then opens the page for fragmentType.
     */
    private void openJcrc(String targetBoxCode, String targetBoxIp, String targetBoxSn, String targetBoxName, String targetBoxRemark, String fragmentType) {
        JCLog.d(TAG, "openJcrc() targetBoxCode=" + targetBoxCode
                + " | targetBoxIp=" + targetBoxIp
                + " | fragmentType=" + fragmentType);

        setUserTargetBox(targetBoxCode, targetBoxIp, null, targetBoxSn, targetBoxName, targetBoxRemark);
        dispatchPage(fragmentType);
    }

    /**
     * An empty type or REMOTE_CONTROL_TYPE opens the controller page. Otherwise the page is chosen
     * from onScreenData.type.
     */
    private void dispatchPage(String fragmentType) {
        JCLog.d(TAG, "dispatchPage fragmentType=" + fragmentType
                + " | onScreenData=" + onScreenData);
        Context appContext = MyApplication.getInstance();

        if(TextUtils.isEmpty(fragmentType) || (REMOTE_CONTROL_TYPE.equals(fragmentType))) {
            PageRouter.openJcrc(appContext, fragmentType);
            return;
        }

        // Cast pages need onScreenData, which the callers fill before this runs. With no type no
        // page opens.
        if(TextUtils.isEmpty(onScreenData.type)) {
            return;
        }

        // Only doc, image, audio and video open a page. "web" and other values fall through and
        // open nothing.
        switch (onScreenData.type) {
            case "doc" :
                PageRouter.openJcrcDocumentPreview(appContext, onScreenData.bean, true);
                break;
            case "image" :
                // The image list is stored in cachedBeans, which getOnScreenBeans reads, before
                // the preview page is opened.
                setCachedBeans(onScreenData.beans);
                PageRouter.openJcrcVideoAudioPreview(appContext, onScreenData.bean, true);
                break;
            case "audio" :
            case "video" :
                PageRouter.openJcrcVideoAudioSyncController(appContext, onScreenData.type, onScreenData.bean);
                break;
        }
    }

    /**
     * Calls sendRequest directly with TIMEOUT_MS. Besides this listener, the reply also reaches
     * any callbacks registered under buildActionUrl of the keyevent URL. A non-zero code is shown
     * as a toast.
     */
    private void sendRemoteKey(String boxCode, int keycode, int action, String source) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("keycode", keycode);
        params.put("source", source);
        params.put("action", action);
        params.put("boxCode", boxCode);
        sendRequest("jcrc://android/v1/keycode/keyevent", params, new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                int code = object.optInt("code");
                if (code == 0) {
                    JCLog.i(TAG, "remoteControlForJcrc onSuccess():" + object);
                } else {
                    String message = object.optString("message");
                    JCLog.i(TAG, "remoteControlForJcrc onFailed():" + object);
                    JCToast.toastError(code, message);
                }
            }

            @Override
            public void onBusinessTimeout() {
                JCLog.i(TAG, "remoteControlForJcrc onBusinessTimeout()");
            }

            @Override
            public void onFinally() {
            }
        }, TIMEOUT_MS);
    }

    /**
     * genOnBoxParam returns null when no box code is connected or no file path can be found. The
     * doc action key then gets {"code":1}.
     */
    private void playDocumentOnBox(FileCommonBean bean, String session) {
        JCLog.i(TAG, "playDocumentOnBox bean=" + bean + " | session=" + session);
        HashMap<String, Object> param = genOnBoxParam(bean);
        if(param == null) {
            JCLog.e(TAG, "genOnBoxParam is null");
            invokeActionCallbackWithCode(buildActionUrl(getUrlByType("doc")), false);
            return;
        }
        if(!TextUtils.isEmpty(session)) {
            param.put("session", session);
        }

        // Needs at least one running HttpdServer, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String serviceAddress = String.format(SIMPLE_DOWNLOAD_URL_FORMAT, DeviceUtil.getWifiIpAddress(), HttpdServer.getServers().get(0).getPort());
        param.put("service", serviceAddress);
        JCLog.i(TAG, "playDocumentOnBox param=" + param);
        // Passes all three events on to defaultOnScreenListener. The sendRequest proxy calls this
        // before it informs the action callbacks.
        UdpNetworkListener documentListener = new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                defaultOnScreenListener.onBusinessSuccess(object);
            }

            @Override
            public void onBusinessTimeout() {
                defaultOnScreenListener.onBusinessTimeout();
            }

            @Override
            public void onFinally() {
                defaultOnScreenListener.onFinally();
            }
        };
        sendJcrcRequest("jcrc://android/v2/file/browser", param, documentListener, TIMEOUT_MS);
    }

    /**
     * When the input is not valid, or no parameters could be built, it returns without a request,
     * and the registered callback gets no result after its onStart.
     */
    private void playImageOnBox(FileCommonBean bean, ArrayList<FileCommonBean> beans, String session) {
        JCLog.i(TAG, "playImageOnBox:bean=" + bean + " | session=" + session + " | beans=" + beans);
        if(beans == null || beans.isEmpty() || bean == null) {
            JCLog.i(TAG, "playImageOnBox:bean or beans is invalid");
            return;
        }

        HashMap<String, Object> param = getParamForImageOnBox(bean, beans, session);
        JCLog.i(TAG, "playImageOnBox:param=" + param);
        if(param == null) {
            return;
        }

        UdpNetworkListener listener = new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                defaultOnScreenListener.onBusinessSuccess(object);
            }

            @Override
            public void onBusinessTimeout() {
                defaultOnScreenListener.onBusinessTimeout();
            }

            @Override
            public void onFinally() {
                defaultOnScreenListener.onFinally();
            }
        };

        sendJcrcRequest("jcrc://android/v2/image/browser", param, listener, TIMEOUT_MS);
    }

    private void playVideoAudioOnBox(FileCommonBean bean, String type, String session) {
        JCLog.d(TAG, "Jcrc playVideoAudioOnBox bean=" + bean + " | session=" + session);
        String url;
        // Any type other than "video" uses the audio URL. type must not be null here.
        if(type.equals("video")) {
            url = "jcrc://android/v2/video/browser";
        } else {
            url = "jcrc://android/v2/audio/browser";
        }

        // The failure key comes from getUrlByType, which gives the same URL as above for "video"
        // and "audio".
        String actionUrl = buildActionUrl(getUrlByType(type));
        HashMap<String, Object> param = genOnBoxParam(bean);
        if (param == null) {
            JCLog.e(TAG, "Jcrc genOnBoxParam is null!");
            invokeActionCallbackWithCode(actionUrl, false);
            return;
        }

        /**
         * 有本地文件时读取媒体时长，否则为-1
         * **/
        long duration = -1;
        // The duration is read only for a local file. METADATA_KEY_DURATION is in milliseconds.
        // Any failure, such as an unreadable file or missing metadata that makes parseLong throw,
        // leaves it at -1.
        if(!TextUtils.isEmpty(bean.getLocalPath())) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(bean.getLocalPath());
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                // ignored
            }
        }

        if(!TextUtils.isEmpty(session)) {
            param.put("session", session);
        }

        // length is the file size from the bean, and startTime is the phone's wall-clock time in
        // milliseconds at the moment of sending.
        param.put("duration", duration);
        param.put("length", bean.getSize());
        param.put("startTime", System.currentTimeMillis());
        String serviceAddress = String.format(SIMPLE_DOWNLOAD_URL_FORMAT, DeviceUtil.getWifiIpAddress(), HttpdServer.getServers().get(0).getPort());
        param.put("service", serviceAddress);
        JCLog.i(TAG, "Jcrc playVideoAudioOnBox param=" + param);
        UdpNetworkListener videoAudioListener = new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                defaultOnScreenListener.onBusinessSuccess(object);
            }

            @Override
            public void onBusinessTimeout() {
                defaultOnScreenListener.onBusinessTimeout();
            }

            @Override
            public void onFinally() {
                defaultOnScreenListener.onFinally();
            }
        };
        sendJcrcRequest(url, param, videoAudioListener, TIMEOUT_MS);
    }

    /**
     * An empty webUrl returns without a request, so a waiting callback gets no result after its
     * onStart.
     */
    private void playWebOnBox(String title, String webUrl, String session) {
        if(TextUtils.isEmpty(webUrl)) {
            JCLog.w(TAG, "playWebOnBox() url is null!");
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        if(!TextUtils.isEmpty(session)) {
            param.put("session", session);
        }

        param.put("title", title);
        param.put("url", webUrl);
        JCLog.i(TAG, "playWebOnBox param=" + param);
        UdpNetworkListener webListener = new UdpNetworkListener() {
            @Override
            public void onBusinessSuccess(JSONObject object) {
                defaultOnScreenListener.onBusinessSuccess(object);
            }

            @Override
            public void onBusinessTimeout() {
                defaultOnScreenListener.onBusinessTimeout();
            }

            @Override
            public void onFinally() {
                defaultOnScreenListener.onFinally();
            }
        };
        sendJcrcRequest("jcrc://android/v1/web/browser", param, webListener, TIMEOUT_MS);
    }

    /**
     * Returns the live list itself, so later discovery results change what the caller holds.
     */
    public List<ServiceInfo> getServiceList() {
        return boxList;
    }

    /**
     * Touch events are forwarded only while a cast of this same type is running. They are sent
     * with no listener and a timeout of -1.
     */
    public void setMotionEvent(String type, MotionEvent event){
        boolean isSyncPlay = isSyncPlaying(type);
        JCLog.i(TAG, "=UDP=setMotionEvent=isSyncPlay=" + isSyncPlay);
        if(isSyncPlay){
            HashMap<String, Object> params = buildMotionEventParams(event, type);
            sendJcrcRequest("jcrc://android/v1/motion/event", params, null, -1);
        }
    }

    /**
     * 是否在投屏中
     */
    public boolean isSyncPlaying(String type){
        if ( TextUtils.isEmpty(type) ) {
            return false;
        }
        return onScreenPlaying && type.equals(onScreenData.type);
    }

    /**
     * Encodes the event as flat values. "type" is the tool type of pointer 0, and "screen" is
     * "width,height". "pointer" has one "id,x,y;" group per pointer, for example
     * "0,10.0,20.0;1,30.0,40.0;" for two fingers.
     */
    public static HashMap<String, Object> buildMotionEventParams(MotionEvent event, String fileType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", event.getToolType(0));
        params.put("fileType", fileType);
        params.put("screen", DeviceUtil2.getScreenWidth() + "," + DeviceUtil2.getScreenHeight());
        params.put("downtime", event.getDownTime());
        params.put("eventtime", event.getEventTime());
        StringBuffer pointer = new StringBuffer("");
        for (int i = 0; i < event.getPointerCount(); i++) {
            pointer.append(event.getPointerId(i));
            pointer.append(",");
            pointer.append(event.getX(i));
            pointer.append(",");
            pointer.append(event.getY(i));
            pointer.append(";");
        }
        params.put("pointer", pointer.toString());
        // With two or more pointers the masked action is sent, which removes the pointer-index
        // bits. With one pointer the raw action value is sent.
        params.put("action", event.getPointerCount() >= 2 ? event.getActionMasked() : event.getAction());
        return params;
    }

    /**
     * Sent with TIMEOUT_MS and no listener. Any reply reaches callbacks registered under
     * buildActionUrl of the seek URL.
     */
    public void videoAudioSeek(String type, int position) {
        JCLog.i(TAG, "videoAudioSeek() type=" + type
                + " | position=" + position);
        if(TextUtils.isEmpty(type)) {
            JCLog.w(TAG, "videoAudioSeek() type is null!");
            return;
        }

        String actionUrl = null;
        if("video".equals(type)) {
            actionUrl = "jcrc://android/v1/video/seek";
        } else if("audio".equals(type)) {
            actionUrl = "jcrc://android/v1/audio/seek";
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("position", position);
        sendJcrcRequest(actionUrl, params, null, TIMEOUT_MS);
    }

    /**
     * 放大文档
     * @param ticks 缩放量
     */
    public void zoomIn(int ticks) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ticks", ticks);
        sendRequest("jcrc://android/v1/file/zoomIn", params, null, -1);
    }

    public void zoomOut(int ticks) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ticks", ticks);
        sendRequest("jcrc://android/v1/file/zoomOut", params, null, -1);
    }

    // -------------  help --------------

    private String getUrlByType(String type) {
        String actionUrl = null;
        switch (type) {
            case "doc":
                actionUrl = "jcrc://android/v2/file/browser";
                break;
            case "image":
                actionUrl = "jcrc://android/v2/image/browser";
                break;
            case "audio":
                actionUrl = "jcrc://android/v2/audio/browser";
                break;
            case "video":
                actionUrl = "jcrc://android/v2/video/browser";
                break;
            case "web":
                actionUrl = "jcrc://android/v1/web/browser";
                break;
            default:
                break;
        }

        return actionUrl;
    }

    /**
     * 转换为盒子接口json
     * @param fileCommonBean
     * @return bean为null时返回null
     */
    public String buildFileJson(FileCommonBean fileCommonBean) {
        if(fileCommonBean == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            String localPath = FileIdRegistry.getLocalFileUrl(fileCommonBean);
            if(!TextUtils.isEmpty(localPath)) {
                jsonObject.put("clientPath", localPath);
            }

            String boxPath = fileCommonBean.getPath();
            if(!TextUtils.isEmpty(boxPath)) {
                jsonObject.put("boxPath", boxPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    // 用当前连接的盒子记录刷新用户当前盒子
    private void refreshCurrConnFromDb() {
        UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
        if(entity == null) {
            return;
        }

        if(userCurrBox == null) {
            userCurrBox = new BoxBean();
        }

        userCurrBox.setBoxCode(entity.getCode());
        userCurrBox.setBoxSn(entity.getSn());
        userCurrBox.setRemark(entity.getRemark());
        userCurrBox.setIp(entity.getLastConnIp());
    }

    /**
     * bean must not be null. The result is null when no box is connected by UDP or no path can be
     * found.
     */
    private HashMap<String, Object> genOnBoxParam(FileCommonBean bean) {
        JCLog.d(TAG, "genOnBoxParam() bean=" + bean);
        refreshCurrConnFromDb();
        String userCurrBoxCode = (userCurrBox == null) ? null : userCurrBox.getBoxCode();
        String boxCode = (currentBox == null) ? null : currentBox.getBoxCode(); //这个是UDP连接成功的盒子的code

        if(TextUtils.isEmpty(boxCode)) {
            return null;
        }

        String path = null;
        int source = 0; // 文件来源：0为本地文件，1和2为盒子路径
        // Source codes: 1 means the box path was used for the user's own box. 2 means the box path
        // was used as a fallback for another box. 0 means a local file URL was used, either as the
        // fallback on the own box or as the first choice for another box.
        if(boxCode.equals(userCurrBoxCode)) {// 投到用户当前的盒子，优先使用盒子路径
            path = bean.getPath();
            if(TextUtils.isEmpty(path)) {
                path = FileIdRegistry.getLocalFileUrl(bean);
            } else {
                source = 1;
            }
        } else { // 为其他盒子投屏，则优先使用本地文件路径
            path = FileIdRegistry.getLocalFileUrl(bean);
            if(TextUtils.isEmpty(path)) {
                path = bean.getPath(); // 这个可能为null
                source = 2;
            }
        }

        if(TextUtils.isEmpty(path)) {
            JCLog.e(TAG, "playDocumentOnBox:Path is null!");
            return null;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("path", path);
        // boxCode here is the user's current box, which may differ from the connected box in
        // currentBox.
        param.put("boxCode", userCurrBox == null ? null : userCurrBox.getBoxCode());
        // The display name falls back from remark to serial number to box code. For example, an
        // empty remark with serial "SN1" gives "SN1".
        String boxname = null;
        if(userCurrBox != null) {
            boxname = userCurrBox.getRemark();
            if(TextUtils.isEmpty(boxname)) {
                boxname = userCurrBox.getBoxSn();
            }

            if(TextUtils.isEmpty(boxname)) {
                boxname = userCurrBox.getBoxCode();
            }
        }
        param.put("boxName", boxname);
        param.put("source", "" + source);
        return param;
    }

    /**
     * Uses the same path and source rules as genOnBoxParam, but returns a JSON string, and returns
     * null for a null bean. getParamForImageOnBox relies on that null for a missing previous or
     * next image.
     */
    private String genOnBoxParamJson(FileCommonBean bean) {
        JCLog.d(TAG, "genOnBoxParamJson() bean=" + bean);
        if(bean == null) {
            return null;
        }
        refreshCurrConnFromDb();
        String userCurrBoxCode = (userCurrBox == null) ? null : userCurrBox.getBoxCode();
        String boxCode = (currentBox == null) ? null : currentBox.getBoxCode(); //这个是UDP连接成功的盒子的code

        if(TextUtils.isEmpty(boxCode)) {
            return null;
        }

        String path = null;
        int source = 0;
        if(boxCode.equals(userCurrBoxCode)) {
            path = bean.getPath();
            if(TextUtils.isEmpty(path)) {
                path = FileIdRegistry.getLocalFileUrl(bean);
            } else {
                source = 1;
            }
        } else { // 为其他盒子投屏，则优先使用本地文件路径
            path = FileIdRegistry.getLocalFileUrl(bean);
            if(TextUtils.isEmpty(path)) {
                path = bean.getPath(); // 这个可能为null
                source = 2;
            }
        }

        if(TextUtils.isEmpty(path)) {
            JCLog.e(TAG, "getParamForImageOnBox:Path is null!");
            return null;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("path", path);
            param.put("boxCode", userCurrBox == null ? null : userCurrBox.getBoxCode());
            String boxName = null;
            if(userCurrBox != null) {
                boxName = userCurrBox.getRemark();

                if(TextUtils.isEmpty(boxName)) {
                    boxName = userCurrBox.getBoxSn();
                }

                if(TextUtils.isEmpty(boxName)) {
                    boxName = userCurrBox.getBoxCode();
                }
            }
            param.put("boxName", boxName);
            param.put("source", "" + source);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return param.toString();
    }

    /**
     * indexOf uses equals. For 5 images with the current one at index 2, the previous is index 1,
     * the next is index 3, total is 5 and index is 2. If bean is not in the list, the index is -1,
     * preFile is null and nextFile is the first image.
     */
    private HashMap<String, Object> getParamForImageOnBox(FileCommonBean bean, ArrayList<FileCommonBean> beans, String session) {
        JCLog.d(TAG, "getParamForImageOnBox()");
        if(beans == null || beans.isEmpty() || bean == null) {
            return null;
        }

        int currIndex = beans.indexOf(bean);
        int beansSize = beans.size();
        FileCommonBean preBean = null;
        if(currIndex > 0) {
            preBean = beans.get(currIndex - 1);
        }

        FileCommonBean nextBean = null;
        if(currIndex < beansSize - 1) {
            nextBean = beans.get(currIndex + 1);
        }

        HashMap<String, Object> param = new HashMap<>();
        if(!TextUtils.isEmpty(session)) {
            param.put("session", session);
        }
        param.put("currentFile", genOnBoxParamJson(bean));
        param.put("preFile", genOnBoxParamJson(preBean));
        param.put("nextFile", genOnBoxParamJson(nextBean));
        param.put("total", beansSize);
        param.put("index", currIndex);
        param.put("startTime", System.currentTimeMillis());

        String serviceAddress = String.format(SIMPLE_DOWNLOAD_URL_FORMAT, DeviceUtil.getWifiIpAddress(), HttpdServer.getServers().get(0).getPort());
        param.put("service", serviceAddress);
        param.put("userId", JCDbManager.getInstance().getLoginUserId());
        return param;
    }

    /**
     * Handles the upload-result push. The key is rebuilt from the push's fileName and md5, and
     * optString gives "" for a missing field. The whole push goes to the callbacks. "result" is
     * parsed as a string, so only "true" (any case) counts as success, and only then are that
     * key's callbacks removed. The return value is always null.
     */
    Object handleUploadResultPush(JSONObject jsonObject) {
        JCLog.i(TAG, "UdpPushCallback JCM_UPLOAD_RESULT:" + jsonObject);
        String fileName = jsonObject.optString("fileName");
        String dest = jsonObject.optString("dest");
        String md5 = jsonObject.optString("md5");
        String actionUrl = buildDownloadUrl(fileName,md5);

        invokeActionCallbackResult(actionUrl, jsonObject);
        boolean result = Boolean.parseBoolean(jsonObject.optString("result"));
        JCLog.i(TAG, "UdpPushCallback JCM_UPLOAD_RESULT:url=" + actionUrl + " | result=" + result);
        if(result) {
            removeActionCallbacks(actionUrl);
        }
        return null;
    }

    /**
     * 上传文件相关动作结果通知handleUploadResultPush
     */
    private void registerUploadResultCallback() {
        registerUdpPushCallback("jcrc://android/v1/jcm/uploadResult", new JsonResultCallback(this));
    }

    /**
     * Checks run in order: not on Wi-Fi fails with reason 2 and leaves connState as it was. An
     * invalid IP sets STATE_OFF and fails with reason 2. Only then is the box asked whether it is
     * reachable.
     */
    private void connect(final BoxBean boxBean, final ConnectCallback callback) {
        JCLog.i(TAG, "connect()");
        if (DeviceUtil2.isNotWifiNetwork()) {
            if (callback != null) {
                callback.onConnectFailed(2, "");
            }
            return;
        }

        if (boxBean == null || TextUtils.isEmpty(boxBean.getIp())
                || !boxBean.getIp().matches("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")) {
            connState = STATE_OFF;
            if (callback != null) {
                callback.onConnectFailed(2, "无效的盒子实例或Ip");
            }
            return;
        }

        JcrcClient.getInstance().connect(boxBean.getIp(), new ReachabilityCallback() {
            @Override
            public void onReachable() {
                JCLog.i(TAG, "connect onServiceConnected()");
                String boxCode = boxBean.getBoxCode();
                String ip = boxBean.getIp();
                String boxName = boxBean.getBoxName();
                String session = boxBean.getSession();
                String boxSn = boxBean.getBoxSn();
                String remake = boxBean.getRemark();

                // The box is saved as currentBox before connState is set to STATE_ON, so anyone
                // who sees STATE_ON also finds the new box.
                saveLastConnBox(boxCode, ip, session, boxSn, boxName, remake);

                connState = STATE_ON;
                if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onUnreachable() {
                JCLog.i(TAG, "connect onServiceLost()");
                connState = STATE_OFF;
                if (callback != null) {
                    callback.onConnectFailed(2, "连接失败");
                }
            }

            // An unstable link is only logged, and connState and the callback are left alone.
            @Override
            public void onUnstable() {
                JCLog.i(TAG, "connect onServiceTimeout()");
            }
        });
    }

    // -----------------  callback  --------------------------------
    @SuppressLint("CheckResult")
    public void invokeActionCallbackResult(String actionUrl, JSONObject obj) {
        JCLog.i(TAG, "invokeActionCallbackResult:url=" + actionUrl + " | result=" + obj);
        HashSet<ActionCallback> callbacksSet;
        if(TextUtils.isEmpty(actionUrl)) {
            return;
        }

        synchronized (actionCallbacks) {
            HashSet<ActionCallback> callbacks = actionCallbacks.get(actionUrl);
            if(callbacks == null || callbacks.isEmpty()) {
                return;
            }

            callbacksSet = new HashSet<>(callbacks);
        }

        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            for (ActionCallback actionCallback : callbacksSet) {
                if (actionCallback != null) {
                    actionCallback.onResult(obj);
                }
            }
        });
    }

    /**
     * Sends the result as {"code":0} for success or {"code":1} for failure, the same shape as a
     * box reply.
     */
    public void invokeActionCallbackWithCode(String actionUrl, boolean isSuccess) {
        JCLog.i(TAG, "invokeActionCallbackResult:url=" + actionUrl + " | result=" + isSuccess);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", isSuccess ? 0 : 1);
            invokeActionCallbackResult(actionUrl, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void invokeActionCallbacks(String onScreenType) {
        HashSet<ActionCallback> callbacksSet;
        if(TextUtils.isEmpty(onScreenType)) {
            return;
        }

        synchronized (actionCallbacks) {
            HashSet<ActionCallback> callbacks = actionCallbacks.get(onScreenType);
            if(callbacks == null || callbacks.isEmpty()) {
                return;
            }
            callbacksSet = new HashSet<>(callbacks);
        }

        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            for (ActionCallback actionCallback : callbacksSet) {
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }
        });
    }

    // ----------- set / get -------------

    public void onBoxConnected(String boxCode, String boxIp, String session, String boxSn, String boxName, String boxRemark) {
        JCLog.d(TAG, "boxConnected boxSession=" + session);
        if(userCurrBox != null && !TextUtils.isEmpty(userCurrBox.getBoxCode())
                && userCurrBox.getBoxCode().equals(boxCode)) { // 同一个盒子没有传入盒子名时沿用原来的盒子名
            boxName = TextUtils.isEmpty(boxName) ? userCurrBox.getBoxName() : boxName;
        }

        /** 同一用户的用户盒子缓存 **/
        setUserCurrBox(boxCode, boxIp, session, boxSn, boxName, boxRemark);
    }

    /**
     * 打开投屏页面
     * @param onScreenMediaType 投屏的媒体类型
     * @param bean  当前被投屏的文档
     * @param beans 用来切换的整个文档列表
     * @param webtitle 投屏的web的标题
     * @param webUrl  投屏的web的地址
     */
    public void openOnScreenPage(String onScreenMediaType, FileCommonBean bean, ArrayList<FileCommonBean> beans, String webtitle, String webUrl) {
        JCLog.d(TAG, "openJcrcForPlayOnScreen() onScreenMediaType=" + onScreenMediaType
                + " | bean=" + bean
                + " | beans=" + beans
                + " | webtitle=" + webtitle
                + " | webUrl=" + webUrl);

        if(TextUtils.isEmpty(onScreenMediaType)) {
            JCLog.e(TAG, "没有正确的投屏类型");
            return;
        }

        updateOnScreenData(onScreenMediaType, bean, beans, webtitle, webUrl);
        openJcrc(null, null, null, null, null, onScreenMediaType);
    }

    /**
     * Order matters: the data is cached, the callback is registered under the type's action key
     * and gets onStart, and only then is the connection checked. A null type throws in
     * getUrlByType, and a type with no case here sends nothing.
     */
    public void playOnScreen(final Activity context,
                             String type,
                             FileCommonBean bean,
                             ArrayList<FileCommonBean> beans,
                             String webTitle,
                             String webUrl,
                             final ActionCallback callback) {
        JCLog.i(TAG, "Jcrc playOnScreen() type=" + type + " | onScreenData.type=" + onScreenData.type + " | state=" + connState);

        updateOnScreenData(type, bean, beans, webTitle, webUrl);// 先更新数据，
        String actionUrl = buildActionUrl(getUrlByType(type));

        registerActionCallback(actionUrl, callback);
        invokeActionCallbacks(actionUrl);

        // When not connected, every ConnectCallback gets reason 2, and the action callback gets
        // {"code":1}.
        if (STATE_ON != connState) {
            notifyConnectFailed(2, "");
            invokeActionCallbackWithCode(actionUrl, false);
            return;
        }

        String session = (userCurrBox == null) ? null : userCurrBox.getSession();
        JCLog.d(TAG, "playOnScreen session=" + session);
        switch (onScreenData.type) {
            case "doc" :
                playDocumentOnBox(onScreenData.bean, session);
                break;
            case "image" :
                playImageOnBox(onScreenData.bean, onScreenData.beans, session);
                break;
            case "audio" :
            case "video" :
                playVideoAudioOnBox(onScreenData.bean, type, session);
                break;
            case "web" :
                playWebOnBox(onScreenData.webTitle, onScreenData.webUrl, session);
                break;
        }
    }

    /**
     * 投屏图片翻页
     */
    public void turnImagePage(Activity context, FileCommonBean bean) {
        if(!isSyncPlaying("image")) {
            JCLog.i(TAG, "尚未投屏，无法翻页");
            return;
        }

        if(bean != null) {
            ArrayList<FileCommonBean> beans = onScreenData.beans;
            if(beans != null && !beans.isEmpty()) {
                onScreenData.bean = bean;
                if(STATE_ON != connState) {
                    notifyConnectFailed(2, "");
                    invokeActionCallbackWithCode(buildActionUrl(getUrlByType("image")), false);
                    return;
                }

                String session = (userCurrBox == null) ? null : userCurrBox.getSession();
                HashMap<String, Object> param = getParamForImageOnBox(bean, onScreenData.beans, session);
                if(param == null) {
                    return;
                }

                sendJcrcRequest("jcrc://android/v2/image/turn", param, null, -1);
            }
        }
    }

    /**
     * The set uses equals and hashCode, so adding the same callback twice keeps only one entry.
     */
    public void addConnectCallback(ConnectCallback callback) {
        connectCallbacks.add(callback);
    }

    public void removeConnectCallback(ConnectCallback callback) {
        connectCallbacks.remove(callback);
    }

    /**
     * 打开遥控页面
     * @param targetBoxCode
     * @param targetBoxIp
     * @param targetBoxSn
     * @param targetBoxName
     * @param targetBoxRemark
     */
    public void openJcrcControllerPage(String targetBoxCode, String targetBoxIp, String targetBoxSn, String targetBoxName, String targetBoxRemark) {
        JCLog.d(TAG, "openJcrcControllerPage() targetBoxCode=" + targetBoxCode
                + " | targetBoxIp=" + targetBoxIp
                + " | targetBoxSn=" + targetBoxSn
                + " | targetBoxName=" + targetBoxName
                + " | targetBoxRemark=" + targetBoxRemark);

        updateOnScreenData(null, null, null, null, null);
        openJcrc(targetBoxCode, targetBoxIp, targetBoxSn, targetBoxName, targetBoxRemark, REMOTE_CONTROL_TYPE);
    }

    /**
     * 当前投屏信息缓存
     * @param type
     * @param bean
     * @param beans
     * @param webTitle
     * @param webUrl
     */
    public void updateOnScreenData(String type, FileCommonBean bean, ArrayList<FileCommonBean> beans, String webTitle, String webUrl) {
        JCLog.i(TAG, "updateOnScreenData() type=" + type);
        onScreenData.type = type;
        onScreenData.bean = bean;
        onScreenData.beans = beans;
        onScreenData.webUrl = webUrl;
        onScreenData.webTitle = webTitle;
    }

    /**
     * 显示搜索盒子的对话框
     * @param context
     * @param boxList
     * @param cancelListener
     * @param boxChooseCallback
     */
    @SuppressLint("CheckResult")
    public void showBoxSearchingDialog(BaseActivity context,
                                       List<ServiceInfo>boxList,
                                       DialogInterface.OnCancelListener cancelListener,
                                       SearchBoxDialog.BoxChooseCallback boxChooseCallback) {
        JCLog.d(TAG, "showBoxSearchingDialog activity=" + context
            + " | boxChooseCallback=" + boxChooseCallback);

        if(context == null || context.isFinishing()) {
            return;
        }

        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe( t -> {
            if(searchBoxDialog != null && !searchBoxDialog.isActivity(context)) {
                JCLog.d(TAG, "showBoxSearchingDialog searchBoxDialog=" + searchBoxDialog + " | equalsContext=" + searchBoxDialog.isActivity(context));
                searchBoxDialog.dismiss();
                searchBoxDialog = null;
            }

            if(searchBoxDialog == null) {
                searchBoxDialog = new SearchBoxDialog(context);
            }

            searchBoxDialog.setBoxChooseCallback(boxChooseCallback);
            searchBoxDialog.setServiceList(boxList);
            searchBoxDialog.setOnCancelListener(cancelListener);
            searchBoxDialog.show();
        });
    }

    /**
     * Dismisses the search dialog without going through cancel.
     */
    public void dismissOnScreenFailedDialog() {
        if(searchBoxDialog != null && searchBoxDialog.isShowing()) {
            searchBoxDialog.dismiss();
        }
    }

    /**
     * cancel, unlike dismiss, also calls the dialog's OnCancelListener.
     */
    public void hideBoxSearchingDialog() {
        if(searchBoxDialog != null && searchBoxDialog.isShowing()) {
            searchBoxDialog.cancel();
        }
    }

    public void setBoxDialogShowing(boolean boxDialogShowing) {
        this.boxDialogShowing = boxDialogShowing;
    }

    public boolean isBoxDialogShowing() {
        return this.boxDialogShowing;
    }

    /**
     *  切换要连接的盒子并连接
     *  @see #isConnect()
     *  @see #connectBox(Activity)
     * @param context
     * @param targetBoxCode
     * @param targetBoxIp
     * @param targetBoxSn
     * @param targetBoxName
     * @param targetBoxRemark
     */
    public void changeBoxToConnect(Activity context, String targetBoxCode, String targetBoxIp, String targetBoxSn, String targetBoxName, String targetBoxRemark) {
        JCLog.d(TAG, "changeBoxToConnect() targetBoxCode=" + targetBoxCode
                + " | targetBoxIp=" + targetBoxIp
                + " | targetBoxSn=" + targetBoxSn
                + " | targetBoxName=" + targetBoxName
                + " | targetBoxRemark=" + targetBoxRemark);

        if(TextUtils.isEmpty(targetBoxCode)) {
            JCLog.e(TAG, "changeBoxToConnect:没有boxCode");
            return;
        }

        setUserTargetBox(targetBoxCode, targetBoxIp, null, targetBoxSn, targetBoxName, targetBoxRemark);
        connectBox(context);
    }

    public BoxBean getUserCurrBox() {
        return userCurrBox;
    }

    /**
     * @param context
     */
    public void connectBox(Activity context) {
        JCLog.i(TAG, "connectBox()");
        // 已经获取到了要连接的盒子
        if (userTargetBox != null && !TextUtils.isEmpty(userTargetBox.getBoxCode())) {
            connect(userTargetBox, new ConnectCallback() {
                @Override
                public void onStart() {
                    JCLog.d(TAG, "connectBox mUserTargetBox onStart()");
                }

                @Override
                public void onConnectSuccess() {
                    JCLog.d(TAG, "connectBox mUserTargetBox onSuccess()");
                    notifyConnectSuccess();
                }

                @Override
                public void onConnectFailed(int reason, String msg) {
                    JCLog.d(TAG, "connectBox mUserTargetBox onFailed()");
                    notifyConnectFailed(reason, msg);
                }
            });
        } else {
            if (DeviceUtil2.isNotWifiNetwork()) {
                notifyConnectFailed(2, "错误的网络类型");
                return;
            }
            startServiceDiscovery();
        }
    }

    /**
     * 遥控盒子按键，未连接时先连接当前盒子
     */
    public void remoteControlForJcrc(Activity activity, int keycode, int action, String source) {
        JCLog.i(TAG, "remoteControlForJcrc() keycode=" + keycode + "action=" + action + " | mCurrBox=" + currentBox);
        if (currentBox != null && !TextUtils.isEmpty(currentBox.getBoxCode())) {
            if (isConnect()) {
                sendRemoteKey(currentBox.getBoxCode(), keycode, action, source);
            } else {
                ConnectCallback remoteConnectCallback = new ConnectCallback() {
                    @Override
                    public void onStart() {
                        JCLog.d(TAG, "remoteControlForJcrc onStart()");
                    }

                    @Override
                    public void onConnectSuccess() {
                        JCLog.d(TAG, "remoteControlForJcrc onSuccess()");
                        sendRemoteKey(currentBox.getBoxCode(), keycode, action, source);
                        notifyConnectSuccess();
                    }

                    @Override
                    public void onConnectFailed(int reason, String msg) {
                        JCLog.d(TAG, "remoteControlForJcrc onFailed()");
                        notifyConnectFailed(reason, msg);
                    }
                };
                connect(currentBox, remoteConnectCallback);
            }
        }
    }

    /**
     * 上传文件到盒子
     */
    @SuppressLint("CheckResult")
    public void uploadToBox(Activity context, FileCommonBean bean, ActionCallback actionCallback) {
        JCLog.i(TAG, "uploadToBox bean=" + bean);
        if (bean == null) {
            JCLog.w(TAG, "param error:bean is " + bean);
            return;
        }

        String localPath = FileIdRegistry.getLocalFileUrl(bean);
        if (TextUtils.isEmpty(localPath)) {
            JCLog.w(TAG, "param error:path is " + localPath);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String md5 = bean.getMd5();
        params.put("path", localPath);
        if (!TextUtils.isEmpty(md5)) {
            params.put("md5", md5);
        }

        // With no user box the session is "", which the empty check then leaves out.
        String session = (userCurrBox == null) ? "" : userCurrBox.getSession();
        if (!TextUtils.isEmpty(session)) {
            params.put("session", session);
        }

        String serviceAddress = String.format(SIMPLE_DOWNLOAD_URL_FORMAT, DeviceUtil.getWifiIpAddress(), HttpdServer.getServers().get(0).getPort());
        params.put("service", serviceAddress);
        String actionUrl = buildDownloadUrl(bean.getName(), md5);
        registerActionCallback(actionUrl, actionCallback);
        registerUploadResultCallback();
        if (STATE_ON != connState) {
            notifyConnectFailed(2, "");
            invokeActionCallbackWithCode(actionUrl, false);
            return;
        }

        if (actionCallback != null) {
            // onStart runs on the main thread before the request is sent. The final result comes
            // later, through the proxy or the upload push.
            Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> actionCallback.onStart());
        }
        sendRequest("jcrc://android/v1/file/downloadFromClient", params, null, TIMEOUT_MS);
    }

    /**
     * Returns null if nothing was cached or if the soft reference has been cleared.
     */
    public ArrayList getOnScreenBeans() {
        if(cachedBeans != null) {
            return (ArrayList) cachedBeans.get();
        }
        return null;
    }

    public void setCachedBeans(ArrayList beans) {
        this.cachedBeans = new SoftReference<ArrayList>(beans);
    }

    /**
     * 缓存图片列表并打开图片预览页面
     */
    public void openImagePreview(Context context, FileCommonBean bean, ArrayList<FileCommonBean> beans, boolean isOnScreen) {
        setCachedBeans(beans);
        PageRouter.openJcrcVideoAudioPreview(context, bean, isOnScreen);
    }

    public String buildActionUrl(String url) {
        return url + "|" + ((currentBox == null) ? "" : currentBox.getBoxCode());
    }

    /**
     * Upload callback key: the upload URL, box code, file name and md5, joined by '|'.
     * uploadToBox, the sendRequest proxy and handleUploadResultPush each build this key from their own
     * inputs, and all three must produce the same string for the result to reach the callback. A
     * null md5 or file name is concatenated as the text "null".
     */
    public String buildDownloadUrl(String fileName, String md5) {
        return "jcrc://android/v1/file/downloadFromClient|" + ((currentBox == null) ? "" : currentBox.getBoxCode())
                + "|" + fileName + "|" + md5;
    }

    /**
     * @param actionUrl 注册HashMap的key值，由{@link #buildActionUrl(String)}生成
     * @param callback 注册HashMap的value
     */
    public void registerActionCallback(String actionUrl, ActionCallback callback) {
        JCLog.i(TAG, "registerActionCallback url=" + actionUrl + " | callback=" + callback);
        synchronized (actionCallbacks) {
            HashSet<ActionCallback> callbacks = actionCallbacks.get(actionUrl);
            if(callbacks == null) {
                callbacks = new HashSet<>();
            }

            callbacks.add(callback);
            actionCallbacks.put(actionUrl, callbacks);
        }
    }

    /**
     * 投屏动作的回调
     */
    public interface ActionCallback {
        void onResult(JSONObject result); // 在主线程

        void onStart(); // 在主线程，请注意不要有耗时操作
    }

    /**
     * The handler key includes the current box code, so unregisterUdpPushCallback must be called
     * with the same raw URL while the same box is still current.
     */
    public void registerUdpPushCallback(String actionUrl, MessageChannel.MessageHandler callback) {
        actionUrl = buildActionUrl(actionUrl);
        MessageChannel.getInstance().registerHandler(actionUrl, callback);
    }

    public void unregisterUdpPushCallback(String actionUrl) {
        actionUrl = buildActionUrl(actionUrl);
        MessageChannel.getInstance().unregisterHandler(actionUrl);
    }

    /**
     * True while the key has an entry. removeActionCallback removes keys whose sets become empty.
     */
    public boolean hasActionCallback(String actionUrl) {
        JCLog.i(TAG, "hasRegisterActionCallback url=" + actionUrl);
        if(TextUtils.isEmpty(actionUrl)) {
            return false;
        }

        Set<String> keys = actionCallbacks.keySet();
        JCLog.i(TAG, "keySet:" + keys.size());
        return keys.contains(actionUrl);
    }

    /**
     * Removes the callback from every key. Keys left empty are collected first and removed after
     * the loop, because removing them during the keySet loop would change the map being iterated.
     */
    public void removeActionCallback(ActionCallback callback) {
        if(callback == null) {
            return;
        }

        synchronized (actionCallbacks) {
            Set<String> keys = actionCallbacks.keySet();
            List<String>keysRemoved = new ArrayList<>();
            for(String key : keys) {
                HashSet<ActionCallback> callbacks = actionCallbacks.get(key);
                if(callbacks == null) {
                    continue;
                }

                callbacks.remove(callback);
                if(callbacks.isEmpty()) {
                    keysRemoved.add(key);
                }
            }

            for (String key: keysRemoved) {
                actionCallbacks.remove(key);
            }
        }
    }

    /**
     * Drops every callback under one key at once.
     */
    private void removeActionCallbacks(String actionUrl) {
        if(TextUtils.isEmpty(actionUrl)) {
            return;
        }
        actionCallbacks.remove(actionUrl);
    }

    /**
     * @param callback 注册HashMap的value
     */
    public void addOnScreenCallback(BoxSearchListener callback) {
        onScreenCallbacks.add(callback);
    }

    /**
     * @param callback
     */
    public void removeOnScreenCallback(BoxSearchListener callback) {
        synchronized (onScreenCallbacks) {
            onScreenCallbacks.remove(callback);
        }
    }

    /**
     * Creates a new dialog on the main thread each time. A finishing or null activity shows
     * nothing.
     */
    @SuppressLint("CheckResult")
    public void showOnScreenFailedDialogInternal(BaseActivity context, boolean isScreenForbidden) {
        JCLog.d(TAG, "showOnScreenFailedDialog");

        if(context == null || context.isFinishing()) {
            return;
        }

        Observable.just(TYPE_ONE).observeOn(AndroidSchedulers.mainThread()).subscribe( t -> {
            new BoxOnScreenFailedDialog(context, isScreenForbidden).show();
        });
    }

    public void showOnScreenFailedDialog(BaseActivity context) {
        JCLog.d(TAG, "showOnScreenFailedDialog");
        showOnScreenFailedDialogInternal(context, false);
    }

    // ----------------- logic --------------------

    /** 开始搜索盒子 */
    public void startServiceDiscovery() {
        JCLog.i(TAG, "startServiceDiscovery()");
        notifyFindBoxStart(); // 在判断搜索状态之前通知
        // Only the discovery callbacks reset the flag, so until one of them arrives every later
        // call returns here.
        if(!searching.compareAndSet(false, true)){
            JCLog.i(TAG, "startServiceDiscovery() in searching please waiting!");
            return;
        }

        JcDiscoveryManager.getInstance().start();
    }

    /**
     * Tries the last box that connected (currentBox) first, then userTargetBox. With neither, all
     * ConnectCallbacks get reason 2.
     */
    public void reconnect() {
        JCLog.i(TAG, "reconnect()");
        if(currentBox != null && !TextUtils.isEmpty(currentBox.getBoxCode())) {
            connect(currentBox, new ConnectCallback() {
                @Override
                public void onStart() {
                    JCLog.d(TAG, "connectLast onStart()");
                }

                @Override
                public void onConnectSuccess() {
                    JCLog.i(TAG, "connectLast onSuccess");
                    notifyConnectSuccess();
                }

                @Override
                public void onConnectFailed(int reason, String msg) {
                    JCLog.i(TAG, "connectLast onFailed");
                    notifyConnectFailed(reason, msg);
                }
            });
        } else if(userTargetBox != null && !TextUtils.isEmpty(userTargetBox.getBoxCode())) {
            connect(userTargetBox, new ConnectCallback() {
                @Override
                public void onStart() {
                    JCLog.d(TAG, "connectUserBox onStart()");
                }

                @Override
                public void onConnectSuccess() {
                    JCLog.i(TAG, "connectUserBox onSuccess");
                    notifyConnectSuccess();
                }

                @Override
                public void onConnectFailed(int reason, String msg) {
                    JCLog.i(TAG, "connectUserBox onFailed");
                    notifyConnectFailed(reason, msg);
                }
            });
        } else {
            notifyConnectFailed(2, "");
        }
    }

    public boolean isConnect(){
        JCLog.i(TAG, "isConnect() connState=" + connState);
        return STATE_ON == connState;
    }

    public String getOnScreenType() {
        return onScreenData.type;
    }

    /**
     * Only clears the cached data when the type matches. onScreenPlaying stays as it is, and
     * nothing is sent.
     */
    public void stopOnScreenIfType(String type) {
        if(TextUtils.isEmpty(type)) {
            return;
        }

        if(type.equals(onScreenData.type)) {
            clearOnScreenData();
        }
    }

    /**
     * 扫到的盒子只有一个且属于用户时，直接连接
     * @return true表示找到唯一可用的单盒子，false表示没有找到
     */
    public boolean connectSingleBoxFromList() {
        ServiceInfo singleBoxBelongToUser = null;
        if(1 == boxList.size()){
            singleBoxBelongToUser = boxList.get(0);
        }

        if(singleBoxBelongToUser == null) {
            return false;
        }

        for(UserBoxEntity query : userBoxes) {
            if(query == null || TextUtils.isEmpty(query.getCode())) {
                continue;
            }

            if(query.getCode().equals(singleBoxBelongToUser.getBoxCode())) {
                BoxBean boxBean = new BoxBean();
                boxBean.setSession(null);
                boxBean.setBoxCode(singleBoxBelongToUser.getBoxCode());
                boxBean.setBoxName(singleBoxBelongToUser.getBoxName());
                boxBean.setBoxSn(singleBoxBelongToUser.getBoxSn());
                boxBean.setIp(singleBoxBelongToUser.getAddress().getHostAddress());
                boxBean.setRemark(singleBoxBelongToUser.getRemark());
                connect(boxBean, defaultConnectCallback);
                return true;
            }
        }

        return false;
    }

    /**
     * 就算扫到多个盒子，也能找到唯一属于用户的盒子，则也能连接上去
     * @return
     */
    public boolean connectOnlyBoxBelongToUser() {
        List<ServiceInfo> boxesBelongToUser = getBoxListBelongToUser();
        ServiceInfo singleBoxBelongToUser = null;
        if(1 == boxesBelongToUser.size()){
            singleBoxBelongToUser = boxesBelongToUser.get(0);
        }

        if(singleBoxBelongToUser == null) {
            return false;
        }

        BoxBean boxBean = new BoxBean();
        boxBean.setSession(null);
        boxBean.setBoxCode(singleBoxBelongToUser.getBoxCode());
        boxBean.setBoxName(singleBoxBelongToUser.getBoxName());
        boxBean.setBoxSn(singleBoxBelongToUser.getBoxSn());
        boxBean.setIp(singleBoxBelongToUser.getAddress().getHostAddress());
        boxBean.setRemark(singleBoxBelongToUser.getRemark());
        connect(boxBean, defaultConnectCallback);
        return true;
    }

    /**
     * 获取扫到的属于用户的盒子列表
     * @return
     */
    public List<ServiceInfo> getBoxListBelongToUser() {
        JCLog.d(TAG, "getBoxListBelongToUser()");
        synchronized (boxList) {
            List<ServiceInfo> serviceInfoList = new ArrayList<>();
            List<UserBoxEntity> query = JCBoxManager.getInstance().findAll();
            if(!boxList.isEmpty() && query != null && !query.isEmpty()) {
                for(UserBoxEntity item : query) {
                    if(item == null) {
                        continue;
                    }

                    for (ServiceInfo serviceInfo : boxList) {
                        if(item.getCode().equals(serviceInfo.boxCode)) {
                            serviceInfoList.add(serviceInfo);
                        }
                    }
                }
            }

            return serviceInfoList;
        }
    }

    /**
     * 当前连接的盒子是否属于当前用户
     * @return
     */
    public boolean isConnectBoxBelongToUser() {
        JCLog.d(TAG, "getConnectBoxBelongToUser()");
        List<UserBoxEntity> query = JCBoxManager.getInstance().findAll();
        BoxBean boxCurrConn = getValidBox();
        if(boxCurrConn != null && !TextUtils.isEmpty(boxCurrConn.getBoxCode())) {
            for(UserBoxEntity item : query) {
                if(item == null) {
                    continue;
                }

                if(item.getCode().equals(boxCurrConn.getBoxCode())
                        && item.isAdminAndMember()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *盒子信息也由业务提供数据进行初始化
     */
    public void setUserBoxes(List<UserBoxEntity> listUserBox) {
        synchronized (userBoxes) {
            userBoxes.clear();
            if (listUserBox != null) {
                this.userBoxes.addAll(listUserBox);
            }
        }
    }

    /**
     * type takes the values "doc", "image", "audio", "video" or "web". beans is filled only for
     * image casts, and webTitle and webUrl only for web casts.
     */
    static class OnScreenData {
        String type; // 投屏的类型
        FileCommonBean bean; // 要投屏的文件
        ArrayList<FileCommonBean> beans; //用于投屏图片用的

        /**
         * Used only for "web" casts. playWebOnBox sends them as "title" and "url".
         */
        String webTitle;
        String webUrl;

        /**
         * updateOnScreenData and dispatchPage write this text to the log.
         */
        @Override
        public String toString() {
            return "OnScreenData{" +
                    "type='" + type + '\'' +
                    ", bean=" + bean +
                    ", beans=" + beans +
                    ", webTitle='" + webTitle + '\'' +
                    ", webUrl='" + webUrl + '\'' +
                    '}';
        }
    }

    /**
     * 通知搜索结果
     */
    public interface BoxSearchListener {
        /** 开始搜索【Box】时调用 */
        void onFindBoxStart();

        /** 搜索完成 */
        void onFindBoxFinish();

        /** 搜索成功，回调找到的盒子 */
        void onFindBoxSuccess(List<ServiceInfo> onScreenBoxes);
    }

    /**
     * 通知连接结果
     */
    public interface ConnectCallback {
        void onStart();

        void onConnectSuccess();

        /**
         * Every failure this class reports for its own checks and for connect uses reason 2.
         */
        void onConnectFailed(int reason, String msg);
    }
}
