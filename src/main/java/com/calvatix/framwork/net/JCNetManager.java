/*
 * Wraps each backend call of the app in a method that checks its arguments and the network, builds
 * one request object, and passes that request's callbacks on to the caller's callback, which may
 * be null at every step. A required argument that is empty ends the call with onFinished and
 * onFailed, using http code 0 and body code 1001. When the device is offline, a toast is shown and
 * only onFinished is called. Several success handlers update local state, such as the login token,
 * the user, the box list or the saved account, and they do so only when the body code is 2000.
 * Failures in every request method except requestUserBoxBind also go to dealFailedResponse, which
 * logs out on code 4030. The static getDefaultHeaders and getUserAgent build a shared header map
 * and cache it.
 */
package com.calvatix.framwork.net;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.request.ArticleListRequest;
import com.calvatix.framwork.net.business.request.CollectCodeDetailsRequest;
import com.calvatix.framwork.net.business.request.CollectCodeEditRequest;
import com.calvatix.framwork.net.business.request.CollectCreatorDeleteRequest;
import com.calvatix.framwork.net.business.request.CollectListRequest;
import com.calvatix.framwork.net.business.request.CollectUploaderDeleteRequest;
import com.calvatix.framwork.net.business.request.CollectVisitListRequest;
import com.calvatix.framwork.net.business.request.ShareCodeCreatedListRequest;
import com.calvatix.framwork.net.business.request.ShareCodeDeleteByCreatorRequest;
import com.calvatix.framwork.net.business.request.ShareCodeDeleteByVisitorRequest;
import com.calvatix.framwork.net.business.request.ShareCodeDetailsRequest;
import com.calvatix.framwork.net.business.request.ShareCodeEditRequest;
import com.calvatix.framwork.net.business.request.ShareCodeReceivedListRequest;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.business.request.SystemAdRequest;
import com.calvatix.framwork.net.business.request.SystemStartUpRequest;
import com.calvatix.framwork.net.business.request.SystemVersionUpdateListRequest;
import com.calvatix.framwork.net.business.request.SystemVersionUpdateRequest;
import com.calvatix.framwork.net.business.request.UserBoxBindRequest;
import com.calvatix.framwork.net.business.request.UserBoxEditRequest;
import com.calvatix.framwork.net.business.request.UserBoxListRequest;
import com.calvatix.framwork.net.business.request.UserBoxMemberListRequest;
import com.calvatix.framwork.net.business.request.UserBoxReportRequest;
import com.calvatix.framwork.net.business.request.UserBoxUnBindRequest;
import com.calvatix.framwork.net.business.request.UserChangePdRequest;
import com.calvatix.framwork.net.business.request.UserCodeSendRequest;
import com.calvatix.framwork.net.business.request.UserCodeVerifyRequest;
import com.calvatix.framwork.net.business.request.UserDetailsRequest;
import com.calvatix.framwork.net.business.request.UserEditRequest;
import com.calvatix.framwork.net.business.request.UserInviteAddRequest;
import com.calvatix.framwork.net.business.request.UserInviteDeleteRequest;
import com.calvatix.framwork.net.business.request.UserInviteDetailsRequest;
import com.calvatix.framwork.net.business.request.UserInviteListRequest;
import com.calvatix.framwork.net.business.request.UserRemoveBoxCodesRequest;
import com.calvatix.framwork.net.business.request.UserResetPdRequest;
import com.calvatix.framwork.net.business.response.ArticleListRsp;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemAdRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserBoxMemberListRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.business.response.UserInviteAddRsp;
import com.calvatix.framwork.net.business.response.UserInviteDetailsRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.utils.AccountUtils;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.pages.user.LoginActivity;
import com.calvatix.sharebox.pages.PageRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The class has no instance fields, so all instances behave alike. Its only shared state is the
 * two static caches below. Forward is an inner, non-static class so that it can reach the instance
 * method dealFailedResponse.
 */
public class JCNetManager {

    private static final String TAG = "JCNetManager";
    /**
     * Connect, read and write all use 90 * 1000 = 90000. This class does not read these values
     * itself; they are public for the HTTP layer.
     */
    public static final int TIMEOUT_HTTPCONNECT = 90*1000;
    public static final int TIMEOUT_HTTP_READ = 90*1000;
    public static final int TIMEOUT_HTTP_WRITE = 90*1000;

    /**
     * These two constants hold the same value, -1, so a code compared against either one matches
     * both. Local argument checks in this class report 1001, not -1.
     */
    public static final int NET_HTTP_CODE_ERROR_OTHER = -1;//请求失败
    public static final int NET_API_CODE_INVALID = -1;//请求失败
    /**
     * This is built lazily by getDefaultHeaders, which hands every caller a copy of it.
     */
    private static Map<String, String> mMapDefaultHaders;

    /**
     * This is filled by getUserAgent on its first call. Nothing in this class clears it, so the
     * text is fixed for the life of the process.
     */
    private static String mUserAgent; //用户代理。

    //---api-----------------------------------------------
    public static synchronized Map<String, String> getDefaultHeaders() {
        // The fixed headers are built only once, when the map is first created or has been
        // emptied. Channel, device id, client and User-Agent are read at that point and then kept.
        // A later change to any of them is not picked up, since callers only get copies.
        if (mMapDefaultHaders == null || mMapDefaultHaders.isEmpty()) {
            mMapDefaultHaders = new HashMap<>();
            // getUserAgent returns its cached string, so every rebuild of the map gets the same
            // User-Agent text.
            mMapDefaultHaders.put("User-Agent", getUserAgent());
            mMapDefaultHaders.put("x-jc-client", "jcandroid");
            // The version sent in this header is the literal written here. It is not read from the
            // package or build information.
            mMapDefaultHaders.put("x-jc-v", "3.4.06");
            mMapDefaultHaders.put("x-jc-c", MyApplication.getInstance().getChannel());
            // The device id is read only while the map is being built, so a later change of id
            // reaches the header only if the map is emptied first.
            mMapDefaultHaders.put("x-jc-did", JCDeviceManager.getInstance().getID());
        }
        // These three entries are rewritten on every call. Each call returns a copy, so an
        // earlier result keeps the time, token and network type it was given.
        // The method is synchronized so that two callers cannot build or rewrite the
        // map at the same moment.
        mMapDefaultHaders.put("x-jc-t", String.valueOf(System.currentTimeMillis()));
        // HashMap accepts null values, so if no token is stored, the key is still present with a
        // null value and the returned copy carries that null.
        mMapDefaultHaders.put("x-jc-token", JCDbManager.getInstance().getJCToken());
        mMapDefaultHaders.put("x-jc-env", DeviceUtil2.getNetworkTypeName());

        // only the header names are logged, the token stays out of the log
        JCLog.i(TAG, "header = "+mMapDefaultHaders.keySet().toString());
        return new HashMap<>(mMapDefaultHaders);
    }

    /**
     * A result of true means the network is unavailable. In that case this method has already
     * shown the error_network toast. Every request method checks this before creating its request,
     * and on true it calls only onFinished. The caller therefore gets no onFailed and no code for
     * the offline case, and dealFailedResponse is not reached.
     */
    private boolean isNetworkInvalid() {
        if (!DeviceUtil2.isNetworkOnline()) {
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.error_network));
            return true;
        }
        return false;
    }

    /**
     * Fetches one ad by code and forwards the result unchanged. No local state is touched on
     * success, so the caller alone decides what to do with SystemAdRsp.
     */
    public void requestSystemAd(String adCode, final RequestCallBack<SystemAdRsp> callBack) {
        JCLog.i(TAG, "requestSystemAd() adCode = "+adCode);

        // TextUtils.isEmpty is true for both null and "". In that case no request is made and no
        // toast is shown. The caller sees onFinished first and then onFailed with http code 0 and
        // code 1001, and it never sees onStart.
        if (TextUtils.isEmpty(adCode)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "boxCode不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxBind() failed, boxCode is null.");
            return;
        }

        // The offline check comes after the argument check, so an empty adCode is reported as 1001
        // even when the device is offline.
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        // A new request object is created for every call and is not kept afterwards, so calls do
        // not share request state.
        SystemAdRequest request = new SystemAdRequest(adCode);
        request.requestData(new RequestCallBack<SystemAdRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<SystemAdRsp> baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            // The caller's onFailed runs before dealFailedResponse. On code 4030 the caller
            // therefore handles the failure first, and the logout and login page follow.
            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * The callback is the first parameter here, unlike the other methods. boxCodes is handed to
     * the request as given, because this method has no null or empty check. On success no local
     * box state is changed here.
     */
    public void requestRemoveBoxCodes(final RequestCallBack<BaseRsp> callBack, ArrayList<String> boxCodes) {
        JCLog.i(TAG, "requestUserBoxList()");
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }


        // A null or empty list goes straight into the request. Whatever happens with it is decided
        // by UserRemoveBoxCodesRequest and the server.
        UserRemoveBoxCodesRequest request = new UserRemoveBoxCodesRequest(boxCodes);
        request.requestData(new RequestCallBack<BaseRsp>(){

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp baseRsp, Object obj) {
                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * This call takes no arguments, so only the offline check can stop it. The response is
     * forwarded without any local caching.
     */
    public void requestSystemVersionUpdate(final RequestCallBack<SystemVersionUpdateRsp> callBack) {
        JCLog.i(TAG, "requestSystemVersionUpdate()");
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        SystemVersionUpdateRequest request = new SystemVersionUpdateRequest();
        request.requestData(new RequestCallBack<SystemVersionUpdateRsp>(){

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<SystemVersionUpdateRsp> baseRsp, Object obj) {
                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * clients is passed to the request without an emptiness check, so null or "" reaches the
     * server as whatever the request class makes of it.
     */
    public void requestSystemVersionUpdateList(String clients, final RequestCallBack<SystemVersionUpdateListRsp> callBack) {
        JCLog.i(TAG, "requestSystemVersionUpdateList() clients = "+clients);
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        SystemVersionUpdateListRequest request = new SystemVersionUpdateListRequest(clients);
        request.requestData(new RequestCallBack<SystemVersionUpdateListRsp>(){

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<SystemVersionUpdateListRsp> baseRsp, Object obj) {
                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * This method uses the raw RequestCallBack type, so onSucceed receives an untyped BaseRsp.
     * Callers have to cast getData themselves.
     */
    public void requestSystemStartUp(int type, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestSystemStartUp() type = "+type);

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        // type is forwarded as given. This method applies no range check to it.
        SystemStartUpRequest request = new SystemStartUpRequest(type);
        request.requestData(new RequestCallBack() {

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp baseRsp, Object obj) {
                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Binds a box for the current user. boxCode and userGroup are final because the anonymous
     * callback reads both again after success to update JCBoxManager. A failure here is passed
     * only to the caller and does not go through dealFailedResponse, so a 4030 from this call does
     * not log out from this path.
     */
    public void requestUserBoxBind(final String boxCode, final int userGroup, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestUserBoxBind() boxCode = "+boxCode);

        // Empty boxCode is rejected locally with onFinished, then onFailed carrying 1001.
        // userGroup is not checked.
        if (TextUtils.isEmpty(boxCode)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "boxCode不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxBind() failed, boxCode is null.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        new UserBoxBindRequest(boxCode, userGroup)
                .requestData(new RequestCallBack() {

                    @Override
                    public void onStart() {
                        if (null != callBack) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (null != callBack) {
                            callBack.onFinished();
                        }
                    }

                    @Override
                    public void onProcess(int current, String total, Object obj) {
                        if (null != callBack) {
                            callBack.onProcess(current, total, obj);
                        }
                    }

                    // A null baseRsp still reaches the caller's onSucceed. The local bind update
                    // below is guarded against null separately.
                    @Override
                    public void onSucceed(JCParams params,
                                          BaseRsp baseRsp, Object obj) {
                        if (null != callBack) {
                            callBack.onSucceed(params, baseRsp, obj);
                        }

                        // This runs only for body code 2000. It runs after the caller has been
                        // notified, so the caller's onSucceed still sees the box state from
                        // before the bind.
                        if (null != baseRsp && baseRsp.getCode() == 2000) {
                            JCBoxManager.getInstance().updateOnReportBind(boxCode, userGroup);
                        }
                    }

                    @Override
                    public void onFailed(int httpCode, int code, String msg, Object obj) {
                        if (null != callBack) {
                            callBack.onFailed(httpCode, code, msg, obj);
                        }
                    }
                });
    }

    /**
     * Only remark is required. boxCode is sent even when empty.
     */
    public void requestUserBoxEdit(final String boxCode, final String remark, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestUserBoxEdit() boxCode = "+boxCode + ", remark = "+remark);

        // Example: remark "" with boxCode "A1" stops here with code 1001. remark "x" with an empty
        // boxCode goes on to the offline check.
        if (TextUtils.isEmpty(remark)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "备注不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxEdit() failed, remark is null.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        new UserBoxEditRequest(boxCode, remark)
                .requestData(new RequestCallBack() {

                    @Override
                    public void onStart() {
                        if (null != callBack) {
                            callBack.onStart();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (null != callBack) {
                            callBack.onFinished();
                        }
                    }

                    @Override
                    public void onProcess(int current, String total, Object obj) {
                        if (null != callBack) {
                            callBack.onProcess(current, total, obj);
                        }
                    }

                    @Override
                    public void onSucceed(JCParams params,
                                          BaseRsp baseRsp, Object obj) {
                        // Unlike the bind path, the local remark is updated before the caller is
                        // notified. The caller's onSucceed therefore already sees the new remark
                        // in JCBoxManager.
                        if (null != baseRsp && baseRsp.getCode() == 2000) {
                            JCBoxManager.getInstance().updateRemark(boxCode, remark);
                        }

                        if (null != callBack) {
                            callBack.onSucceed(params, baseRsp, obj);
                        }
                    }

                    @Override
                    public void onFailed(int httpCode, int code, String msg, Object obj) {
                        if (null != callBack) {
                            callBack.onFailed(httpCode, code, msg, obj);
                        }

                        dealFailedResponse(httpCode, code, msg);
                    }
                });
    }

    /**
     * Fetches the user's box list, merges it into JCBoxManager on body code 2000, and only then
     * notifies the caller.
     */
    public void requestUserBoxList(final RequestCallBack<UserBoxListRsp> callBack) {
        JCLog.i(TAG, "requestUserBoxList()");
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserBoxListRequest request = new UserBoxListRequest();
        request.requestData(new RequestCallBack<UserBoxListRsp>(){

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserBoxListRsp> baseRsp, Object obj) {
                // When the body code is 2000 but getData is null, the merge is skipped. The caller
                // is still told of success and receives the same baseRsp.
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    UserBoxListRsp rsp = baseRsp.getData();
                    if(rsp != null){
                        JCBoxManager.getInstance().mergeAfterUserDetailsCallback(rsp.getBoxList());
                    }
                }

                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Only boxCode is checked. The response is forwarded without touching local state.
     */
    public void requestUserBoxMemberList(String boxCode, final RequestCallBack<UserBoxMemberListRsp> callBack) {
        JCLog.i(TAG, "requestUserBoxMemberList() boxCode = "+boxCode);

        if (TextUtils.isEmpty(boxCode)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "boxCode不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxMemberList() failed, boxCode or code is empty.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserBoxMemberListRequest request = new UserBoxMemberListRequest(boxCode);
        request.requestData(new RequestCallBack<UserBoxMemberListRsp>(){

            @Override
            public void onStart() {
                if(null != callBack){
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if(null != callBack){
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if(null != callBack){
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserBoxMemberListRsp> baseRsp, Object obj) {
                if(null != callBack){
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if(null != callBack){
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Sends a box report built from the params string, which must be non-empty.
     */
    public void requestUserBoxRecord(String params, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestUserBoxRecord() params = "+params);

        if (TextUtils.isEmpty(params)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "params不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxRecord() failed, params is null.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserBoxReportRequest request = new UserBoxReportRequest(params);
            request.requestData(new RequestCallBack() {

                @Override
                public void onStart() {
                    if (null != callBack) {
                        callBack.onStart();
                    }
                }

                @Override
                public void onFinished() {
                    if (null != callBack) {
                        callBack.onFinished();
                    }
                }

                @Override
                public void onProcess(int current, String total, Object obj) {
                    if (null != callBack) {
                        callBack.onProcess(current, total, obj);
                    }
                }

                // Inside this callback, params is the JCParams argument. It shadows the method's
                // String params of the same name, so the string is not reachable here by that
                // name.
                @Override
                public void onSucceed(JCParams params,
                                      BaseRsp baseRsp, Object obj) {
                    if (null != callBack) {
                        callBack.onSucceed(params, baseRsp, obj);
                    }
                }

                @Override
                public void onFailed(int httpCode, int code, String msg, Object obj) {
                    if (null != callBack) {
                        callBack.onFailed(httpCode, code, msg, obj);
                    }

                    dealFailedResponse(httpCode, code, msg);
                }
            });
    }

    /**
     * Asks the server to unbind a box. Nothing local is changed here on success; updating
     * JCBoxManager after an unbind is left to the caller or to a later list refresh.
     */
    public void requestUserBoxUnBind(String boxCode, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestUserBoxUnBind() boxCode = "+boxCode);

        if (TextUtils.isEmpty(boxCode)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "boxCode不能为空", null);
            }
            JCLog.w(TAG, "requestUserBoxUnBind() failed, boxCode is null.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserBoxUnBindRequest request = new UserBoxUnBindRequest(boxCode);
        request.requestData(new RequestCallBack() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * mobile and newPd are required, while oldPd is sent even when empty. On body code 2000 the
     * returned token is stored together with the current time, the mobile and newPd are saved as
     * the last account, the caller is notified, and a login event is then sent.
     */
    public void requestUserChangePd(String mobile, String oldPd, String newPd, final RequestCallBack<UserCodeVerifyRsp> callBack) {
        JCLog.i(TAG, "requestUserCodeVerify() mobile = "+mobile);
        // Example: mobile "138..." with newPd "" stops here with 1001. The same mobile with oldPd
        // "" and newPd "p" goes on to the request.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(newPd)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "参数不能为空", null);
            }
            JCLog.w(TAG, "requestUserChangePd() failed, mobile or newPd is empty.");
            return;
        }
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }
        UserChangePdRequest request = new UserChangePdRequest(mobile, oldPd, newPd);
        request.requestData(new RequestCallBack<UserCodeVerifyRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserCodeVerifyRsp> baseRsp, Object obj) {
                JCLog.i(TAG, "requestUserCodeVerify() onSucceed() result = "+baseRsp);
                // Both steps in this block need body code 2000. The token is stored only when
                // getData is non-null, but saveLast runs even when getData is null.
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    UserCodeVerifyRsp result = baseRsp.getData();
                    if (null != result) {
                        JCDbManager.getInstance().insertOrUpdateLoginUser(baseRsp.getData().getToken(), System.currentTimeMillis());
                    }

                    // The password saved here is newPd. The old one is not kept.
                    AccountUtils.saveLast(mobile, newPd);
                }

                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
                // The login event is sent only for body code 2000. It is sent after the caller has
                // been notified.
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    JCAnalysis.getInstance().onLoginEvent(mobile);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                // On failure no local account state is cleared here. Only dealFailedResponse can
                // log the user out, and only for code 4030.
                JCLog.i(TAG, "requestUserCodeVerify() onFailed() resultCode = "+code+", "+msg);
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Requests a verification code for mobile. type is forwarded unchecked, and the response is
     * passed on without local changes.
     */
    public void requestUserCodeSend(String mobile, int type, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestUserCodeSend() mobile = "+mobile);

        // In this method the order of calls on an empty mobile is onFailed first and then
        // onFinished. Most other methods call them the other way round, so a caller that relies on
        // the order must allow for both.
        if (TextUtils.isEmpty(mobile)) {
            if (null != callBack) {
                callBack.onFailed(0, 1001, "手机号不能为空", null);
                callBack.onFinished();
            }
            JCLog.w(TAG, "requestUserCodeSend() failed, mobile is null.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserCodeSendRequest request = new UserCodeSendRequest(mobile, type);
        request.requestData(new RequestCallBack() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Logs in with mobile plus either a verification code or a password. isPassword says which one
     * code holds. On body code 2000 the token is stored, and the login event is sent after the
     * caller has been notified.
     */
    public void requestUserCodeVerify(final String mobile, final String code, final boolean isPassword,final RequestCallBack<UserCodeVerifyRsp> callBack) {
        JCLog.i(TAG, "requestUserCodeVerify() mobile = "+mobile);

        // Both mobile and code must be non-empty. As in requestUserCodeSend, onFailed is called
        // before onFinished on this path.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            if (null != callBack) {
                callBack.onFailed(0, 1001, "参数不能为空", null);
                callBack.onFinished();
            }
            JCLog.w(TAG, "requestUserCodeVerify() failed, mobile or code is empty.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserCodeVerifyRequest request = new UserCodeVerifyRequest(mobile, code, isPassword);
        request.requestData(new RequestCallBack<UserCodeVerifyRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserCodeVerifyRsp> baseRsp, Object obj) {
                JCLog.i(TAG, "requestUserCodeVerify() onSucceed() result = "+baseRsp);
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    UserCodeVerifyRsp result = baseRsp.getData();

                    // The code string is saved as the last account password only when isPassword
                    // is true. A verification code is never saved here.
                    if(isPassword) {
                        AccountUtils.saveLast(mobile, code);
                    }
                    // getData is read again inside this guard, and it returns the same data as
                    // result. When the data is null, no token is stored, yet the caller still gets
                    // onSucceed and the login event is still sent.
                    if (null != result) {
                        JCDbManager.getInstance().insertOrUpdateLoginUser(baseRsp.getData().getToken(), System.currentTimeMillis());
                    }
                }

                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
                // As in requestUserChangePd, this is sent only for body code 2000.
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    JCAnalysis.getInstance().onLoginEvent(mobile);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                JCLog.i(TAG, "requestUserCodeVerify() onFailed() resultCode = "+code+", "+msg);
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Loads the user and the user's boxes. boxCodes is passed as given with no check. On body code
     * 2000 with non-null data, the user is stored first and the box list is merged second, both
     * before the caller is notified.
     */
    public void requestUserDetails(String boxCodes, final RequestCallBack<UserDetailsRsp> callBack) {
        JCLog.i(TAG, "requestUserDetails()");

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserDetailsRequest request = new UserDetailsRequest(boxCodes);
            request.requestData(new RequestCallBack<UserDetailsRsp>() {

                @Override
                public void onStart() {
                    if (null != callBack) {
                        callBack.onStart();
                    }
                }

                @Override
                public void onFinished() {
                    if (null != callBack) {
                        callBack.onFinished();
                    }
                }

                @Override
                public void onProcess(int current, String total, Object obj) {
                    if (null != callBack) {
                        callBack.onProcess(current, total, obj);
                    }
                }

                @Override
                public void onSucceed(JCParams params,
                                      BaseRsp<UserDetailsRsp> baseRsp, Object obj) {
                    if (baseRsp != null && baseRsp.getCode() == 2000) {
                        UserDetailsRsp user = baseRsp.getData();
                        if(user != null){
                            // This overload of insertOrUpdateLoginUser takes the user object, not
                            // the token-and-time pair used by the login paths.
                            JCDbManager.getInstance().insertOrUpdateLoginUser(user.getUser());
                            JCBoxManager.getInstance().mergeAfterUserDetailsCallback(user.getBoxList());
                        }

                    }

                    if (null != callBack) {
                        callBack.onSucceed(params, baseRsp, obj);
                    }
                }

                @Override
                public void onFailed(int httpCode, int code, String msg, Object obj) {
                    if (null != callBack) {
                        callBack.onFailed(httpCode, code, msg, obj);
                    }
                    dealFailedResponse(httpCode, code, msg);
                }
            });
    }

    /**
     * Edits the user's nick name and head image. The call is refused only when both are empty, so
     * either one alone is enough to send the request.
     */
    public void requestUserEdit(final String nickName, final String headImg, final RequestCallBack<UserEditRsp> callBack) {
        JCLog.i(TAG, "requestUserEdit() nickName = "+nickName + ", headImg = "+headImg);

        // Example: nickName "" with headImg "img.png" passes this check. nickName "" with headImg
        // null fails it, with the message asking for a nick name.
        if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(headImg)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "请输入用户昵称", null);
            }
            JCLog.w(TAG, "requestUserEdit() failed, nickName and nickName all empty.");
            return;
        }

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserEditRequest request = new UserEditRequest(nickName, headImg);
        request.requestData(new RequestCallBack<UserEditRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserEditRsp> baseRsp, Object obj) {
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    UserEditRsp user = baseRsp.getData();
                    if(user != null){
                        JCDbManager.getInstance().insertOrUpdateLoginUser(user.getUser());
                        // The nick name given here is the argument as the caller sent it, even if
                        // empty. The head image comes from the server's returned user, not from
                        // the headImg argument.
                        AliceManager.editUser(nickName, user.getUser().getHeadImg());
                    }

                }

                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * sort, page and count are passed to the request as given, with no range check. The result is
     * forwarded unchanged.
     */
    public void requestArticleList(String channel, int sort, int page, int count,
                                   final RequestCallBack<ArticleListRsp> callBack) {
        JCLog.i(TAG, "requestSystemAd() channel = "+channel + " | sort="+sort
                + " | page="+page+ " | count="+count);

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        ArticleListRequest request = new ArticleListRequest(channel, sort, page, count);
        request.requestData(new RequestCallBack<ArticleListRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<ArticleListRsp> baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Sends an invite for phone to boxCode. Neither argument is checked for emptiness, so only the
     * offline check can stop the call.
     */
    public void requestUserInviteAdd(String phone, String boxCode,
                                       final RequestCallBack<UserInviteAddRsp> callBack) {
        JCLog.i(TAG, "requestUserInviteAdd() phone="+phone +"|boxCode="+boxCode);
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserInviteAddRequest request = new UserInviteAddRequest(phone, boxCode);
        request.requestData(new RequestCallBack<UserInviteAddRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserInviteAddRsp> baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Deletes an invite by inviteCode. The callback is typed with BaseRsp itself, so onSucceed
     * receives BaseRsp<BaseRsp>.
     */
    public void requestUserInviteDelete(String inviteCode,
                                           final RequestCallBack<BaseRsp> callBack) {
        JCLog.i(TAG, "requestUserInviteAdd() inviteCode="+inviteCode);
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserInviteDeleteRequest request = new UserInviteDeleteRequest(inviteCode);
        request.requestData(new RequestCallBack<BaseRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Reads one invite's details. inviteCode is passed unchecked, and the result is forwarded
     * without local caching.
     */
    public void requestUserInviteDetails(String inviteCode,
                                      final RequestCallBack<UserInviteDetailsRsp> callBack) {
        JCLog.i(TAG, "requestUserInviteAdd() inviteCode="+inviteCode);
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserInviteDetailsRequest request = new UserInviteDetailsRequest(inviteCode);
        request.requestData(new RequestCallBack<UserInviteDetailsRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserInviteDetailsRsp> baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }

                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Lists invites for boxCode. The argument is not checked, and the response is forwarded
     * unchanged.
     */
    public void requestUserInviteList(String boxCode, final RequestCallBack<UserInviteListRsp> callBack) {
        JCLog.i(TAG, "requestUserDetails()");

        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }

        UserInviteListRequest request = new UserInviteListRequest(boxCode);
        request.requestData(new RequestCallBack<UserInviteListRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserInviteListRsp> baseRsp, Object obj) {
                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    /**
     * Resets the password with a verification code. mobile and code are required, but newPd is not
     * checked here. On body code 2000 the token is stored, newPd is saved with mobile through
     * saveLast, the caller is notified, and then the login event is sent.
     */
    public void requestUserResetPd(String mobile, String code, String newPd, final RequestCallBack<UserCodeVerifyRsp> callBack) {
        JCLog.i(TAG, "requestUserCodeVerify() mobile = "+mobile + ", code = "+code);
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            if (null != callBack) {
                callBack.onFinished();
                callBack.onFailed(0, 1001, "参数不能为空", null);
            }
            JCLog.w(TAG, "requestUserCodeVerify() failed, mobile or code is empty.");
            return;
        }
        if(isNetworkInvalid()){
            if (null != callBack) {
                callBack.onFinished();
            }
            return;
        }
        UserResetPdRequest request = new UserResetPdRequest(mobile, code, newPd);
        request.requestData(new RequestCallBack<UserCodeVerifyRsp>() {

            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinished() {
                if (null != callBack) {
                    callBack.onFinished();
                }
            }

            @Override
            public void onProcess(int current, String total, Object obj) {
                if (null != callBack) {
                    callBack.onProcess(current, total, obj);
                }
            }

            @Override
            public void onSucceed(JCParams params,
                                  BaseRsp<UserCodeVerifyRsp> baseRsp, Object obj) {
                JCLog.i(TAG, "requestUserCodeVerify() onSucceed() result = "+baseRsp);
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    UserCodeVerifyRsp result = baseRsp.getData();
                    if (null != result) {
                        JCDbManager.getInstance().insertOrUpdateLoginUser(baseRsp.getData().getToken(), System.currentTimeMillis());
                    }

                    // saveLast runs for any response with body code 2000, even when getData is
                    // null and no token was stored.
                    AccountUtils.saveLast(mobile, newPd);
                }

                if (null != callBack) {
                    callBack.onSucceed(params, baseRsp, obj);
                }
                // This is sent only for body code 2000.
                if (baseRsp != null && baseRsp.getCode() == 2000) {
                    JCAnalysis.getInstance().onLoginEvent(mobile);
                }
            }

            @Override
            public void onFailed(int httpCode, int code, String msg, Object obj) {
                JCLog.i(TAG, "requestUserCodeVerify() onFailed() resultCode = "+code+", "+msg);
                if (null != callBack) {
                    callBack.onFailed(httpCode, code, msg, obj);
                }
                dealFailedResponse(httpCode, code, msg);
            }
        });
    }

    //--分享码 / 收集码--------------------------------------------------------------

    public void requestUserShareList(String boxCode, final RequestCallBack<ShareCodeCreatedListRsp> callBack) {
        // This method and the ones after it follow the same order as the expanded methods above:
        // log, then the offline check with finishOnly, then requestData with a Forward. The caller
        // therefore gets the same callbacks, and failures still reach dealFailedResponse.
        JCLog.i(TAG, "requestUserShareList() boxCode = " + boxCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        // Each call gets its own Forward, which keeps the caller's callback for the life of that
        // one request.
        new ShareCodeCreatedListRequest(boxCode).requestData(new Forward<ShareCodeCreatedListRsp>(callBack));
    }

    public void requestUserVisitShareList(final RequestCallBack<ShareCodeCreatedListRsp> callBack) {
        JCLog.i(TAG, "requestUserVisitShareList()");
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        // The received list uses the same response class as the created list, so callers parse
        // both with ShareCodeCreatedListRsp.
        new ShareCodeReceivedListRequest().requestData(new Forward<ShareCodeCreatedListRsp>(callBack));
    }

    public void requestUserShareCodeDetails(String shareCode, final RequestCallBack<ShareCodeDetailsRsp> callBack) {
        JCLog.i(TAG, "requestUserShareCodeDetails() shareCode = " + shareCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new ShareCodeDetailsRequest(shareCode).requestData(new Forward<ShareCodeDetailsRsp>(callBack));
    }

    /**
     * expireAt is a long passed to the request as given. No range or sign check is done here.
     */
    public void requestShareCodeEdit(String boxCode, String shareCode, long expireAt, final RequestCallBack<ShareCodeEditRsp> callBack) {
        JCLog.i(TAG, "requestShareCodeEdit() shareCode = " + shareCode + ", expireAt = " + expireAt);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new ShareCodeEditRequest(boxCode, shareCode, expireAt).requestData(new Forward<ShareCodeEditRsp>(callBack));
    }

    public void requestShareCodeDeleteByCreator(String boxCode, String shareCode, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestShareCodeDeleteByCreator() shareCode = " + shareCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        // The callback and Forward are raw types here, so onSucceed receives an untyped BaseRsp,
        // as with the other delete calls.
        new ShareCodeDeleteByCreatorRequest(boxCode, shareCode).requestData(new Forward(callBack));
    }

    public void requestShareCodeDeleteByVisitor(String shareCode, int type, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestShareCodeDeleteByVisitor() shareCode = " + shareCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        // type is forwarded unchecked to the visitor-side delete request.
        new ShareCodeDeleteByVisitorRequest(shareCode, type).requestData(new Forward(callBack));
    }

    /**
     * Lists collect codes for boxCode. The box code is not checked and no local state is updated.
     */
    public void requestUserCollectList(String boxCode, final RequestCallBack<CollectListRsp> callBack) {
        JCLog.i(TAG, "requestUserCollectList() boxCode = " + boxCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectListRequest(boxCode).requestData(new Forward<CollectListRsp>(callBack));
    }

    /**
     * Lists collect codes visited by the user. There are no arguments, so only the offline check
     * can stop it.
     */
    public void requestUserVisitCollectList(final RequestCallBack<CollectListRsp> callBack) {
        JCLog.i(TAG, "requestUserVisitCollectList()");
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectVisitListRequest().requestData(new Forward<CollectListRsp>(callBack));
    }

    /**
     * collectCode, boxCode and auth are all passed unchecked. Any rule about which of them may be
     * empty is left to the request and the server.
     */
    public void requestCollectCodeDetails(String collectCode, String boxCode, String auth, final RequestCallBack<CollectCodeDetailsRsp> callBack) {
        JCLog.i(TAG, "requestCollectCodeDetails() collectCode = " + collectCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectCodeDetailsRequest(collectCode, boxCode, auth).requestData(new Forward<CollectCodeDetailsRsp>(callBack));
    }

    /**
     * All five values go to CollectCodeEditRequest as given. An empty pd or comment is not
     * rejected here.
     */
    public void requestCollectCodeEdit(String collectCode, String boxCode, String comment, String pd, long expireAt,
                                       final RequestCallBack<CollectCodeEditRsp> callBack) {
        JCLog.i(TAG, "requestCollectCodeEdit() collectCode = " + collectCode + ", expireAt = " + expireAt);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectCodeEditRequest(collectCode, boxCode, comment, pd, expireAt).requestData(new Forward<CollectCodeEditRsp>(callBack));
    }

    /**
     * The creator-side delete takes boxCode first and collectCode second, the reverse of the
     * argument order in the edit call above.
     */
    public void requestCollectCreatorDelete(String boxCode, String collectCode, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestCollectCreatorDelete() collectCode = " + collectCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectCreatorDeleteRequest(boxCode, collectCode).requestData(new Forward(callBack));
    }

    /**
     * type is forwarded unchecked to the uploader-side delete request.
     */
    public void requestCollectUploaderDelete(String collectCode, int type, final RequestCallBack callBack) {
        JCLog.i(TAG, "requestCollectUploaderDelete() collectCode = " + collectCode);
        if (isNetworkInvalid()) {
            finishOnly(callBack);
            return;
        }
        new CollectUploaderDeleteRequest(collectCode, type).requestData(new Forward(callBack));
    }

    /**
     * This does the same as the inline offline branch in the earlier methods: onFinished only, and
     * nothing at all if callBack is null.
     */
    private static void finishOnly(RequestCallBack callBack) {
        if (null != callBack) {
            callBack.onFinished();
        }
    }

    /**
     * Hands every callback on to the caller's callBack (which may be null); a failure also goes
     * to dealFailedResponse, as in the request methods above.
     */
    private class Forward<T> implements RequestCallBack<T> {
        /**
         * This may be null, so every method checks it before forwarding.
         */
        private final RequestCallBack<T> callBack;

        Forward(RequestCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onStart() {
            if (null != callBack) {
                callBack.onStart();
            }
        }

        @Override
        public void onFinished() {
            if (null != callBack) {
                callBack.onFinished();
            }
        }

        @Override
        public void onProcess(int current, String total, Object obj) {
            if (null != callBack) {
                callBack.onProcess(current, total, obj);
            }
        }

        /**
         * No success-side local updates happen here. Forward is used only for calls whose results
         * need no local caching.
         */
        @Override
        public void onSucceed(JCParams params, BaseRsp<T> baseRsp, Object obj) {
            if (null != callBack) {
                callBack.onSucceed(params, baseRsp, obj);
            }
        }

        @Override
        public void onFailed(int httpCode, int code, String msg, Object obj) {
            if (null != callBack) {
                callBack.onFailed(httpCode, code, msg, obj);
            }
            // This runs after the caller's onFailed and whether or not a caller callback was
            // given, so a 4030 still logs out when callBack is null.
            dealFailedResponse(httpCode, code, msg);
        }
    }

    //--工具--------------------------------------------------------------------------
    private void dealFailedResponse(int httpCode, int code, String msg) {
        // Only body code 4030 is handled; httpCode and msg play no part in the decision. Any other
        // code, including the local 1001, falls through with no effect.
        switch (code) {
            // token invalid: log out and send the user to the login page
            case 4030:
                // Logout runs before any page is opened. Example: if the top activity is null, the
                // user is logged out and no login page is shown.
                MyApplication.getInstance().onLogout();
                Activity activity = ActivityStack.getInstance().getTopActivity();
                // When the login page is already on top, it is not opened a second time. The
                // logout above has still happened.
                if (null != activity && !(activity instanceof LoginActivity)) {
                    PageRouter.openLoginPage(activity);
                }
                break;
        }
    }

    /**
     * Builds the User-Agent once and returns the cached string afterwards. A missing system
     * property becomes "", so the text is produced even when some values are absent.
     */
    public static String getUserAgent() {
        if (mUserAgent == null) {
            StringBuilder sb = new StringBuilder();
            // Each property falls back to "" when unset. Example: an unset java.vm.version yields
            // "name/" with nothing after the slash.
            String VM = System.getProperty("java.vm.name", "").toString() + "/" + System.getProperty("java.vm.version", "").toString();
            String OS = System.getProperty("os.name", "").toString() + "/" + System.getProperty("os.arch", "").toString() + "/" + System.getProperty("os.version", "").toString() + "; " + "Android/" + Build.VERSION.RELEASE;
            String model = Build.MODEL.toString() + " Build/" + Build.ID.toString();
            sb.append(VM);
            sb.append(" (");
            sb.append(OS);
            sb.append("; ");
            sb.append(model);
            // The text ends with ")  Mobile " with two spaces before Mobile and one after it. The
            // full shape is "vm/ver (os/arch/osver; Android/release; model Build/id)  Mobile ".
            sb.append(")  Mobile ");
            mUserAgent = sb.toString();
        }
        return mUserAgent;
    }


}
