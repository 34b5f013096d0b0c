/*
 * Lists boxes found on the network so the user can connect to one. A background thread fills
 * boxEntities from one of two sources chosen by the sourceFrom extra: HomeBoxManager's service map
 * plus its later updates, or NsdService's list matched by serial against the boxes JCBoxManager
 * stores. The list is sorted so boxes with an admin come first, and a MSG_REFRESH message through
 * the weakly referencing handler makes the adapter redraw. Tapping a row asks JCBoxManager to
 * connect to that box, opens the home page and closes this screen.
 */
package com.calvatix.sharebox.pages.box.add;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.pages.home.HomeBoxManager;
import com.calvatix.sharebox.service.NsdService;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Route
public class BoxSearchResultListActivity extends BaseActivity {
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private static final int MSG_REFRESH = 0;
    private static final String TAG = "BoxSearchResultListActivity";

    private BoxSearchResultListActivity activity = this;
    private BoxListAdapter adapter;
    /**
     * Created as a field while the activity is built on the main thread, so its messages and
     * posted runnables run there.
     */
    private SearchResultHandler handler = new SearchResultHandler(this);

    /**
     * Shared by the loader thread, the listener callbacks and the adapter, which holds this same
     * list, not a copy.
     */
    List<UserBoxEntity> boxEntities = new ArrayList<>();

    public static final String sourceFrom = "newHomeUser";

    RecyclerView boxListView;

    @Override
    protected void onDestroy() {
        cancelProgressDialog();
        // Releases the same HomeBoxManager instance the service listener was registered on.
        HomeBoxManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_boxlist);

        boxListView = findViewById(R.id.boxlist_rv);
        ViewUtils.setOnClick((LinearLayout) findViewById(R.id.ll_add_box), view -> openAddBox(view));

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        boxListView.setLayoutManager(layoutManager);
        adapter = new BoxListAdapter(boxEntities, this, 1);
        boxListView.setAdapter(adapter);
        findViewById(R.id.title_back).setOnClickListener(view -> onTitleBackClick(view));

        // Read on the main thread before the loader starts; a missing extra takes the NsdService
        // branch.
        final String fromSource = getIntent().getStringExtra("sourceFrom");
        new Thread() {
            @Override
            public void run() {
                boxEntities.clear();
                ArrayList<NsdService.ServiceInfo> nsdServiceInfos = new ArrayList<>();
                if ("newHomeUser".equals(fromSource)) {
                    // Each later update from HomeBoxManager is posted to the main thread and
                    // appended to the list without clearing it, so a box present in several
                    // updates gets a row for each.
                    HomeBoxManager.getInstance().setOnServiceFoundListener(serviceInfoMap -> handler.post(() -> {
                        addEntriesFrom(serviceInfoMap);
                        adapter.notifyDataSetChanged();
                    }));
                    Map<String, ServiceInfo> entries = HomeBoxManager.getInstance().getServiceMap();
                    addEntriesFrom(entries);
                } else {
                    for (NsdService.ServiceInfo serviceInfo : NsdService.getServiceList()) {
                        Collections.addAll(nsdServiceInfos, serviceInfo);
                    }
                    CopyOnWriteArrayList<UserBoxEntity> boxes = JCBoxManager.getInstance().findAll();
                    // Each discovered service is matched by serial against every stored box. Every
                    // stored box with that serial is added as is, while an unmatched service is
                    // added as a new bindable entry only when its hasAdmin is "0". Example: an
                    // unmatched service with hasAdmin "1" is left out, and a service with an empty
                    // serial never matches.
                    for (int i = 0; i < nsdServiceInfos.size(); i++) {
                        boolean isBound = false;
                        if (boxes != null && boxes.size() > 0) {
                            for (int j = 0; j < boxes.size(); j++) {
                                UserBoxEntity mBoxEntity = boxes.get(j);
                                if (!TextUtils.isEmpty(nsdServiceInfos.get(i).boxSN)) {
                                    if (nsdServiceInfos.get(i).boxSN.equals(mBoxEntity.getSn())) {
                                        boxEntities.add(mBoxEntity);
                                        isBound = true;
                                    }
                                }
                            }
                        }
                        if (!isBound) {
                            if ("0".equals(nsdServiceInfos.get(i).hasAdmin)) {
                                addBoxEntry(nsdServiceInfos.get(i), true);
                            }
                        }
                    }
                }
                //已绑定的排上面
                java.util.Collections.sort(boxEntities, (o1, o2) -> Boolean.compare(o2.getHasAdmin(), o1.getHasAdmin()));

                // Sent only after the sort, so the first redraw shows the final order.
                // Boolean.compare with its arguments swapped puts entries whose hasAdmin is true
                // first, and the stable sort keeps discovery order inside each group.
                Message message = new Message();
                message.what = MSG_REFRESH;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Builds a row for a discovered, unbound service; hasAdmin becomes true only for the string
     * "1", and the group is fixed at 1.
     */
    private void addBoxEntry(NsdService.ServiceInfo serviceInfo, boolean canBind) {
        UserBoxEntity userBoxEntity = new UserBoxEntity();
        userBoxEntity.setCode(serviceInfo.getBoxCode());
        if (!TextUtils.isEmpty(serviceInfo.boxName)) {
            userBoxEntity.setRemark(serviceInfo.boxName);
        } else {
            String serial = serviceInfo.boxSN;
            // The fallback name is the prefix plus the last three characters of the serial.
            // Example: serial "AB12345" gives suffix "345". A shorter serial is used whole, and a
            // missing serial gives no suffix.
            String defaultBoxName = "示例存储" + (serial == null ? "" : serial.substring(Math.max(0, serial.length() - 3)));
            userBoxEntity.setRemark(defaultBoxName);
        }
        userBoxEntity.setSn(serviceInfo.boxSN);
        userBoxEntity.setHasAdmin("1".equals(serviceInfo.getHasAdmin()));
        userBoxEntity.setGroup(1);
        userBoxEntity.setCanBind(canBind);
        boxEntities.add(userBoxEntity);
    }

    private void openAddBox(Object view) throws Exception {
        PageNavigator.toAddBox(this);
    }

    private void onTitleBackClick(View view) {
        finish();
    }

    /**
     * Uses the same name fallback as addBoxEntry, but hasAdmin here is an int compared with 1, and
     * canBind is left unset.
     */
    private void addEntriesFrom(Map<String, ServiceInfo> entries) {
        for (Map.Entry<String, ServiceInfo> map : entries.entrySet()) {
            ServiceInfo serviceInfo = map.getValue();
            UserBoxEntity userBoxEntity = new UserBoxEntity();
            userBoxEntity.setCode(serviceInfo.boxCode);

            if (!TextUtils.isEmpty(serviceInfo.boxName)) {
                userBoxEntity.setRemark(serviceInfo.boxName);
            } else {
                String serial = serviceInfo.boxSn;
                String defaultBoxName = "示例存储" + (serial == null ? "" : serial.substring(Math.max(0, serial.length() - 3)));
                userBoxEntity.setRemark(defaultBoxName);
            }

            userBoxEntity.setSn(serviceInfo.boxSn);
            userBoxEntity.setHasAdmin(serviceInfo.hasAdmin == 1);
            boxEntities.add(userBoxEntity);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads the activity's own list, so changes made there appear after notifyDataSetChanged.
     */
    class BoxListAdapter extends RecyclerView.Adapter<BoxListAdapter.BoxItemViewHolder> {
        private List<UserBoxEntity> items;
        Context context;
        private static final int DEFAULT_TYPE = 0;
        int columnCount = 2;
        private int pageType;

        public BoxListAdapter(List<UserBoxEntity> itemlist, Context context, int type) {
            this.items = itemlist;
            this.context = context;
            this.pageType = type;
        }

        class BoxItemViewHolder extends RecyclerView.ViewHolder {
            ImageView boxIcon;
            TextView boxNameText;
            TextView statusText;
            RelativeLayout boxItemLayout;
            RelativeLayout statusButton;
            private final ImageView managerIcon;

            public BoxItemViewHolder(@NonNull View itemView) {
                super(itemView);
                managerIcon = itemView.findViewById(R.id.icon_manager);
                boxIcon = itemView.findViewById(R.id.box_item_iv);
                boxNameText = itemView.findViewById(R.id.box_item_tv);
                boxItemLayout = itemView.findViewById(R.id.box_item_rl);
                statusButton = itemView.findViewById(R.id.status_button);
                statusText = itemView.findViewById(R.id.status_text);
            }
        }

        @Override
        @NonNull
        public BoxItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.boxlist_item, parent, false);
            return new BoxItemViewHolder(v);
        }

        /**
         * A row shows as connected only when its code equals JCBoxManager's current connected code
         * and AliceManager reports state 2. Otherwise it shows the bindable text if canBind is
         * set, or the not-connected text.
         */
        @Override
        public void onBindViewHolder(@NonNull BoxItemViewHolder holder, final int position) {

            holder.boxNameText.setText(items.get(position).getDisplay());

            // state 2: the box link is connected
            if (items.get(position).getCode().equals(JCBoxManager.getInstance().findCurrConnBoxCode()) && AliceManager.getState() == 2) {
                holder.statusText.setText("已连接");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.statusButton.setBackground(context.getResources().getDrawable(R.mipmap.background_button_green));
            } else {
                if (items.get(position).getCanBind()) {
                    holder.statusText.setText("可绑定");
                } else {
                    holder.statusText.setText("未连接");
                }
                holder.statusText.setTextColor(context.getResources().getColor(R.color.colorTextGray));
                holder.statusButton.setBackground(context.getResources().getDrawable(R.mipmap.background_button_gray));
            }
            // The listener keeps the position from bind time; notifyDataSetChanged rebinds rows,
            // which refreshes it.
            holder.boxItemLayout.setOnClickListener(new View.OnClickListener() {
                private UserBoxEntity boxEntity;

                @Override
                public void onClick(View view) {
                    // Starts the connection, then opens home and finishes this screen without
                    // waiting for a result.
                    boxEntity = items.get(position);
                    JCBoxManager.getInstance().connectSelectBox(boxEntity, true, null);

                    PageNavigator.toHome(context);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity alive;
     * once the activity is collected, messages are dropped.
     */
    private static class SearchResultHandler extends Handler {
        private final WeakReference<BoxSearchResultListActivity> activityRef;

        SearchResultHandler(BoxSearchResultListActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BoxSearchResultListActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_REFRESH) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

}
