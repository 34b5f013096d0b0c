/*
 * Lists three notification rows, each opening a box-classroom page through PageRouter with its own
 * key. onViewCreated passes the inflated view to initViews, which finds the rows and attaches
 * throttled click handlers. The handlers use the HomeActivity stored by onAttach.
 */
package com.calvatix.sharebox.pages.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.annotation.Route;

import com.calvatix.framwork.BaseFragment;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;

import kotlin.Unit;

@Route
public class TabNotifyFragment extends BaseFragment {
    private static final String TAG = "TabNotifyFragment";
    protected HomeActivity activity;

    /**
     * The three rows differ only in the key passed to openBoxClassroom.
     */
    private void openSystemJcAndroid(Unit k) throws  Exception{
        PageRouter.openBoxClassroom(activity, "systemjcandroid");
    }

    private void openJcNews(Unit k) throws  Exception{
        PageRouter.openBoxClassroom(activity, "jcnews");
    }

    private void openJcWx(Unit k) throws  Exception{
        PageRouter.openBoxClassroom(activity, "jcwx");
    }

    @SuppressLint("CheckResult")
    public void initViews(View root) {
        RelativeLayout rlSystem = root.findViewById(R.id.rl_notify);
        RelativeLayout rlNews = root.findViewById(R.id.rl_new);
        RelativeLayout rlWx = root.findViewById(R.id.rl_wx);

        DeviceUtil.setThrottledClickListener(rlSystem, k -> openSystemJcAndroid(k));
        DeviceUtil.setThrottledClickListener(rlNews, k -> openJcNews(k));
        DeviceUtil.setThrottledClickListener(rlWx, k -> openJcWx(k));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting this fragment in anything but HomeActivity makes the cast throw
        // ClassCastException.
        this.activity = (HomeActivity) activity;
    }

    @Override
    public void onBack() {
        // Back on this tab finishes the host activity.
        activity.goFinish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root element gets no layout params from a
        // container.
        return inflater.inflate(R.layout.fragment_tab_notify, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
