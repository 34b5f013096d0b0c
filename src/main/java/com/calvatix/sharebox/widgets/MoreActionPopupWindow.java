/*
 * A bottom popup that lists action rows, each an icon and label with its own click listener, under
 * a header that describes either a file or folder bean or a web page. setData or setWebData
 * replaces the action list, binds the header and rebuilds the rows, so one of them must run before
 * show. show only measures and displays what is already built. The header's close button calls the
 * cancel listener when one is set and otherwise dismisses the popup.
 */
package com.calvatix.sharebox.widgets;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多服务列表弹出
 * Tag: MoreActionPopupWindowGamma
 */
public class MoreActionPopupWindow {

    private static final String TAG = "MoreActionPopupWindowGamma";

    /**
     * Placeholder shown in the header wherever the URL, title or location is empty, and the
     * default location text when nothing else applies.
     */
    public static final String EMPTY_TEXT = "--";

    private PopupWindow popupWindow;
    private LinearLayout container;

    private ConstraintLayout header;
    private TextView headerName;
    private TextView headerInfo;
    private ImageView headerIcon;
    private ImageView headerClose;

    private View.OnClickListener cancelClickListener;

    /**
     * Rows to show; setData or setWebData replaces the whole list, and only refreshActions turns
     * it into views.
     */
    private final List<ActionItem> actions = new ArrayList<>();
    private Activity activity;
    private View footerSpacer;

    /**
     * A single params instance, full width by 56dp high, is shared by every row.
     */
    private final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, UnitUtil.dpToPx(56.0F));

    public MoreActionPopupWindow(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * 添加具体操作项目进去
     */
    private void refreshActions() {
        // Clearing first also detaches footerSpacer, which is re-added at the end; a view that
        // still had a parent could not be added again.
        container.removeAllViews();

        for (int i = 0; i < actions.size(); i++) {
            // Inflated with no parent, so the layout's own root params are dropped; the shared
            // 56dp params are applied after addView instead.
            View item = LayoutInflater.from(activity).inflate(R.layout.view_more_action_pop_item_gamma, null);
            ActionItem actionItem = actions.get(i);
            ImageView icon = item.findViewById(R.id.iv_icon);
            TextView txt = item.findViewById(R.id.tv_text);
            icon.setImageResource(actionItem.iconRes);
            txt.setText(actionItem.text);
            // The row calls the item's listener directly and the popup is not dismissed here, so a
            // listener that should close it must call dismiss.
            item.setOnClickListener(actionItem.listener);

            container.addView(item);
            item.setLayoutParams(itemLayoutParams);
        }

        // 增加占位view
        container.addView(footerSpacer);
    }

    private void initViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_more_action_pop_gamma, null);

        container = contentView.findViewById(R.id.ll_container);
        header = contentView.findViewById(R.id.cl_header);
        headerName = contentView.findViewById(R.id.tv_header_name);
        headerInfo = contentView.findViewById(R.id.tv_header_info);
        headerIcon = contentView.findViewById(R.id.iv_header_icon);
        headerClose = contentView.findViewById(R.id.iv_header_close);

        int screenWidth = DeviceUtil2.getScreenWidth();
        int screenHeight = DeviceUtil2.getScreenHeight();

        // In portrait the popup spans the full width; otherwise its width is set to the reported
        // screen height, the shorter side, e.g. 1080 when the screen reports 2400 by 1080.
        if (screenHeight > screenWidth) {
            popupWindow = new PopupWindow(contentView, ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow = new PopupWindow(contentView, screenHeight,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }

        //PopupWindow设置
        popupWindow.setFocusable(false);
        // Not focusable and not closed by outside touches, so it stays open until dismiss or the
        // close button, while the window beneath keeps getting input.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        // 点击关闭按钮
        headerClose.setOnClickListener(v -> onCloseClicked(v));

        // 底部占位view创建
        footerSpacer = new View(activity);
        // A 20dp white spacer that every refreshActions appends after the last row.
        footerSpacer.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitUtil.dpToPx(20.0F)));
        footerSpacer.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.colorWhite));
    }

    /**
     * 当关闭按钮点击的时候
     */
    private void onCloseClicked(View v) {
        // A set cancel listener replaces the default dismissal, so the popup stays open unless
        // that listener calls dismiss.
        if (cancelClickListener != null) {
            cancelClickListener.onClick(v);
        } else {
            dismiss();
        }
    }

    private void showAtLocation(final View view, final int offsetY) {

        // Bottom gravity measures the y offset up from the bottom edge; adding the navigation bar
        // height keeps the popup above the bar, e.g. offset 0 with a 126px bar gives y 126.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, offsetY + NavigationBarUtil.getNavigationBarHeight(activity));
    }

    //显示网页中长按数据
    private void showWebContent(String url, String title) {
        JCLog.d(TAG, "showContent url=" + url + " | title=" + title);

        // 展示文件信息内容
        bindWebInfo(url, title);
        //刷新
        refreshActions();
    }

    //显示文件中长按数据
    private <T> void showContent(T showBean, String showInfo, int beanListSize) {
        JCLog.d(TAG, "showContent showBean=" + showBean + " | showInfo=" + showInfo + " | beanListSize=" + beanListSize);


        // 展示文件信息内容
        bindFileInfo(showBean, showInfo, beanListSize);
        //刷新
        refreshActions();
    }


    //设置网页中长按的内容
    private void bindWebInfo(String url, String title) {

        // The header is hidden only when both values are empty; if just one is present, the other
        // shows EMPTY_TEXT.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(title)) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
        }

        headerIcon.setImageResource(R.mipmap.icon_web_page);

        headerInfo.setText(TextUtils.isEmpty(url) ? EMPTY_TEXT : url);
        headerName.setText(TextUtils.isEmpty(title) ? EMPTY_TEXT : title);
    }


    //设置文件更多按钮中展示的内容
    private <T> void bindFileInfo(T showBean, String showInfo, int beanListSize) {
        // With no bean the header is hidden, but the action rows are still built.
        if (showBean == null) {
            header.setVisibility(View.GONE);
            return;
        }
        header.setVisibility(View.VISIBLE);

        /** 展示文件信息内容 */
        // 文件名
        String showName = "";
        //文件路径
        String showPath = "";
        // 本地路径
        String showLocalPath = "";
        // 服务器修改时间
        long showModifyTime = 0;
        // 本地修改时间
        long showLocalLastModify = 0;
        // 大小
        long showSize = 0;
        // md5值
        String showMd5 = "";
        // 是否为文件夹
        boolean showIsDir = false;
        // 展示名
        String showDisplayName = "";

        // Each supported type copies the same fields. FavoriteItem has no local modify time, and
        // FileDetailsEntity has neither a local path nor a local modify time, so those keep their
        // empty or zero defaults.
        if (showBean instanceof FileCommonBean) {
            FileCommonBean tempBean = (FileCommonBean) showBean;
            showName = tempBean.getName();
            showPath = tempBean.getPath();
            showLocalPath = tempBean.getLocalPath();
            showModifyTime = tempBean.getModifytime();
            showLocalLastModify = tempBean.getLocalLastModify();
            showSize = tempBean.getSize();
            showMd5 = tempBean.getMd5();
            // FileCommonBean stores the folder flag as an int, where 1 means folder.
            showIsDir = (tempBean.getIsDir() == 1);
            showDisplayName = tempBean.getDisplayName();
        } else if (showBean instanceof FavoriteItem) {
            FavoriteItem tempBean = (FavoriteItem) showBean;
            showName = tempBean.getName();
            showPath = tempBean.getPath();
            showLocalPath = tempBean.getLocalPath();
            showModifyTime = tempBean.getModifytime();
            showSize = tempBean.getSize();
            showMd5 = tempBean.getMd5();
            showIsDir = tempBean.isDirFlag();
            showDisplayName = tempBean.getDisplayName();
        } else if(showBean instanceof FileDetailsEntity){
            FileDetailsEntity tempBean = (FileDetailsEntity) showBean;
            showName = tempBean.getName();
            showPath = tempBean.getPath();
            showModifyTime = tempBean.getModifytime();
            showSize = tempBean.getSize();
            showMd5 = tempBean.getMd5();
            showIsDir = tempBean.isDir();
            showDisplayName = tempBean.getDisplayName();
        } else{
            // Any other type logs an error and hides the header, leaving the icon and texts as
            // they were.
            JCLog.e(TAG, "暂不支持此类文件类型，请开发者尽快适配！！");
            header.setVisibility(View.GONE);
            return;
        }

        // 这里分文件夹和文件
        if (showIsDir) {
            // Folders get a fixed icon; files request a thumbnail keyed by the current box code,
            // md5, size, path, modify times and local path.
            JCLoadManager.getInstance().displayImage(headerIcon, R.mipmap.icon_folder);

        } else {
            // 显示文件图标
            JCLoadManager.getInstance().displayImage(headerIcon,
                    JCBoxManager.getInstance().findCurrConnBoxCode(), CacheConsts.ImageType.IMAGE_THUMB, null,
                    showMd5, showSize, showPath, showModifyTime, showLocalPath,
                    showLocalLastModify, 0, 0, 0, null);
        }

        // Location text for a single item (beanListSize 1 or less) is showInfo if given, else the
        // parent of the server path, else the parent of the local path, else EMPTY_TEXT. For
        // several items it is showInfo or EMPTY_TEXT, and the name becomes the files_count string,
        // e.g. a beanListSize of 3 formats that string with 3.
        String tempInfo = EMPTY_TEXT;
        if (beanListSize <= 1) {
            if (TextUtils.isEmpty(showInfo)) {
                if (!TextUtils.isEmpty(showPath)) {
                    tempInfo = BoxFolderUtil.getParentPath(showPath);
                } else if (!TextUtils.isEmpty(showLocalPath)) {
                    tempInfo = BoxFolderUtil.getParentPath(showLocalPath);
                }
            } else {
                tempInfo = showInfo;
            }
        } else {
            if (!TextUtils.isEmpty(showInfo)) {
                tempInfo = showInfo;
            }
            showName = String.format(MyApplication.getInstance().getResources().getString(R.string.files_count),
                    beanListSize);
        }

        // 处理展示路径
        String showLoc = BoxFolderUtil.getCurrentPathForShow(tempInfo, showDisplayName);

        // 显示文件路径
        headerInfo.setText(showLoc);
        // 显示名称
        headerName.setText(showName);

    }

    /**
     * 隐藏或显示View
     *
     * @param view {@link View}
     * @param show true：显示 false: 隐藏
     */
    public void setViewVisible(LinearLayout view, boolean show) {
        // Works on whatever LinearLayout is passed in, not on the popup's own views; hiding uses
        // GONE, so the view also stops taking layout space.
        applyVisibility(view, show);
    }

    public void applyVisibility(LinearLayout view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void dismiss(){
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    /**
     * @param showBean     展示对象
     * @param showInfo     展示路径
     * @param beanListSize 展示列表大小
     * @param list         展示的选项，为空时不做处理
     */
    public <T> void setData(T showBean, String showInfo, int beanListSize, List<ActionItem> list) {
        JCLog.d(TAG, "setData list=" + list);

        // A null or empty list returns early, leaving the previous actions and header untouched;
        // setWebData does the same.
        if (list == null || list.isEmpty()) {
            return;
        }

        actions.clear();
        actions.addAll(list);

        // The header is bound before the rows are rebuilt; neither step shows the popup.
        this.showContent(showBean, showInfo, beanListSize);
    }

    public void setWebData(String url, String title, List<ActionItem> list) {

        if (list == null || list.isEmpty()) {
            return;
        }

        actions.clear();
        actions.addAll(list);

        this.showWebContent(url, title);

    }

    /**
     * 当用户选择关闭时候的回调
     *
     * @param onCancelClickListener 监听
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        // Passing null restores plain dismissal from the close button.
        this.cancelClickListener = onCancelClickListener;
    }

    /**
     * 弹出选项
     */
    public void show(View triInfo) {
        showAtOffset(triInfo, 0);

    }

    /**
     * Sizes the window from its content, then shows it 100ms later through a Handler created on
     * the calling thread, which therefore needs a Looper. Does nothing while the popup is already
     * showing, so the height is not recomputed then.
     */
    public void showAtOffset(final View view, final int offsetY) {

        if (popupWindow.isShowing()) {
            return;
        }

        // Height cap is 70% of the screen height, e.g. 1400px on a 2000px screen: content
        // measuring 1600px gets 1400, while content measuring 900px keeps 900.
        int screenHeight = (int) (DeviceUtil2.getScreenHeight() * 0.7F);

        //获取自身的长宽高
        popupWindow.getContentView().measure(0, 0);
        // measure(0, 0) passes two UNSPECIFIED specs, so this is the full natural height of the
        // header, rows and spacer.
        int measuredHeight = popupWindow.getContentView().getMeasuredHeight();

        if (measuredHeight > screenHeight) {
            popupWindow.setHeight(screenHeight);
        } else {
            popupWindow.setHeight(measuredHeight);
        }
        //显示
        new Handler().postDelayed(() -> showAtLocation(view, offsetY), 100);
    }

    /**
     * One row: an icon resource, a label and a click listener, fixed at construction and read only
     * by refreshActions.
     */
    public static class ActionItem {
        private int iconRes;
        private String text;
        private View.OnClickListener listener;

        public ActionItem(int res, String text, View.OnClickListener listener) {
            this.iconRes = res;
            this.text = text;
            this.listener = listener;
        }
    }
}
