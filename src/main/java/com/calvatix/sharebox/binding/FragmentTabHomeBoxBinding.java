/*
 * Binds the views of the fragment_tab_home_box layout, whose root must be a LinearLayout, to typed
 * public fields. The inflate overloads build the tree from that layout and hand its root to bind.
 * bind looks up thirty-seven child ids in a fixed order and then calls the private constructor,
 * which only stores the references. The first id that cannot be found stops the lookups with a
 * NullPointerException naming that id, so a returned binding never has a null field. The fields
 * are final, so callers can use the views directly but cannot replace them.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.home.MyScrollView;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class FragmentTabHomeBoxBinding implements ViewBinding {
    /**
     * The view given to bind, cast to LinearLayout; the cast runs only after all lookups succeed,
     * so a root of another class fails there with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * downloadIcon, eyeIcon, recentEmptyIcon, safeboxIcon and usbIcon come from aiv_download,
     * aiv_eye, aiv_recent_empty, aiv_safebox and aiv_usb. The pairing exists only in the argument
     * order of bind's constructor call, so swapping two arguments of the same type would compile
     * and bind the wrong views.
     */
    @NonNull
    public final AppCompatImageView downloadIcon;

    @NonNull
    public final AppCompatImageView eyeIcon;

    @NonNull
    public final AppCompatImageView recentEmptyIcon;

    @NonNull
    public final AppCompatImageView safeboxIcon;

    @NonNull
    public final AppCompatImageView usbIcon;

    /**
     * The ten text fields from allRecentText to videoText come from the atv_ ids with matching
     * words, for example recentEmptyText from atv_recent_empty.
     */
    @NonNull
    public final AppCompatTextView allRecentText;

    @NonNull
    public final AppCompatTextView docText;

    @NonNull
    public final AppCompatTextView downloadText;

    @NonNull
    public final AppCompatTextView imgText;

    @NonNull
    public final AppCompatTextView musicText;

    @NonNull
    public final AppCompatTextView recentText;

    @NonNull
    public final AppCompatTextView recentEmptyText;

    @NonNull
    public final AppCompatTextView safeboxText;

    @NonNull
    public final AppCompatTextView usbText;

    @NonNull
    public final AppCompatTextView videoText;

    /**
     * Typed as plain View, so any view class at bottom_line satisfies bind.
     */
    @NonNull
    public final View bottomLine;

    /**
     * taskButton, taskButtonIcon and taskButtonHintIcon come from button_task, button_task_img and
     * button_task_img_hint.
     */
    @NonNull
    public final RelativeLayout taskButton;

    @NonNull
    public final AppCompatImageView taskButtonIcon;

    @NonNull
    public final AppCompatImageView taskButtonHintIcon;

    /**
     * Comes from cl_recent.
     */
    @NonNull
    public final ConstraintLayout recentLayout;

    /**
     * Comes from gruop_empty_recent, spelled that way in the id. A ConstraintLayout Group applies
     * its visibility to the views it references, so setting visibility here shows or hides those
     * views together.
     */
    @NonNull
    public final Group emptyRecentGroup;

    /**
     * boxConnectIcon, classroomImage, controllerIcon and scanIcon come from iv_box_connect,
     * iv_classroom, iv_controller and iv_scan. The layout must use RoundCornerImageView at
     * iv_classroom, or the typed lookup in bind throws ClassCastException.
     */
    @NonNull
    public final AppCompatImageView boxConnectIcon;

    @NonNull
    public final RoundCornerImageView classroomImage;

    @NonNull
    public final AppCompatImageView controllerIcon;

    @NonNull
    public final AppCompatImageView scanIcon;

    /**
     * boxLayout, classroomLayout, eyeLayout and titleLayout come from rl_box, rl_classroom, rl_eye
     * and rl_title.
     */
    @NonNull
    public final RelativeLayout boxLayout;

    @NonNull
    public final RelativeLayout classroomLayout;

    @NonNull
    public final RelativeLayout eyeLayout;

    @NonNull
    public final RelativeLayout titleLayout;

    /**
     * Comes from rv.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Comes from sv_root, and the layout must declare MyScrollView at that id for the typed lookup
     * to succeed.
     */
    @NonNull
    public final MyScrollView scrollRoot;

    /**
     * Comes from tv_box_name, the only text field whose id uses a tv_ prefix instead of atv_.
     */
    @NonNull
    public final AppCompatTextView boxNameText;

    /**
     * docView, imgView, musicView, safeboxView and videoTopView come from view_doc, view_img,
     * view_music, view_safebox and view_video_top, all typed as plain View.
     */
    @NonNull
    public final View docView;

    @NonNull
    public final View imgView;

    @NonNull
    public final View musicView;

    @NonNull
    public final View safeboxView;

    @NonNull
    public final View videoTopView;

    /**
     * Private, so bind is the only caller and every argument is a view that was already found. The
     * parameter order must match bind's argument list exactly, because many neighbouring
     * parameters share a type and a swap would still compile.
     */
    private FragmentTabHomeBoxBinding(@NonNull LinearLayout rootView,
                                      @NonNull AppCompatImageView downloadIcon,
                                      @NonNull AppCompatImageView eyeIcon,
                                      @NonNull AppCompatImageView recentEmptyIcon,
                                      @NonNull AppCompatImageView safeboxIcon,
                                      @NonNull AppCompatImageView usbIcon,
                                      @NonNull AppCompatTextView allRecentText,
                                      @NonNull AppCompatTextView docText,
                                      @NonNull AppCompatTextView downloadText,
                                      @NonNull AppCompatTextView imgText,
                                      @NonNull AppCompatTextView musicText,
                                      @NonNull AppCompatTextView recentText,
                                      @NonNull AppCompatTextView recentEmptyText,
                                      @NonNull AppCompatTextView safeboxText,
                                      @NonNull AppCompatTextView usbText,
                                      @NonNull AppCompatTextView videoText,
                                      @NonNull View bottomLine,
                                      @NonNull RelativeLayout taskButton,
                                      @NonNull AppCompatImageView taskButtonIcon,
                                      @NonNull AppCompatImageView taskButtonHintIcon,
                                      @NonNull ConstraintLayout recentLayout,
                                      @NonNull Group emptyRecentGroup,
                                      @NonNull AppCompatImageView boxConnectIcon,
                                      @NonNull RoundCornerImageView classroomImage,
                                      @NonNull AppCompatImageView controllerIcon,
                                      @NonNull AppCompatImageView scanIcon,
                                      @NonNull RelativeLayout boxLayout,
                                      @NonNull RelativeLayout classroomLayout,
                                      @NonNull RelativeLayout eyeLayout,
                                      @NonNull RelativeLayout titleLayout,
                                      @NonNull RecyclerView recyclerView,
                                      @NonNull MyScrollView scrollRoot,
                                      @NonNull AppCompatTextView boxNameText,
                                      @NonNull View docView,
                                      @NonNull View imgView,
                                      @NonNull View musicView,
                                      @NonNull View safeboxView,
                                      @NonNull View videoTopView) {
        this.rootView = rootView;
        this.downloadIcon = downloadIcon;
        this.eyeIcon = eyeIcon;
        this.recentEmptyIcon = recentEmptyIcon;
        this.safeboxIcon = safeboxIcon;
        this.usbIcon = usbIcon;
        this.allRecentText = allRecentText;
        this.docText = docText;
        this.downloadText = downloadText;
        this.imgText = imgText;
        this.musicText = musicText;
        this.recentText = recentText;
        this.recentEmptyText = recentEmptyText;
        this.safeboxText = safeboxText;
        this.usbText = usbText;
        this.videoText = videoText;
        this.bottomLine = bottomLine;
        this.taskButton = taskButton;
        this.taskButtonIcon = taskButtonIcon;
        this.taskButtonHintIcon = taskButtonHintIcon;
        this.recentLayout = recentLayout;
        this.emptyRecentGroup = emptyRecentGroup;
        this.boxConnectIcon = boxConnectIcon;
        this.classroomImage = classroomImage;
        this.controllerIcon = controllerIcon;
        this.scanIcon = scanIcon;
        this.boxLayout = boxLayout;
        this.classroomLayout = classroomLayout;
        this.eyeLayout = eyeLayout;
        this.titleLayout = titleLayout;
        this.recyclerView = recyclerView;
        this.scrollRoot = scrollRoot;
        this.boxNameText = boxNameText;
        this.docView = docView;
        this.imgView = imgView;
        this.musicView = musicView;
        this.safeboxView = safeboxView;
        this.videoTopView = videoTopView;
    }

    /**
     * Returns the LinearLayout given to bind, which is the inflated layout root when the binding
     * was made through inflate.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentTabHomeBoxBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent to build layout params from, and the view
        // is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTabHomeBoxBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // attachToRoot is always false so that the inflater returns the layout root itself rather
        // than the parent. Attaching, when requested, is done separately on the next lines.
        View root = inflater.inflate(R.layout.fragment_tab_home_box, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; a null parent throws
            // NullPointerException here.
            parent.addView(root);
        }
        // In both branches bind receives the layout root, not the parent.
        return bind(root);
    }

    @NonNull
    public static FragmentTabHomeBoxBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The lookups follow the constructor's parameter order, and the first null breaks out with
        // id holding that lookup's id. For example, if both rl_eye and rv were missing, id would
        // hold R.id.rl_eye at the break, and rv would never be searched.
        missingId: {
            id = R.id.aiv_download;
            // findViewById searches rootView and its descendants. The typed local casts the
            // result, so a view of another class at this id throws ClassCastException instead of
            // reaching the null check.
            AppCompatImageView aivDownload = rootView.findViewById(id);
            if (aivDownload == null) {
                break missingId;
            }

            id = R.id.aiv_eye;
            AppCompatImageView aivEye = rootView.findViewById(id);
            if (aivEye == null) {
                break missingId;
            }

            id = R.id.aiv_recent_empty;
            AppCompatImageView aivRecentEmpty = rootView.findViewById(id);
            if (aivRecentEmpty == null) {
                break missingId;
            }

            id = R.id.aiv_safebox;
            AppCompatImageView aivSafebox = rootView.findViewById(id);
            if (aivSafebox == null) {
                break missingId;
            }

            id = R.id.aiv_usb;
            AppCompatImageView aivUsb = rootView.findViewById(id);
            if (aivUsb == null) {
                break missingId;
            }

            id = R.id.atv_all_recent;
            AppCompatTextView atvAllRecent = rootView.findViewById(id);
            if (atvAllRecent == null) {
                break missingId;
            }

            id = R.id.atv_doc;
            AppCompatTextView atvDoc = rootView.findViewById(id);
            if (atvDoc == null) {
                break missingId;
            }

            id = R.id.atv_download;
            AppCompatTextView atvDownload = rootView.findViewById(id);
            if (atvDownload == null) {
                break missingId;
            }

            id = R.id.atv_img;
            AppCompatTextView atvImg = rootView.findViewById(id);
            if (atvImg == null) {
                break missingId;
            }

            id = R.id.atv_music;
            AppCompatTextView atvMusic = rootView.findViewById(id);
            if (atvMusic == null) {
                break missingId;
            }

            id = R.id.atv_recent;
            AppCompatTextView atvRecent = rootView.findViewById(id);
            if (atvRecent == null) {
                break missingId;
            }

            id = R.id.atv_recent_empty;
            AppCompatTextView atvRecentEmpty = rootView.findViewById(id);
            if (atvRecentEmpty == null) {
                break missingId;
            }

            id = R.id.atv_safebox;
            AppCompatTextView atvSafebox = rootView.findViewById(id);
            if (atvSafebox == null) {
                break missingId;
            }

            id = R.id.atv_usb;
            AppCompatTextView atvUsb = rootView.findViewById(id);
            if (atvUsb == null) {
                break missingId;
            }

            id = R.id.atv_video;
            AppCompatTextView atvVideo = rootView.findViewById(id);
            if (atvVideo == null) {
                break missingId;
            }

            id = R.id.bottom_line;
            View bottomLine = rootView.findViewById(id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.button_task;
            RelativeLayout buttonTask = rootView.findViewById(id);
            if (buttonTask == null) {
                break missingId;
            }

            id = R.id.button_task_img;
            AppCompatImageView buttonTaskImg = rootView.findViewById(id);
            if (buttonTaskImg == null) {
                break missingId;
            }

            id = R.id.button_task_img_hint;
            AppCompatImageView buttonTaskImgHint = rootView.findViewById(id);
            if (buttonTaskImgHint == null) {
                break missingId;
            }

            id = R.id.cl_recent;
            ConstraintLayout clRecent = rootView.findViewById(id);
            if (clRecent == null) {
                break missingId;
            }

            // The id is spelled gruop_empty_recent; if the id is renamed in the layout, it must be
            // renamed here as well.
            id = R.id.gruop_empty_recent;
            Group gruopEmptyRecent = rootView.findViewById(id);
            if (gruopEmptyRecent == null) {
                break missingId;
            }

            id = R.id.iv_box_connect;
            AppCompatImageView ivBoxConnect = rootView.findViewById(id);
            if (ivBoxConnect == null) {
                break missingId;
            }

            id = R.id.iv_classroom;
            RoundCornerImageView ivClassroom = rootView.findViewById(id);
            if (ivClassroom == null) {
                break missingId;
            }

            id = R.id.iv_controller;
            AppCompatImageView ivController = rootView.findViewById(id);
            if (ivController == null) {
                break missingId;
            }

            id = R.id.iv_scan;
            AppCompatImageView ivScan = rootView.findViewById(id);
            if (ivScan == null) {
                break missingId;
            }

            id = R.id.rl_box;
            RelativeLayout rlBox = rootView.findViewById(id);
            if (rlBox == null) {
                break missingId;
            }

            id = R.id.rl_classroom;
            RelativeLayout rlClassroom = rootView.findViewById(id);
            if (rlClassroom == null) {
                break missingId;
            }

            id = R.id.rl_eye;
            RelativeLayout rlEye = rootView.findViewById(id);
            if (rlEye == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(id);
            if (rlTitle == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView rv = rootView.findViewById(id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.sv_root;
            MyScrollView svRoot = rootView.findViewById(id);
            if (svRoot == null) {
                break missingId;
            }

            id = R.id.tv_box_name;
            AppCompatTextView tvBoxName = rootView.findViewById(id);
            if (tvBoxName == null) {
                break missingId;
            }

            id = R.id.view_doc;
            View viewDoc = rootView.findViewById(id);
            if (viewDoc == null) {
                break missingId;
            }

            id = R.id.view_img;
            View viewImg = rootView.findViewById(id);
            if (viewImg == null) {
                break missingId;
            }

            id = R.id.view_music;
            View viewMusic = rootView.findViewById(id);
            if (viewMusic == null) {
                break missingId;
            }

            id = R.id.view_safebox;
            View viewSafebox = rootView.findViewById(id);
            if (viewSafebox == null) {
                break missingId;
            }

            id = R.id.view_video_top;
            View viewVideoTop = rootView.findViewById(id);
            if (viewVideoTop == null) {
                break missingId;
            }

            // Reached only after all thirty-seven lookups returned non-null views; the
            // LinearLayout cast of the root happens last.
            return new FragmentTabHomeBoxBinding((LinearLayout) rootView, aivDownload, aivEye,
                    aivRecentEmpty, aivSafebox, aivUsb, atvAllRecent, atvDoc, atvDownload, atvImg,
                    atvMusic, atvRecent, atvRecentEmpty, atvSafebox, atvUsb, atvVideo, bottomLine,
                    buttonTask, buttonTaskImg, buttonTaskImgHint, clRecent, gruopEmptyRecent,
                    ivBoxConnect, ivClassroom, ivController, ivScan, rlBox, rlClassroom, rlEye,
                    rlTitle, rv, svRoot, tvBoxName, viewDoc, viewImg, viewMusic, viewSafebox,
                    viewVideoTop);
        }
        // getResourceName returns the full package:type/name form, for example
        // "com.calvatix.sharebox:id/rv", which identifies the absent view in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first failure is reported, so supplying one missing id can surface the next
        // missing one on the following run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
