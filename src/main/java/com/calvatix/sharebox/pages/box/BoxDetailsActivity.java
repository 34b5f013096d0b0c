/*
 * Shows one box's details and starts box updates from this screen. The box entity from the
 * launching intent is drawn at once by getManagerInfo. getBoxInfo then fetches fresh data and
 * redraws the page with it, and each getManagerInfo pass also caches the jcm, jcnas and jctv
 * version strings in mediaInfo, nasInfo and tvInfo. Tapping the update row does one of two things:
 * it sends a single update request, or it fetches the server's version list and compares each
 * client through parseVersionName and checkNeedUpdate before updateClients asks the box to update.
 * Remark editing happens on another page and comes back through onActivityResult, and leaving the
 * page hands the possibly changed entity back through PageRouter.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.VersionUpdateNewEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.entity.CheckUpdateEntity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route
public class BoxDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Update states returned by checkNeedUpdate and tested in updateClients; checkNeedUpdate can
     * also pass the server entry's update type through unchanged, and checkUpdateClient uses -1
     * for a client the server list did not mention.
     */
    public static final int CAN_UPDATE=0;
    public static final int MUST_UPDATE=1;
    public static final int DONT_NEED_UPDATE=2;

    /**
     * Remark passed to the edit page; set from the entity in getManagerInfo and from the edit
     * page's result.
     */
    String remark;

    /**
     * Kept so the anonymous callbacks can pass this activity to JCToast.toastError.
     */
    private BoxDetailsActivity activity = this;
    private String TAG = "BoxDetailsActivity";

    private UserBoxEntity boxEntity;
    /**
     * Version strings of the form "name,buildCode" for the jcm, jcnas and jctv clients;
     * getManagerInfo only overwrites them with non-empty values, so an earlier value survives a
     * later fetch that lacks one, and empty means unknown.
     */
    private String mediaInfo = "";
    private String nasInfo = "";
    private String tvInfo = "";

    /**
     * Per-client results of the last comparison in checkUpdateClient, reset to -1 before each
     * request.
     */
    private int jctvUpdateState;
    private int jcmUpdateState;
    private int jcnasUpdateState;

    //控件
    private TextView statusView;
    private TextView netView;
    private TextView recordView;
    private TextView localInfoView;
    private TextView boxIdView;
    private TextView diskView;
    private TextView devicesView;
    private TextView macView;
    private TextView remarkView;

    private final Resources resources = MyApplication.getInstance().getResources();//取字符串资源

    /**
     * Returns the part after the first comma as an int, e.g. "1.2.3,45" gives 45, or -1 for empty
     * input.
     */
    private int parseBuildCode(String content){
        JCLog.i(TAG, "getBuildCode:" + content);

        if (TextUtils.isEmpty(content)) {
            return -1;
        }

        int currentBuildCode = Integer.parseInt(content.split(",")[1]);
        JCLog.i(TAG, "currentBuildCode" + "  " + currentBuildCode);

        return currentBuildCode;
    }

    /**
     * Returns the text before the first comma, e.g. "1.2.3,45" gives "1.2.3"; a string without a
     * comma comes back whole, and empty input gives an empty name.
     */
    private String parseVersionName(String content) {
        JCLog.i(TAG, "getVersionName:" + content);

        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String currentVersionName = content.split(",")[0];
        JCLog.i(TAG, "currentVersionName" + "  " + currentVersionName);

        return currentVersionName;
    }

    /**
     * Runs on first creation and on each new intent. It registers refreshLocalIp as the
     * network-state callback, shows the entity from the "userboxentity" extra right away, then
     * requests fresh box info that overwrites the entity's fields and redraws. The views must
     * already be bound by init.
     */
    private void handleIntent(Intent intent) {
        registerNetworkStringCallback(this::refreshLocalIp);
        this.getNetworkInfo();
        boxEntity = (UserBoxEntity) intent.getSerializableExtra("userboxentity");
        getManagerInfo(boxEntity);
        getBoxInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // init must come before handleIntent, which writes to the views init binds.
        setContentView(R.layout.activity_boxinfo);
        this.init();
        handleIntent(getIntent());
    }

    /**
     * 比较版本号的大小
     *
     * @return 1为需要更新 2为不需要更新，版本较低时返回更新类型
     */

    private int checkNeedUpdate(String currentVersionName, int currentBuildCode, VersionUpdateNewEntity entity) {
        JCLog.i(TAG, "needUpdate");
        String updateVersionName = entity.getVersionName();
        JCLog.i(TAG, "needUpdate:currentVersionName=" + currentVersionName + " | targetVersionName=" + updateVersionName);

        // A target with no version name means nothing to install; a target present while the
        // current version is unknown forces MUST_UPDATE whatever the server's update type is.
        if (TextUtils.isEmpty(updateVersionName)) {
            return DONT_NEED_UPDATE;
        } else {
            if (TextUtils.isEmpty(currentVersionName)) {
                return MUST_UPDATE;
            }
        }

        // Segments are compared left to right, as many as the current version has. With "1.2.3"
        // against "1.3.0", 2 < 3 in the second segment, so the server's update type is returned.
        // With "1.4" against "1.3.9", the second segment decides DONT_NEED_UPDATE. An empty
        // segment, as in "1..2", reads as -1. When all are equal, a further non-zero segment of
        // the target, as in "1.2" against "1.2.1", returns the server's update type.
        try {
            String[] curVersionArr = currentVersionName.split("\\.");
            String[] targetVersionArr = updateVersionName.split("\\.");

            for (int i = 0; i < curVersionArr.length; i++) {
                int curV = -1;
                if (!TextUtils.isEmpty(curVersionArr[i])) {
                    curV = Integer.parseInt(curVersionArr[i]);
                }
                JCLog.i(TAG, "cur " + i + " =" + curV);
                if (curV < 0) { //取当前版本号失败，强制更新
                    return MUST_UPDATE;
                }

                int targetV = -1;
                if (i < targetVersionArr.length && !TextUtils.isEmpty(targetVersionArr[i])) {
                    targetV = Integer.parseInt(targetVersionArr[i]);
                }
                JCLog.i(TAG, "target " + i + " =" + targetV);

                if (targetV < 0) { //取目标版本号失败，不更新
                    return DONT_NEED_UPDATE;
                }

                if (curV < targetV) {
                    // The server entry's update type is returned as is, so the caller may see
                    // CAN_UPDATE, MUST_UPDATE or any other value the server sends.
                    return entity.getUpdateType();
                } else if (curV > targetV) {
                    return DONT_NEED_UPDATE;
                }
            }
            // Only reached when every shared segment matches; e.g. "1.2" against "1.2.0" stays up
            // to date because the extra segment is zero.
            for (int i = curVersionArr.length; i < targetVersionArr.length; i++) {
                if (!TextUtils.isEmpty(targetVersionArr[i]) && Integer.parseInt(targetVersionArr[i]) > 0) {
                    return entity.getUpdateType();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Reached when every segment is equal (further target segments zero) or a segment is not
        // numeric, so both cases count as up to date.
        return DONT_NEED_UPDATE;
    }

    /**
     * 刷新本机IP
     */
    private void refreshLocalIp(String netState) {
        // 获取本机IP
        String localIp = DeviceUtil2.getLocalIpAddress();
        // The IP is read from the device on every call rather than from the entity, and a
        // non-empty network state from the callback is appended in parentheses.
        if (!TextUtils.isEmpty(localIp)) {
            localInfoView.setText("本机IP:" + localIp);
        } else {
            localInfoView.setText("本机IP: - - ");
        }

        // 通知网络对应的状态
        if (!TextUtils.isEmpty(netState)) {
            localInfoView.append("(" + netState + ")");
        }
    }

    //主页面返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 201 with resultCode 101 is handled. A missing intent or extra leaves
        // the entity's remark empty, while the remark field and the view take the raw extra, which
        // may be null.
        if (requestCode == 201 && resultCode == 101) {
            String isTrue = data != null ? data.getStringExtra("result") : "";
            boxEntity.setRemark(isTrue != null ? isTrue : "");
            remark = isTrue;
            remarkView.setText(isTrue);
        }
    }

    /**
     * 模块信息描述
     */
    public static String getDiskInfo(List<UserBoxEntity.DiskInfo> diskinfo) {
        // Builds one line per disk: the label, a space, the used size (total minus available) of
        // each volume joined by " ;", then "/" and the disk's total size, all formatted by
        // UnitUtil.formatFileSize. A disk with two volumes gives "label used1 ;used2/total", one
        // with no volumes gives "label /total", and null or empty input gives an empty string.
        if (null == diskinfo || diskinfo.size() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < diskinfo.size(); i++) {
            if (i > 0) {
                sb.append("\n");
            }

            UserBoxEntity.DiskInfo disk = diskinfo.get(i);
            sb.append(disk.getLabel());
            sb.append(" ");

            if (null != disk.getVolumeList() && disk.getVolumeList().size() != 0) {
                for (int j = 0; j < disk.getVolumeList().size(); j++) {
                    if (j > 0) {
                        sb.append(" ;");
                    }
                    sb.append(UnitUtil.formatFileSize((((UserBoxEntity.VolumeListBean) disk.getVolumeList().get(j)).getTotalSize() - ((UserBoxEntity.VolumeListBean) disk.getVolumeList().get(j)).getAvaibleSize())));
                }
            }
            sb.append("/" + UnitUtil.formatFileSize(disk.getSize()));
        }
        return sb.toString();
    }

    /**
     * 网络请求更新
     */
    private void updateClients(int updateJctv, int updateJcm, int updateJcnas, String client) {
        // Only the up-to-date toast shows when all three are DONT_NEED_UPDATE; the request is sent
        // when at least one is CAN_UPDATE or MUST_UPDATE. Any other mix, such as states left at
        // -1, shows nothing. The request names the whole comma list given to checkUpdateClient,
        // not only the clients needing an update.
        JCLog.i(TAG, "updateJctv  " + updateJctv + "|" + "updateJcm" + updateJcm + "|" + "updateJcnas" + updateJcnas);

        if (updateJctv == DONT_NEED_UPDATE && updateJcm == DONT_NEED_UPDATE && updateJcnas == DONT_NEED_UPDATE) {
            JCToast.show(getString(R.string.update_recent_version));
        } else {
            if (updateJctv == MUST_UPDATE || updateJctv == CAN_UPDATE || updateJcm == MUST_UPDATE || updateJcm == CAN_UPDATE || updateJcnas == MUST_UPDATE || updateJcnas == CAN_UPDATE) {
                AliceManager.updateBox(client, new AliceManager.SyncRetryObserver(this, false) {
                    @Override
                    protected void onSyncSuccess(JSONObject resp) {
                        JCLog.i(TAG, "resp" + resp.toString());
                        JCToast.show(getString(R.string.update_start_update));
                    }

                    @Override
                    protected void onSyncFailure(int code, String msg, JSONObject data) {
                        JCLog.i(TAG, "updatefail" + msg);
                        JCToast.toastError(activity, code, msg);
                    }

                    @Override
                    protected void onSyncStart() {
                        JCLog.i(TAG, "START");
                    }

                    @Override
                    protected void onSyncFinish() {
                        JCLog.i(TAG, "FINISH");
                    }
                });
            }
        }

    }

    /**
     * 网络请求（新）更新
     */
    private void requestBoxUpdate() {
        // Used for boxes whose jcnas API version is at least 3400. The JSON reply is mapped to
        // CheckUpdateEntity; data.state 1 shows the update-started toast and 0 the up-to-date
        // toast. Any other state, or missing data, shows nothing.
        AliceManager.updateBoxNew(new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, "resp" + resp.toString());

                CheckUpdateEntity entity = new Gson().fromJson(resp.toString(), CheckUpdateEntity.class);
                if (entity == null) return;
                CheckUpdateEntity.CheckUpdateBean data = entity.data;
                if (data == null) return;
                int state = data.state;
                if (state == 1) {
                    JCToast.show(getString(R.string.update_start_update));
                } else if (state == 0) {
                    JCToast.show(getString(R.string.update_recent_version));
                }
            }

            @Override
            protected void onSyncFailure(int code, String msg, JSONObject data) {
                JCLog.i(TAG, "updatefail" + msg);
                JCToast.toastError(activity, code, msg);
            }

            @Override
            protected void onSyncStart() {
                JCLog.i(TAG, "START");
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "FINISH");
            }
        });
    }


    /**
     * 比较版本号
     */
    public void checkUpdateClient(String client) {
        // Reset so that a client absent from the server list stays at -1 instead of keeping the
        // result of a previous tap.
        jctvUpdateState = -1;
        jcmUpdateState = -1;
        jcnasUpdateState = -1;

        //请求版本更新列表
        String[] split = client.split(",");
        // Pairs each client with the box channel, e.g. "jctv,jcm" with channel C gives
        // "jctv:C,jcm:C"; setLength drops the trailing comma the loop leaves.
        StringBuilder sb = new StringBuilder();
        JCNetManager netManager = new JCNetManager();
        for (String s : split) {
            sb.append(s)
                    .append(":")
                    .append(MyApplication.getInstance().getChannelForBox())
                    .append(",");

        }
        sb.setLength(sb.length() - 1);
        netManager.requestSystemVersionUpdateList(sb.toString(), new RequestCallBack<SystemVersionUpdateListRsp>() {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed in onFinished.
                showProgressDialog(true);
            }

            @Override
            public void onProcess(int total, String tip, Object extras) {

            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<SystemVersionUpdateListRsp> result, Object extras) {
                SystemVersionUpdateListRsp data = result.getData();
                if (data != null) {
                    // Entries are matched by client type against the version strings cached by
                    // getManagerInfo. If a type appears twice, the later entry's result wins, and
                    // unknown types are ignored.
                    ArrayList<VersionUpdateNewEntity> list = data.getList();
                    JCLog.i(TAG, data.toString());
                    for (int i = 0; i < list.size(); i++) {
                        VersionUpdateNewEntity entity = list.get(i);
                        if (!TextUtils.isEmpty(entity.getClientType()) && entity.getClientType().equals("jcm")) {
                            //盒子jcm需要更新
                            jcmUpdateState = checkNeedUpdate(parseVersionName(mediaInfo), parseBuildCode(mediaInfo), entity);
                        } else if (!TextUtils.isEmpty(entity.getClientType()) && entity.getClientType().equals("jctv")) {
                            //盒子TV需要更新
                            jctvUpdateState = checkNeedUpdate(parseVersionName(tvInfo), parseBuildCode(tvInfo), entity);
                        } else if (!TextUtils.isEmpty(entity.getClientType()) && entity.getClientType().equals("jcnas")) {
                            //盒子NAS服务需要更新
                            jcnasUpdateState = checkNeedUpdate(parseVersionName(nasInfo), parseBuildCode(nasInfo), entity);
                        }
                    }
                    JCLog.i(TAG, "flag" + "needupdate ");
                    // The update is only sent while a box connection exists; otherwise the
                    // computed states are dropped without a message.
                    if (JCBoxManager.getInstance().findCurrConn() != null) {
                        updateClients(jcmUpdateState, jctvUpdateState, jcnasUpdateState, client);
                    }
                } else {
                    // A response without data is treated as up to date.
                    JCToast.show(getString(R.string.update_recent_version));
                }
            }

            @Override
            public void onFailed(int code, int apiCode, String msg, Object extras) {
                JCLog.i(TAG, "onFailed:resultCode=" + apiCode + " errorMsg=" + msg);
                JCToast.toastError(activity, apiCode, msg);
            }

            @Override
            public void onFinished() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Box info 信息获取
     */
    public void getBoxInfo() {
        // The response's data holds osVer, mac, ipv4, ssid, the three client version strings and
        // diskInfo, which is Base64-encoded JSON. The parsed values are written into boxEntity and
        // saved through JCBoxManager.updateBoxInfo under the box code before the views are
        // redrawn.
        AliceManager.getBoxInfo(new ReqObserver() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(JSONObject json) {
                JCLog.d(TAG, "getBoxInfo onSuccess :" + (json == null ? "" : json.toString()));
                String data = json.optString("data");
                try {
                    JSONObject dataJson = new JSONObject(data);

                    String diskInfo = dataJson.optString("diskInfo");
                    boxEntity.setOsVer(dataJson.optString("osVer"));
                    boxEntity.setMac(dataJson.optString("mac"));
                    String strJson = Base64Coder.decodeString(diskInfo);

                    JCLog.d(TAG, "strJson=====" + strJson);

                    Gson gson = new Gson();
                    JsonElement parsed = new JsonParser().parse(strJson);
                    // A decoded diskInfo that is not a JSON array yields an empty disk list
                    // instead of failing.
                    JsonArray array = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
                    ArrayList<UserBoxEntity.DiskInfo> beans = new ArrayList<>();
                    for (JsonElement element : array) {
                        UserBoxEntity.DiskInfo bean = gson.fromJson(element, UserBoxEntity.DiskInfo.class);
                        beans.add(bean);
                    }
                    JCLog.d(TAG, "beans=====" + beans);
                    boxEntity.setDiskInfoList(beans);
                    boxEntity.setJcmInfo(dataJson.optString("jcm"));
                    boxEntity.setJcnasInfo(dataJson.optString("jcnas"));
                    boxEntity.setJctvInfo(dataJson.optString("jctv"));

                    boxEntity.setLastConnLocalIp(dataJson.optString("ipv4"));
                    boxEntity.setSsid(dataJson.optString("ssid"));

                    JCBoxManager.getInstance().updateBoxInfo(boxEntity.getCode(), boxEntity);

                    // 回到主线程刷新界面
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> getManagerInfo(boxEntity));

                } catch (JSONException e) {
                    // A data field that is not a JSON object lands here before boxEntity is
                    // changed, so the entity and views keep their previous values.
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the page keeps showing the entity from the intent.
            @Override
            public void onFailure(int code, String msg, JSONObject errorJson) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Manager info 信息获取
     */
    public void getManagerInfo(UserBoxEntity entity) {
        JCLog.d(TAG, "getManagerInfo entity=" + entity);
        // Called with the intent's entity and again after getBoxInfo; a null entity leaves the
        // views untouched.
        if (entity == null) return;
        String boxId = entity.getSn();
        boxIdView.setText(boxId);
        devicesView.setText(!TextUtils.isEmpty(entity.getOsVer()) ? entity.getOsVer() : "");
        macView.setText(!TextUtils.isEmpty(entity.getMac()) ? entity.getMac() : "");
        List<UserBoxEntity.DiskInfo> diskInfoList = entity.getDiskInfoList();
        // The disk view is only overwritten when there is at least one disk, so an empty list
        // keeps the previous text.
        if (null != diskInfoList && diskInfoList.size() > 0) {
            diskView.setText(getDiskInfo(diskInfoList));
        }
        remarkView.setText(entity.getDisplay());

        if (!TextUtils.isEmpty(entity.getLastConnLocalIp())) {
            netView.setText(entity.getLastConnLocalIp());
        } else {
            netView.setText("");
        }
        if (!TextUtils.isEmpty(entity.getSsid())) {
            netView.append("(" + entity.getSsid() + ")");
        }

        // State 2 shows the connected label and every other value shows not connected.
        int statusMgr = AliceManager.getState();

        String status = statusMgr == 2 ? "已连接" : "未连接";

        statusView.setText(status);


        if (!TextUtils.isEmpty(entity.getJcmInfo())) {
            mediaInfo = entity.getJcmInfo();
        }

        if (!TextUtils.isEmpty(entity.getJcnasInfo())) {
            nasInfo = entity.getJcnasInfo();
        }

        if (!TextUtils.isEmpty(entity.getJctvInfo())) {
            tvInfo = entity.getJctvInfo();
        }

        // A positive lastConn is formatted with DateUtil.formatSecond after the label; zero or
        // less shows the label alone.
        if (entity.getLastConn() > 0) {
            recordView.setText("最后连接" + DateUtil.formatSecond(entity.getLastConn()));
        } else {
            recordView.setText("最后连接");
        }
        // Kept so that the edit-remark row can prefill the current remark.
        remark = entity.getRemark();
    }

    /**
     * 控件初始化
     */
    public void init() {
        //控件赋值
        statusView = findViewById(R.id.box_status);
        netView = findViewById(R.id.box_net);
        recordView = findViewById(R.id.box_record);

        localInfoView = findViewById(R.id.box_LocalInfo);
        this.findViewById(R.id.button_back).setOnClickListener(this);
        boxIdView = this.findViewById(R.id.box_id);
        diskView = this.findViewById(R.id.box_disk);
        devicesView = this.findViewById(R.id.box_devices);
        macView = this.findViewById(R.id.box_mac);
        remarkView = this.findViewById(R.id.box_remark);

        // Both rows and the back button are routed to onClick.
        this.findViewById(R.id.rl_box).setOnClickListener(this);
        this.findViewById(R.id.rl_edit_remark).setOnClickListener(this);
    }

    /**
     * 按键监听方法
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back://点击返回键
                // The entity, including fields refreshed by getBoxInfo and a remark changed on the
                // edit page, is handed back as the result before finishing; onBackPressed does the
                // same.
                PageRouter.setResultDetail(this, boxEntity);
                finish(); //这一步退出当前界面
                break;
            case R.id.rl_box://盒子更新
                // This toast only warns; the update check still continues below.
                if (TextUtils.isEmpty(tvInfo) && TextUtils.isEmpty(mediaInfo) && TextUtils.isEmpty(nasInfo)) {
                    JCToast.show(getString(R.string.update_no_version));
                }
                JCLog.i(TAG, "jctvinfo" + "  " + tvInfo + "|" + "mediaVersion" + "  " + mediaInfo + "|" + "nasVersion" + "  " + nasInfo);

                UserBoxEntity currConn = JCBoxManager.getInstance().findCurrConn();
                if (currConn==null){
                    return;
                }
                // Jcnas API version 3400 or above uses the single request, exactly 1000 shows an
                // error toast, and anything else falls back to fetching the version list and
                // comparing each client here.
                if (currConn.getApiVersionJcnas() >= 3400) {
                    requestBoxUpdate();
                } else if(currConn.getApiVersionJcnas() == 1000){
                    JCToast.show("信息错误，请稍后重试");
                }else {
                    checkUpdateClient("jctv,jcm,jcnas"
                            + "");
                }
                break;
            case R.id.rl_edit_remark://编辑备注名称
                // Opens the edit page with the remark from getManagerInfo or from the last edit
                // result.
                PageRouter.openEditRemark(this, remark);
                break;
        }
    }

    /**
     * 重写手机返回键监听事件
     */
    @Override
    public void onBackPressed() {
        PageRouter.setResultDetail(this, boxEntity);
        finish(); //这一步退出当前界面
    }
}
