/*
 * Binds the layout fragment_mine_new: a ScrollView root plus thirty-three child views, each
 * exposed as a public final field. The inflate overloads build the view tree and hand it to bind,
 * and bind may also be called on a tree inflated elsewhere. bind looks up every child by ID in a
 * fixed order and calls the private constructor only when all are found, so an instance never
 * holds a null view. A missing ID stops the lookups and raises an exception naming that ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * “我的”页
 */
public final class FragmentMineNewBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Kept private and reached through getRoot, which returns it typed as a ScrollView so callers
     * need no cast.
     */
    @androidx.annotation.NonNull
    private final ScrollView rootView;

    /**
     * aivArrow and ivArrow come from distinct IDs, aiv_arrow and iv_arrow, and have different
     * types. Changing one in the layout does not affect the lookup of the other.
     */
    @androidx.annotation.NonNull
    public final AppCompatImageView aivArrow;

    @androidx.annotation.NonNull
    public final AppCompatTextView atvFreeSpace;

    @androidx.annotation.NonNull
    public final AppCompatTextView atvFreeSpaceNum;

    @androidx.annotation.NonNull
    public final AppCompatTextView atvTotalSpace;

    @androidx.annotation.NonNull
    public final AppCompatTextView atvTotalSpaceNum;

    /**
     * clHasBox and clNoBox are both required, so the layout must contain both containers. This
     * class sets no visibility on either and leaves that to callers.
     */
    @androidx.annotation.NonNull
    public final ConstraintLayout clHasBox;

    @androidx.annotation.NonNull
    public final ConstraintLayout clMember;

    @androidx.annotation.NonNull
    public final ConstraintLayout clMyBox;

    @androidx.annotation.NonNull
    public final ConstraintLayout clNoBox;

    @androidx.annotation.NonNull
    public final ConstraintLayout clUserInfo;

    @androidx.annotation.NonNull
    public final ImageView ivArrow;

    @androidx.annotation.NonNull
    public final ImageView ivHead;

    @androidx.annotation.NonNull
    public final LinearLayout llFavorite;

    @androidx.annotation.NonNull
    public final LinearLayout llFb;

    @androidx.annotation.NonNull
    public final LinearLayout llMineInstruction;

    @androidx.annotation.NonNull
    public final LinearLayout llOfficialAccounts;

    @androidx.annotation.NonNull
    public final LinearLayout llRecycle;

    @androidx.annotation.NonNull
    public final LinearLayout llSave;

    @androidx.annotation.NonNull
    public final LinearLayout llSetting;

    @androidx.annotation.NonNull
    public final LinearLayout llShareToMe;

    /**
     * Looked up as a ProgressBar, so any ProgressBar subclass placed under this ID also fits.
     */
    @androidx.annotation.NonNull
    public final ProgressBar progressBarSpace;

    /**
     * Typed as android.widget.Space, so the element under this ID must be that class or a subclass
     * of it.
     */
    @androidx.annotation.NonNull
    public final Space spacer;

    @androidx.annotation.NonNull
    public final TextView tvAddBox;

    @androidx.annotation.NonNull
    public final TextView tvBoxName;

    @androidx.annotation.NonNull
    public final TextView tvBuyBox;

    @androidx.annotation.NonNull
    public final TextView tvMemberInvite;

    @androidx.annotation.NonNull
    public final TextView tvMemberManage;

    @androidx.annotation.NonNull
    public final TextView tvPhone;

    @androidx.annotation.NonNull
    public final TextView tvTitleNoBox;

    @androidx.annotation.NonNull
    public final TextView tvUserName;

    /**
     * vCenter and the two dividers are typed as plain View, so any view class in the layout
     * satisfies them.
     */
    @androidx.annotation.NonNull
    public final View vCenter;

    @androidx.annotation.NonNull
    public final View vDividerH;

    @androidx.annotation.NonNull
    public final View vDividerV;

    /**
     * Receives only views that bind has already checked for null. Because the constructor is
     * private, bind is the only way to create an instance.
     */
    private FragmentMineNewBinding(@androidx.annotation.NonNull ScrollView rootView,
            @androidx.annotation.NonNull AppCompatImageView aivArrow, @androidx.annotation.NonNull AppCompatTextView atvFreeSpace,
            @androidx.annotation.NonNull AppCompatTextView atvFreeSpaceNum,
            @androidx.annotation.NonNull AppCompatTextView atvTotalSpace,
            @androidx.annotation.NonNull AppCompatTextView atvTotalSpaceNum,
            @androidx.annotation.NonNull ConstraintLayout clHasBox, @androidx.annotation.NonNull ConstraintLayout clMember,
            @androidx.annotation.NonNull ConstraintLayout clMyBox, @androidx.annotation.NonNull ConstraintLayout clNoBox,
            @androidx.annotation.NonNull ConstraintLayout clUserInfo, @androidx.annotation.NonNull ImageView ivArrow,
            @androidx.annotation.NonNull ImageView ivHead, @androidx.annotation.NonNull LinearLayout llFavorite,
            @androidx.annotation.NonNull LinearLayout llFb, @androidx.annotation.NonNull LinearLayout llMineInstruction,
            @androidx.annotation.NonNull LinearLayout llOfficialAccounts, @androidx.annotation.NonNull LinearLayout llRecycle,
            @androidx.annotation.NonNull LinearLayout llSave, @androidx.annotation.NonNull LinearLayout llSetting,
            @androidx.annotation.NonNull LinearLayout llShareToMe,
            @androidx.annotation.NonNull ProgressBar progressBarSpace, @androidx.annotation.NonNull Space spacer,
            @androidx.annotation.NonNull TextView tvAddBox, @androidx.annotation.NonNull TextView tvBoxName,
            @androidx.annotation.NonNull TextView tvBuyBox, @androidx.annotation.NonNull TextView tvMemberInvite,
            @androidx.annotation.NonNull TextView tvMemberManage, @androidx.annotation.NonNull TextView tvPhone,
            @androidx.annotation.NonNull TextView tvTitleNoBox, @androidx.annotation.NonNull TextView tvUserName,
            @androidx.annotation.NonNull View vCenter, @androidx.annotation.NonNull View vDividerH,
            @androidx.annotation.NonNull View vDividerV) {
        this.rootView = rootView;
        this.aivArrow = aivArrow;
        this.atvFreeSpace = atvFreeSpace;
        this.atvFreeSpaceNum = atvFreeSpaceNum;
        this.atvTotalSpace = atvTotalSpace;
        this.atvTotalSpaceNum = atvTotalSpaceNum;
        this.clHasBox = clHasBox;
        this.clMember = clMember;
        this.clMyBox = clMyBox;
        this.clNoBox = clNoBox;
        this.clUserInfo = clUserInfo;
        this.ivArrow = ivArrow;
        this.ivHead = ivHead;
        this.llFavorite = llFavorite;
        this.llFb = llFb;
        this.llMineInstruction = llMineInstruction;
        this.llOfficialAccounts = llOfficialAccounts;
        this.llRecycle = llRecycle;
        this.llSave = llSave;
        this.llSetting = llSetting;
        this.llShareToMe = llShareToMe;
        this.progressBarSpace = progressBarSpace;
        this.spacer = spacer;
        this.tvAddBox = tvAddBox;
        this.tvBoxName = tvBoxName;
        this.tvBuyBox = tvBuyBox;
        this.tvMemberInvite = tvMemberInvite;
        this.tvMemberManage = tvMemberManage;
        this.tvPhone = tvPhone;
        this.tvTitleNoBox = tvTitleNoBox;
        this.tvUserName = tvUserName;
        this.vCenter = vCenter;
        this.vDividerH = vDividerH;
        this.vDividerV = vDividerV;
    }

    @Override
    @androidx.annotation.NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentMineNewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Without a parent, the root gets default layout params and stays detached; the caller
        // must add it to a hierarchy.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FragmentMineNewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so that inflate returns the ScrollView itself, which bind
        // casts; the parent only supplies layout params. If attachment is requested, it happens
        // next through addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_mine_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentMineNewBinding bind(@androidx.annotation.NonNull View rootView) {
        // id is reassigned before each lookup so that, at any break, it names the view that was
        // not found.
        int id;
        // Success returns from inside this block, so the throw below is reached only after one of
        // the breaks.
        missingId: {
            id = R.id.aiv_arrow;
            // findViewById is generic, so the assignment performs a cast. A view with this ID but
            // an unrelated class throws ClassCastException here instead of taking the missing-ID
            // path.
            AppCompatImageView aivArrow = rootView.findViewById(R.id.aiv_arrow);
            if (aivArrow == null) {
                break missingId;
            }

            id = R.id.atv_free_space;
            AppCompatTextView atvFreeSpace = rootView.findViewById(R.id.atv_free_space);
            if (atvFreeSpace == null) {
                break missingId;
            }

            id = R.id.atv_free_space_num;
            AppCompatTextView atvFreeSpaceNum = rootView.findViewById(R.id.atv_free_space_num);
            if (atvFreeSpaceNum == null) {
                break missingId;
            }

            id = R.id.atv_total_space;
            AppCompatTextView atvTotalSpace = rootView.findViewById(R.id.atv_total_space);
            if (atvTotalSpace == null) {
                break missingId;
            }

            id = R.id.atv_total_space_num;
            AppCompatTextView atvTotalSpaceNum = rootView.findViewById(R.id.atv_total_space_num);
            if (atvTotalSpaceNum == null) {
                break missingId;
            }

            // Lookups run in alphabetical ID order, so when several views are missing, the error
            // names the first one in that order. For example, if both ll_fb and tv_phone are
            // absent, the message names ll_fb.
            id = R.id.cl_has_box;
            ConstraintLayout clHasBox = rootView.findViewById(R.id.cl_has_box);
            if (clHasBox == null) {
                break missingId;
            }

            id = R.id.cl_member;
            ConstraintLayout clMember = rootView.findViewById(R.id.cl_member);
            if (clMember == null) {
                break missingId;
            }

            id = R.id.cl_my_box;
            ConstraintLayout clMyBox = rootView.findViewById(R.id.cl_my_box);
            if (clMyBox == null) {
                break missingId;
            }

            id = R.id.cl_no_box;
            ConstraintLayout clNoBox = rootView.findViewById(R.id.cl_no_box);
            if (clNoBox == null) {
                break missingId;
            }

            id = R.id.cl_user_info;
            ConstraintLayout clUserInfo = rootView.findViewById(R.id.cl_user_info);
            if (clUserInfo == null) {
                break missingId;
            }

            id = R.id.iv_arrow;
            ImageView ivArrow = rootView.findViewById(R.id.iv_arrow);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.iv_head;
            ImageView ivHead = rootView.findViewById(R.id.iv_head);
            if (ivHead == null) {
                break missingId;
            }

            // findViewById searches rootView and all of its descendants, so a view's depth in the
            // layout does not matter. If an ID appears twice, the first match found while walking
            // the tree is the one bound.
            id = R.id.ll_favorite;
            LinearLayout llFavorite = rootView.findViewById(R.id.ll_favorite);
            if (llFavorite == null) {
                break missingId;
            }

            id = R.id.ll_fb;
            LinearLayout llFb = rootView.findViewById(R.id.ll_fb);
            if (llFb == null) {
                break missingId;
            }

            id = R.id.ll_mine_instruction;
            LinearLayout llMineInstruction = rootView.findViewById(R.id.ll_mine_instruction);
            if (llMineInstruction == null) {
                break missingId;
            }

            id = R.id.ll_official_accounts;
            LinearLayout llOfficialAccounts = rootView.findViewById(R.id.ll_official_accounts);
            if (llOfficialAccounts == null) {
                break missingId;
            }

            id = R.id.ll_recycle;
            LinearLayout llRecycle = rootView.findViewById(R.id.ll_recycle);
            if (llRecycle == null) {
                break missingId;
            }

            id = R.id.ll_save;
            LinearLayout llSave = rootView.findViewById(R.id.ll_save);
            if (llSave == null) {
                break missingId;
            }

            id = R.id.ll_setting;
            LinearLayout llSetting = rootView.findViewById(R.id.ll_setting);
            if (llSetting == null) {
                break missingId;
            }

            id = R.id.ll_share_to_me;
            LinearLayout llShareToMe = rootView.findViewById(R.id.ll_share_to_me);
            if (llShareToMe == null) {
                break missingId;
            }

            id = R.id.progress_bar_space;
            ProgressBar progressBarSpace = rootView.findViewById(R.id.progress_bar_space);
            if (progressBarSpace == null) {
                break missingId;
            }

            id = R.id.spacer;
            Space spacer = rootView.findViewById(R.id.spacer);
            if (spacer == null) {
                break missingId;
            }

            id = R.id.tv_add_box;
            TextView tvAddBox = rootView.findViewById(R.id.tv_add_box);
            if (tvAddBox == null) {
                break missingId;
            }

            id = R.id.tv_box_name;
            TextView tvBoxName = rootView.findViewById(R.id.tv_box_name);
            if (tvBoxName == null) {
                break missingId;
            }

            id = R.id.tv_buy_box;
            TextView tvBuyBox = rootView.findViewById(R.id.tv_buy_box);
            if (tvBuyBox == null) {
                break missingId;
            }

            id = R.id.tv_member_invite;
            TextView tvMemberInvite = rootView.findViewById(R.id.tv_member_invite);
            if (tvMemberInvite == null) {
                break missingId;
            }

            id = R.id.tv_member_manage;
            TextView tvMemberManage = rootView.findViewById(R.id.tv_member_manage);
            if (tvMemberManage == null) {
                break missingId;
            }

            id = R.id.tv_phone;
            TextView tvPhone = rootView.findViewById(R.id.tv_phone);
            if (tvPhone == null) {
                break missingId;
            }

            id = R.id.tv_title_no_box;
            TextView tvTitleNoBox = rootView.findViewById(R.id.tv_title_no_box);
            if (tvTitleNoBox == null) {
                break missingId;
            }

            id = R.id.tv_user_name;
            TextView tvUserName = rootView.findViewById(R.id.tv_user_name);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.v_center;
            View vCenter = rootView.findViewById(R.id.v_center);
            if (vCenter == null) {
                break missingId;
            }

            id = R.id.v_divider_h;
            View vDividerH = rootView.findViewById(R.id.v_divider_h);
            if (vDividerH == null) {
                break missingId;
            }

            // This is the last check; reaching the return below means all thirty-three views were
            // found.
            id = R.id.v_divider_v;
            View vDividerV = rootView.findViewById(R.id.v_divider_v);
            if (vDividerV == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a ScrollView, or it throws
            // ClassCastException. The arguments must stay in the constructor's parameter order;
            // many share a type, so a swapped pair would still compile.
            return new FragmentMineNewBinding((ScrollView) rootView, aivArrow, atvFreeSpace, atvFreeSpaceNum,
                    atvTotalSpace, atvTotalSpaceNum, clHasBox, clMember, clMyBox, clNoBox, clUserInfo, ivArrow, ivHead,
                    llFavorite, llFb, llMineInstruction, llOfficialAccounts, llRecycle, llSave, llSetting,
                    llShareToMe, progressBarSpace, spacer, tvAddBox, tvBoxName, tvBuyBox, tvMemberInvite,
                    tvMemberManage, tvPhone, tvTitleNoBox, tvUserName, vCenter, vDividerH, vDividerV);
        }
        // getResourceName turns the numeric ID into a name of the form package:id/entry, which
        // makes the message readable.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers of inflate and bind are not forced to
        // catch it; it surfaces at the moment of binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
