/*
 * Binds R.layout.jcrc_activity_document_controller_fold, which must hold twenty-four named views.
 * These are an included loading layout (wrapped in its own ViewLoadingBinding), a
 * JcrcDocControllerPanelView, a scroll panel, nine ImageViews, two LinearLayouts, a black mask
 * view, six RelativeLayouts and three TextViews. bind checks all twenty-four IDs in field order
 * and throws naming the first one absent. inflate creates the layout, attaches it on request and
 * then calls bind. The private constructor is reached only after every check passes, so each field
 * is set once and is never null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.jcrc.ui.widgets.JcrcDocControllerPanelView;
import com.calvatix.sharebox.R;

public final class DocControllerFoldBinding implements androidx.viewbinding.ViewBinding {

    /**
     * 内联布局loading
     */
    @androidx.annotation.NonNull
    public final ViewLoadingBinding loading;
    /**
     * 文档控制面板
     */
    @androidx.annotation.NonNull
    public final JcrcDocControllerPanelView documentControllerPanel;
    /**
     * 文档控制滚动面板
     */
    @androidx.annotation.NonNull
    public final View documentControllerScrollPanel;
    /**
     * 文件名
     */
    @androidx.annotation.NonNull
    public final TextView fileName;
    /**
     * 返回按钮
     */
    @androidx.annotation.NonNull
    public final ImageView backIcon;
    /**
     * 选择图标
     */
    @androidx.annotation.NonNull
    public final ImageView chooseIcon;
    /**
     * 关闭图标
     */
    @androidx.annotation.NonNull
    public final ImageView closeIcon;
    /**
     * 图片图标
     */
    @androidx.annotation.NonNull
    public final ImageView imageIcon;
    /**
     * 播放图标
     */
    @androidx.annotation.NonNull
    public final ImageView playIcon;
    /**
     * 刷新图标
     */
    @androidx.annotation.NonNull
    public final ImageView refreshIcon;
    /**
     * 上传图标
     */
    @androidx.annotation.NonNull
    public final ImageView uploadIcon;
    /**
     * 标题布局
     */
    @androidx.annotation.NonNull
    public final LinearLayout titleLayout;
    /**
     * 屏幕上的标题布局
     */
    @androidx.annotation.NonNull
    public final LinearLayout titleOnScreenLayout;
    /**
     * 黑色蒙版
     */
    @androidx.annotation.NonNull
    public final View maskBlack;
    /**
     * 关闭布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout closeLayout;
    /**
     * 信息布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout infoLayout;
    /**
     * 播放布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout playLayout;
    /**
     * 刷新布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout refreshLayout;
    /**
     * 标题返回布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout titleBackLayout;
    /**
     * 上传布局
     */
    @androidx.annotation.NonNull
    public final RelativeLayout uploadLayout;
    /**
     * 盒子名字
     */
    @androidx.annotation.NonNull
    public final TextView boxNameText;
    /**
     * 标题名字
     */
    @androidx.annotation.NonNull
    public final TextView titleNameText;
    /**
     * 放大图标
     */
    @androidx.annotation.NonNull
    public final ImageView zoomInIcon;
    /**
     * 缩小图标
     */
    @androidx.annotation.NonNull
    public final ImageView zoomOutIcon;
    /**
     * Root of the inflated layout, returned by getRoot(). bind casts the passed view to
     * ConstraintLayout, so the layout's top element must stay a ConstraintLayout.
     */
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    /**
     * Private and called only from bind, so every argument has already been found non-null.
     */
    private DocControllerFoldBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
                                     @androidx.annotation.NonNull ViewLoadingBinding loading,
                                     @androidx.annotation.NonNull JcrcDocControllerPanelView documentControllerPanel,
                                     @androidx.annotation.NonNull View documentControllerScrollPanel,
                                     @androidx.annotation.NonNull TextView fileName,
                                     @androidx.annotation.NonNull ImageView backIcon,
                                     @androidx.annotation.NonNull ImageView chooseIcon,
                                     @androidx.annotation.NonNull ImageView closeIcon,
                                     @androidx.annotation.NonNull ImageView imageIcon,
                                     @androidx.annotation.NonNull ImageView playIcon,
                                     @androidx.annotation.NonNull ImageView refreshIcon,
                                     @androidx.annotation.NonNull ImageView uploadIcon,
                                     @androidx.annotation.NonNull LinearLayout titleLayout,
                                     @androidx.annotation.NonNull LinearLayout titleOnScreenLayout,
                                     @androidx.annotation.NonNull View maskBlack,
                                     @androidx.annotation.NonNull RelativeLayout closeLayout,
                                     @androidx.annotation.NonNull RelativeLayout infoLayout,
                                     @androidx.annotation.NonNull RelativeLayout playLayout,
                                     @androidx.annotation.NonNull RelativeLayout refreshLayout,
                                     @androidx.annotation.NonNull RelativeLayout titleBackLayout,
                                     @androidx.annotation.NonNull RelativeLayout uploadLayout,
                                     @androidx.annotation.NonNull TextView boxNameText,
                                     @androidx.annotation.NonNull TextView titleNameText,
                                     @androidx.annotation.NonNull ImageView zoomInIcon,
                                     @androidx.annotation.NonNull ImageView zoomOutIcon) {
        // Each field is final and assigned exactly once here. The references cannot change after
        // construction, though the views they point to stay mutable.
        this.rootView = rootView;
        this.loading = loading;
        this.documentControllerPanel = documentControllerPanel;
        this.documentControllerScrollPanel = documentControllerScrollPanel;
        this.fileName = fileName;
        this.backIcon = backIcon;
        this.chooseIcon = chooseIcon;
        this.closeIcon = closeIcon;
        this.imageIcon = imageIcon;
        this.playIcon = playIcon;
        this.refreshIcon = refreshIcon;
        this.uploadIcon = uploadIcon;
        this.titleLayout = titleLayout;
        this.titleOnScreenLayout = titleOnScreenLayout;
        this.maskBlack = maskBlack;
        this.closeLayout = closeLayout;
        this.infoLayout = infoLayout;
        this.playLayout = playLayout;
        this.refreshLayout = refreshLayout;
        this.titleBackLayout = titleBackLayout;
        this.uploadLayout = uploadLayout;
        this.boxNameText = boxNameText;
        this.titleNameText = titleNameText;
        this.zoomInIcon = zoomInIcon;
        this.zoomOutIcon = zoomOutIcon;
    }

    /**
     * Accepts any view whose subtree holds the required IDs, including one inflated elsewhere. The
     * lookups here only read the tree and inflate nothing.
     */
    @androidx.annotation.NonNull
    public static DocControllerFoldBinding bind(@androidx.annotation.NonNull View rootView) {
        // Overwritten before every lookup, so when the block is left without returning it names
        // the lookup that returned null.
        int id;
        {
            // IDs are checked in alphabetical order of their names, which matches the field order.
            // That order decides which ID an error names when several are missing.
            id = R.id.cl_loading;
            // Fetched as a plain View because only ViewLoadingBinding.bind below needs its
            // concrete type.
            View loading = rootView.findViewById(id);
            if (loading != null) {
                // Runs ViewLoadingBinding's own checks on that subtree before any further lookup
                // here. An exception it throws leaves this method at once, and the remaining IDs
                // are never tried. If a later lookup fails, this nested binding is simply
                // discarded.
                ViewLoadingBinding binding_loading = ViewLoadingBinding.bind(loading);
                id = R.id.document_controller_panel_view;
                // Generic findViewById infers JcrcDocControllerPanelView. A different view class
                // at this ID therefore fails with ClassCastException at this assignment, not with
                // the missing-view message.
                JcrcDocControllerPanelView documentControllerPanel = rootView.findViewById(id);
                if (documentControllerPanel != null) {
                    id = R.id.document_controller_scroll_panel;
                    // Kept as a plain View, so any widget class may sit at this ID without
                    // breaking bind.
                    View documentControllerScrollPanel = rootView.findViewById(id);
                    if (documentControllerScrollPanel != null) {
                        id = R.id.file_name;
                        TextView fileName = rootView.findViewById(id);
                        if (fileName != null) {
                            id = R.id.iv_back;
                            // The first of seven ImageView lookups, from R.id.iv_back to
                            // R.id.iv_upload. Each sets id first so that a null result is
                            // attributed to the right view.
                            ImageView backIcon = rootView.findViewById(id);
                            if (backIcon != null) {
                                id = R.id.iv_choose;
                                ImageView chooseIcon = rootView.findViewById(id);
                                if (chooseIcon != null) {
                                    id = R.id.iv_close;
                                    ImageView closeIcon = rootView.findViewById(id);
                                    if (closeIcon != null) {
                                        id = R.id.iv_image;
                                        ImageView imageIcon = rootView.findViewById(id);
                                        if (imageIcon != null) {
                                            id = R.id.iv_play;
                                            ImageView playIcon = rootView.findViewById(id);
                                            if (playIcon != null) {
                                                id = R.id.iv_refresh;
                                                ImageView refreshIcon = rootView.findViewById(id);
                                                if (refreshIcon != null) {
                                                    id = R.id.iv_upload;
                                                    // The last iv_ ID. The zoom_in and zoom_out views
                                                    // are ImageViews as well but are checked at the very
                                                    // end of the chain.
                                                    ImageView uploadIcon = rootView.findViewById(id);
                                                    if (uploadIcon != null) {
                                                        id = R.id.ll_title;
                                                        // findViewById matches whole IDs, so R.id.ll_title
                                                        // and R.id.ll_title_on_screen are separate lookups
                                                        // that must each succeed.
                                                        LinearLayout titleLayout = rootView.findViewById(id);
                                                        if (titleLayout != null) {
                                                            id = R.id.ll_title_on_screen;
                                                            LinearLayout titleOnScreenLayout = rootView.findViewById(id);
                                                            if (titleOnScreenLayout != null) {
                                                                id = R.id.mask_black;
                                                                // Like the scroll panel, held as a plain View, so
                                                                // its widget class in the layout is free.
                                                                View maskBlack = rootView.findViewById(id);
                                                                if (maskBlack != null) {
                                                                    id = R.id.rl_close;
                                                                    // The first of six RelativeLayout lookups, from
                                                                    // R.id.rl_close to R.id.rl_upload. A layout without
                                                                    // any one of them cannot be bound.
                                                                    RelativeLayout closeLayout = rootView.findViewById(id);
                                                                    if (closeLayout != null) {
                                                                        id = R.id.rl_info;
                                                                        RelativeLayout infoLayout = rootView.findViewById(id);
                                                                        if (infoLayout != null) {
                                                                            id = R.id.rl_play;
                                                                            RelativeLayout playLayout = rootView.findViewById(id);
                                                                            if (playLayout != null) {
                                                                                id = R.id.rl_refresh;
                                                                                RelativeLayout refreshLayout = rootView.findViewById(id);
                                                                                if (refreshLayout != null) {
                                                                                    id = R.id.rl_title_back;
                                                                                    RelativeLayout titleBackLayout = rootView.findViewById(id);
                                                                                    if (titleBackLayout != null) {
                                                                                        id = R.id.rl_upload;
                                                                                        RelativeLayout uploadLayout = rootView.findViewById(id);
                                                                                        if (uploadLayout != null) {
                                                                                            id = R.id.tv_box_name;
                                                                                            // Twenty lookups and the nested binding have already
                                                                                            // succeeded by this point. If only the text views
                                                                                            // are missing, all of that work is dropped when the
                                                                                            // exception is thrown.
                                                                                            TextView boxNameText = rootView.findViewById(id);
                                                                                            if (boxNameText != null) {
                                                                                                id = R.id.tv_title_name;
                                                                                                TextView titleNameText = rootView.findViewById(id);
                                                                                                if (titleNameText != null) {
                                                                                                    id = R.id.zoom_in;
                                                                                                    // Both zoom controls are plain ImageViews, and each
                                                                                                    // must be present.
                                                                                                    ImageView zoomInIcon = rootView.findViewById(id);
                                                                                                    if (zoomInIcon != null) {
                                                                                                        id = R.id.zoom_out;
                                                                                                        // The final lookup. Reaching the return below means
                                                                                                        // all twenty-four views were found.
                                                                                                        ImageView zoomOutIcon = rootView.findViewById(id);
                                                                                                        if (zoomOutIcon != null) {
                                                                                                            // The root is cast only here, after every lookup. A
                                                                                                            // root holding all the views but not being a
                                                                                                            // ConstraintLayout throws ClassCastException at this
                                                                                                            // point rather than earlier.
                                                                                                            return new DocControllerFoldBinding((ConstraintLayout) rootView, binding_loading, documentControllerPanel, documentControllerScrollPanel, fileName, backIcon, chooseIcon, closeIcon, imageIcon, playIcon, refreshIcon, uploadIcon, titleLayout, titleOnScreenLayout, maskBlack, closeLayout, infoLayout, playLayout, refreshLayout, titleBackLayout, uploadLayout, boxNameText, titleNameText, zoomInIcon, zoomOutIcon);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if R.id.tv_box_name and R.id.zoom_in are both missing, the chain stops at
        // tv_box_name. id still holds that ID, so the message ends with id/tv_box_name, and
        // zoom_in is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static DocControllerFoldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params from a container and is not
        // attached. To display it, the caller adds getRoot() to a hierarchy.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static DocControllerFoldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached. parent, when given, only supplies the root's layout params.
        View root = inflater.inflate(R.layout.jcrc_activity_document_controller_fold, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        // bind runs on the freshly inflated root whether or not it was attached, so the same ID
        // checks apply in both cases.
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        // Narrows the View return type of ViewBinding to ConstraintLayout.
        return rootView;
    }

}
