/*
 * Hosts the remote-control screen. It chooses a layout and an AutoSize design width from the
 * window's aspect ratio, shows one RemoteControlFragment, and keeps a box name and connection icon
 * in step with JcrcManager. setContent runs initViews, then handleIntent, then init, which
 * registers the connect and search callbacks and starts connectBox. A failed connection or a tap
 * on the change-box icon opens a search dialog and restarts discovery, and picking a box there
 * leads to connectToBox. The fragment key is kept across recreation through saved state, and both
 * callbacks are removed in onDestroy.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.box.JcrcManager;
import app.box.model.BoxBean;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.popup.SearchBoxDialog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

@Route
public class JcrcActivity extends BaseActivity implements View.OnClickListener, CustomAdapt {

    private final static String TAG = "JcrcActivity";

    private BaseFragment currentFragmentView;

    /**
     * Gives the anonymous callbacks below the activity that JcrcManager needs.
     */
    private JcrcActivity activity = this;

    private Resources resources = MyApplication.getInstance().getResources();

    private AppCompatTextView titleView;
    private AppCompatImageView backView;
    private TextView nameView;
    private ImageView changeBoxView;
    private ImageView connStateView;

    private String currentFragment; //如果Activity被销毁了，页面恢复后需要知道要显示哪个Fragment


    /**
     * The box status is drawn first, then both callbacks are registered before connecting, so the
     * result of connectBox reaches this screen.
     */
    private void init() {
        refreshBoxStatus();
        JcrcManager.getInstance().addConnectCallback(connectCallback);
        JcrcManager.getInstance().addOnScreenCallback(boxListener);
        JcrcManager.getInstance().connectBox(activity);
    }

    /**
     * Only onFindBoxFinish acts. When connectOnlyBoxBelongToUser returns false, the user's boxes
     * are listed in the search dialog so one can be chosen.
     */
    private final JcrcManager.BoxSearchListener boxListener  = new JcrcManager.BoxSearchListener() {
        @Override
        public void onFindBoxStart() {
        }

        @Override
        public void onFindBoxFinish() {
            if (!JcrcManager.getInstance().connectOnlyBoxBelongToUser()) {
                JcrcManager.getInstance().showBoxSearchingDialog(activity, JcrcManager.getInstance().getBoxListBelongToUser(),
                        cancelListener, serviceInfoCallback);
            }
        }

        @Override
        public void onFindBoxSuccess(List<ServiceInfo> serviceInfo) {
        }
    };

    /**
     * Cancelling the dialog unregisters boxListener, so a search that finishes later cannot open
     * the dialog again.
     */
    private final DialogInterface.OnCancelListener cancelListener = di -> onCancelDialog(di);

    private void onCancelDialog(DialogInterface di){
        JcrcManager.getInstance().removeOnScreenCallback(boxListener);
    }

    /**
     * Success and failure both redraw the header from getValidBox. Only failure starts a new
     * search.
     */
    private JcrcManager.ConnectCallback connectCallback = new JcrcManager.ConnectCallback() {
        @Override
        public void onStart() {
            JCLog.d(TAG, "ConnectCallback onStart()");
        }

        @Override
        public void onConnectSuccess() {
            JCLog.d(TAG, "ConnectCallback onSuccess()");
            refreshBoxStatus();
        }

        @Override
        public void onConnectFailed(int code, String message) {
            JCLog.d(TAG, "ConnectCallback onFailed()");
            //连接失败后显示搜索框并重新搜索盒子
            JcrcManager.getInstance().showBoxSearchingDialog(activity, null, cancelListener, serviceInfoCallback);
            JcrcManager.getInstance().addOnScreenCallback(boxListener);
            JcrcManager.getInstance().startServiceDiscovery();
            refreshBoxStatus();
        }
    };

    /**
     * A box chosen in the search dialog is routed to connectToBox.
     */
    private SearchBoxDialog.BoxChooseCallback serviceInfoCallback= this::connectToBox;

    @SuppressLint("CheckResult")
    private void initViews() {
        titleView = findViewById(R.id.atv_title);
        backView = findViewById(R.id.aiv_back);

        nameView = findViewById(R.id.tv_name);
        changeBoxView = findViewById(R.id.iv_change_box);
        connStateView = findViewById(R.id.iv_conn_state);

        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // The change-box icon uses a throttled listener. Its handler repeats the failure path's
        // dialog, listener and discovery steps, but does not refresh the header.
        DeviceUtil.setThrottledClickListener(changeBoxView, view -> onChangeBoxClick(view));
    }

    private void onChangeBoxClick(Object obj) throws Exception {
        JcrcManager.getInstance().showBoxSearchingDialog(activity, null, cancelListener, serviceInfoCallback);
        JcrcManager.getInstance().addOnScreenCallback(boxListener);
        JcrcManager.getInstance().startServiceDiscovery();
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {

        // The threshold matches getSizeInDp. A 1800x2000 window (0.9) gets the fold layout, and a
        // 1080x2340 one (about 0.46) gets the normal layout.
        if (getWidthHeightRadio() > 0.7) {
            JCLog.d(TAG, "setContent width");
            setContentView(R.layout.activity_jcrc_fold);
        } else {
            setContentView(R.layout.activity_jcrc);
        }

        // Views must be found before handleIntent, because init calls refreshBoxStatus, which
        // writes to nameView and connStateView.
        initViews();

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String fragmentType = intent.getStringExtra("type");

            if (!TextUtils.isEmpty(fragmentType)) {
                currentFragment = fragmentType;
            }
        }

        // The default applies only when neither the intent nor an earlier value set a key; an
        // intent without "type" keeps the previous key.
        if (TextUtils.isEmpty(currentFragment)) {
            currentFragment = "remote_control";
        }

        // Because handleIntent also runs from onNewIntent, each new intent registers the callbacks
        // again and calls connectBox again.
        init();
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(false, MyApplication.getInstance().getResources().getColor(R.color.jcrcTitle));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
        refreshBoxStatus();
        // Runs on every resume, so the fragment is shown again after returning from another
        // screen.
        showFragment(currentFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored key replaces whatever handleIntent set. onResume then calls showFragment
        // again, and that second call finds the fragment already added.
        currentFragment = savedInstanceState.getString("currentFragment");
        JCLog.i(TAG, "onRestoreInstanceState currentFragment=" + currentFragment);
        showFragment(currentFragment);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFragment", currentFragment);
        JCLog.i(TAG, "onSaveInstanceState currentFragment=" + currentFragment);
    }

    /**
     * The name is only stored, and the fragment shown is always the RemoteControlFragment tagged
     * "remote_control". It is found by tag first, which covers one restored after recreation, then
     * taken from the cached field, and only then created new.
     */
    private void showFragment(String fragmentName) {
        JCLog.i(TAG, "showFragment:" + fragmentName);
        currentFragment = fragmentName;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("remote_control");
        if(fragment != null){
            currentFragmentView = (BaseFragment) fragment;
        }else if(currentFragmentView == null) {
            currentFragmentView = new RemoteControlFragment();
        }

        // Adding a fragment that is already added throws IllegalStateException, so add is skipped
        // on repeat calls.
        if(!currentFragmentView.isAdded()){
            transaction.add(R.id.main_fl, currentFragmentView, "remote_control");
        }

        transaction.show(currentFragmentView);
        transaction.commit();

        titleView.setText(resources.getString(R.string.jcrc_remote_controller));
    }

    private void connectToBox(ServiceInfo info) {
        // boxListener is removed before switching, so a discovery still running cannot reopen the
        // dialog. The manager gets the box code, host address, serial number, name and remark from
        // the chosen ServiceInfo.
        JcrcManager.getInstance().removeOnScreenCallback(boxListener);
        JcrcManager.getInstance().changeBoxToConnect(activity,
                info.getBoxCode(), info.getAddress().getHostAddress(), info.getBoxSn(), info.getBoxName(), info.getRemark());
    }

    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon has an action here; a tap on the title falls through.
        if (id == R.id.aiv_back) {
            finish();
        }
    }

    private void refreshBoxStatus() {
        JCLog.i(TAG, "setBoxStatus()");

        // With no valid box, the icon is hidden and the no-box text is shown. A box with an empty
        // display name shows "— —".
        BoxBean boxBean = JcrcManager.getInstance().getValidBox();
        if (boxBean != null) {
            connStateView.setVisibility(View.VISIBLE);

            nameView.setText(TextUtils.isEmpty(boxBean.getDisplay()) ? "— —" : boxBean.getDisplay());
        } else {
            connStateView.setVisibility(View.GONE);
            nameView.setText(getResources().getString(R.string.jcrc_no_box));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
        // Both callbacks are unregistered, so JcrcManager stops calling into this destroyed
        // activity.
        JcrcManager.getInstance().removeConnectCallback(connectCallback);
        JcrcManager.getInstance().removeOnScreenCallback(boxListener);
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        // Uses the same 0.7 cut as setContent, so the 700dp design width always pairs with the
        // fold layout and 360dp with the normal one.
        float ration = getWidthHeightRadio();
        JCLog.d(TAG, "getSizeInDp=" + ration);
        if (ration > 0.7) {
            return 700;
        }
        return 360;
    }


    public float getWidthHeightRadio() {
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // A zero width returns 0.5, which picks the normal layout and 360dp. A zero height with a
        // nonzero width gives Infinity, which counts as wide.
        if (w == 0) {
            return (float) (0.5);
        }

        float ration = (w + 0.0f) / h;
        JCLog.d(TAG, "setContent width / height" + ration);
        return ration;
    }
}
