/*
 * Shows the phone's contacts that have mobile numbers and lets the user invite one of them, or a
 * typed number, to the currently connected box. The flow starts in init, which wires the views and
 * asks for contact permission. When permission is granted, getData reads the contacts through
 * loadContacts on an io thread and hands them to ContactAdapter.setData. setData groups them under
 * letter headers on a second io pass and then shows them on the main thread. Typing in the search
 * box filters the adapter, and a full mobile number with no match reveals the invite button. A tap
 * opens showInviteDialog, which records currentBox; confirmInvite sends the request, and on
 * success shareInvite reads currentBox to build the share text.
 */
package com.calvatix.sharebox.pages.invite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Route;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.InviteAddEntity;
import com.calvatix.sharebox.entity.invitebean.ContactsEntity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.NameNormalizer;
import com.calvatix.sharebox.util.PhoneUtils;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.SideBar;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

@Route public class InviteAddActivity extends BaseActivity {

    private static final String TAG = "InviteAddActivity";

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    /**
     * loadContacts reads these columns by index 0, 1 and 2, so this order (name, number, thumbnail
     * URI) must stay in step with those reads.
     */
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
    };

    /**
     * 监听滑动侧边的SideBar类
     */
    private SideBar sideBar;
    private RecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    private ConstraintLayout emptyLayout;
    private TextView emptyText;
    private EditText searchInput;
    private TextView inviteButton;
    /**
     * Gives lambdas and the inner adapter and holder classes a Context, because `this` inside them
     * would not be the activity.
     */
    private BaseActivity thisActivity = this;

    /**
     * Set each time showInviteDialog runs and read later by shareInvite after the request
     * succeeds, so the share text uses the box shown in the most recent dialog.
     */
    private UserBoxEntity currentBox;

    private List<ContactsEntity> contacts = new ArrayList<>();

    @Override protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout must be set before init, because every findViewById in init depends on it.
        this.setContentView(R.layout.activity_invite_add);
        init();
    }

    private void onLeftTitleClick(Object o) throws Exception {
        this.finish();
    }

    private void onRightTitleClick(Object o) throws Exception {
        PageRouter.openInviteCode(thisActivity);
    }

    /**
     * Runs on every text change, including the first value RxTextView emits when it subscribes.
     * Once the text is a complete mobile number, the keyboard is hidden so the invite button that
     * filter may reveal is not covered. For example, "13812345678" matches, but "12812345678" does
     * not, because its second digit is 2.
     */
    private void onSearchTextChanged(CharSequence charSequence) throws Exception {
        contactAdapter.filter(charSequence.toString());

        // adjust keyboard
        //判断是否是手机号,大陆手机号正则表达式
        String pattern = "^1[3-9]\\d{9}$";
        if (charSequence.toString().matches(pattern)) {
            //隐藏软键盘
            InputMethodManager input = (InputMethodManager)
                    thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void onSearchClick(Object o) throws Exception {
        // Uses the raw text as typed. The button is only visible when filter found no contact and
        // this text matched the mobile pattern.
        String phoneNumber = searchInput.getText().toString();
        showInviteDialog(phoneNumber);
    }

    @SuppressLint("CheckResult")
    private void init() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        RelativeLayout rightLayout = findViewById(R.id.rl_title_right);

        emptyLayout = findViewById(R.id.cl_empty);
        emptyText = findViewById(R.id.tv_empty);
        searchInput = findViewById(R.id.et_search);
        inviteButton = findViewById(R.id.tv_button);
        recyclerView = findViewById(R.id.rv_list);
        sideBar = findViewById(R.id.side_bar);
        TextView tvSideBarHint = findViewById(R.id.tv_sb_toast_dialog);//HintTextView

        sideBar.setTextView(tvSideBarHint);

        // The adapter must exist before the textChanges subscription below, because that
        // subscription calls contactAdapter.filter at once with the current, empty text.
        contactAdapter = new ContactAdapter();

        // 设置右侧SideBar触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> onLetterSelected(s));

        recyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(thisActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(contactAdapter);
        closeDefaultAnimator(recyclerView);

        DeviceUtil.setThrottledClickListener(backLayout, o -> onLeftTitleClick(o));
        DeviceUtil.setThrottledClickListener(rightLayout, o -> onRightTitleClick(o));
        // The first emission reaches filter("") while allItems is still empty, so the invite
        // button starts invisible and the list is left as laid out.
        RxTextView.textChanges(searchInput).subscribe(s -> onSearchTextChanged(s));
        DeviceUtil.setThrottledClickListener(inviteButton, o -> onSearchClick(o));

        // Sets the hint for the current permission state before asking. showEmptyView calls this
        // again later, so the text stays correct after the user answers.
        updateEmptyHint();
        XXPermissions.with(thisActivity)
                .permission(Manifest.permission.READ_CONTACTS)
                .request(new OnPermissionCallback() {
                    @Override public void onGranted(List<String> permissions, boolean all) {
                        getData();
                    }

                    @Override public void onDenied(List<String> permissions, boolean never) {
                        showNoContactsPermissionToast(never);
                    }
                });
    }

    private void updateEmptyHint() {
        // Chooses between the no-contacts text and the needs-permission text by checking
        // READ_CONTACTS each time, not by remembering the callback result.
        String text =
                XXPermissions.isGranted(activity, Manifest.permission.READ_CONTACTS)
                        ? activity.getString(R.string.hint_no_contacts)
                        : activity.getString(R.string.hint_no_contacts_permission);
        emptyText.setText(text);
    }

    @SuppressLint("CheckResult")
    private void getData() {
        JCLog.i(TAG, "getData()");
        Observable<List<ContactsEntity>> dataObservable = Observable.create(emitter -> loadContacts(emitter));
        // The progress dialog opened here is closed by onContactsLoadError if reading fails.
        // Otherwise it is closed by the adapter's onItemsBuilt or onLoadError after the second
        // background pass, not by onContactsLoaded.
        showProgressDialog(true);

        dataObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        contactsEntities -> onContactsLoaded(contactsEntities),
                        throwable -> onContactsLoadError(throwable)
                );
    }

    private void onContactsLoaded(List<ContactsEntity> contactsEntities) throws Exception {
        // Does not close the progress dialog; setData starts another background pass, which closes
        // it when it finishes.
        contactAdapter.setData(contactsEntities);
    }

    private void onContactsLoadError(Throwable throwable) throws Exception {
        JCLog.e(TAG, throwable.getMessage());
        // Reached when loadContacts throws. Observable.create sends an exception from the
        // subscribe body to onError, so a failed query or cursor read ends here and shows the
        // empty view.
        cancelProgressDialog();
        showEmptyView();
    }

    /**
     * Each phone row becomes its own entity, so a contact with two matching numbers appears twice.
     * The query is sorted by sort_key and then contact_id. buildItems relies on that order to keep
     * names with the same first letter next to each other.
     */
    private void loadContacts(ObservableEmitter<List<ContactsEntity>> emitter) throws Exception {
        List<ContactsEntity> entities = new ArrayList<>();
        Cursor cursor = null;
        String selfPhone = JCDbManager.getInstance().getLoginUserMobile();
        try {
            // 获取联系人的Cursor
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PROJECTION, null, null,
                    "sort_key, contact_id");
            while (cursor.moveToNext()) {
                // 获取联系人姓名
                String displayName = cursor.getString(0);
                // 获取联系人手机号
                String linkPhoneNo = cursor.getString(1);
                // 获取联系人头像uri
                String headPhotoUri = cursor.getString(2);
                // Numbers are normalized before both checks, so formatting differences do not stop
                // the match against the logged-in user's number or against the pattern.
                String phone = PhoneUtils.normalizePhone(linkPhoneNo);
                if (phone.equals(selfPhone)) {
                    continue;
                }
                String pattern = "^1[3-9]\\d{9}$";
                // Keeps only 11-digit numbers that start with 1 followed by 3 to 9, the same
                // pattern the search box uses to offer a typed invite.
                if (phone.matches(pattern)) {
                    //封装联系人信息类
                    ContactsEntity contactsEntity = new ContactsEntity();
                    contactsEntity.setPhone(phone);
                    contactsEntity.setName(displayName);
                    contactsEntity.setPhotoUri(headPhotoUri);
                    //存入封装类集合
                    entities.add(contactsEntity);
                }
            }
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        // The field is replaced only after the cursor has been closed in the finally block.
        this.contacts.clear();
        this.contacts.addAll(entities);
        emitter.onNext(entities);
        emitter.onComplete();
    }

    private void showEmptyView() {
        // Also refreshes the hint, so its text follows the current permission state.
        emptyLayout.setVisibility(View.VISIBLE);
        updateEmptyHint();
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 右侧字母列表触摸监听
     */
    private void onLetterSelected(String s) {
        // The SideBar letter must match the headers, which are the uppercased first character of
        // each normalized name.
        contactAdapter.scrollToLetter(s);
    }

    /**
     * allItems holds the full sequence of headers and entries. filteredItems is what is displayed,
     * and every position-based override reads it.
     */
    class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
        private static final int TYPE_LETTER = 0;
        private static final int TYPE_ENTITY = 1;

        /**
         * Captured in onAttachedToRecyclerView. It stays null until the adapter is attached, which
         * is why scrollToLetter and filter check it.
         */
        private RecyclerView recyclerView;

        List<ContactItem> allItems = new ArrayList<>();
        List<ContactItem> filteredItems = new ArrayList<>();

        ContactAdapter() {
            // getItemId returns the position, so these ids identify slots, not contacts.
            setHasStableIds(true);
        }

        @SuppressLint("CheckResult")
        public synchronized void setData(List<ContactsEntity> contactsEntities) {
            JCLog.i(TAG, "setData contactsEntities=" + contactsEntities);
            Observable.<List<ContactItem>>create(emitter -> buildItems(contactsEntities, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            contactsTypeBeans -> onItemsBuilt(contactsTypeBeans),
                            throwable -> onLoadError(throwable)
                    );
        }

        /**
         * Expects contacts already sorted by name. It adds a header item whenever the first letter
         * changes, then adds the contact after it. For example, An, Ben, Bo gives [A, An, B, Ben,
         * Bo]. If the input were ordered A, B, A, a second A header would appear. An empty list is
         * emitted as is, and refreshItems then shows the empty view.
         */
        private void buildItems(List<ContactsEntity> contactsEntities, ObservableEmitter<List<ContactItem>> emitter)
                throws Exception {
            List<ContactItem> items = new ArrayList<>();
            // 把首字母加到集合里
            if (contactsEntities.isEmpty()) {
                emitter.onNext(items);
                emitter.onComplete();
                return;
            }

            ContactItem item = null;
            for (ContactsEntity contactsEntity: contactsEntities) {
                JCLog.i(TAG, "setData contactsEntity=" + contactsEntity);
                // If a normalized name is empty, substring throws. Observable.create sends that to
                // onLoadError, and the current list stays unchanged.
                String letter = NameNormalizer.normalize(contactsEntity.getName()).substring(0, 1).toUpperCase();
                JCLog.i(TAG, "setData letter=" + letter);

                // Only true for the first contact. After that, item always holds the previous
                // entry, whose letter is the letter of the current group.
                if (item == null || item.getLetter() == null) {
                    item = new ContactItem();
                    item.setLetter(letter);
                    item.setEntity(null);
                    item.setViewType(TYPE_LETTER);
                    items.add(item);
                } else if (!letter.equals(item.getLetter())) {
                    if (!items.isEmpty()) {
                        int lastIndex = items.size() - 1;
                        ContactItem last = items.get(lastIndex);
                        if (last.getEntity() == null) {
                            items.remove(lastIndex);
                        }
                    }
                    item = new ContactItem();
                    item.setLetter(letter);
                    item.setEntity(null);
                    item.setViewType(TYPE_LETTER);
                    items.add(item);
                }

                // Each entry keeps its letter as well, so scrollToLetter can still find a group
                // when a filter has removed the headers.
                item = new ContactItem();
                item.setEntity(contactsEntity);
                item.setLetter(letter);
                item.setViewType(TYPE_ENTITY);
                items.add(item);
            }

            emitter.onNext(items);
            emitter.onComplete();
        }

        private void onItemsBuilt(List<ContactItem> contactsTypeBeans) throws Exception {
            refreshItems(contactsTypeBeans);
            // Closes the progress dialog that getData opened.
            cancelProgressDialog();
        }

        private void onLoadError(Throwable throwable) throws Exception {
            JCLog.e(TAG, throwable.getMessage());
            cancelProgressDialog();
        }

        @SuppressLint("NotifyDataSetChanged")
        private synchronized  void refreshItems(List<ContactItem> contactsTypeBeans) {
            notifyItemRangeRemoved(0, getItemCount());

            allItems.clear();
            allItems.addAll(contactsTypeBeans);

            filteredItems.clear();
            filteredItems.addAll(contactsTypeBeans);
            if (filteredItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                showEmptyView();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                hideEmptyView();
                notifyDataSetChanged();
            }

        }

        @Override public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            holder.bind(filteredItems.get(position));
        }


        @Override public int getItemCount() {
            return filteredItems.size();
        }

        @Override public int getItemViewType(int position) {
            // Returns the TYPE_LETTER or TYPE_ENTITY value stored in the item, which
            // onCreateViewHolder uses to choose the layout.
            return filteredItems.get(position).getViewType();
        }

        @Override @NonNull public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_LETTER) {
                View view = LayoutInflater.from(thisActivity)
                        .inflate(R.layout.item_invite_add_adapter_letter, parent, false);
                return new ContactViewHolder(view, viewType);
            }
            View view = LayoutInflater.from(thisActivity)
                    .inflate(R.layout.item_invite_add_adapter_entity, parent, false);
            return new ContactViewHolder(view, viewType);
        }

        /**
         * Scrolls to the first item carrying the letter. Unfiltered, that is the group's header;
         * while filtering, it is the first matching entry. A letter with no items does nothing.
         */
        public void scrollToLetter(String targetLetter) {
            for (int i = 0, len  = filteredItems.size(); i < len; i ++) {
                ContactItem item = filteredItems.get(i);
                if (!item.getLetter().equals(targetLetter)) {
                    continue;
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(i);
                }
                return;
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void filter(String filterStr) {
            filteredItems.clear();
            //过滤条件为空返回全部联系人数据
            if (TextUtils.isEmpty(filterStr)) {
                filteredItems.addAll(allItems);
                inviteButton.setVisibility(View.INVISIBLE);
                // 恢复之前因无搜索结果而隐藏的列表
                if (!filteredItems.isEmpty() && recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    hideEmptyView();
                }
                notifyDataSetChanged();
                return;
            }

            //过滤数据源
            for (ContactItem item : allItems) {
                ContactsEntity entity = item.getEntity();
                if (entity == null) {
                    continue;
                }
                if (entity.getName().contains(filterStr) || entity.getPhone().contains(filterStr)) {
                    filteredItems.add(item);
                }
            }
            // Hidden by default and shown again below only when nothing matched and the text is a
            // complete mobile number.
            inviteButton.setVisibility(View.INVISIBLE);

            // In the no-match case the list is hidden instead of notified, so the adapter's count
            // changes while the list is gone.
            if (filteredItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                showEmptyView();

                String pattern = "^1[3-9]\\d{9}$";
                if (filterStr.matches(pattern)) {
                    inviteButton.setVisibility(View.VISIBLE);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                hideEmptyView();
                notifyDataSetChanged();
            }
        }

        @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override public long getItemId(int position) {
            // The position is used directly as the stable id declared in the constructor.
            return position;
        }

        /**
         * A header has a null entity and TYPE_LETTER. An entry has a contact and TYPE_ENTITY. Both
         * carry the group letter.
         */
        class ContactItem {
            private ContactsEntity entity;
            private String letter;
            private int viewType;
            public ContactItem() {}

            public ContactsEntity getEntity() {
                return entity;
            }

            public String getLetter() {
                return letter;
            }

            public int getViewType() {
                return viewType;
            }

            public void setEntity(ContactsEntity entity) {
                this.entity = entity;
            }

            public void setLetter(String letter) {
                this.letter = letter;
            }

            @Override public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                ContactItem that = (ContactItem) o;
                // Headers are equal when their letters match. Entries are equal when their
                // contacts are equal.
                if (entity == null && that.entity == null) {
                    return Objects.equals(letter, that.letter);
                }
                return Objects.equals(entity, that.entity);
            }

            public void setViewType(int viewType) {
                this.viewType = viewType;
            }

            @Override public int hashCode() {
                return Objects.hash(entity, letter);
            }
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {

            private TextView letterView;
            private ImageView avatarView;
            private TextView nameView;
            private TextView phoneView;

            /**
             * Only the views of this holder's type are looked up, and the others stay null. bind
             * gets the same type because onCreateViewHolder receives it from getItemViewType.
             */
            public ContactViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == TYPE_LETTER) {
                    letterView = itemView.findViewById(R.id.tv_letter);
                } else {
                    avatarView = itemView.findViewById(R.id.icon);
                    nameView = itemView.findViewById(R.id.tv_name);
                    phoneView = itemView.findViewById(R.id.tv_phone);
                }
            }

            private void onCallClick(final ContactsEntity contactsEntity, Object o) throws Exception {
                showInviteDialog(contactsEntity.getPhone());
            }

            public void bind(ContactItem item) {
                if (item.getViewType() == TYPE_LETTER) {
                    letterView.setText(item.getLetter());
                    return;
                }
                ContactsEntity contactsEntity = item.getEntity();
                nameView.setText(contactsEntity.getName());
                phoneView.setText(contactsEntity.getPhone());
                // The listener is set again on every bind because holders are recycled, so it
                // always captures the contact now shown.
                DeviceUtil.setThrottledClickListener(itemView, o -> onCallClick(contactsEntity, o));

                String headPhotoUri = contactsEntity.getPhotoUri();
                if (!TextUtils.isEmpty(headPhotoUri)) {
                    Glide.with(thisActivity)
                            .load(Uri.parse(headPhotoUri))
                            .circleCrop()
                            .into(avatarView);
                } else {
                    avatarView.setImageResource(R.mipmap.headim_default);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void showInviteDialog(String phoneNumber) {
        // An invite needs a connected box. Without one, the method only logs and returns, so
        // nothing appears on screen.
        UserBoxEntity currBox = JCBoxManager.getInstance().findCurrConn();
        currentBox = currBox;
        if (currBox == null) {
            JCLog.e(TAG, "No box here!");
            return;
        }
        CommonDialog dialog = new CommonDialog(thisActivity);
        dialog.setOnLeftClickListener(v -> dialog.dismiss());
        dialog.setOnRightClickListener(v -> confirmInvite(dialog, phoneNumber, v));
        dialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
        dialog.setCancelable(true);
        dialog.setTitle(getResources().getString(R.string.hint));
        // The message holds the phone number, the box's display name and the masked box serial, in
        // the order the string resource's placeholders expect.
        dialog.setContentText(String.format(
                getResources().getString(R.string.invite_add_dialog_content),
                phoneNumber,
                currBox.getDisplay(),
                DeviceUtil.maskBoxSn(currBox.getSn())));
        dialog.setContentGravity(Gravity.CENTER);
        dialog.show();
    }

    private void confirmInvite(CommonDialog dialog, String phoneNumber,
            View v) {
        // The dialog is dismissed before the request starts. The request's progress dialog is
        // driven by the onStart and onFinish callbacks.
        dialog.dismiss();
        AliceManager.addBoxUser(phoneNumber, new ReqObserver() {
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "requestUserInviteAdd onSucceed()");
                JCToast.show(
                        String.format(getResources().getString(R.string.invite_add_success_toast),
                                phoneNumber)
                );

                JCLog.i(TAG, "resp" + resp);
                Gson gson = new Gson();
                // The JSON response is parsed into InviteAddEntity, and the share sheet opens only
                // when its data object is present.
                InviteAddEntity inviteAddEntity = gson.fromJson(resp.toString(), InviteAddEntity.class);
                if (inviteAddEntity != null) {
                    UserEntity userEntity = inviteAddEntity.data;
                    if (userEntity != null) {
                        shareInvite(userEntity);
                    }
                }
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "requestUserInviteAdd onStart()");
                // Moves to the main thread before showing the progress dialog. The emitted value
                // only triggers the call.
                Observable.just(STATE_LOADING)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::showProgress);
            }

            private void showProgress(Integer state) throws Exception {
                showProgressDialog(true);
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "addBoxUser onFinish()");
                // Moves to the main thread before closing the progress dialog.
                Observable.just(STATE_LOADING)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::hideProgress);
            }

            @Override
            public void onFailure(int code, String info, JSONObject jsonObject) {
                JCLog.i(TAG, "requestUserInviteAdd onFailed()");
                JCToast.toastError(thisActivity, code, info);
            }

            private void hideProgress(Integer state) throws Exception {
                cancelProgressDialog();
            }
        });

    }

    /**
     * Both phone numbers and the box serial are masked before they go into the share text. If no
     * box was recorded, an empty serial is passed to the mask. The shared link is the app download
     * URL, with empty strings for the last two arguments.
     */
    private void shareInvite(UserEntity userEntity) {
        JCLog.i(TAG, "share " + userEntity);
        if (userEntity == null) {
            return;
        }
        String myPhone = JCDbManager.getInstance().getLoginUserMobile();
        myPhone = DeviceUtil.maskPhoneNumber(myPhone);

        String invitePhone = userEntity.getMobile();
        invitePhone = DeviceUtil.maskPhoneNumber(invitePhone);

        String boxSn = "";
        if (currentBox != null) {
            boxSn = currentBox.getSn();
        }
        boxSn = DeviceUtil.maskBoxSn(boxSn);

        String title = String.format(
                getResources().getString(R.string.invite_add_share_title),
                invitePhone);
        String dsc = String.format(
                getResources().getString(R.string.invite_add_share_desc),
                myPhone, invitePhone, boxSn);
        new ShareManager(thisActivity).shareUrlWithIcon(title, dsc,
                JCHost.URL_DOWNLOAD_APP, "", "");
    }
}
