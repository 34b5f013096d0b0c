/*
 * Shows a full-screen popup listing scanned directories, anchored to a view, with a title that
 * names the selected entry. The popup owns one CatalogueAdapter: setData replaces its list, show
 * opens the window and copies the selected name into the title, and tapping the title or close
 * icon dismisses it. Selection lives in each entry's state flag. Tapping a row sets that flag,
 * notifies the PopClickListener, clears the other entries and dismisses. bind also writes the
 * title whenever it meets a selected entry.
 */
package com.calvatix.jcrc.ui.popup;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class CataloguePopup {
    private AppCompatTextView titleView;
    RecyclerView recyclerView;

    private PopupWindow popupWindow;

    private View contentView;
    private View anchorView;

    private CatalogueAdapter adapter;
    /**
     * While this is null, tapping a row only changes the title; it neither updates selection nor
     * dismisses the popup.
     */
    private PopClickListener listener;
    private BaseActivity activity;

    public CataloguePopup(BaseActivity ctx, View target) {
        anchorView = target;
        activity = ctx;
        contentView = LayoutInflater.from(activity).inflate(R.layout.jcrc_view_catalogue_pop, null);

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_catalogue);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new CatalogueAdapter(activity);
        adapter.setData(new ArrayList<>());

        AppCompatImageView closeView = contentView.findViewById(R.id.aiv_close);
        titleView = contentView.findViewById(R.id.atv_title);
        closeView.setOnClickListener(this::onCloseClick);
        titleView.setOnClickListener(this::onTitleClick);

        recyclerView.setAdapter(adapter);
        initPopupWindow();
    }

    private void initPopupWindow() {
        // MATCH_PARENT in both directions makes the popup cover the parent window. It does not
        // take focus, and with clipping off it may extend past the screen bounds.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onTitleClick(View v) {
        dismiss();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @SuppressLint("CheckResult")
    public void setData(List<CustomScanDirEntity.CustomScanDirBean> list) {
        // A null list is ignored and the previous rows stay, whereas the adapter's own setData
        // turns null into an empty list.
        if (adapter == null) {
            return;
        }
        if (list == null) {
            return;
        }
        adapter.setData(list);
    }

    public void setPopClickListener(PopClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Does nothing when the popup is already showing, so the title is only refreshed on the
        // call that opens it.
        if (!popupWindow.isShowing()) {
            // Placed relative to the anchor with a 5 dp vertical offset and top, horizontally
            // centered gravity.
            popupWindow.showAsDropDown(anchorView, 0, UnitUtil.dpToPx(5.0F), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            if (adapter != null) {
                // Gets an empty string when no entry has its state set.
                titleView.setText(adapter.getCurrentName());
            }
        }
    }

    public class CatalogueAdapter extends RecyclerView.Adapter<CataloguePopup.CatalogueAdapter.CatalogueViewHolder> {
        private String tag = "CatalogueAdapter";
        private List<CustomScanDirEntity.CustomScanDirBean> data = new ArrayList<>();
        private BaseActivity activity;
        private int itemViewType = 0;

        CatalogueAdapter(BaseActivity ctx) {
            activity = ctx;
            // Stable ids are the positions (see getItemId), so an id follows a slot rather than an
            // entry.
            setHasStableIds(true);
        }

        /**
         * Scans from index 0 and returns the showName of the first entry whose state is true, or
         * an empty string when none is selected.
         */
        public String getCurrentName() {
            String temp = "";
            if (data == null) {
                return temp;
            }

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).state) {
                    temp = data.get(i).showName;
                    break;
                }
            }

            return temp;
        }

        @Override
        public void onBindViewHolder(@NonNull CatalogueViewHolder holder, int position) {
            CustomScanDirEntity.CustomScanDirBean type = (CustomScanDirEntity.CustomScanDirBean) data.get(position);
            // Marks the holder non-recyclable, so RecyclerView does not put it in the shared pool
            // for reuse.
            holder.setIsRecyclable(false);
            holder.bind(type);
        }

        @NonNull
        @Override
        public CatalogueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rootView = inflater.inflate(R.layout.jcrc_item_catalogue_pop, parent, false);
            // Every row uses the single type itemViewType, which the holder constructor checks
            // before looking up its views.
            return new CatalogueViewHolder(itemViewType, rootView);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setData(List<CustomScanDirEntity.CustomScanDirBean> data) {
            // Null becomes an empty list, which clears the rows.
            if (data == null) data = new ArrayList<>();
            // The contents are swapped in place under the list's own lock, so the list object held
            // by the adapter never changes.
            synchronized (this.data) {
                this.data.clear();
                this.data.addAll(data);
            }
            // notifyDataSetChanged is handed to the activity's checkAndRunOnMainThread rather than
            // called directly.
            activity.checkAndRunOnMainThread(this::notifyDataSetChanged);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class CatalogueViewHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout itemLayout;
            private AppCompatTextView titleView;
            private AppCompatTextView countView;

            private AppCompatImageView iconView;
            private AppCompatImageView hintBackgroundView;
            private AppCompatImageView hintIconView;

            CatalogueViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                // Always true here, since onCreateViewHolder passes itemViewType itself.
                if (itemViewType == viewType) {
                    titleView = itemView.findViewById(R.id.atv_catalogue);
                    countView = itemView.findViewById(R.id.atv_count);
                    itemLayout = itemView.findViewById(R.id.cl_item);
                    iconView = itemView.findViewById(R.id.iv_icon);
                    hintIconView = itemView.findViewById(R.id.iv_icon_hint);
                    hintBackgroundView = itemView.findViewById(R.id.iv_icon_hint_background);
                }
            }

            private void onItemClicked(final CustomScanDirEntity.CustomScanDirBean type, Unit unit) throws Exception {
                CataloguePopup.this.titleView.setText(type.showName);
                if (listener != null) {
                    type.state = true;
                    listener.onItemSelected(type);
                    int len = data.size();
                    for (int i = 0; i < len; i++) {
                        // Names are compared by reference with !=. Every entry whose name is not
                        // the chosen entry's own String instance has its state cleared, and the
                        // chosen entry stays true.
                        if (type.name != data.get(i).name) {
                            data.get(i).state = false;
                        }
                    }
                    // Rebinds all rows so their backgrounds show the new selection, then closes
                    // the window.
                    notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            }

            @SuppressLint({"CheckResult", "UseCompatLoadingForDrawables"})
            public void bind(CustomScanDirEntity.CustomScanDirBean type) {
                // A selected row gets the highlight drawable and also overwrites the popup title
                // with its name.
                if (type.state) {
                    CataloguePopup.this.titleView.setText(type.showName);
                    itemLayout.setBackground(itemLayout.getResources().getDrawable(R.drawable.jcrc_background_button_ff6836));
                } else {
                    itemLayout.setBackgroundColor(itemLayout.getResources().getColor(R.color.jcrcColorF7F7F7));
                }

                // Without an icon path, the row shows the default folder icon and hides the hint
                // background. Otherwise it loads a thumbnail for the currently connected box,
                // passing the entry's size, icon path and modify time.
                if (TextUtils.isEmpty(type.iconPath)) {
                    iconView.setImageResource(R.mipmap.icon_folder);
                    hintBackgroundView.setVisibility(View.GONE);
                } else {
                    JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode(), CacheConsts.ImageType.IMAGE_THUMB, null, null, type.size, type.iconPath, type.modifytime, type.iconPath, type.modifytime, 0, 0, 0, null);
                    hintBackgroundView.setVisibility(View.VISIBLE);
                }
                //icon of path.
                int iconRes = JCLocalFileManager.getInstance().getDirHintIcon(type.showName);
                // A negative result hides the hint icon; zero or above is used as the image
                // resource.
                if (iconRes >= 0) {
                    hintIconView.setVisibility(View.VISIBLE);
                    hintIconView.setImageResource(iconRes);
                } else {
                    hintIconView.setVisibility(View.GONE);
                }
                countView.setText(type.size + "");
                titleView.setText(type.showName);

                // Each bind subscribes to clicks on the row and routes every tap to onItemClicked
                // with the entry bound here.
                RxView.clicks(itemView).subscribe((unit) -> {
                    onItemClicked(type, unit);
                });
            }
        }
    }

    /**
     * Receives the entry after its state has been set to true and before the other entries are
     * cleared.
     */
    public interface PopClickListener {
        void onItemSelected(CustomScanDirEntity.CustomScanDirBean type);
    }
}
