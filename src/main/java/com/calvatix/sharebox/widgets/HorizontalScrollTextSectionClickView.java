/*
 * Displays a folder path as a breadcrumb: a fixed first label followed by a horizontal list of
 * clickable path segments. setData picks a root prefix from the page type and how the path starts,
 * removes it or swaps it for a display name or label, splits the rest on "/" into pathList, and
 * hands that list to PathAdapter. rootPrefix is shared state: a tap on the fixed label reports it,
 * and a tap on a segment rebuilds a full path as rootPrefix plus the segments up to the one
 * tapped. setPathDataSafely lets callers on other threads post the update to the main thread.
 */
package com.calvatix.sharebox.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public class HorizontalScrollTextSectionClickView extends LinearLayout {
    private static final String TAG = "HorizontalScrollTextSectionClickView";

    protected TextView fixedText;                //固定文字(路径等)
    private LinearLayout pathContainer;          //文字路径容器
    private ImageView arrowIcon;                 //箭头
    private RecyclerView recyclerView;           //文字容器
    private OnClickListener fixedTextClickListener;
    private TextClickListener textClickListener;
    private PathAdapter adapter;
    /**
     * Stored by setData and used only in its log line.
     */
    private String currentPath;
    private Resources resources = MyApplication.getInstance().getResources();
    private Context context;
    /**
     * Prefix removed from the path by the last setData. Segment taps prepend it to rebuild the
     * real path; it is empty until setData picks one.
     */
    private String rootPrefix="";
    /**
     * Stays -1 until setData is first called; it is compared with 35 and 36 below.
     */
    private int pageType = -1;

    /**
     * Null until the first setData with a non-empty path. After that the same list is cleared and
     * refilled each time.
     */
    private List<String> pathList = null;

    public interface TextClickListener{
        public void onTextClick(String path);
    }

    public HorizontalScrollTextSectionClickView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HorizontalScrollTextSectionClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public HorizontalScrollTextSectionClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public HorizontalScrollTextSectionClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * 禁用 itemAnimator
     * @param recyclerView
     */
    private void disableItemAnimations(RecyclerView recyclerView) {
        // Zero durations and no change animations keep the breadcrumb still when the whole list is
        // replaced. The cast relies on the RecyclerView keeping its default animator, which is a
        // SimpleItemAnimator.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initView() {
        // Inflated with a null root, so layout params declared on the layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.view_horizontal_scroll_text_section_click, null);
        pathContainer = view.findViewById(R.id.ll_hstsc_fixed);
        fixedText = pathContainer.findViewById(R.id.tv_hstsc);
        arrowIcon = pathContainer.findViewById(R.id.iv_hstsc);
        recyclerView = view.findViewById(R.id.rv_hstsc);
        disableItemAnimations(recyclerView);

        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PathAdapter();
        recyclerView.setAdapter(adapter);

        this.addView(view);
    }

    private boolean isSharePage() {
        return 36 == pageType;
    }

    private boolean isExternalStoragePage() {
        return 35 == pageType;
    }

    /**
     * Handles a tap on the fixed label. When pageType is 36 or 35 it forwards the label view to
     * fixedTextClickListener. Otherwise it reports rootPrefix to textClickListener, except that
     * the "/jccloud" root is reported as "/file".
     */
    private void onPathClicked(Object o) throws Exception {
        //外部存储和团队空间页
        if (isSharePage() || isExternalStoragePage()) {
            if(fixedTextClickListener != null){
                fixedTextClickListener.onClick(fixedText);
            }
        } else {
            if ("/jccloud".equals(rootPrefix)) {
                // 个人空间,特殊处理
                if (textClickListener != null) {
                    textClickListener.onTextClick("/file");
                }
            } else {
                if (textClickListener != null) {
                    textClickListener.onTextClick(rootPrefix);
                }
            }
        }
    }

    /**
     * Target of the main-thread hop in setPathDataSafely; the Integer is ignored.
     */
    private void onDataScheduled(String path, int pageType, String displayName, String curUser, Integer integer) throws Exception {
        setData(path, pageType, displayName, curUser);
    }

    /**
     * @param path        文件夹信息
     * @param pageType    当前页面tag
     */
    public synchronized void setData(String path, int pageType, String displayName, String curUser) {
        // An empty or null path hides the whole view and returns, leaving rootPrefix and pathList
        // as they were.
        JCLog.d(TAG, "setData() path=" + path + " | currText=" + currentPath + " | pageType=" + pageType + " | displayName=" + displayName + " | logicName=" + curUser);

        if (TextUtils.isEmpty(path)) {
            pathContainer.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            this.setVisibility(GONE);
            return;
        } else {
            pathContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }

        //如果curUser为空,则取path第二级中以.开头的文件夹名字作为curUser
        if (null == curUser) {
            // Example: "/file/.u1/docs" splits into "", "file", ".u1", "docs". Empty parts are
            // skipped, so level 2 is ".u1", which starts with "." and becomes curUser. A level-2
            // part without the dot leaves curUser null, and the loop stops at level 2 either way.
            String[] pps = path.split("/");

            // 第二个才是childUser ，第一个是file/share/jccloud
            int lvl = 0;
            for(String pp: pps){
                if(TextUtils.isEmpty(pp))
                    continue;
                lvl++;
                if(2 == lvl){
                    if(pp.startsWith(".")){
                        curUser = pp;
                    }
                    break;
                }
            }
        }

        this.currentPath = path;
        // Stored before the branch below, because isExternalStoragePage and isSharePage read the
        // field rather than the parameter.
        this.pageType = pageType;
        String fixedPathText = null;
        // When pageType is 35, the first match of the label text is removed from the path.
        // replaceFirst treats it as a regular expression. No prefix is kept, so segment taps
        // rebuild paths from the segments alone.
        if (isExternalStoragePage()) {
            fixedPathText = resources.getString(R.string.external_Storage);
            rootPrefix = "";
            // 替换掉根目录
            path = path.replaceFirst(fixedPathText, "");
        } else if(isSharePage()){
            //第一级文字
            fixedPathText = resources.getString(R.string.external_Storage);
            // A "/file/<user>" or "/share/<user>" root is swapped for displayName.
            // Matcher.quoteReplacement keeps any "$" or "\" in the name literal. Example:
            // "/share/.u1/x" with displayName "Team" becomes "Team/x", and "Team" then becomes
            // segment 0, which onItemClick skips.
            if(path.startsWith("/file/"+curUser)){
                rootPrefix = "/file/" + curUser;
                path = path.replaceFirst(rootPrefix, Matcher.quoteReplacement(displayName));
            }else if(path.startsWith("/share/"+curUser)){
                rootPrefix = "/share/" + curUser;
                path = path.replaceFirst(rootPrefix, Matcher.quoteReplacement(displayName));
            }else{
                rootPrefix = "";
            }
        }else{
            //第一级文字
            if(path.startsWith("/file")){
                // Example: "/file/.u1/docs/a" with curUser ".u1" gives rootPrefix "/file/.u1" and
                // leaves "/docs/a". Without curUser only "/file" is removed.
                fixedPathText = resources.getString(R.string.path_name);
                rootPrefix = "/file" + (curUser==null?"":"/"+curUser);
                path = path.replaceFirst(rootPrefix, "");
            } else if(path.startsWith("/share")){
                fixedPathText = resources.getString(R.string.main_share_space);
                rootPrefix = "/share" + (curUser==null?"":"/"+curUser);
                path = path.replaceFirst(rootPrefix, "");
            }else if(path.startsWith("/jccloud")){
                fixedPathText = resources.getString(R.string.path_name);
                // "/jccloud" is replaced by the my_box_cloud label, which then shows as the first
                // segment. onItemClick skips index 0 for this prefix, so the label never enters a
                // rebuilt path.
                rootPrefix = "/jccloud";
                path = path.replaceFirst(rootPrefix, resources.getString(R.string.my_box_cloud));
            }else{
                // A path under no known root keeps its full text; fixedPathText stays null, so the
                // fixed label is hidden below.
                rootPrefix = "";
            }
        }

        //第一个"/" 为根目录必须删除,否则会出现分割时第一个文字为空
        if(path.startsWith("/")){
            // Only the first "/" is removed, so "/docs/a" becomes "docs/a" and splits into exactly
            // its segments, with no empty first entry.
            path = path.replaceFirst("/", "");
        }

        //分割成文字列表
        if (pathList == null) {
            pathList = new ArrayList<>();
        } else {
            pathList.clear();
        }
        if (!TextUtils.isEmpty(path)) {
            // String.split drops trailing empty strings, so "docs/a/" still yields two segments.
            String pathArray[] = path.split("/");
            Collections.addAll(pathList,pathArray);
        }

        // A path that was only its root, such as "/file/.u1", leaves no segments, and the view is
        // hidden even though a root label exists.
        if(pathList.isEmpty()){
            pathContainer.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            this.setVisibility(GONE);
            return;
        }else{
            pathContainer.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }

        //第一级文字
        if(fixedPathText == null){
            pathContainer.setVisibility(GONE);
        }else {
            pathContainer.setVisibility(VISIBLE);
            arrowIcon.setVisibility(VISIBLE);
            fixedText.setText(fixedPathText);
            // 防抖
            DeviceUtil.setThrottledClickListener(fixedText, this::onPathClicked);

            if (pathList.isEmpty()) {
                arrowIcon.setVisibility(GONE);
            } else {
                arrowIcon.setVisibility(VISIBLE);
            }
        }

        adapter.setPaths(pathList);
    }

    /**
     * Returns the list this view keeps and refills on each non-empty setData; it is null before
     * the first one.
     */
    public List<String> getPathList(){
        return pathList;
    }


    /**
     * Callable from any thread. On the main thread setData runs at once; otherwise a one-item
     * Observable delivers the call on the Android main scheduler. Off the main thread the lock
     * covers only this dispatch, since the scheduled setData runs later and takes the lock itself.
     */
    @SuppressLint("CheckResult")
    public synchronized void setPathDataSafely(String path, int pageType, String displayName, String curUser) {
        MyApplication application = MyApplication.getInstance();
        if (application.isMainThread()) {
            setData(path, pageType, displayName, curUser);
        } else {
            Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> onDataScheduled(path, pageType, displayName, curUser, integer));
        }
    }

    public void setOnFixedTextClickListener(OnClickListener fixedTextClickListener) {
        this.fixedTextClickListener = fixedTextClickListener;
    }

    public void setOnTextClickListener(TextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    /**
     * Items are the segments of the current breadcrumb. Each stable id is the item's position.
     */
    class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

        private final ArrayList<String> items = new ArrayList<>();
        private RecyclerView recyclerView;

        public PathAdapter() {
            setHasStableIds(true);
        }

        private void scrollToEnd() {
            // Brings the last, deepest segment into view; an empty list gives -1 and nothing
            // happens.
            int pos = getItemCount() - 1;
            if (pos < 0) {
                return;
            }
            recyclerView.scrollToPosition(pos);
        }

        @Override
        public void onBindViewHolder(@NonNull PathViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position), position);
        }

        @Override
        @NonNull
        public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_scroll_text_section_click_adapter, parent, false);
            return new PathViewHolder(view);
        }

        /**
         * The items are copied into the adapter's own list, so clearing pathList later does not
         * change what is shown until the next call.
         */
        public void setPaths(List<String> list) {
            JCLog.d(TAG, "setData() list=" + list);
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            // The scroll is posted so it runs after the RecyclerView has handled the change.
            // Before the adapter is attached recyclerView is null and no scroll happens.
            if (recyclerView != null) {
                recyclerView.post(()->{
                    scrollToEnd();
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept for scrollToEnd; it is set only once the adapter is attached.
            this.recyclerView = recyclerView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class PathViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView label;

            public PathViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_hstsc);
                label = itemView.findViewById(R.id.tv_hstsc);
            }

            public void bind(final String text,final int position) {
                label.setText(text);
                // The last segment is bold with no trailing arrow; every earlier one is regular
                // with the arrow shown.
                if (position == (getItemCount() - 1)) {
                    icon.setVisibility(GONE);
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    icon.setVisibility(VISIBLE);
                    label.setTypeface(Typeface.DEFAULT);
                }
                // 防抖
                DeviceUtil.setThrottledClickListener(label, o -> onItemClick(text, position, o));
            }

            private void onItemClick(final String text, final int position, Object o) throws Exception {
                JCLog.d(TAG, "点击文字:"+text);
                if(textClickListener != null){
                    // Rebuilds the real path for the tapped segment. Example: rootPrefix
                    // "/file/.u1" and items "docs", "a"; a tap on "a" (position 1) gives
                    // "/file/.u1/docs/a". With "/jccloud" or on the share page index 0 is a
                    // substituted label and is skipped, so items label, "x" with rootPrefix
                    // "/jccloud" give "/jccloud/x".
                    StringBuilder path = new StringBuilder();
                    path.append(rootPrefix);

                    for(int index=0; index<= position; index++){
                        // 个人云空间只需从第二个文件夹开始获取，第一个类似/jccloud之类的需要去掉
                        if(index==0 && (rootPrefix.equals("/jccloud") || isSharePage()))
                            continue;
                        path.append("/");
                        path.append(items.get(index));
                    }

                    JCLog.d(TAG, "onTextClickListener text=" + path.toString());
                    textClickListener.onTextClick(path.toString());
                }
            }
        }
    }
}
