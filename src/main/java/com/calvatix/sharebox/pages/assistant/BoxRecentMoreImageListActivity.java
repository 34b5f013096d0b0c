/*
 * Shows a three-column grid of image thumbnails for one group of recent-file entries, taken from a
 * bean held on the application object. The intent's date, operation type and file type are kept so
 * that a FILE_CHANGE event can reload the same group from the database. setContent registers the
 * event receiver, binds the views, builds the adapter and fills it; onDestroy unregisters the
 * receiver. Tapping a thumbnail either does nothing, shows a download-needed dialog, or opens a
 * preview that prefers the local copy of the file.
 */
package com.calvatix.sharebox.pages.assistant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.views.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BoxRecentMoreImageListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Self-reference kept so the dialogs and preview calls made from inner classes and lambdas get
     * this activity as their Context.
     */
    private BoxRecentMoreImageListActivity activity = BoxRecentMoreImageListActivity.this;
    private String TAG = "BoxRecentMoreImageListActivity";

    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;

    private String boxCode;
    private BoxRecentItemEntity itemEntity;

    /**
     * Filled from intent extras in setContent; each stays 0 when its extra is absent or when
     * setContent returns early because the bundle bean is missing.
     */
    private long date;
    private int operateType;
    private int fileType;


    /**
     * Reloads the grid on FILE_CHANGE with the same box code and filter values used for this
     * screen; other event types are ignored.
     */
    private JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_CHANGE:
                    List<BoxRecentEntity> recentEntities = JCDbManager.getInstance().findAllRecentListByDayWithOper(
                            boxCode,date,operateType,fileType);
                    // The adapter is still null when setContent returned early, so events arriving
                    // then change nothing.
                    if (adapter != null) {
                        adapter.setImages(recentEntities);
                    }
                    break;
            }
        }
    };

    /**
     * The dialog is not cancelable, so its single button is the only way out, and it both
     * dismisses the dialog and finishes the activity.
     */
    private void showNoMediaDialog() {
        Resources resources = MyApplication.getInstance().getResources();

        final CommonDialog dialog = new CommonDialog(this.activity);
        dialog.setOnSingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BoxRecentMoreImageListActivity.this.finish();
            }
        });

        dialog.showSingleButton(resources.getString(R.string.video_view_i_know));
        dialog.setContentText(resources.getString(R.string.video_view_no_media_to_play));

        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the start of setContent; the receiver is registered even
        // when the screen closes early for a missing bean.
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        JCEventManager.register(eventReceiver);
        // The layout must be set before init, because init looks up views in it.
        setContentView(R.layout.activity_show_image);
        init();

        this.boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();

        Intent intent = getIntent();
        // The entry is read from an application-wide holder, not from the intent, so it must be
        // stored there before this activity starts.
        this.itemEntity = (BoxRecentItemEntity) MyApplication.getInstance().getBundleBean();

        if (itemEntity == null) {
            showNoMediaDialog();
            return;
        }

        date = intent.getLongExtra("DATE", 0);
        operateType = intent.getIntExtra("OPERATETYPE", 0);
        fileType = intent.getIntExtra("FILETYPE", 0);

        // The title is the entry's date string and operation name joined with no separator.
        String title = itemEntity.getDate() + itemEntity.getOperName();
        titleView.setText(title);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(this, this.boxCode);
        recyclerView.setAdapter(adapter);

        // The first fill uses the list carried by the bean; later refreshes come from the database
        // query in the event receiver.
        adapter.setImages(itemEntity.getList());

    }

    public void init() {
        this.recyclerView = findViewById(R.id.recycler_view);
        this.titleView = findViewById(R.id.tv_title);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            this.finish();
        }
    }

    /**
     * Builds the full remote path by plain concatenation, for example "/photos/" + "a.jpg" gives
     * "/photos/a.jpg". It tags the bundle "image_recent" and passes the group's filter values so
     * the preview can find the same group. It needs itemEntity to be non-null.
     */
    public void play(BoxRecentEntity boxRecentEntity) {
        String filePath = boxRecentEntity.getFile_path() + boxRecentEntity.getFile_name();

        Bundle extraData = new Bundle();
        extraData.putString("file_path", filePath);
        extraData.putString("op_tag", "image_recent");
        extraData.putLong("DATE",itemEntity.getOperdate());
        extraData.putInt("OPERATETYPE",itemEntity.getOperType());
        extraData.putInt("FILETYPE",itemEntity.getFileType());

        JCPreviewManager.getInstance().openRemoteFile(this.activity, filePath, boxRecentEntity, extraData);
    }

    /**
     * Holds its own copy of the entries, so replacing the list given to setImages later does not
     * change what is shown.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        List<BoxRecentEntity> entities = new ArrayList<>();
        Context context;
        private String boxCode;

        public ImageAdapter(Context context, String boxCode) {
            this.context = context;
            this.boxCode = boxCode;
        }

        @SuppressLint("CheckResult")
        public void setImages(List<BoxRecentEntity> images) {
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((r) -> updateList(images, r));

        }

        /**
         * A null list leaves the grid empty instead of failing.
         */
        private void updateList(List images, Integer r) throws Exception {
            notifyItemRangeRemoved(0, getItemCount());
            this.entities.clear();
            if (images != null) {
                this.entities.addAll(images);
            }
            JCLog.i(TAG, "SIZE" + this.entities.size());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return entities.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            BoxRecentEntity item = entities.get(position);
            // The remote and local paths are each built by concatenating a directory with the file
            // name; the local one is passed to the loader together with the local modification
            // time.
            String full_path = entities.get(position).getFile_path() + entities.get(position).getFile_name();
            String local_full_path = entities.get(position).getLocal_path() + entities.get(position).getFile_name();

            JCLoadManager.getInstance().displayImage(holder.imageView, this.boxCode, CacheConsts.ImageType.IMAGE_THUMB, null, null, item.getSize(), full_path, item.getModifyTime(),
                    local_full_path, item.getLocalLastModify(), 0, 0, 0, null);

            // The listener captures the position at bind time, and each bind of a holder replaces
            // the listener set by the previous bind.
            holder.imageView.setOnClickListener(v -> {
                onItemClick(position, v);
            });
        }

        private void onItemClick(final int position, View v) {
            playItem(BoxRecentMoreImageListActivity.this.itemEntity, position);
        }

        @SuppressLint("CheckResult")
        private void playItem(BoxRecentItemEntity itemEntity, int position) {
            // Returns without any feedback when the bean's list is null, even if the adapter still
            // shows rows.
            if (itemEntity.getList() == null) {
                return;
            }

            // The position is looked up in the adapter's entities, which match the displayed rows.
            BoxRecentEntity boxRecentEntity = entities.get(position);
            String file_path = boxRecentEntity.getFile_path();
            String local_file_path = boxRecentEntity.getLocal_path();

            // There are three outcomes. Nothing happens when both paths are empty. A dialog is
            // shown when the remote path starts with "/jccloud", the file type is 5 or 6, and
            // there is no local path. In every other case a preview opens.
            if (TextUtils.isEmpty(file_path) && TextUtils.isEmpty(local_file_path)) {
                return;
            } else if (!TextUtils.isEmpty(file_path) && boxRecentEntity.getFile_path().startsWith("/jccloud")
                    && (boxRecentEntity.getFile_type() == 5 || boxRecentEntity.getFile_type() == 6)
                    && (TextUtils.isEmpty(local_file_path))) {
                // Cloud files of these types have to be downloaded before they can be previewed
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setOnSingleClickListener(view -> dialog.dismiss());
                dialog.setContentText(activity.getResources().getString(R.string.box_fragment_need_needdownlod));
                dialog.showSingleButton("确定");
                dialog.show();
                return;
            } else {
                Bundle extraData = new Bundle();
                // The local directory wins when present: with local "/sdcard/box/" and name
                // "a.jpg" the value is "/sdcard/box/a.jpg", and with an empty local path it is the
                // remote directory plus the name.
                extraData.putString("file_path",
                        (TextUtils.isEmpty(local_file_path)) ?
                                file_path + boxRecentEntity.getFile_name() :
                                local_file_path + boxRecentEntity.getFile_name());
                // Tagged "image_remote", unlike play, which uses "image_recent".
                extraData.putString("op_tag", "image_remote");

                // The preview is opened from a subscription on Schedulers.io() rather than directly
                // inside the click handler.
                Observable.just(1)
                        .observeOn(Schedulers.io())
                        .subscribe((r) -> {
                            openPreview(boxRecentEntity, itemEntity, file_path, local_file_path, extraData, r);
                        });
            }
        }

        private void openPreview(final BoxRecentEntity boxRecentEntity, BoxRecentItemEntity itemEntity, String file_path, String local_file_path, Bundle extraData, Integer r) throws Exception {
            // Passes the whole group list from the bean to openLocalCache together with the tapped
            // name. It then opens the file using the same local-first path rule that was used for
            // the bundle's file_path.
            JCPreviewManager.getInstance().openLocalCache(boxRecentEntity.getFile_name(), itemEntity.getList())
                    .openLocalFile(activity, boxRecentEntity.getFile_name(), (TextUtils.isEmpty(local_file_path)) ? file_path + boxRecentEntity.getFile_name() : local_file_path + boxRecentEntity.getFile_name()
                            , boxRecentEntity, extraData);
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without attaching, because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_image, parent, false);
            return new ImageViewHolder(itemView);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                // The lookup is done once per holder and reused on every bind.
                this.imageView = itemView.findViewById(R.id.iv_image);
            }

        }
    }
}
