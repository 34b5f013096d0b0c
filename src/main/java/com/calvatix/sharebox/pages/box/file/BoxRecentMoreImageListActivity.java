/*
 * Shows the images of one recent-activity group as a four-column thumbnail grid and opens a tapped
 * file with a viewer chosen by its type. The group arrives through ExtraStore under "recent",
 * while the day, operation type and file type come as intent extras. The activity's recentList is
 * the adapter's backing list. updateList refills it in place, first from the group's own list and
 * later from a database query each time a FILE_CHANGE event arrives. PlayImageAdapter turns a tap
 * into play() for the entry at that position.
 */
package com.calvatix.sharebox.pages.box.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.framwork.BaseActivity;

import app.client.core.util.ExtraStore;
import lib.core.app.util.FileBeanConverter;
import lib.core.app.action.FileOpener;
import lib.core.app.action.document.browse.DocumentOpener;
import lib.core.app.action.image.browse.ImageBrowser;
import lib.core.app.action.media.browse.MediaLauncher;

import java.util.ArrayList;
import java.util.List;

public class BoxRecentMoreImageListActivity extends BaseActivity implements View.OnClickListener {
    private BoxRecentItemEntity recentItem;
    /**
     * Shared with the adapter as its items list and read by PlayImageAdapter on taps. It is only
     * cleared and refilled, never replaced, so all three always see the same entries.
     */
    List<BoxRecentEntity> recentList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    private TextView titleView;
    private String currentBoxCode;

    /**
     * Registered in setContent and removed in onDestroy. On FILE_CHANGE it reloads the list for
     * the last connected box code, using the date, operation type and file type the screen was
     * opened with; other event types are ignored.
     */
    private JCEventReceiver fileChangeReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_CHANGE:
                    List<BoxRecentEntity> list = JCDbManager.getInstance().findAllRecentListByDayWithOper(lastBoxCode, date, operateType, fileType);
                    adapter.updateList(list);
                    break;
            }
        }
    };
    private int fileType;
    private int operateType;
    private long date;
    private String lastBoxCode;
    private BoxRecentMoreImageListActivity activity = this;
    private String logTag3 = "BoxRecentMoreImageListActivity";

    public void init() {
        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        JCEventManager.register(fileChangeReceiver);
        setContentView(R.layout.activity_show_image);
        init();
        // Two box codes are kept: lastBoxCode drives the database reload, and currentBoxCode is
        // what the adapter passes to the image loader for thumbnails.
        lastBoxCode = JCBoxManager.getInstance().findLastConnBoxCode();
        currentBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        // Requires a BoxRecentItemEntity stored under "recent" before launch; the title and the
        // first list both come from it.
        recentItem = (BoxRecentItemEntity) ExtraStore.getInstance().get("recent");
        Intent intent = getIntent();
        // Missing extras default to 0 and are used as they are in the FILE_CHANGE query.
        date = intent.getLongExtra("DATE", 0);
        operateType = intent.getIntExtra("OPERATETYPE", 0);
        fileType = intent.getIntExtra("FILETYPE", 0);

        // The title is the group's date text followed directly by its operation name, with no
        // separator.
        String name = recentItem.getDate() + recentItem.getOperName();
        titleView.setText(name);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets recentList itself, so the refill of recentList in updateList is what
        // the grid displays.
        adapter = new PlayImageAdapter(this, this, recentList, currentBoxCode);
        recyclerView.setAdapter(adapter);
        adapter.updateList(recentItem.getList());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        JCEventManager.unRegister(fileChangeReceiver);
        super.onDestroy();
    }

    /**
     * Inner rather than static, so each adapter belongs to an activity instance, and updateList
     * writes to that activity's recentList rather than to items. Subclasses decide what a tap
     * does.
     */
    public abstract class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        Context context;
        List<BoxRecentEntity> items;
        private String boxCode;

        public ImageAdapter(Context context, List<BoxRecentEntity> items, String boxCode) {
            this.context = context;
            this.items = items;
            this.boxCode = boxCode;
        }

        @Override
        @NonNull
        public ImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_image, parent, false);
            ImageAdapter.ImageViewHolder holder = new ImageAdapter.ImageViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BoxRecentMoreImageListActivity.ImageAdapter.ImageViewHolder holder, final int position) {

            BoxRecentEntity item = items.get(position);
            // The full path on the box is file_path plus file_name, so "/photos/" and "a.jpg" give
            // "/photos/a.jpg". The thumbnail is saved locally under local_path plus the same file
            // name.
            String bigPath = items.get(position).getFile_path() + items.get(position).getFile_name();
            String thumbSaveName = items.get(position).getLocal_path() + items.get(position).getFile_name();

            // Loads a thumbnail-type image into the cell for the adapter's box code, passing the
            // operation date and the entity's thumbnail path. The progress and result callbacks
            // are empty, so the loader alone fills the view.
            JCLoadManager.getInstance().displayImage(holder.imageView, boxCode, bigPath, item.getOper_date(), thumbSaveName, item.getThumbnail_path(),
                    CacheConsts.ImageType.IMAGE_THUMB, new JCLoadManager.LoadImageListener() {
                        @Override
                        public void onStart(ImageView imageView, String boxCode, String fileNameWithPath) {

                        }

                        @Override
                        public void onProcessChange(ImageView imageView, String boxCode, String fileNameWithPath, long total, long cur) {

                        }

                        @Override
                        public void onResult(ImageView imageView, String boxCode, String path, boolean ok, Bitmap bitmap) {
                        }
                    });


            // onItemClick receives the position captured when the cell was bound.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

        }

        public abstract void onItemClick(int position);


        /**
         * Replaces the contents of the activity's recentList with imageList, logs the new size and
         * redraws every row.
         */
        public void updateList(List<BoxRecentEntity> imageList) {
            recentList.clear();
            recentList.addAll(imageList);
            JCLog.i(logTag3, "SIZE" + recentList.size());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count comes from items, which is the same object as recentList in this activity.
            return items.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image);
            }

        }
    }

    /**
     * Picks a viewer from the path's file type, checked in this order: image, then video or audio,
     * then file type 1 for documents. Anything else goes to the generic opener.
     */
    public void play(BoxRecentEntity entity) {
        final String path = entity.getFile_path() + entity.getFile_name();
        if (FileBeanConverter.isImage(path)) {
            // The image browser gets the path plus the group's date, operation type and file type,
            // under the same keys this activity reads from its intent, along with fixed mode and
            // tag values.
            Bundle bundle = new Bundle();
            bundle.putInt("transaction", 0);
            bundle.putInt("mode", 1);
            bundle.putString("file_path", path);
            bundle.putString("op_tag", "image_recent");
            bundle.putLong("DATE", recentItem.getOperdate());
            bundle.putInt("OPERATETYPE", recentItem.getOperType());
            bundle.putInt("FILETYPE", recentItem.getFileType());
            ImageBrowser.getInstance().open(activity, bundle);
            return;
        } else if (FileBeanConverter.isVideo(path) || FileBeanConverter.isAudio(path)) {
            // Media and documents are opened from a FileCommonBean built from the entity, not from
            // the path alone.
            FileCommonBean fileCommonBean = FileBeanConverter.toFileCommonBean(entity);
            MediaLauncher.getInstance().play(activity, fileCommonBean, false);
            return;

        } else if (1 == FileBeanConverter.getFileType(path)) {
            FileCommonBean fileCommonBean = FileBeanConverter.toFileCommonBean(entity);
            DocumentOpener.getInstance().open(activity, fileCommonBean);
            return;
        } else {
            FileOpener.getInstance().open(activity, path);
        }
    }

}
