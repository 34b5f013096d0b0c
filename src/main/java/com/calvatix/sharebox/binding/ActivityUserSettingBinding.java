/*
 * Gives typed access to the activity_user_setting layout: a ConstraintLayout root holding a title
 * bar, menu rows, two SwitchButton toggles and text labels. inflate creates the views from the
 * layout and passes the root to bind. bind finds all thirteen child views by ID in a fixed order
 * and builds the binding only if each one exists. The first absent ID ends the search and is
 * reported in a NullPointerException, and the root must be a ConstraintLayout or the final cast
 * fails.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.SwitchButton;

public final class ActivityUserSettingBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot; every public field below is a view found
     * beneath it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View mask;

    @NonNull
    public final RelativeLayout rlAboutUs;

    @NonNull
    public final RelativeLayout rlBackupManage;

    @NonNull
    public final RelativeLayout rlCacheManage;

    @NonNull
    public final RelativeLayout rlDownloadConfig;

    @NonNull
    public final RelativeLayout rlLogout;

    @NonNull
    public final RelativeLayout rlTitle;

    @NonNull
    public final RelativeLayout rlTitleBack;

    /**
     * The lookup assigns the found view to this custom type, so a view with this ID of another
     * class throws ClassCastException inside bind.
     */
    @NonNull
    public final SwitchButton switchButtonAutoBackup;

    @NonNull
    public final SwitchButton switchButtonCellPhoneData;

    @NonNull
    public final TextView titleName;

    @NonNull
    public final TextView tvCacheTitle;

    @NonNull
    public final TextView tvNet;

    /**
     * Private, so instances come only from bind, after every view has been checked.
     */
    private ActivityUserSettingBinding(@NonNull ConstraintLayout rootView, @NonNull View mask,
                                       @NonNull RelativeLayout rlAboutUs, @NonNull RelativeLayout rlBackupManage,
                                       @NonNull RelativeLayout rlCacheManage, @NonNull RelativeLayout rlDownloadConfig,
                                       @NonNull RelativeLayout rlLogout, @NonNull RelativeLayout rlTitle,
                                       @NonNull RelativeLayout rlTitleBack, @NonNull SwitchButton switchButtonAutoBackup,
                                       @NonNull SwitchButton switchButtonCellPhoneData, @NonNull TextView titleName,
                                       @NonNull TextView tvCacheTitle, @NonNull TextView tvNet) {
        this.rootView = rootView;
        this.mask = mask;
        this.rlAboutUs = rlAboutUs;
        this.rlBackupManage = rlBackupManage;
        this.rlCacheManage = rlCacheManage;
        this.rlDownloadConfig = rlDownloadConfig;
        this.rlLogout = rlLogout;
        this.rlTitle = rlTitle;
        this.rlTitleBack = rlTitleBack;
        this.switchButtonAutoBackup = switchButtonAutoBackup;
        this.switchButtonCellPhoneData = switchButtonCellPhoneData;
        this.titleName = titleName;
        this.tvCacheTitle = tvCacheTitle;
        this.tvNet = tvNet;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters are not resolved against a
        // container and the caller must attach the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // The inflater is never told to attach; when attachToParent is true the root is added
        // afterwards, so parent must be non-null in that case.
        View root = inflater.inflate(R.layout.activity_user_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserSettingBinding bind(@NonNull View rootView) {
        int id;
        // Every break jumps past the constructor call to the error path, with id still set to the
        // view that was not found. If all thirteen lookups succeed, the return inside the block is
        // taken and the error code is never reached.
        missingId:
        {
            id = R.id.mask;
            View mask = rootView.findViewById(id);
            if (mask == null) {
                break missingId;
            }

            id = R.id.rl_about_us;
            RelativeLayout rlAboutUs = rootView.findViewById(id);
            if (rlAboutUs == null) {
                break missingId;
            }

            id = R.id.rl_backup_manage;
            RelativeLayout rlBackupManage = rootView.findViewById(id);
            if (rlBackupManage == null) {
                break missingId;
            }

            id = R.id.rl_cache_manage;
            RelativeLayout rlCacheManage = rootView.findViewById(id);
            if (rlCacheManage == null) {
                break missingId;
            }

            id = R.id.rl_download_config;
            RelativeLayout rlDownloadConfig = rootView.findViewById(id);
            if (rlDownloadConfig == null) {
                break missingId;
            }

            // Lookups run in this fixed order, so with both rl_logout and tv_net missing, the
            // message names rl_logout.
            id = R.id.rl_logout;
            RelativeLayout rlLogout = rootView.findViewById(id);
            if (rlLogout == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(id);
            if (rlTitle == null) {
                break missingId;
            }

            id = R.id.rl_title_back;
            RelativeLayout rlTitleBack = rootView.findViewById(id);
            if (rlTitleBack == null) {
                break missingId;
            }

            id = R.id.switch_button_auto_backup;
            SwitchButton switchButtonAutoBackup = rootView.findViewById(id);
            if (switchButtonAutoBackup == null) {
                break missingId;
            }

            id = R.id.switch_button_cell_phone_data;
            SwitchButton switchButtonCellPhoneData = rootView.findViewById(id);
            if (switchButtonCellPhoneData == null) {
                break missingId;
            }

            id = R.id.title_name;
            TextView titleName = rootView.findViewById(id);
            if (titleName == null) {
                break missingId;
            }

            id = R.id.tv_cache_title;
            TextView tvCacheTitle = rootView.findViewById(id);
            if (tvCacheTitle == null) {
                break missingId;
            }

            id = R.id.tv_net;
            TextView tvNet = rootView.findViewById(id);
            if (tvNet == null) {
                break missingId;
            }

            // rootView is the view passed in, so the cast needs no null check; a root of another
            // layout type throws ClassCastException.
            return new ActivityUserSettingBinding((ConstraintLayout) rootView, mask, rlAboutUs,
                    rlBackupManage, rlCacheManage, rlDownloadConfig, rlLogout, rlTitle, rlTitleBack,
                    switchButtonAutoBackup, switchButtonCellPhoneData, titleName, tvCacheTitle, tvNet);
        }
        // The name is resolved only on failure, giving a message such as one ending in id/tv_net
        // when tv_net is the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
