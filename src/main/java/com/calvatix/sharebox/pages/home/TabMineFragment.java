/*
 * Shows the signed-in user's profile and, when a box is connected, the box name, the user's role
 * and storage usage; it also routes the page's rows to other screens through PageRouter.
 * refreshPage reads the user and token from JCDbManager and the current box from JCBoxManager.
 * refreshBoxInfo paints cached storage figures first, then asks AliceManager for fresh ones, which
 * are drawn on the main thread and cached per box code. onResume, onHiddenChanged and a
 * session-connected event repeat these refreshes when the connected box or the token no longer
 * match the stored fields.
 */
package com.calvatix.sharebox.pages.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.annotation.Route;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.StorageInfo;
import com.calvatix.framwork.box.bean.StorageList;
import com.calvatix.framwork.box.converters.BoxStorageListConvert;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.binding.FragmentMineNewBinding;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.share.ShareManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

@Route
public class TabMineFragment extends BaseFragment {
    private static final String TAG = "TabMineFrgmentNew";
    /**
     * Needed inside the anonymous ReqObserver in requestBoxSpace, where `this` would mean the
     * observer rather than the fragment.
     */
    private TabMineFragment self = this;
    private HomeActivity activity;
    private final Resources resources = MyApplication.getInstance().getResources();
    private UserEntity userEntity;
    private UserBoxEntity userBox;

    private ConstraintLayout userInfoLayout;
    private ConstraintLayout noBoxLayout;
    private ConstraintLayout hasBoxLayout;
    private ConstraintLayout myBoxLayout;
    private ConstraintLayout memberLayout;
    private TextView userNameText;
    private TextView phoneText;
    private TextView addBoxText;
    private TextView buyBoxText;
    private TextView boxNameText;
    private TextView freeSpaceText;
    private TextView totalSpaceText;
    private TextView memberManageText;
    private TextView memberInviteText;
    private ProgressBar spaceProgressBar;
    private ImageView headImage;

    /**
     * Inflated in onCreateView only to supply the root view; the widgets below are looked up with
     * findViewById in onViewCreated.
     */
    private FragmentMineNewBinding binding;
    /**
     * Reused by updateUser, so the avatar is always circle-cropped whether it is loaded there or
     * in refreshUserInfo.
     */
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    /**
     * Snapshot of the token taken in refreshUserInfo; onResume and onHiddenChanged compare it with
     * the stored token to decide whether to rebuild the page.
     */
    private String token;

    /**
     * Registered at the end of onViewCreated and unregistered in onDestroy; it only reacts to
     * CONNECT_SESSION_CONNECTED.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            if (event.getType() == JCEventType.CONNECT_SESSION_CONNECTED) {
                UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
                // A null userBox counts as a change, so the first connection after a no-box state
                // always repaints the box section.
                if (userBox == null || !userBox.equals(box)) {
                    refreshBoxInfo();
                }
            }
        }
    };

    private void openMemberManage(Object o) throws Exception {
        PageRouter.openUserList(activity);
    }

    private void openMemberInvite(Object o) throws Exception {
        PageRouter.openInviteAdd(activity);
    }

    private void openFavorite(Object o) throws Exception {
        PageRouter.openFavoriteList(activity);
    }

    private void openRecycle(Object o) throws Exception {
        PageRouter.openRecycle(activity);
    }

    private void openSave(Object o) throws Exception {
        PageRouter.openUserDownloadHistory(activity);
    }

    /**
     * 从缓存中读取当前盒子的StorageList，缓存不存在时显示占位符
     */
    private void refreshSpaceInfoFromCache() {
        // 刷新StorageList
        JCLog.i(TAG, "readSpaceInfoCache======");
        // With no box there is no cache key, so the texts keep whatever they last showed.
        if (userBox == null) return;
        // The key is the box code followed by "StorageList", e.g. code "B7" gives "B7StorageList";
        // onSuccess in requestBoxSpace writes under the same key.
        String storageList = JCConfig.getInstance().getString(userBox.getCode() + "StorageList", null);
        JCLog.i(TAG, "readStorageListCache=====StorageList=" + storageList);
        if (!TextUtils.isEmpty(storageList)) {
            applySpaceInfo(storageList);
        } else {
            // Placeholder shown until a network reply fills the figures in.
            freeSpaceText.setText("— —");
            totalSpaceText.setText("— —");
        }
    }

    /**
     * 更新空间的信息(总大小，可用大小和进度)
     */
    private void applySpaceInfo(String body) {
        JCLog.i(TAG, "setSpaceInfo======" + body);
        //读入Storage信息
        StorageList storageList = null;
        BoxStorageListConvert storageListConvert = new BoxStorageListConvert();
        try {
            // A parse failure is only printed; storageList stays null and the views are left
            // unchanged.
            JSONObject jsonObject = new JSONObject(body.toString());
            storageList = storageListConvert.convert(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (storageList != null) {
            // Totals are the sum of the extend and inner storages plus every non-null portable
            // one. Any part that is missing adds 0.
            long freeSpace = 0;
            long totalSpace = 0;
            StorageInfo storageInfo = storageList.extend;
            if (storageInfo != null) {
                totalSpace = storageInfo.totalSpace;
                freeSpace = storageInfo.freeSpace;
            }
            storageInfo = storageList.inner;
            if (storageInfo != null) {
                totalSpace += storageInfo.totalSpace;
                freeSpace += storageInfo.freeSpace;
            }
            if (storageList.portables != null) {
                StorageInfo portableInfo;
                for (int i = 0; i < storageList.portables.size(); i++) {
                    portableInfo = storageList.portables.get(i);
                    if (portableInfo != null) {
                        totalSpace += portableInfo.totalSpace;
                        freeSpace += portableInfo.freeSpace;
                    }
                }
            }
            //客户端自己做单位转换
            String freeSpaceStr = UnitUtil.formatFileSize(freeSpace);
            String totalSpaceStr = UnitUtil.formatFileSize(totalSpace);

            freeSpaceText.setText(freeSpaceStr);
            totalSpaceText.setText(totalSpaceStr);
            // Example: total 1000 and free 250 give used 750, so section is 0.75.
            double spaceUsed = totalSpace - freeSpace;
            // The zero check yields 0 when nothing is used, including when both totals are 0,
            // instead of dividing 0 by 0.
            double section = spaceUsed == 0 ? 0 : spaceUsed / totalSpace;
            //向上取整
            section = Math.ceil(section * 100);
            JCLog.i(TAG, "setSpaceInfo======" + section);
            spaceProgressBar.setProgress((int) section);
        }
    }

    /**
     * 请求盒子的存储空间信息
     */
    @SuppressLint("CheckResult")
    private void requestBoxSpace() {
        // Replies go through Observable.just(1).observeOn(AndroidSchedulers.mainThread()) before touching views; the emitted 1
        // carries no data.
        AliceManager.getStorageList(null, new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.d(TAG, "getBoxSpace() onStart");
            }

            @Override
            public void onSuccess(final JSONObject result) {
                JCLog.d(TAG, "getBoxSpace() onSuccess:" + result);
                // The integer argument is ignored; applySuccessResponse redraws from the full JSON
                // reply.
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((integer) -> applySuccessResponse(result, integer));
                if (userBox != null) {
                    // Caching happens on the reply's thread right after the redraw is posted. It
                    // is keyed by whichever box is current when the reply arrives.
                    JCConfig.getInstance().saveString(userBox.getCode() + "StorageList", result.toString());
                }
            }

            @Override
            public void onFailure(final int errorCode, final String errorMsg, JSONObject errorResult) {
                JCLog.i(TAG, "getBoxSpace onSyncFailure=====");
                // After the error toast, showErrorToast falls back to the cached figures, or to
                // the placeholders if none exist.
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((integer) -> showErrorToast(errorCode, errorMsg, integer));
            }

            private void showErrorToast(int errorCode, String errorMsg, Integer integer) throws Exception {
                JCToast.toastError(self, errorCode, errorMsg);
                refreshSpaceInfoFromCache();
            }

            private void applySuccessResponse(JSONObject result, Integer integer) throws Exception {
                applySpaceInfo(result.toString());
            }

            @Override
            public void onFinish() {
                JCLog.d(TAG, "getBoxSpace() onFinish");
            }
        });

    }

    /**
     * Reloads the current box. The box section is shown only when the user is not a no-box user
     * and a box is connected; otherwise the no-box layout replaces it.
     */
    private void refreshBoxInfo() {
        userBox = JCBoxManager.getInstance().findCurrConn();
        if (!JCBoxManager.getInstance().isNoBoxUser() && userBox != null) {
            hasBoxLayout.setVisibility(View.VISIBLE);
            noBoxLayout.setVisibility(View.GONE);
            JCLog.i(TAG, "initBoxInfo=====currBox=" + userBox);
            // Admins get the manager label and the member management row; other users get the
            // member label and the row is hidden.
            if (userBox.isAdmin()) {
                boxNameText.setText(String.format(resources.getString(R.string.mine_my_box),
                        userBox.getDisplay(), resources.getString(R.string.manager)));
                memberLayout.setVisibility(View.VISIBLE);
            } else {
                boxNameText.setText(String.format(resources.getString(R.string.mine_my_box),
                        userBox.getDisplay(), resources.getString(R.string.member)));
                memberLayout.setVisibility(View.GONE);
            }
            // Cached figures are drawn first so the section is filled while requestBoxSpace is in
            // flight; the reply then overwrites them.
            refreshSpaceInfoFromCache();
            requestBoxSpace();
        } else {
            hasBoxLayout.setVisibility(View.GONE);
            noBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also refreshes the token snapshot that the lifecycle methods compare against.
     */
    private void refreshUserInfo() {
        // 刷新用户信息
        userEntity = JCDbManager.getInstance().getLoginUser();
        JCLog.i(TAG, "initUserInfo=====user=" + userEntity);
        token = JCDbManager.getInstance().getJCToken();
        // With no logged-in user, the name, phone and avatar fall back to fixed placeholder text
        // and the default image.
        if (userEntity == null) {
            userNameText.setText("未登录");
            phoneText.setText("__");
            headImage.setImageResource(R.mipmap.headim_default);
        } else {
            userNameText.setText(userEntity.getNickNameDsplay());
            // The phone number is masked by DeviceUtil before it is shown.
            phoneText.setText(DeviceUtil.maskPhoneNumber(userEntity.getMobile()));
            // With no head image URL, the default avatar is set directly instead of going through
            // Glide.
            if (userEntity.getHeadImg() != null) {
                requestOptions = RequestOptions.circleCropTransform();
                Glide.with(this).load(userEntity.getHeadImg())
                        .apply(requestOptions)
                        .placeholder(R.mipmap.headim_default)
                        .into(headImage);
            } else {
                headImage.setImageResource(R.mipmap.headim_default);
            }
        }
    }

    private void openUserInfo(Object o) throws Exception {
        PageRouter.openUserData(activity, userEntity);
    }

    /**
     * Shares the download link with the app name as title and a fixed description, passing empty
     * strings for both the icon and image arguments.
     */
    private void shareApp(Object o) throws Exception {
        JCLog.i(TAG, "分享我们被点击");
        ShareManager shareManager = new ShareManager(activity);
        String title = MyApplication.getInstance().getAppName();
        String context = "示例存储，让生活和工作更轻松";
        String url = JCHost.URL_DOWNLOAD_APP;
        String image = "";
        shareManager.shareUrlWithIcon(title, context, url, "", image);
        JCLog.i(TAG, "openUserFeedbackPage()");
    }

    private void openOfficialAccounts(Object o) throws Exception {
        PageRouter.openDisposeNetworkConn(activity);
    }

    private void openHelp(Object o) throws Exception {
        PageRouter.openBoxClassroom(activity, "help");
    }

    private void openFeedback(Object o) throws Exception {
        PageRouter.openUserFeedback(activity);
    }

    private void openInstruction(Object o) throws Exception {
        PageRouter.openSetting(activity);
    }

    private void openMyBox(Object o) throws Exception {
        PageRouter.openBoxDetail(activity, userBox);
    }

    private void openAddBox(Object o) throws Exception {
        PageRouter.openAddBox(activity);
    }

    private void openBuyBox(Object o) throws Exception {
        PageRouter.openWebPage(activity, "https://shop.m.jd.com/shop/home?shopId=YOUR_SHOP_ID", "");
    }

    /**
     * Refreshes the user first, then the box, so the token snapshot is current before the box
     * section reloads.
     */
    public void refreshPage() {
        JCLog.i(TAG, "refreshPage");
        refreshUserInfo();
        refreshBoxInfo();
    }

    public void refreshBox() {
        refreshBoxInfo();
    }

    /**
     * Applies a profile edit without reloading from the database. It expects refreshUserInfo to
     * have found a logged-in user, because it copies the nickname and head image into userEntity
     * for later use by openUserInfo.
     */
    public void updateUser(UserEntity user) {
        if (user == null) return;
        userNameText.setText(user.getNickNameDsplay());
        // When the new head image is null, the avatar currently shown is kept.
        if (user.getHeadImg() != null) {
            Glide.with(this).load(user.getHeadImg())
                    .apply(requestOptions)
                    .placeholder(R.mipmap.headim_default)
                    .error(R.mipmap.headim_default)
                    .into(headImage);
        }
        userEntity.setNickName(user.getNickName());
        userEntity.setHeadImg(user.getHeadImg());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment assumes it is hosted by HomeActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (HomeActivity) context;
    }

    @Override
    public void onBack() {
        // Back on this tab finishes the host activity.
        activity.goFinish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToParent false, because the fragment manager adds the returned root
        // to the container itself.
        binding = FragmentMineNewBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered until onDestroy, so events can still arrive between
        // onDestroyView and onDestroy.
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        JCLog.i(TAG, "onHiddenChanged hidden=" + hidden);
        // Only the transition to visible triggers a refresh.
        if (hidden) return;
        // The page is rebuilt when no box was loaded, the connected box changed, or the token is
        // missing or differs from the stored one.
        if (userBox == null
                || !userBox.equals(JCBoxManager.getInstance().findCurrConn())
                || TextUtils.isEmpty(token)
                || !token.equals(JCDbManager.getInstance().getJCToken())) {
            // 切换了共享盒或者token不一致时刷新个人界面
            refreshPage();
        }
        // Storage is re-requested on every show while a box is known. This happens even after
        // refreshPage, which already requests it when it finds a box.
        if (userBox != null) {
            requestBoxSpace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");
        // Same staleness check as onHiddenChanged, so returning to the activity picks up a box or
        // login change made elsewhere.
        if (userBox == null
                || !userBox.equals(JCBoxManager.getInstance().findCurrConn())
                || TextUtils.isEmpty(token)
                || !token.equals(JCDbManager.getInstance().getJCToken())) {
            // 切换了共享盒或者token不一致时刷新个人界面
            refreshPage();
        }
        // As in onHiddenChanged, a known box gets fresh storage figures on each resume.
        if (userBox != null) {
            requestBoxSpace();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取头部
        userInfoLayout = view.findViewById(R.id.cl_user_info);
        noBoxLayout = view.findViewById(R.id.cl_no_box);
        hasBoxLayout = view.findViewById(R.id.cl_has_box);
        myBoxLayout = view.findViewById(R.id.cl_my_box);
        memberLayout = view.findViewById(R.id.cl_member);
        userNameText = view.findViewById(R.id.tv_user_name);
        phoneText = view.findViewById(R.id.tv_phone);
        addBoxText = view.findViewById(R.id.tv_add_box);
        buyBoxText = view.findViewById(R.id.tv_buy_box);
        boxNameText = view.findViewById(R.id.tv_box_name);
        freeSpaceText = view.findViewById(R.id.atv_free_space_num);
        totalSpaceText = view.findViewById(R.id.atv_total_space_num);
        memberManageText = view.findViewById(R.id.tv_member_manage);
        memberInviteText = view.findViewById(R.id.tv_member_invite);
        spaceProgressBar = view.findViewById(R.id.progress_bar_space);
        headImage = view.findViewById(R.id.iv_head);

        // 获取最近视图
        LinearLayout lnfavorite = view.findViewById(R.id.ll_favorite);
        LinearLayout lnRecycle = view.findViewById(R.id.ll_recycle);
        LinearLayout lnShareToMine = view.findViewById(R.id.ll_share_to_me);
        LinearLayout lnSave = view.findViewById(R.id.ll_save);

        // 获取公众号和使用说明
        LinearLayout lnOfficialAccounts = view.findViewById(R.id.ll_official_accounts);
        LinearLayout lnHelp = view.findViewById(R.id.ll_mine_instruction);

        // 获取其他设置信息
        LinearLayout lnFeedback = view.findViewById(R.id.ll_fb);
        LinearLayout lnInstruction = view.findViewById(R.id.ll_setting);

        //增加点击事件
        DeviceUtil.setThrottledClickListener(userInfoLayout, (o) -> openUserInfo(o));
        DeviceUtil.setThrottledClickListener(lnShareToMine, (o) -> shareApp(o));
        DeviceUtil.setThrottledClickListener(myBoxLayout, (o) -> openMyBox(o));
        DeviceUtil.setThrottledClickListener(addBoxText, (o) -> openAddBox(o));
        DeviceUtil.setThrottledClickListener(buyBoxText, (o) -> openBuyBox(o));
        DeviceUtil.setThrottledClickListener(memberManageText, (o) -> openMemberManage(o));
        DeviceUtil.setThrottledClickListener(memberInviteText, (o) -> openMemberInvite(o));
        DeviceUtil.setThrottledClickListener(lnfavorite, (o) -> openFavorite(o));
        DeviceUtil.setThrottledClickListener(lnRecycle, (o) -> openRecycle(o));
        DeviceUtil.setThrottledClickListener(lnSave, (o) -> openSave(o));
        DeviceUtil.setThrottledClickListener(lnOfficialAccounts, (o) -> openOfficialAccounts(o));
        DeviceUtil.setThrottledClickListener(lnHelp, (o) -> openHelp(o));
        DeviceUtil.setThrottledClickListener(lnFeedback, (o) -> openFeedback(o));
        DeviceUtil.setThrottledClickListener(lnInstruction, (o) -> openInstruction(o));

        // The page is filled before the receiver is registered, so a connection event cannot
        // repaint views that have not been looked up yet.
        refreshPage();
        JCEventManager.register(eventReceiver);

    }
}
