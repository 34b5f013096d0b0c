/*
 * Lists the members of the current box and lets the logged-in user invite, inspect or refresh
 * them. Rows are UserEntity objects. The header rows "manager" and "member" are plain entities
 * carrying only a nickname, which the view holder detects by comparing against the string
 * resources. getData runs on every resume and on pull-to-refresh. It first shows a local list
 * (manager header plus the logged-in user), then merges the server's user list into it. An
 * AtomicBoolean keeps requests from overlapping. A BOX_USER_REMOVE event receiver, registered in
 * setContent and unregistered in onDestroy, deletes rows that the details page removed.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.entity.UserBoxListEntity;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@Route
public class BoxUserListActivity extends BaseActivity {

    private static final String TAG = "BoxUserListActivity";

    private BaseActivity activity = this;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private UserAdapter adapter;

    private RequestOptions requestOptions;

    /**
     * Guards getData against overlapping requests. It is cleared only on the onFailure and
     * onSuccess paths, not in onFinish.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Refreshed at the start of each getData and read by the adapter's shareInvite for the serial
     * number.
     */
    private UserBoxEntity userBox = null;

    private final JCEventReceiver userEventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case BOX_USER_REMOVE:
                    Object object = event.getData();
                    // Event data is untyped, so only UserEntity payloads are passed to the
                    // adapter, which removes by List.remove equality.
                    if (object instanceof UserEntity) {
                        if (adapter != null) {
                            adapter.removeUser((UserEntity) object);
                        }
                    }
                    break;
            }
        }
    };

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Pull-to-refresh handler. If a load is already running it is refused, and that load's
     * onFinish stops the spinner.
     */
    private void onRefresh() {
        getData();
    }

    private void onTitleRightClick(Object t) throws Exception {
        PageRouter.openInviteAdd(activity);
    }

    public void getData() {
        // compareAndSet makes the check and the set one step. A second call made while the first
        // is pending logs "refuse" and returns without touching the list.
        if (!loading.compareAndSet(false, true)) {
            JCLog.i(TAG, "getData() refuse!");
            return;
        }
        JCLog.i(TAG, "getData()");

        // Local list, captured by the callback below and extended with server results in
        // onSuccess.
        List<UserEntity> dataList = new ArrayList<>();
        userBox = JCBoxManager.getInstance().findCurrConn();
        UserEntity user = JCDbManager.getInstance().getLoginUser();
        if (user != null) {
            // The logged-in user is forced to status 1 so its own row never shows the invite
            // button.
            user.setStatus(1);

            // Header entry: only the nickname is set, and bind draws it as a section title instead
            // of a user row.
            UserEntity admin = new UserEntity();
            admin.setNickName(getResources().getString(R.string.manager));

            dataList.add(admin);
            dataList.add(user);
        }

        // Shows the local list right away, before the network reply arrives.
        adapter.setData(dataList);

        AliceManager.getUserList(new ReqObserver() {
            @Override
            public void onFailure(int code, final String error, JSONObject jObj) {
                JCLog.i(TAG, "getUserList onFailure():[" + code + "]" + error);

                JCToast.show(error);

                loading.set(false);
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "getUserList onFinish()");

                // Stops the pull-to-refresh animation and progress dialog on the main thread. Both
                // are skipped if the refresh layout was never found.
                checkAndRunOnMainThread(() -> {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);//调用刷新的动画  false 是关闭  true是开启
                        cancelProgressDialog();
                    }
                });
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "getUserList onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSuccess(JSONObject jObj) {
                JCLog.i(TAG, "getUserList onSuccess():" + jObj);

                // Gson maps the whole reply into UserBoxListEntity. A code of 0 is treated as
                // success.
                UserBoxListEntity userBoxListEntity = new Gson().fromJson(jObj.toString(), UserBoxListEntity.class);
                if (0 == userBoxListEntity.code) {
                    UserBoxListEntity.ListData listData = userBoxListEntity.data;
                    // No data block: the local list is set again and loading is cleared.
                    if (listData == null) {
                        adapter.setData(dataList);
                        loading.set(false);
                        return;
                    }

                    List<UserEntity> userList = listData.users;

                    // Finds the server entry with the logged-in user's mobile. It replaces the
                    // local self row, using UserEntity equality for the removal, with the server
                    // copy marked activated. The entry is also removed from userList so it is not
                    // listed again under members. The break ends the loop right after that
                    // removal, so iteration never continues over the changed list.
                    for (UserEntity userEntity : userList) {
                        if (userEntity.getMobile() != null && userEntity.getMobile().equals(JCDbManager.getInstance().getLoginUser().getMobile())) {
                            dataList.remove(userEntity);
                            userEntity.setStatus(1);
                            dataList.add(userEntity);

                            userList.remove(userEntity);
                            break;
                        }
                    }

                    // Example: the server returns [self, A, B], giving [manager header, self,
                    // member header, A, B]. If only self came back, no member header is added.
                    if (!userList.isEmpty()) {
                        UserEntity member = new UserEntity();
                        member.setNickName(getResources().getString(R.string.member));

                        dataList.add(member);
                        dataList.addAll(userList);

                        adapter.setData(dataList);
                    }

                    loading.set(false);
                } else {
                    // Non-zero codes leave the local list on screen and only clear the flag.
                    loading.set(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");

        // Pairs with the register call in setContent so the receiver stops getting events once the
        // page is gone.
        JCEventManager.unRegister(userEventReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        // Stops any spinner still running when the page leaves the foreground.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the invite or details pages appear on
        // return.
        getData();

        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_memberlist);

        recyclerView = findViewById(R.id.memberlist_rv);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        findViewById(R.id.title_back).setOnClickListener(this::onBackClick);
        RelativeLayout addLayout = findViewById(R.id.rl_title_right);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);//设置下拉刷新事件

        // One circle-crop option set shared by every avatar load.
        requestOptions = RequestOptions.circleCropTransform();

        DeviceUtil.setThrottledClickListener(addLayout, this::onTitleRightClick);

        JCEventManager.register(userEventReceiver);
    }

    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MemberViewHolder> {

        private final List<UserEntity> users = new ArrayList<>();

        public UserAdapter() {
            // Stable ids are just positions, as getItemId returns the index.
            setHasStableIds(true);
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void setData(final List<UserEntity> newUsers) {
            JCLog.i(TAG, "setData:" + newUsers);
            if (newUsers == null) {
                return;
            }

            checkAndRunOnMainThread(() -> replaceItems(newUsers));
        }

        private void replaceItems(final List<UserEntity> objects) {
            // Reports the old range as removed before clearing, then copies the new items in and
            // refreshes everything.
            notifyItemRangeRemoved(0, getItemCount());
            users.clear();
            users.addAll(objects);
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void removeUser(UserEntity removeUser) {
            if (removeUser == null) {
                return;
            }

            users.remove(removeUser);

            //无分享用户时 移除成员 title
            if (users.size() == 3) {
                users.remove(2);
            }

            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_memberlist, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            holder.bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public long getItemId(int position) {
            // Id equals position, which only stays consistent because every change calls
            // notifyDataSetChanged.
            return position;
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameText;
            TextView dateText;
            RelativeLayout userLayout;
            RelativeLayout titleLayout;
            TextView titleText;

            ImageView unactivatedIcon;
            TextView inviteButton;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.member_im);
                nameText = itemView.findViewById(R.id.member_name);
                dateText = itemView.findViewById(R.id.member_date);

                userLayout = itemView.findViewById(R.id.user);
                titleLayout = itemView.findViewById(R.id.title);
                titleText = itemView.findViewById(R.id.title_text);

                unactivatedIcon = itemView.findViewById(R.id.iv_member_unactivate);
                inviteButton = itemView.findViewById(R.id.tv_btn_invate);
            }

            /**
             * Any entry whose nickname equals the member or manager string is drawn as a header,
             * and the rest of the binding is skipped.
             */
            public void bind(UserEntity user) {
                nameText.setText(user.getNickName());

                if (Objects.equals(user.getNickName(), getResources().getString(R.string.member)) || Objects.equals(user.getNickName(), getResources().getString(R.string.manager))) {
                    titleLayout.setVisibility(View.VISIBLE);
                    userLayout.setVisibility(View.GONE);
                    titleText.setText(user.getNickName());

                    return;
                }

                titleLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);

                // Both images empty gives the default avatar; otherwise the head image wins over
                // the photo, with the default shown while loading.
                if (TextUtils.isEmpty(user.getHeadImg()) && TextUtils.isEmpty(user.getPhoto())) {
                    avatar.setImageResource(R.mipmap.headim_default);
                } else {
                    String icon = TextUtils.isEmpty(user.getHeadImg()) ? user.getPhoto() : user.getHeadImg();
                    Glide.with(BoxUserListActivity.this).load(icon).apply(requestOptions).placeholder(R.mipmap.headim_default).into(avatar);
                }

                String name = String.format(getResources().getString(R.string.userlist_name), user.getNickName(), DeviceUtil.maskPhoneNumber(user.getMobile()));
                nameText.setText(name);
                // A zero timestamp hides the date line. A negative one shows the dash placeholder.
                if (user.getCreatedAt() == 0) {
                    dateText.setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    long createdAt = user.getCreatedAt();
                    String createdText = "— —";
                    if (createdAt > 0) {
                        createdText = DateUtil.formatIsoDateMillis(createdAt);
                    }
                    dateText.setText(createdText);
                }

                // Status 1 hides the unactivated marker and invite button. Otherwise both show,
                // and the button shares an invite for this row's user.
                if (1 == user.getStatus()) {//已激活
                    unactivatedIcon.setVisibility(View.GONE);
                    inviteButton.setVisibility(View.GONE);
                } else {
                    unactivatedIcon.setVisibility(View.VISIBLE);
                    inviteButton.setVisibility(View.VISIBLE);

                    DeviceUtil.setThrottledClickListener(inviteButton, t -> onInviteClick(user, t));
                }

                // Every user row is clickable, and the check for the user's own row happens in
                // onItemClick.
                DeviceUtil.setThrottledClickListener(itemView, t -> onItemClick(user, t));
            }

            private void onInviteClick(final UserEntity user, Object t) throws Exception {
                shareInvite(user);
            }

            private void onItemClick(UserEntity user, Object t) throws Exception {
                // The logged-in user's own row, matched by mobile, does not open the details page.
                if (!Objects.equals(user.getMobile(), JCDbManager.getInstance().getLoginUser().getMobile())) {
                    PageRouter.openBoxUserDetails(activity, user);
                }
            }
        }


        /**
         * 分享邀请
         */
        private void shareInvite(UserEntity user) {
            // Same invite text as the details page, using the serial number of the box loaded by
            // the latest getData.
            String inviterMobile = DeviceUtil.maskPhoneNumber(JCDbManager.getInstance().getLoginUserMobile());
            String inviteeMobile = DeviceUtil.maskPhoneNumber(user.getMobile());

            String boxSn = DeviceUtil.maskBoxSn(userBox == null ? "" : userBox.getSn());

            String title = String.format(getResources().getString(R.string.invite_add_share_title), inviteeMobile);
            String desc = String.format(getResources().getString(R.string.invite_add_share_desc), inviterMobile, inviteeMobile, boxSn);

            ShareManager shareManager = new ShareManager(activity);
            shareManager.shareUrlWithIcon(title, desc, JCHost.URL_DOWNLOAD_APP, "", "");
        }
    }
}
