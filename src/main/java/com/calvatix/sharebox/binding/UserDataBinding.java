/*
 * Gives typed access to the eighteen child views of the activity_userdata layout, all resolved by
 * bind from a single root view. The inflate overloads create that root without attaching it, add
 * it to a parent only on request, then defer to bind. bind walks the ids in a fixed order,
 * recording each id before its lookup. The first lookup that returns null ends the walk, and that
 * id's resource name goes into a NullPointerException. So either every field is set or no binding
 * exists.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class UserDataBinding implements ViewBinding {
    /**
     * The root passed to bind; it has the same type as the cv fields but is not looked up by id.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView aivViewDevideNick;

    @NonNull
    public final AppCompatTextView atvAccount;

    @NonNull
    public final AppCompatTextView atvChangePass;

    @NonNull
    public final AppCompatTextView atvNick;

    @NonNull
    public final AppCompatTextView atvNickChange;

    @NonNull
    public final AppCompatTextView atvNickName;

    @NonNull
    public final AppCompatTextView atvPhone;

    @NonNull
    public final AppCompatTextView atvPhoneNumber;

    @NonNull
    public final RelativeLayout back;

    /**
     * The four cv fields are ConstraintLayouts found under the root, separate from rootView even
     * though they share its type.
     */
    @NonNull
    public final ConstraintLayout cvAccount;

    @NonNull
    public final ConstraintLayout cvChangePass;

    @NonNull
    public final ConstraintLayout cvIcon;

    @NonNull
    public final ConstraintLayout cvNickName;

    @NonNull
    public final AppCompatImageView imPhoto;

    @NonNull
    public final RelativeLayout title;

    @NonNull
    public final TextView titleName;

    @NonNull
    public final AppCompatTextView userIcon;

    @NonNull
    public final AppCompatTextView userIconChange;

    /**
     * Parameter order must match the arguments in bind's final call; with nine AppCompatTextView
     * parameters, swapping any two would compile and silently bind the wrong view.
     */
    private UserDataBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView aivViewDevideNick,
            @NonNull AppCompatTextView atvAccount, @NonNull AppCompatTextView atvChangePass,
            @NonNull AppCompatTextView atvNick, @NonNull AppCompatTextView atvNickChange,
            @NonNull AppCompatTextView atvNickName, @NonNull AppCompatTextView atvPhone,
            @NonNull AppCompatTextView atvPhoneNumber, @NonNull RelativeLayout back,
            @NonNull ConstraintLayout cvAccount, @NonNull ConstraintLayout cvChangePass,
            @NonNull ConstraintLayout cvIcon, @NonNull ConstraintLayout cvNickName,
            @NonNull AppCompatImageView imPhoto, @NonNull RelativeLayout title, @NonNull TextView titleName,
            @NonNull AppCompatTextView userIcon, @NonNull AppCompatTextView userIconChange) {
        this.rootView = rootView;
        this.aivViewDevideNick = aivViewDevideNick;
        this.atvAccount = atvAccount;
        this.atvChangePass = atvChangePass;
        this.atvNick = atvNick;
        this.atvNickChange = atvNickChange;
        this.atvNickName = atvNickName;
        this.atvPhone = atvPhone;
        this.atvPhoneNumber = atvPhoneNumber;
        this.back = back;
        this.cvAccount = cvAccount;
        this.cvChangePass = cvChangePass;
        this.cvIcon = cvIcon;
        this.cvNickName = cvNickName;
        this.imPhoto = imPhoto;
        this.title = title;
        this.titleName = titleName;
        this.userIcon = userIcon;
        this.userIconChange = userIconChange;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserDataBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with attachToParent false, the only combination in which a null
        // parent is allowed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // inflate never attaches here, so the returned View is the layout root itself rather than
        // the parent, which bind needs both for the id lookups and for the cast.
        View root = inflater.inflate(R.layout.activity_userdata, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserDataBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // id is written before each lookup so a break carries the id of the view just found
            // missing; lookups follow field order, from aiv_view_devide_nick to user_icon_change.
            id = R.id.aiv_view_devide_nick;
            AppCompatImageView aivViewDevideNick = rootView.findViewById(R.id.aiv_view_devide_nick);
            if (aivViewDevideNick == null) {
                break missingId;
            }
            id = R.id.atv_account;
            AppCompatTextView atvAccount = rootView.findViewById(R.id.atv_account);
            if (atvAccount == null) {
                break missingId;
            }
            id = R.id.atv_change_pass;
            AppCompatTextView atvChangePass = rootView.findViewById(R.id.atv_change_pass);
            if (atvChangePass == null) {
                break missingId;
            }
            id = R.id.atv_nick;
            AppCompatTextView atvNick = rootView.findViewById(R.id.atv_nick);
            if (atvNick == null) {
                break missingId;
            }
            id = R.id.atv_nick_change;
            AppCompatTextView atvNickChange = rootView.findViewById(R.id.atv_nick_change);
            if (atvNickChange == null) {
                break missingId;
            }
            id = R.id.atv_nick_name;
            AppCompatTextView atvNickName = rootView.findViewById(R.id.atv_nick_name);
            if (atvNickName == null) {
                break missingId;
            }
            id = R.id.atv_phone;
            AppCompatTextView atvPhone = rootView.findViewById(R.id.atv_phone);
            if (atvPhone == null) {
                break missingId;
            }
            id = R.id.atv_phone_number;
            AppCompatTextView atvPhoneNumber = rootView.findViewById(R.id.atv_phone_number);
            if (atvPhoneNumber == null) {
                break missingId;
            }
            // findViewById is generic, so a view with this id but a type other than RelativeLayout
            // would fail with ClassCastException at this assignment, not at the null check.
            id = R.id.back;
            RelativeLayout back = rootView.findViewById(R.id.back);
            if (back == null) {
                break missingId;
            }
            id = R.id.cv_account;
            ConstraintLayout cvAccount = rootView.findViewById(R.id.cv_account);
            if (cvAccount == null) {
                break missingId;
            }
            id = R.id.cv_change_pass;
            ConstraintLayout cvChangePass = rootView.findViewById(R.id.cv_change_pass);
            if (cvChangePass == null) {
                break missingId;
            }
            id = R.id.cv_icon;
            ConstraintLayout cvIcon = rootView.findViewById(R.id.cv_icon);
            if (cvIcon == null) {
                break missingId;
            }
            id = R.id.cv_nick_name;
            ConstraintLayout cvNickName = rootView.findViewById(R.id.cv_nick_name);
            if (cvNickName == null) {
                break missingId;
            }
            id = R.id.im_photo;
            AppCompatImageView imPhoto = rootView.findViewById(R.id.im_photo);
            if (imPhoto == null) {
                break missingId;
            }
            id = R.id.title;
            RelativeLayout title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }
            id = R.id.title_name;
            TextView titleName = rootView.findViewById(R.id.title_name);
            if (titleName == null) {
                break missingId;
            }
            id = R.id.user_icon;
            AppCompatTextView userIcon = rootView.findViewById(R.id.user_icon);
            if (userIcon == null) {
                break missingId;
            }
            id = R.id.user_icon_change;
            AppCompatTextView userIconChange = rootView.findViewById(R.id.user_icon_change);
            if (userIconChange == null) {
                break missingId;
            }
            // Reached only after all eighteen lookups succeed; the cast requires the
            // activity_userdata root itself to be a ConstraintLayout.
            return new UserDataBinding((ConstraintLayout) rootView, aivViewDevideNick, atvAccount, atvChangePass, atvNick, atvNickChange, atvNickName, atvPhone, atvPhoneNumber, back, cvAccount, cvChangePass, cvIcon, cvNickName, imPhoto, title, titleName, userIcon, userIconChange);
        }
        // For example, if cv_icon is absent, the first eleven lookups succeed and id holds cv_icon
        // at the break. The message then ends with that entry's full resource name, and later ids
        // such as im_photo are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
