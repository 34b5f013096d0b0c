/*
 * The constructor inflates the shared more-action layout and adds fourteen rows and two dividers
 * into one container, in a fixed order. Each row click calls its matching empty hook. Several
 * protected fields point at the same header view, so a subclass may use any of them
 * interchangeably. show calls refreshMenu and then updateView before displaying, so visibility and
 * labels are recomputed on every show. The sheet has no dismiss listener; closing it runs no hook.
 */
package com.calvatix.sharebox.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.MoreActionPopBinding2;
import com.calvatix.sharebox.binding.MoreActionPopItemBinding;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil2;

/**
 * "More" sheet of a file: a header (icon, name, folder) and one row per action. Every row starts
 * visible; a screen hides the rows that do not apply in {@link #refreshMenu()} /
 * {@link #updateView()}, which run each time the sheet is shown, and overrides the on* hooks of
 * the rows it offers. A row click calls only its hook, so the screen decides when to dismiss.
 */
public class BottomMenu {

    protected final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout container;

    /**
     * Header views: thumbView, menuIcon and previewImage are one ImageView, and nameText and
     * menuTitle are one TextView.
     */
    protected final View headerLayout;
    protected final ImageView thumbView;
    protected final ImageView menuIcon;
    protected final ImageView previewImage;
    protected final TextView nameText;
    protected final TextView menuTitle;
    private final TextView pathText;

    protected final View fileItem;
    protected final View openFolderItem;
    protected final View directPlayItem;
    protected final View localSendItem;
    protected final View infoItem;
    protected final View shareItem;
    protected final View downloadItem;
    protected final TextView downloadText;
    protected final View uploadItem;
    protected final View favoriteItem;
    protected final TextView favoriteText;
    protected final ImageView favoriteIcon;
    protected final View moveItem;
    protected final View copyItem;
    protected final View renameItem;
    protected final View deleteItem;
    protected final View optionalItem;
    /** Thin lines between the open/play group, the transfer group and the edit group. */
    protected final View dividerOne;
    protected final View dividerTwo;

    public BottomMenu(Context context) {
        this.context = context;
        MoreActionPopBinding2 binding = MoreActionPopBinding2.inflate(LayoutInflater.from(context));
        container = binding.llContainer;
        headerLayout = binding.clHeader;
        thumbView = binding.ivHeaderIcon;
        menuIcon = binding.ivHeaderIcon;
        previewImage = binding.ivHeaderIcon;
        nameText = binding.tvHeaderName;
        menuTitle = binding.tvHeaderName;
        pathText = binding.tvHeaderInfo;

        // Rows and dividers appear in the order they are added: five open/play rows, a divider,
        // four transfer rows, a divider, five edit rows.
        fileItem = addItem("打开文件", this::onOpenFile).getRoot();
        openFolderItem = addItem("打开所在文件夹", this::onOpenFolder).getRoot();
        directPlayItem = addItem("电视播放", this::onDirectPlay).getRoot();
        localSendItem = addItem(context.getString(R.string.my_folder_more_menu_send), this::onLocalSend).getRoot();
        infoItem = addItem("详细信息", this::onInfo).getRoot();
        dividerOne = addDivider();
        shareItem = addItem("分享", this::onShare).getRoot();
        // The download and favorite bindings are kept so a subclass can change their labels, and
        // the favorite icon, for the current file.
        MoreActionPopItemBinding download = addItem("下载", this::onDownload);
        downloadItem = download.getRoot();
        downloadText = download.tvText;
        uploadItem = addItem("上传", this::onUpload).getRoot();
        MoreActionPopItemBinding favorite = addItem(context.getString(R.string.my_folder_more_menu_favorite), this::onFavorite);
        favoriteItem = favorite.getRoot();
        favoriteText = favorite.tvText;
        favoriteIcon = favorite.ivIcon;
        // Only the favorite row gets an icon here; the other rows keep whatever the item layout
        // shows.
        favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_favorite);
        dividerTwo = addDivider();
        moveItem = addItem(context.getString(R.string.my_folder_more_menu_move), this::onMove).getRoot();
        copyItem = addItem("复制到", this::onCopy).getRoot();
        renameItem = addItem("重命名", this::onRename).getRoot();
        deleteItem = addItem(context.getString(R.string.delete), this::onDelete).getRoot();
        optionalItem = addItem("更多", this::onExtraAction).getRoot();

        int width = DeviceUtil2.getScreenWidth();
        int height = DeviceUtil2.getScreenHeight();
        // Same width rule as the other sheets: full width when the reported height exceeds the
        // width, otherwise as wide as the height.
        popupWindow = new PopupWindow(binding.getRoot(), height > width ? ViewGroup.LayoutParams.MATCH_PARENT : height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches do not close the sheet; it closes through the header close button or
        // dismiss.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        binding.ivHeaderClose.setOnClickListener(v -> dismiss());
    }

    private MoreActionPopItemBinding addItem(String text, Runnable action) {
        MoreActionPopItemBinding item = MoreActionPopItemBinding.inflate(LayoutInflater.from(context), container, false);
        item.tvText.setText(text);
        // The click does not hide the sheet, so the hook runs while the sheet is still showing.
        item.getRoot().setOnClickListener(v -> action.run());
        container.addView(item.getRoot());
        return item;
    }

    private View addDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        // A 1 px line at alpha 0x1F black, about 12% opacity.
        container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    protected void setItemVisible(View item, boolean visible) {
        // GONE removes the row from the layout with no gap; the dividers are separate views and
        // have to be hidden on their own.
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the folder of the file in the header, with the box root under its shown name. */
    protected void setPath(String parentPath) {
        // Null or empty clears the header line; otherwise the folder is shown with no display name
        // passed.
        pathText.setText(TextUtils.isEmpty(parentPath) ? "" : BoxFolderUtil.getCurrentPathForShow(parentPath, null));
    }

    protected void setParentPath(String parentPath) {
        setPath(parentPath);
    }

    /** Refreshes the rows for the current file, then shows the sheet at the bottom of parent. */
    public void show(View parent) {
        // Runs even when the sheet is already showing: PopupWindow ignores the second
        // showAtLocation, but both refresh hooks still update the rows in place.
        refreshMenu();
        updateView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void showMenu(View parent) {
        show(parent);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public boolean isMenuShowing() {
        return isShowing();
    }

    public void dismiss() {
        // Guarded so calling dismiss on a closed sheet does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissMenu() {
        dismiss();
    }

    /**
     * Empty by default, so the sheet shows every row until a subclass hides some.
     */
    public void refreshMenu() {
    }

    public void updateView() {
    }

    public void onOpenFile() {
    }

    public void onOpenFolder() {
    }

    public void onDirectPlay() {
    }

    public void onLocalSend() {
    }

    public void onInfo() {
    }

    public void onShare() {
    }

    public void onDownload() {
    }

    public void onUpload() {
    }

    public void onFavorite() {
    }

    public void onMove() {
    }

    public void onCopy() {
    }

    public void onRename() {
    }

    public void onDelete() {
    }

    public void onExtraAction() {
    }
}
