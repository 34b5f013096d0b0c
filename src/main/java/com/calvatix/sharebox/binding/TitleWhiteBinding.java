package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * Binding for jcrc_view_title_white. It exposes fourteen views: thirteen found by id, plus
 * llTitle, which is the root itself.
 */
public final class TitleWhiteBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivEnter;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final ImageView ivPlay;

    @NonNull
    public final ImageView ivUpload;

    @NonNull
    public final LinearLayout llTitle;

    @NonNull
    public final LinearLayout llTitleOnScreen;

    @NonNull
    public final RelativeLayout rlClose;

    @NonNull
    public final RelativeLayout rlInfo;

    @NonNull
    public final RelativeLayout rlPlay;

    @NonNull
    public final RelativeLayout rlTitleBack;

    @NonNull
    public final RelativeLayout rlUpload;

    @NonNull
    public final TextView tvBoxName;

    @NonNull
    public final TextView tvTitleName;

    private TitleWhiteBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
            @NonNull ImageView ivEnter, @NonNull ImageView ivImage, @NonNull ImageView ivPlay,
            @NonNull ImageView ivUpload, @NonNull LinearLayout llTitle,
            @NonNull LinearLayout llTitleOnScreen, @NonNull RelativeLayout rlClose,
            @NonNull RelativeLayout rlInfo, @NonNull RelativeLayout rlPlay, @NonNull RelativeLayout rlTitleBack,
            @NonNull RelativeLayout rlUpload, @NonNull TextView tvBoxName, @NonNull TextView tvTitleName) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivEnter = ivEnter;
        this.ivImage = ivImage;
        this.ivPlay = ivPlay;
        this.ivUpload = ivUpload;
        this.llTitle = llTitle;
        this.llTitleOnScreen = llTitleOnScreen;
        this.rlClose = rlClose;
        this.rlInfo = rlInfo;
        this.rlPlay = rlPlay;
        this.rlTitleBack = rlTitleBack;
        this.rlUpload = rlUpload;
        this.tvBoxName = tvBoxName;
        this.tvTitleName = tvTitleName;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleWhiteBinding bind(@NonNull View rootView) {
        int id;
        // The thirteen lookups run in field order, and each one sets id first. On any null, break
        // leaves the block, and the exception names only that first missing view.
        missingId: {
            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack != null) {
                id = R.id.iv_enter;
                ImageView ivEnter = rootView.findViewById(id);
                if (ivEnter != null) {
                    id = R.id.iv_image;
                    ImageView ivImage = rootView.findViewById(id);
                    if (ivImage != null) {
                        id = R.id.iv_play;
                        ImageView ivPlay = rootView.findViewById(id);
                        if (ivPlay != null) {
                            id = R.id.iv_upload;
                            ImageView ivUpload = rootView.findViewById(id);
                            if (ivUpload != null) {
                                // llTitle is not searched. It is the root cast to LinearLayout, so
                                // id still holds R.id.iv_upload and llTitle is always the same
                                // object as getRoot(). If the root is not a LinearLayout, the cast
                                // throws ClassCastException before ll_title_on_screen is searched.
                                LinearLayout llTitle = (LinearLayout) rootView;
                                id = R.id.ll_title_on_screen;
                                // Because the root matches itself in findViewById, an id reused on
                                // the root would satisfy a lookup here with the root.
                                LinearLayout llTitleOnScreen = rootView.findViewById(id);
                                if (llTitleOnScreen != null) {
                                    id = R.id.rl_close;
                                    RelativeLayout rlClose = rootView.findViewById(id);
                                    if (rlClose != null) {
                                        id = R.id.rl_info;
                                        RelativeLayout rlInfo = rootView.findViewById(id);
                                        if (rlInfo != null) {
                                            id = R.id.rl_play;
                                            RelativeLayout rlPlay = rootView.findViewById(id);
                                            if (rlPlay != null) {
                                                id = R.id.rl_title_back;
                                                RelativeLayout rlTitleBack = rootView.findViewById(id);
                                                if (rlTitleBack != null) {
                                                    id = R.id.rl_upload;
                                                    RelativeLayout rlUpload = rootView.findViewById(id);
                                                    if (rlUpload != null) {
                                                        id = R.id.tv_box_name;
                                                        TextView tvBoxName = rootView.findViewById(id);
                                                        if (tvBoxName != null) {
                                                            id = R.id.tv_title_name;
                                                            TextView tvTitleName = rootView.findViewById(id);
                                                            if (tvTitleName != null) {
                                                                // Reaching this line proves all thirteen lookups
                                                                // succeeded. The root cast repeats the earlier one
                                                                // and passes the same object in both rootView and
                                                                // llTitle.
                                                                return new TitleWhiteBinding((LinearLayout) rootView, ivBack, ivEnter, ivImage, ivPlay, ivUpload, llTitle, llTitleOnScreen, rlClose, rlInfo, rlPlay, rlTitleBack, rlUpload, tvBoxName, tvTitleName);
                                                            }
                                                            break missingId;
                                                        }
                                                        break missingId;
                                                    }
                                                    break missingId;
                                                }
                                                break missingId;
                                            }
                                            break missingId;
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
            break missingId;
        }
        // Example: if only tv_title_name is absent, the twelve earlier lookups all succeeded, and
        // the message names tv_title_name. If iv_back is absent, nothing after it is searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleWhiteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleWhiteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is created detached and then added only when attachToParent is true, so parent
        // may be null only when the flag is false.
        View root = inflater.inflate(R.layout.jcrc_view_title_white, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
