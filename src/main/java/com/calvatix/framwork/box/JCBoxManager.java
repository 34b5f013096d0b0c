/*
 * Keeps the signed-in user's list of boxes and the box last connected, and persists both. The list
 * lives in memory in mListUserBox, is loaded from JCDbManager on demand, and every change is
 * written back through update(), which sorts the list, saves it to the database and hands the same
 * snapshot to JcrcManager. The current box is held in mUserCurrBox and mirrored to JCConfig
 * through updateLastConnBox. A connection attempt runs connectSelectBox, then
 * AliceManager.connect, then updateOnConn, then userBoxBind; a connectivity broadcast can start
 * that path again. Server box lists are folded in by mergeAfterUserDetailsCallback, and per-box
 * sync settings are stored as JSON in JCConfig under a key built from the user id and box code.
 */
package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.box.JcrcManager;

import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.OpenData;
import com.calvatix.sharebox.entity.OpenEntity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.user.LoginActivity;
import com.calvatix.sharebox.util.ActivityStack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class JCBoxManager {

    public static final int CLOUD_STATUS_CLOSE = 0;
    public static final int CLOUD_STATUS_OPEN = 1;
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed manager, or
     * null, and never a half-built one.
     */
    private static volatile JCBoxManager mInstancce = null;
    private static final String TAG = "JCBoxManager";
    /**
     * In-memory cache of the user's boxes; compound changes lock on this list, while single reads
     * may run unlocked because copy-on-write iteration works over a snapshot.
     */
    private final CopyOnWriteArrayList<UserBoxEntity> mListUserBox = new CopyOnWriteArrayList<>();
    /**
     * Null means unknown. findCurrConn then falls back to the copy saved in JCConfig, and after
     * that to the head of the sorted list.
     */
    private UserBoxEntity mUserCurrBox = null; //默认第一个是当前连接的box

    /**
     * Field initializers such as mJCNetBroadcastReceiver and comparator run before this body, so
     * both exist by the time init and initReceiver use them; getInstance ensures this body runs
     * once per process.
     */
    private JCBoxManager() {
        init();
        initReceiver();
    }

    /**
     * Returns a new list holding only the entries whose isSync() is true, in their original order;
     * a null or empty input yields an empty list rather than null.
     */
    private CopyOnWriteArrayList<UserBoxEntity> findAllSyncBox(CopyOnWriteArrayList<UserBoxEntity> list) {
        CopyOnWriteArrayList<UserBoxEntity> temp = new CopyOnWriteArrayList<>();
        if (list == null || list.isEmpty()) {
            return temp;
        }

        for (UserBoxEntity box : list) {
            if (box.isSync()) {
                temp.add(box);
            }
        }

        return temp;
    }

    /**
     * Complement of findAllSyncBox: same copying and empty handling, keeping the entries whose
     * isSync() is false.
     */
    private CopyOnWriteArrayList<UserBoxEntity> findAllUnSyncBox(CopyOnWriteArrayList<UserBoxEntity> list) {
        CopyOnWriteArrayList<UserBoxEntity> temp = new CopyOnWriteArrayList<>();
        if (list == null || list.isEmpty()) {
            return temp;
        }

        for (UserBoxEntity box : list) {
            if (!box.isSync()) {
                temp.add(box);
            }
        }

        return temp;
    }

    public static JCBoxManager getInstance() {

        // The first null check avoids locking on every call; the second, inside the lock, stops
        // two threads that both saw null from each building a manager.
        if (mInstancce == null) {
            synchronized (JCBoxManager.class) {
                if (mInstancce == null) {
                    mInstancce = new JCBoxManager();
                }
            }
        }

        return mInstancce;
    }

    /**
     * 根据当前登录用户，且产品唯一码boxCode获取该box的同步配置信息的key值。
     *
     * @param boxCode 有的box是null，在有SN的情况下，有的是''
     */
    private String getUserBoxConfigKey(String boxCode) {
        // For login user id 42 and boxCode "ABC" the key is "box_sync__42_ABC", with a double
        // underscore after the prefix. A null boxCode is concatenated as the text "null", which is
        // why the public callers replace null with "" first.
        String key = "box_sync_";
        key += "_";
        key += JCDbManager.getInstance().getLoginUserId();
        key += "_";
        key += boxCode;
        return key;
    }

    /**
     * Loads from the database only when the cache is empty, so a filled cache is never overwritten
     * by stored data here.
     */
    private void ifNullInit() {
        if (!mListUserBox.isEmpty()) {
            JCLog.d(TAG, "mlistuserbox is not null,donnot need init");
            return;
        }
        init();
    }

    @SuppressLint("CheckResult")
    private void initReceiver() {
        // Listens for the system connectivity-change broadcast; the receiver is registered on the
        // application object, so it stays active for as long as this singleton lives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        MyApplication.getInstance().registerReceiver(mJCNetBroadcastReceiver, filter);
    }

    /**
     * Case-insensitive prefix test, so "Trash/a.txt" and "trash/a.txt" both return true, while
     * "docs/trash/a.txt" returns false; null or empty paths return false.
     */
    public static boolean isTrashedFile(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return false;
        }
        return remotePath.toLowerCase().startsWith("trash/");
    }

    /**
     * 合并本地和来自jcbm服务器的box数据。
     *
     * @param local  非空
     * @param remote 非空
     * @return 直接本地local的对象
     */
    private UserBoxEntity merge(UserBoxEntity local, UserBoxEntity remote) {

        // Updates local in place and returns that same object, or null when the two entries are
        // not equal by UserBoxEntity.equals. Callers can therefore keep the local reference
        // already held in the list.
        JCLog.d(TAG, "merge() local = " + local + ", remote = " + remote);

        if (local == null || !local.equals(remote)) {
            JCLog.w(TAG, "merge() [" + "local = " + local + ", remote = " + remote + "] failed, local is null or not equals.");
            return null;
        }

        // A local code that is already set is kept; the server's code fills it only when the local
        // one is missing or empty.
        if (TextUtils.isEmpty(local.getCode())) {
            local.setCode(remote.getCode());
        }
        local.setSn(remote.getSn());
        local.setRemark(remote.getRemark());
        local.setGroup(remote.getGroup());
        local.setBoxName(remote.getBoxName());
        local.setBindTime(remote.getBindTime());
        local.setSync(true);
        // Connection details are taken from the server only when its lastConn is newer. For
        // example, local lastConn 500 and remote 300 keeps the local type, online time and IP,
        // whereas remote 800 replaces all four.
        if (local.getLastConn() < remote.getLastConn()) {
            local.setLastConn(remote.getLastConn());
            local.setLastConnType(remote.getLastConnType());
            local.setLastOnlineTime(remote.getLastOnlineTime());
            local.setLastConnLocalIp(remote.getLastConnLocalIp());
        }

        // Status and cloud status are always taken from the server, whatever the timestamps say.
        local.setStatus(remote.getStatus());
        local.setJccloudStatus(remote.getJccloudStatus());

        JCLog.d(TAG, "merge() [" + "local = " + local + ", remote = " + remote + "] finished, result[" + local + "]");
        return local;
    }

    /**
     * Reconnects quietly, with no success toast, and passes a null callback, so the default bind
     * callback in userBoxBind handles any bind failure.
     */
    private void reConnect(UserBoxEntity currConn) {
        JCLog.d(TAG, "TEST_CONNECT:盒子进行重连 reConnect boxCode=" + currConn.getCode());
        connectSelectBox(currConn, false, null);
    }

    /**
     * 拿历史连接的box和最新的box列表作比较，把历史连接box排在第一项<br >
     *
     * 在保存box列表是可以调用本方法
     *{@link JCBoxManager#update()}
     */
    private void sortUserBoxList() {

        // Sorts a copy with comparator, then moves the current box to index 0 so the
        // last-connected box always heads the saved list. Runs inside update() under the
        // mListUserBox lock, and findCurrConn may itself re-sort the list under the same reentrant
        // lock.
        List<UserBoxEntity> temp = new ArrayList<>(mListUserBox);
        Collections.sort(temp, comparator);
        UserBoxEntity lastConn = findCurrConn();
        JCLog.d(TAG, "sortUserBoxList() lastConn:" + lastConn);
        if (lastConn != null) {
            // indexOf matches by UserBoxEntity.equals, so the entry found may be a different
            // object from lastConn; its status is then copied over before the move.
            int index = temp.indexOf(lastConn);
            JCLog.d(TAG, "sortUserBoxList() lastConn index in list:" + index);
            if (index >= 0) {
                UserBoxEntity box = temp.remove(index);
                box.setStatus(lastConn.getStatus()); // 有可能原本列表中的box被重连失败了
                temp.add(0, box);
                JCLog.d(TAG, "sortUserBoxList() new temp first:" + temp.get(0));
            }
        }
        // The sorted copy is written back element by element, so a reader that does not take the
        // lock never sees an empty list in between.
        for (int i = 0; i < temp.size(); i++) {
            mListUserBox.set(i, temp.get(i));
        }
        JCLog.d(TAG, "sortUserBoxList() result list:" + mListUserBox);

    }

    /**
     * Central save point used after every list change. Its return value is the database result
     * only; the JcrcManager update has no effect on it.
     */
    private boolean update() {

        JCLog.d(TAG, "update()");

        // Sorting is skipped for zero or one entry, since the order cannot change.
        synchronized (mListUserBox) {

            if (mListUserBox.size() > 1) {
                sortUserBoxList();
            }
        }
        // The same snapshot goes to the database and to JcrcManager, so both receive an identical
        // order.
        ArrayList<UserBoxEntity> temp = new ArrayList<>(mListUserBox);
        JCLog.i(TAG, "update() list:" + temp);
        boolean result = JCDbManager.getInstance().insertOrUpdateLoginUserBox(temp);
        //更新到app开机时,与box尝试连接时的盒子连接列表
        JcrcManager.getInstance().setUserBoxes(temp);
        return result;
    }

    /**
     * Keeps the in-memory current box and its persisted copy in step; passing null clears both.
     */
    private void updateLastConnBox(UserBoxEntity box) {
        mUserCurrBox = box;
        JCConfig.getInstance().saveLastConnBoxInfo(mUserCurrBox);
    }

    /**
     * 登录/解绑box后本机绑定
     *
     * @param boxCode                盒子唯一码
     * @param userGroup              绑定盒子后新登录用户的群组号
     * @param userBoxBindCallback    回调函数 此参数可以为空，内部处理的情况下传null
     */
    private void userBoxBind(String boxCode, int userGroup, RequestCallBack userBoxBindCallback) {
        // When no callback is given, a fallback is built that only reports failures; success needs
        // no extra work, because updateOnConn has already saved the box before binding starts.
        if (userBoxBindCallback == null) {
            userBoxBindCallback = new RequestCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProcess(int process, String msg, Object tag) {
                }

                @Override
                public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                    JCLog.d(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
                    JCToast.toastError(resultCode, errorMsg);
                    // On result code 4030 the app logs out and opens the login page from the top
                    // activity, unless that activity is already the login screen, so the login
                    // page is not stacked twice.
                    if (resultCode == 4030) {
                        MyApplication.getInstance().onLogout();
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null && !(activity instanceof LoginActivity)) {
                            PageRouter.openLoginPage(activity);
                        }
                    }
                }

                @Override
                public void onSucceed(JCParams apiParams, BaseRsp result, Object tag) {

                }

                @Override
                public void onFinished() {
                }
            };
        }

        // 初始化网络请求管理类
        JCNetManager jcNetManager = new JCNetManager();
        // A new JCNetManager is created for each bind request, so no network manager state is
        // shared between calls.
        jcNetManager.requestUserBoxBind(boxCode, userGroup, userBoxBindCallback);
    }

    /**
     * Broadcasts are ignored until the app reports it is initialised, so no reconnect runs before
     * startup finishes.
     */
    private final JCNetBroadcastReceiver mJCNetBroadcastReceiver = new JCNetBroadcastReceiver(info -> {
        if (!MyApplication.getInstance().isAppInit()) {
            JCLog.d(TAG, "接收到网络变化广播，但App尚未初始化完成，暂时不对其作出响应");
            return;
        }
        JCLog.d(TAG, "接收到网络变化广播，App初始化完成。info=" + info);
        if (info != null) {
            UserBoxEntity currConn = findCurrConn();
            // The link counts as up only when the state is CONNECTED and the network is available;
            // every other combination falls through to the disconnect branch.
            if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                JCLog.d(TAG, "网络" + info.getType() + "连接");
                JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.NETWORK_STATE_CHANGE_CONNECTED);
                event.setData(true);
                JCEventManager.post(event);
                // Reconnects only when a current box is known, whether from memory, JCConfig or
                // the stored list.
                if (currConn != null) {
                    reConnect(currConn);
                }
            } else {
                JCLog.d(TAG, "网络" + info.getType() + "断开");
                JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.NETWORK_STATE_CHANGE_DISCONNECT);
                event.setData(true);
                JCEventManager.post(event);

                if (currConn != null) {
                    // Stamps the time of the drop and sets connStatus 2, the same value
                    // connectSelectBox records on a failed connect, then saves without adding a
                    // new entry, because isConncetSuccess is false.
                    currConn.setLastConn(System.currentTimeMillis());
                    currConn.setConnStatus(2);

                    updateOnConn(currConn, false);
                }
            }
        }
    });

    /**
     * Reconnects the current box with a success toast allowed; when findCurrConn returns null,
     * connectSelectBox returns at once and nothing happens.
     */
    @SuppressLint("CheckResult")
    public void connectLast() {
        JCLog.d(TAG, "TEST_CONNECT:connectLast");
        connectSelectBox(findCurrConn(), true, null);
    }

    /**
     * Same as connectLast(), but the given callback receives the bind result after a successful
     * connection.
     */
    public void connectLast(RequestCallBack requestCallBack) {
        JCLog.d(TAG, "TEST_CONNECT:connectLast 2");
        connectSelectBox(findCurrConn(), true, requestCallBack);
    }

    /**
     * 连接选中要连接的一个box
     *
     * @param boxEntity              box对象
     * @param showToastWhenSuccess   成功建立连接后是否显示Toast提示
     * @param userBoxBindCallback    回调函数 此参数可以为空，内部处理的情况下传null
     */
    public void connectSelectBox(UserBoxEntity boxEntity, boolean showToastWhenSuccess, RequestCallBack userBoxBindCallback) {
        // A null box is ignored silently, so no callback is invoked.
        if (boxEntity == null) {
            return;
        }
        JCLog.d(TAG, "TEST_CONNECT:connectSelectBox");
        // Records the connection type before the attempt and saves it. With isConncetSuccess
        // false, updateOnConn only refreshes an existing entry and never adds an unknown box.
        boxEntity.setLastConnType(AliceManager.getConnectionType());
        getInstance().updateOnConn(boxEntity, false);

        // Both outcomes finish through updateOnConn, which keeps the list, the database and the
        // current box in step.
        AliceManager.connect(boxEntity.getCode(), boxEntity.getGroup(), new ConnectCallBack() {
            @Override
            public void onSucceed(JSONObject resObj) {
                // The JSON response is parsed once here, and that OpenEntity serves both the
                // entity update and the user group sent with the bind request.
                OpenEntity open = new Gson().fromJson(resObj.toString(), OpenEntity.class);

                if (MyApplication.getInstance().enableDebugDisplay() && showToastWhenSuccess) {
                    JCToast.show("成功连接盒子" + boxEntity.getDisplay());
                }

                // Must run before userBoxBind, so that the box is saved as connected (connStatus
                // 1) before the server is told about the binding.
                JCBoxManager.getInstance().convertResponseToUserBoxEntityWhenConnectSuccessed(open, boxEntity);

                // 连接成功后向服务器绑定该盒子
                userBoxBind(boxEntity.getCode(),open.getData().getUserGroup(), userBoxBindCallback);
            }

            @Override
            public void onFailed(int code, String errorMsg, JSONObject resObj) {
                // Code 2001 only shows a message; the entry's connection status is left unchanged,
                // unlike any other failure code.
                if (code == 2001) {
                    JCToast.show(MyApplication.getInstance().getResources().getString(R.string.toast_user_not_exist));
                } else {
                    JCToast.toastError(code, errorMsg);
                    // Any other failure stores connStatus 2 and saves it, again without adding a
                    // box that is not already cached.
                    boxEntity.setLastConnType(AliceManager.getConnectionType());
                    boxEntity.setConnStatus(2);
                    JCBoxManager.getInstance().updateOnConn(boxEntity, false);

                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 根据盒子连接接口返回的信息，
     * 构造UserBoxEntity对象，用以更新信息
     */
    public void convertResponseToUserBoxEntityWhenConnectSuccessed(JSONObject result, UserBoxEntity boxEntity) {
        // Parses the raw JSON and hands it to the OpenEntity overload, so both overloads update
        // the entry in the same way.
        OpenEntity open = new Gson().fromJson(result.toString(), OpenEntity.class);
        convertResponseToUserBoxEntityWhenConnectSuccessed(open, boxEntity);
    }

    /**
     * 根据盒子连接接口返回的信息，
     * 构造UserBoxEntity对象，用以更新信息
     */
    public void convertResponseToUserBoxEntityWhenConnectSuccessed(OpenEntity open, UserBoxEntity targetEntity) {
        // Copies the box's serial number, group, network address, ports, service info and API
        // versions from the response into the entity passed in, replacing whatever it held.
        OpenData openData = open.getData();
        targetEntity.setSn(openData.getBoxSn());
        targetEntity.setGroup(openData.getUserGroup());
        // lastConn becomes the current time, which the comparator uses to put this box ahead of
        // older connections with the same status.
        targetEntity.setLastConn(System.currentTimeMillis());
        targetEntity.setLastConnType(AliceManager.getConnectionType());
        targetEntity.setJctvInfo(openData.getJctv());
        targetEntity.setJcnasInfo(openData.getJcnas());
        targetEntity.setJcmInfo(openData.getJcm());
        targetEntity.setSsid(openData.getSsid());
        targetEntity.setLastConnLocalIp(openData.getIpv4());
        targetEntity.setHport(openData.getHport());
        targetEntity.setHttpd(openData.getHttpd());
        targetEntity.setConnStatus(1);
        targetEntity.setApiVersionJcrc(openData.getApiVersionJcrc());
        targetEntity.setApiVersionJcnas(openData.getApiVersionJcnas());

        // With connStatus 1 and isConncetSuccess true, updateOnConn adds the box if it is new and
        // always makes it the current box.
        updateOnConn(targetEntity, true);
    }

    /**
     * 从已经连接过的box中取出指定的box,若没有连接过的box则返回null
     */
    public UserBoxEntity find(String boxCode) {
        JCLog.d(TAG, "findFirst() boxCode = " + boxCode);
        // Null and empty codes return null at once, before the cache is touched.
        if (TextUtils.isEmpty(boxCode)) {
            JCLog.w(TAG, "findFirst() boxCode = [" + boxCode + "] failed, code is empty.");
            return null;
        }
        UserBoxEntity result = null;
        // Loads from the database first when the cache is empty; if it is still empty afterwards,
        // the locked block below returns null.
        ifNullInit();
        synchronized (mListUserBox) {
            if (mListUserBox.isEmpty()) {
                JCLog.w(TAG, "findFirst() boxCode = [" + boxCode + "] failed, local box list is empty.");
                return null;
            }
            // Linear scan that returns the first entry with an equal code and skips null entries.
            for (UserBoxEntity box : mListUserBox) {
                if (box == null)
                    continue;
                if (boxCode.equals(box.getCode())) {
                    result = box;
                    break;
                }
            }
        }
        JCLog.d(TAG, "findFirst() boxCode = [" + boxCode + "] succeed, " + result);
        return result;
    }

    /**
     * 获取用户绑定列表中的信息，
     * 默认情况下，第一条记录为用户最后一次连接的box
     */
    public CopyOnWriteArrayList<UserBoxEntity> findAll() {
        // Returns the cache list itself, not a copy, so callers see later changes and any change
        // they make alters the cache.
        ifNullInit();
        JCLog.i(TAG, "find all mlistUserBox" + mListUserBox);
        return mListUserBox;
    }

    /**
     * 返回未登录时本机绑定的box
     */
    public CopyOnWriteArrayList<UserBoxEntity> findAllUnSync() {
        // Unlike findAll, this returns a new filtered list, so changing it does not touch the
        // cache.
        ifNullInit();
        return findAllUnSyncBox(mListUserBox);
    }

    /**
     * 获取本机历史连接过的box
     */
    public UserBoxEntity findCurrConn() {
        // Lookup order: the in-memory field, then the copy saved in JCConfig, then the head of the
        // sorted stored list. The first non-null result wins and is kept.
        if (mUserCurrBox != null) {
            return mUserCurrBox;
        }
        // The saved copy is returned as read, without checking that it is still in the cache.
        mUserCurrBox = JCConfig.getInstance().getLastConnBoxInfo();
        if(mUserCurrBox!=null){
            return mUserCurrBox;
        }
        // Returns null when no box is stored at all.
        ifNullInit();
        if (mListUserBox.isEmpty()) {
            return mUserCurrBox;
        }

        synchronized (mListUserBox) {
            // Sorts by status and recency, then rewrites the cache in that order, so the box
            // chosen as current is also at index 0.
            ArrayList<UserBoxEntity> userBoxListCurrent = new ArrayList<>(mListUserBox);
            Collections.sort(userBoxListCurrent, comparator);
            mListUserBox.clear();
            mListUserBox.addAll(userBoxListCurrent);
            // Saves the chosen box to JCConfig, so later calls return it without sorting again.
            updateLastConnBox(mListUserBox.get(0));
        }

        return mUserCurrBox;
    }

    /**
     * 查找本机当前连接的盒子的boxCode。
     * UserCurrBox 可能因修改remark和name而变化
     */
    public String findCurrConnBoxCode() {
        // An empty string stands for no current box, so callers never receive null here.
        UserBoxEntity box = findCurrConn();
        return box != null ? box.getCode() : "";
    }

    /**
     * 查找当前连接盒子的的同步配置信息。
     */
    public UserBoxSyncConfigEntity findCurrSyncConfig() {

        JCLog.d(TAG, "findCurrSyncConfig()");
        // Sync settings are stored per user, so nothing is read while no one is logged in.
        if (!JCDbManager.getInstance().isLogin()) { // 未登录不存
            JCLog.d(TAG, "findCurrSyncConfig() failed no login!");
            return null;
        }
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.d(TAG, "findCurrSyncConfig() boxCode=" + boxCode);
        String configKey = getUserBoxConfigKey(boxCode);

        // A missing key yields the default "", which is treated like unreadable JSON: the method
        // returns null in both cases.
        String configJson = JCConfig.getInstance().getString(configKey, "");
        UserBoxSyncConfigEntity config = null;

        // A parse failure is logged and swallowed, so callers cannot tell a corrupt stored value
        // from a missing one.
        if (!TextUtils.isEmpty(configJson)) {
            try {
                config = new Gson().fromJson(configJson, UserBoxSyncConfigEntity.class);
            } catch (Exception e) {
                JCLog.w(TAG, "findCurrSyncConfig() convert failed, json : " + configJson);
            }
        }

        JCLog.d(TAG, "findCurrSyncConfig() config=" + config);
        return config;
    }

    /**
     * 查找当前盒子的的同步配置信息。
     */
    public UserBoxSyncConfigEntity findSyncConfig(String boxCode) {

        JCLog.d(TAG, "findSyncConfig() boxCode=" + boxCode);
        if (!JCDbManager.getInstance().isLogin()) { // 未登录不存
            JCLog.d(TAG, "findSyncConfig() failed no login!");
            return null;
        }
        // Null is replaced with "", so the key matches the one updateCurrSyncConfig builds when
        // there is no current box, rather than ending in the text "null".
        if (boxCode == null) {
            boxCode = "";
        }
        String configKey = getUserBoxConfigKey(boxCode);

        String configJson = JCConfig.getInstance().getString(configKey, "");
        UserBoxSyncConfigEntity config = null;

        if (!TextUtils.isEmpty(configJson)) {
            try {
                config = new Gson().fromJson(configJson, UserBoxSyncConfigEntity.class);
            } catch (Exception e) {
                JCLog.w(TAG, "findSyncConfig() convert failed, json : " + configJson);
            }
        }

        JCLog.d(TAG, "findSyncConfig() config=" + config);
        return config;
    }

    /**
     * 初始化管理类，包含从数据库中获取己保存的box信息
     */
    public void init() {
        JCLog.i(TAG, "init() >>>>> start");
        //获得用户绑定的盒子列表
        ArrayList<UserBoxEntity> listUserBoxEntities = JCDbManager.getInstance().findAllUserBox();
        // The cache is cleared and refilled under the lock, so locked callers never see a partly
        // reloaded list; a null result from the database leaves it empty.
        synchronized (mListUserBox) {
            mListUserBox.clear();
            if (listUserBoxEntities != null) {
                mListUserBox.addAll(listUserBoxEntities);
            }
        }
        // Clears the current box in memory and in JCConfig, so a saved last box cannot outlive an
        // empty box list.
        if (mListUserBox.isEmpty()) {
            // 初始化的时候为了避免出现上次本地缓存的缓存定位盒子为最近连接盒子，
            // 在此处将盒子状态置空
            updateLastConnBox(null);
        } else {
            // contains uses UserBoxEntity.equals. On the first call from the constructor
            // mUserCurrBox is still null, so this check only matters when init is called again
            // later.
            if (mUserCurrBox != null && !mListUserBox.contains(mUserCurrBox)) {
                // 因清理数据有数据的变化时，判断如果当前为最近连接盒子，在此处将盒子状态置空，不使用本地备份
                updateLastConnBox(null);
            }
        }
        JCLog.d(TAG, "init() >>>>> end");
    }

    /**
     * 重置box列表的连接状态并保存
     */
    public boolean initBoxStatus() {
        JCLog.d(TAG, "initBoxStatus() >>>>> start");
        // Rebuilds the cache from the database with every entry's connStatus reset to 0. A null
        // database result leads to an empty list being saved.
        ArrayList<UserBoxEntity> listUserBoxEntities = JCDbManager.getInstance().findAllUserBox();
        if (listUserBoxEntities == null) {
            listUserBoxEntities = new ArrayList<UserBoxEntity>();
        }
        ArrayList<UserBoxEntity> listToSave;
        synchronized (mListUserBox) {
            mListUserBox.clear();
            if (!listUserBoxEntities.isEmpty()) {
                for (UserBoxEntity bean : listUserBoxEntities) {
                    bean.setConnStatus(0);
                    mListUserBox.add(bean);
                }
            }
            listToSave = new ArrayList<>(mListUserBox);
        }
        // Writes to the database directly instead of through update(), so the list is neither
        // re-sorted nor passed to JcrcManager here.
        return JCDbManager.getInstance().insertOrUpdateLoginUserBox(listToSave);
    }

    /**
     * 当前连接的box是否是pc box
     */
    public boolean isCurrPCBox() {
        UserBoxEntity entity = findCurrConn();
        return entity != null && entity.isPCBox();
    }

    /**
     * 无绑定盒子的用户
     *
     * @return true:无绑定的盒子
     */
    public boolean isNoBoxUser() {
        // Reads the cache as it is, without loading from the database, so it returns true when the
        // cache has not been loaded yet.
        return mListUserBox.isEmpty();
    }

    /**
     * 接收到用户信息返回后的合并方法
     */
    public synchronized boolean mergeAfterUserDetailsCallback(List<UserBoxEntity> listUserBoxEntities) {

        // Synchronised on the manager itself, the same monitor as updateOnConn, so the two never
        // run at the same time. Each case below ends in update(), which re-sorts the result and
        // saves it.
        JCLog.d(TAG, "mergeFromCloud() >>>> start >>>  " + listUserBoxEntities);

        // 1、如果本地未登录的box为空,则将服务器返回的远程列表作为当前box保存
        if (mListUserBox.isEmpty()) {
            // Case 1: with nothing local, the server list is taken as it is; a null or empty
            // server list simply saves an empty list.
            if (listUserBoxEntities != null && !listUserBoxEntities.isEmpty()) {
                mListUserBox.addAll(listUserBoxEntities);
            }
            JCLog.d(TAG, "mergeFromCloud()   >>>> finished >>> by case1 , result[" + mListUserBox + "]");
            return update();
        }

        // 2、如果返回列表为空或null
        if (listUserBoxEntities == null || listUserBoxEntities.isEmpty()) {
            // Case 2: only boxes that were synced to the server are removed when it reports none;
            // boxes bound locally and never synced are kept.
            CopyOnWriteArrayList<UserBoxEntity> syncBoxes = findAllSyncBox(mListUserBox);
            if (!syncBoxes.isEmpty()) {
                // 删除所有已同步的box,服务器返回的盒子列表为空删除盒子对应的传送文件列表
                mListUserBox.removeAll(syncBoxes);
                for (UserBoxEntity box : syncBoxes) {
                    String boxId = box.getCode();
                    // 解绑定或盒子重装，删除盒子，这里调用删除此盒子的传送任务记录。
                    JCDbManager.getInstance().deleteTaskInfoByBoxCode(boxId);
                }
            }
            JCLog.d(TAG, "mergeFromCloud()   >>>> finished >>> by case5 , result[" + mListUserBox + "]");
            return update();
        }

        // 3、如果本地box列表中有且仅有一个，且服务器返回的列表中也有且仅有一个
        if (mListUserBox.size() == 1 && listUserBoxEntities.size() == 1) {
            // Case 3: one entry on each side. Equal entries are merged in place; unequal ones both
            // stay, and the server entry is appended.
            UserBoxEntity localBox = mListUserBox.get(0);
            UserBoxEntity cloudBox = listUserBoxEntities.get(0);
            // merge cannot return null here, because localBox is non-null and equals cloudBox, so
            // the list never receives a null entry.
            if (localBox.equals(cloudBox)) {
                // 3.1 如果本地box不为空，且与服务器返回的列表中的盒子相同，则合并值
                UserBoxEntity mergedBox = merge(localBox, cloudBox);
                mListUserBox.clear();
                mListUserBox.add(mergedBox);
            } else {
                // 3.2 如果本地box与服务器返回的列表不相同,则保留本地及服务器返回的所有box
                mListUserBox.add(cloudBox);
            }
            JCLog.d(TAG, "mergeFromCloud()   >>>> finished >>> by case2or3-3.1 , result[" + mListUserBox + "]");
            return update();
        }

        // General case: the list is split into four sets, all compared with UserBoxEntity.equals.
        // removeAll works on copies, so the cache stays unchanged until the final rewrite.
        CopyOnWriteArrayList<UserBoxEntity> listLocal = new CopyOnWriteArrayList<>(mListUserBox);
        CopyOnWriteArrayList<UserBoxEntity> listCloud = new CopyOnWriteArrayList<>(listUserBoxEntities);

        // 4、本地有的服务器没有的box
        listLocal.removeAll(listUserBoxEntities);
        // Boxes only on the device; they become candidates for removal, depending on whether they
        // were synced.
        CopyOnWriteArrayList<UserBoxEntity> localfilterbox = new CopyOnWriteArrayList<>(listLocal);

        // 5、服务器有的本地没有的box
        listCloud.removeAll(mListUserBox);
        // Boxes only on the server; these are always kept.
        CopyOnWriteArrayList<UserBoxEntity> cloudfilterbox = new CopyOnWriteArrayList<>(listCloud);

        // 6、本地存在，并且服务器返回存在的box（本地对象）
        listLocal.clear();
        listLocal.addAll(mListUserBox);
        // Local objects that the server also lists, found by removing the local-only ones from a
        // full local copy.
        listLocal.removeAll(localfilterbox);
        CopyOnWriteArrayList<UserBoxEntity> listBothExist = new CopyOnWriteArrayList<>(listLocal);

        // 7、本地存在，并且服务器返回存在的box（服务器对象）
        listCloud.clear();
        listCloud.addAll(listUserBoxEntities);
        // The server's objects for the same boxes, which provide the data for merge below.
        listCloud.removeAll(cloudfilterbox);
        CopyOnWriteArrayList<UserBoxEntity> listDeletedByOther = new CopyOnWriteArrayList<>(listCloud);

        // 8、最后的box列表
        CopyOnWriteArrayList<UserBoxEntity> listResult = new CopyOnWriteArrayList<>();

        // 9、保留只存在本地且未同步到jcbm的box，以及只存在服务器的box
        localfilterbox.removeAll(findAllSyncBox(localfilterbox));
        // Local-only boxes that were synced have been dropped by the server, so they are removed.
        // For example, local [A synced, B unsynced, C] and server [C', D] gives local-only {B},
        // cloud-only {D}, shared {C}, and a final list of B, D and the merged C.
        listResult.addAll(localfilterbox);
        listResult.addAll(cloudfilterbox);

        // With no shared boxes, the result is just unsynced local-only boxes plus server-only
        // boxes.
        if (listBothExist.isEmpty()) {
            //遍历原始的本地对象,如果不是现在的本地对象，删除对应box的上传记录表
            List<UserBoxEntity> deleteBoxs = new ArrayList<>(mListUserBox);
            // Every original local box missing from the result has its transfer task records
            // deleted; in the example above, that is A.
            deleteBoxs.removeAll(listResult);
            for (UserBoxEntity unBindLocalBox : deleteBoxs) {
                String boxId = unBindLocalBox.getCode();
                //解绑定或盒子重装，删除盒子，这里调用删除此盒子的传送任务记录。
                JCDbManager.getInstance().deleteTaskInfoByBoxCode(boxId);
            }

            mListUserBox.clear();
            mListUserBox.addAll(listResult);
            JCLog.d(TAG, "mergeFromCloud()   >>>> finished >>> by case2or3-3.2.1/2 , result[" + mListUserBox + "]");
            return update();
        }

        // 10、本地与服务器都存在的box，合并服务器返回的信息
        for (UserBoxEntity local : listBothExist) {
            if (local == null) {
                continue;
            }
            // Pairs each local box with its equal server object. The local object is merged in
            // place, so existing references to it stay valid.
            int index = listDeletedByOther.indexOf(local);
            if (index < 0) {
                continue;
            }
            UserBoxEntity cloud = listDeletedByOther.get(index);
            UserBoxEntity mergeResultBox = merge(local, cloud);
            if (mergeResultBox == null) {
                continue;
            }
            listResult.add(mergeResultBox);
        }

        //遍历原始的本地对象,如果不是现在的本地对象，删除对应box的上传记录表
        List<UserBoxEntity> deleteBoxs = new ArrayList<>(mListUserBox);
        // Same clean-up as the branch above, now run against the merged result.
        deleteBoxs.removeAll(listResult);
        for (UserBoxEntity unBindLocalBox : deleteBoxs) {
            String boxId = unBindLocalBox.getCode();
            //解绑定或盒子重装，删除盒子，这里调用删除此盒子的传送任务记录。
            JCDbManager.getInstance().deleteTaskInfoByBoxCode(boxId);
        }

        // The cache is replaced in one step at the end, after all set arithmetic on the copies has
        // finished.
        mListUserBox.clear();
        mListUserBox.addAll(listResult);
        JCLog.d(TAG, "mergeFromCloud()   >>>> finished >>> by case2or3-3.2.3 , result[" + mListUserBox + "]");

        return update();

    }

    /**
     * 用户登出
     * 清空用户box列表及当前连接的box
     */
    public void onLogout() {
        // Clears the in-memory state only; the database rows are left untouched.
        synchronized (mListUserBox) {
            mListUserBox.clear();
        }
        // Set directly rather than through updateLastConnBox, so the copy saved in JCConfig stays,
        // and a later findCurrConn reads it back.
        mUserCurrBox = null;
        JCLog.d(TAG, "onLogout()");
    }

    /**
     * 更新指定box的设备信息。
     */
    public boolean updateBoxInfo(String boxCode, UserBoxEntity info) {
        // Returns false when the cache stays empty after loading, or when no entry has the given
        // code.
        ifNullInit();
        if (mListUserBox.isEmpty()) {
            JCLog.d(TAG, "updateRemark() boxCode[" + boxCode + "] userBoxEntity:[" + info + "] failed, current box cache is empty.");
            return false;
        }

        UserBoxEntity result = null;
        synchronized (mListUserBox) {
            for (int i = 0; i < mListUserBox.size(); i++) {
                UserBoxEntity temp = mListUserBox.get(i);
                // Only device details are copied; name, remark, group and connection status stay
                // as they were. Only the first entry with a matching code is changed.
                if (Objects.equals(temp.getCode(), boxCode)) {
                    temp.setMac(info.getMac());
                    temp.setOs(info.getOs());
                    temp.setOsVer(info.getOsVer());
                    temp.setDiskInfoList(info.getDiskInfoList());
                    temp.setJctvInfo(info.getJctvInfo());
                    temp.setJcnasInfo(info.getJcnasInfo());
                    temp.setJcmInfo(info.getJcmInfo());
                    temp.setLastConnLocalIp(info.getLastConnLocalIp());
                    temp.setSsid(info.getSsid());
                    // Writes the same object back into its slot; the fields were already changed
                    // in place on that object.
                    mListUserBox.set(i, temp);
                    result = temp;
                    break;
                }
            }
        }
        if (result == null) {
            return false;
        }

        boolean isUpdateSuccess = update();
        // The current box is refreshed and an UPDATEBOX event is posted only if the save succeeded
        // and the edited box is the current one.
        if (isUpdateSuccess && mUserCurrBox != null && Objects.equals(mUserCurrBox.getCode(), boxCode)) {
            updateLastConnBox(result);
            JCEvent<UserBoxEntity> event = new JCEvent<>(UserBoxEntity.class, JCEventType.UPDATEBOX);
            event.setData(mUserCurrBox);
            JCEventManager.post(event);

        }
        return isUpdateSuccess;
    }

    /**
     * 设置当前连接盒子的同步配置信息。
     *
     * @return 更新是否成功。
     */
    public boolean updateCurrSyncConfig(UserBoxSyncConfigEntity config) {

        JCLog.d(TAG, "updateCurrSyncConfig() config : " + config);
        // A null config, or no logged-in user, stores nothing and returns false.
        if (config == null) {
            return false;
        }

        if (!JCDbManager.getInstance().isLogin()) { // 未登录不存
            JCLog.d(TAG, "updateCurrSyncConfig() failed no login!");
            return false;
        }
        // The key is built from the current box's code, so when no box is current the config is
        // stored under the key ending in "".
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.d(TAG, "updateCurrSyncConfig() boxCode=" + boxCode);
        String configKey = getUserBoxConfigKey(boxCode);

        // The new JSON replaces whatever is already stored under this key, and the method then
        // returns true.
        String json = new Gson().toJson(config);
        JCConfig.getInstance().saveString(configKey, json);

        return true;
    }

    /**
     * 网络连接成功后更新box信息
     */
    public synchronized boolean updateOnConn(UserBoxEntity userBoxEntity, Boolean isConncetSuccess) {
        // Copies connection details into the cached entry with the same code, adds a new unsynced
        // entry only after a successful connect, may make it the current box, then saves through
        // update(). Synchronised on the manager, like mergeAfterUserDetailsCallback.
        JCLog.d(TAG, "updateOnConn() [" + "boxCode=" + userBoxEntity.getCode() + ",VersionJcnas=" + userBoxEntity.getApiVersionJcnas() + ",boxSn=" + userBoxEntity.getSn() + ",userGroup=" + userBoxEntity.getGroup() + ",connTime=" + userBoxEntity.getLastConn() + ",jctv=" + userBoxEntity.getJctvInfo() + ",jcnas=" + userBoxEntity.getJcnasInfo() + ",jcm=" + userBoxEntity.getJcmInfo() + ",ssid=" + userBoxEntity.getSsid() + ",ipv4=" + userBoxEntity.getLastConnIp() + ",connType=" + userBoxEntity.getLastConnType() + ",isConncetSuccess=" + isConncetSuccess + "]");

        // Loading first means an entry saved earlier can be found even when the cache has not been
        // filled yet.
        ifNullInit();
        UserBoxEntity resultBox = null;
        synchronized (mListUserBox) {
            // 1、根据绑定列表的box，找出与box历史记录中匹配的box
            if (!mListUserBox.isEmpty()) {
                // Matching is by code only; the first equal code wins.
                for (UserBoxEntity bean : mListUserBox) {
                    if (Objects.equals(bean.getCode(), userBoxEntity.getCode())) {
                        resultBox = bean;
                        break;
                    }
                }
            }

            // 2、box历史记录中没有则考虑是否添加
            if (resultBox == null) {
                // 连接失败则没有新添加
                if (!isConncetSuccess) return false;

                // New boxes start as unsynced, so a later empty server list in
                // mergeAfterUserDetailsCallback keeps them.
                resultBox = new UserBoxEntity();
                resultBox.setSync(false);
            }

            //3、信息更新
            resultBox.setRemark(userBoxEntity.getRemark());
            // Every field listed below is replaced from the argument, including remark and bind
            // time, even when the argument holds null for them.
            resultBox.setCode(userBoxEntity.getCode());
            resultBox.setSn(userBoxEntity.getSn());
            resultBox.setBindTime(userBoxEntity.getBindTime());
            resultBox.setGroup(userBoxEntity.getGroup());
            resultBox.setOs(userBoxEntity.getOs());
            resultBox.setLastConnType(userBoxEntity.getLastConnType());
            resultBox.setConnStatus(userBoxEntity.getConnStatus());
            resultBox.setLastConn(userBoxEntity.getLastConn());
            resultBox.setJctvInfo(userBoxEntity.getJctvInfo());
            resultBox.setJcmInfo(userBoxEntity.getJcmInfo());
            resultBox.setJcnasInfo(userBoxEntity.getJcnasInfo());
            resultBox.setLastConnLocalIp(userBoxEntity.getLastConnLocalIp());
            resultBox.setHport(userBoxEntity.getHport());
            resultBox.setSsid(userBoxEntity.getSsid());
            resultBox.setApiVersionJcrc(userBoxEntity.getApiVersionJcrc());
            resultBox.setApiVersionJcnas(userBoxEntity.getApiVersionJcnas());
            //添加修改之前的未处理box ，更新的时候相同的元素不再进行添加
            mListUserBox.remove(resultBox);
            // remove and add move the entry to the end of the list, without duplicating it;
            // update() re-sorts afterwards anyway.
            mListUserBox.add(resultBox);

            //4、本地历史记录为空、连接状态为3或1、或为当前box时，更新历史连接的box为当前box
            if (mUserCurrBox == null || 3 == resultBox.getConnStatus() || 1 == resultBox.getConnStatus() || Objects.equals(resultBox.getCode(), mUserCurrBox.getCode())) {
                // Becomes the current box when there is none yet, when connStatus is 3 or 1, or
                // when it already has the current box's code. A failed update of another box
                // leaves the current box unchanged.
                updateLastConnBox(resultBox);
            }
        }

        // Saving runs outside the list lock but still under the manager monitor.
        boolean result = update();
        JCLog.d(TAG, "updateOnConn() [" + "boxCode=" + userBoxEntity.getCode() + ",VersionJcnas=" + userBoxEntity.getApiVersionJcnas() + ",boxSn=" + userBoxEntity.getSn() + ",userGroup=" + userBoxEntity.getGroup() + ",connTime=" + userBoxEntity.getLastConn() + ",connType=" + userBoxEntity.getLastConnType() + ",jctv=" + userBoxEntity.getJctvInfo() + ",jcnas=" + userBoxEntity.getJcnasInfo() + ",jcm=" + userBoxEntity.getJcmInfo() + ",ssid=" + userBoxEntity.getSsid() + ",ipv4=" + userBoxEntity.getLastConnIp() + "] finished," + "result = " + result);
        return result;
    }

    /**
     * 从云端同步box绑定信息
     */
    public boolean updateOnReportBind(String boxCode, int userGroup) {

        // Returns false at once when there are still no boxes after loading.
        ifNullInit();
        if (mListUserBox.isEmpty()) {
            JCLog.d(TAG, "updateOnReportBind() boxCode[" + boxCode + "] userGroup:[" + userGroup + "] failed, current box cache is empty.");
            return false;
        }

        synchronized (mListUserBox) {
            // Unlike updateRemark, there is no break here, so every entry with this code is marked
            // synced and given the new group.
            for (int i = 0; i < mListUserBox.size(); i++) {
                UserBoxEntity temp = mListUserBox.get(i);
                if (Objects.equals(temp.getCode(), boxCode)) {
                    temp.setSync(true);
                    temp.setGroup(userGroup);
                    mListUserBox.set(i, temp);
                }
            }
        }

        // The result comes from the save even when no entry had the code, so true does not prove
        // that a box was changed.
        boolean result = update();
        JCLog.d(TAG, "updateOnReportBind() boxCode[" + boxCode + "] userGroup:[" + userGroup + "] finished , result is " + result);

        return result;

    }

    /**
     * 从云端同步box解绑信息
     */
    public boolean updateOnReportUnBind(String boxCode) {

        ifNullInit();
        if (mListUserBox.isEmpty()) {
            JCLog.d(TAG, "updateOnReportUnBind() boxCode[" + boxCode + "] failed, current box cache is empty.");
            return false;
        }

        synchronized (mListUserBox) {
            // Removes only the first entry with this code, working on a copy; the cache is then
            // replaced with that copy under the lock.
            ArrayList<UserBoxEntity> userBoxList = new ArrayList<>(mListUserBox);
            Iterator<UserBoxEntity> iterator = userBoxList.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(iterator.next().getCode(), boxCode)) {
                    iterator.remove();
                    break;
                }
            }
            mListUserBox.clear();
            mListUserBox.addAll(userBoxList);
        }

        // If the unbound box was the current one, the saved current box is cleared and both
        // AliceManager and JCCacheManager are logged out.
        if (mUserCurrBox != null && boxCode.equals(mUserCurrBox.getCode())) {
            // 当前时当前盒子，则清空缓存的历史盒子连接状态
            updateLastConnBox(null);
            AliceManager.getInstance().onLogout();
            JCCacheManager.getInstance().onLogout();
        }
        //如果解绑的相匹配，这里调用删除此盒子的传送任务记录。
        JCDbManager.getInstance().deleteTaskInfoByBoxCode(boxCode);

        // Transfer tasks for the code are deleted before saving, whether or not the box was found
        // in the cache.
        boolean result = update();
        JCLog.d(TAG, "updateOnReportUnBind() boxCode[" + boxCode + "] finished , result is " + result);

        return result;

    }

    /**
     * 从云端同步box备注信息
     */
    public boolean updateRemark(String boxCode, String remark) {

        ifNullInit();
        if (mListUserBox.isEmpty()) {
            JCLog.d(TAG, "updateRemark() boxCode[" + boxCode + "] remark:[" + remark + "] failed, current box cache is empty.");
            return false;
        }

        // A null remark is stored as "".
        if (remark == null) {
            remark = "";
        }

        UserBoxEntity result = null;
        synchronized (mListUserBox) {
            // Only the first entry with the code is changed; with no match, the method returns
            // false without saving.
            for (int i = 0; i < mListUserBox.size(); i++) {
                UserBoxEntity temp = mListUserBox.get(i);
                if (Objects.equals(temp.getCode(), boxCode)) {
                    temp.setRemark(remark);
                    mListUserBox.set(i, temp);
                    result = temp;
                    break;
                }
            }
        }
        if (result == null)
            return false;

        boolean isUpdateSuccess = update();
        JCLog.d(TAG, "updateRemark() boxCode[" + boxCode + "] remark:[" + remark + "] finished , result is " + isUpdateSuccess);
        // Same rule as updateBoxInfo: the current box is refreshed and an UPDATEBOX event is
        // posted only after a successful save of that box.
        if (isUpdateSuccess && mUserCurrBox != null && Objects.equals(mUserCurrBox.getCode(), boxCode)) {
            updateLastConnBox(result);
            JCEvent<UserBoxEntity> event = new JCEvent<>(UserBoxEntity.class, JCEventType.UPDATEBOX);
            event.setData(mUserCurrBox);
            JCEventManager.post(event);

        }
        return isUpdateSuccess;

    }

    /**
     * 设置指定盒子的同步配置信息。
     */
    public boolean updateSyncConfig(String boxCode, UserBoxSyncConfigEntity config) {

        JCLog.d(TAG, "updateSyncConfig() [" + boxCode + "], config : " + config);
        // Mirrors updateCurrSyncConfig, but with an explicit code: a null config or no login
        // returns false and stores nothing.
        if (config == null) {
            return false;
        }

        if (!JCDbManager.getInstance().isLogin()) { // 未登录不存
            JCLog.d(TAG, "updateSyncConfig() failed no login!");
            return false;
        }

        // Null becomes "", which gives the same key updateCurrSyncConfig and findSyncConfig build
        // for an empty code.
        if (boxCode == null) {
            boxCode = "";
        }
        String configKey = getUserBoxConfigKey(boxCode);
        String json = new Gson().toJson(config);
        JCConfig.getInstance().saveString(configKey, json);

        return true;
    }

    /*************************
     * box排序：按状态升序，状态相同时最近连接的box在前
     ****************************************************/
    private final Comparator<UserBoxEntity> comparator = (o1, o2) -> {
        // A null on either side counts as equal, so nulls keep their relative place in the stable
        // sort.
        if (o1 == null || o2 == null) {
            return 0;
        }
        // A lower getStatusInt sorts first. For example, status 0 comes before status 1, whatever
        // the connection times.
        if (o1.getStatusInt() > o2.getStatusInt()) {
            return 1;
        }
        // When statuses are equal, a larger lastConn comes first. For example, with o1 at 100 and
        // o2 at 200, the method returns 1, so o2 moves ahead.
        if (o1.getStatusInt() == o2.getStatusInt() && o1.getLastConn() < o2.getLastConn()) {
            return 1;
        }
        if (o1.getStatusInt() == o2.getStatusInt() && Long.compare(o1.getLastConn(), o2.getLastConn()) == 0) {
            return 0;
        }
        // Reached when o1 has a lower status, or the same status and a newer lastConn.
        return -1;
    };
}
