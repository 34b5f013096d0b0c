/*
 * Runs the splash and first-run guide screen. On creation it sets up a full-screen window,
 * initializes the app and requests a permission group. Once permissions are granted, or the user
 * confirms the dialog listing the missing ones, it waits two seconds and routes. View and share
 * intents go straight to login or home. Other launches show a three-page intro first when the
 * is_run_first flag is still set. For a logged-in user it resets box status, uploads unsynced box
 * codes and then reconnects the last box, logging out and restarting navigation if that connect
 * fails with code 4030.
 */
package com.calvatix.sharebox.pages.guide;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.AppInitializer;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.views.ConfirmDialog;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class LifeSplashActivity extends AppCompatActivity {
    private static final String TAG = "LifeSplashActivity";
    /**
     * Holds the activity itself so anonymous callbacks and lambdas can pass it as a context
     * without qualifying this.
     */
    private LifeSplashActivity activity =this;
    private ImageView logoView;
    private ViewPager viewPager;
    /**
     * One indicator group per intro page; the page listener in showIntroPages keeps only the group
     * for the selected page visible.
     */
    private RadioGroup dotsOne;
    private RadioGroup dotsTwo;
    private RadioGroup dotsThree;
    private int pageIndex = 0;
    /**
     * Page views built by showIntroPages and handed to the adapter by reference, so clearing or
     * refilling this list changes what the adapter serves.
     */
    private List<View> pageViews;

    /**
     * 请求权限
     */
    private void requestPermissions() {
        JCLog.i(TAG,"askForPermission");
        // Asks for the whole permission group at once; the outcome arrives in permissionCallback,
        // which either continues to routing or shows the explanation dialog.
        PermissionHelper.with(activity)
                .permissions(PermissionConstants.PermissionGroup.PERMISSIONS)
                .callback(permissionCallback)
                .request();
    }

    /**
     * Rejection and rationale both lead to the same dialog, whose only button still continues to
     * routing, so startup proceeds even without the permissions.
     */
    PermissionCallback permissionCallback =new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startAfterDelay();
        }

        @Override
        public void onPermissonReject(String[] permisson) {
            showPermissionDialog();
        }

        @Override
        public void shouldShowRational(String[] permisson) {
            showPermissionDialog();
        }
    };

    /**
     * 打开应用设置页面
     */
    private void openAppSettings() {
        // Builds an intent for the system page showing this app's details, so permissions can be
        // granted by hand; API 9 and above use the details-settings action with a package URI,
        // older releases name the legacy settings component directly.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    private void syncBoxes() {
        List<UserBoxEntity> userBoxEntities = JCBoxManager.getInstance().findAllUnSync();
        StringBuilder builder = new StringBuilder();
        if (userBoxEntities != null && userBoxEntities.size() > 0) {
            // Joins code:group pairs with commas and leaves out the trailing comma by checking for
            // the last index; boxes (A, g1) and (B, g2) give "A:g1,B:g2", and with no unsynced
            // boxes nothing is appended but the request is still sent.
            for (int i = 0; i < userBoxEntities.size(); i++) {
                if (i < userBoxEntities.size() - 1) {
                    builder.append(userBoxEntities.get(i).getCode() + ":" + userBoxEntities.get(i).getGroup() + ",");
                } else {
                    builder.append(userBoxEntities.get(i).getCode() + ":" + userBoxEntities.get(i).getGroup());
                }
            }
        }
        // Callback for the final connect step; only its failure branch does any work.
        RequestCallBack connectCallback = new RequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp rsp, Object target) {
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String msg, Object target) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + msg);
                JCToast.toastError(resultCode, msg);
                // On result code 4030 the session is ended and navigation restarts through
                // PageNavigator with the current intent, using mode 1 when this activity was
                // launched through the SplashActivityAlias component and mode 0 otherwise, then
                // this screen closes.
                if (resultCode == 4030) {
                    MyApplication.getInstance().onLogout();
                    Intent intent = getIntent();
                    boolean isAlias = getIntent().getComponent().getClassName().equals("com.calvatix.sharebox.SplashActivityAlias");
                    if (isAlias) {
                        PageNavigator.start(activity, intent, 1);
                    } else {
                        PageNavigator.start(activity, intent, 0);
                    }
                    finish();
                }
            }

            @Override
            public void onProcess(int current, String process, Object target) {

            }

            @Override
            public void onFinished() {
            }
        };

        // connectLast is started from this request's onFinished, so the connect follows the upload
        // instead of running alongside it.
        new JCNetManager().requestUserDetails(builder.toString(), new RequestCallBack<UserDetailsRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<UserDetailsRsp> rsp, Object target) {

            }

            @Override
            public void onFailed(int httpCode, int resultCode, String msg, Object target) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + msg);
            }

            @Override
            public void onProcess(int current, String process, Object target) {
            }

            @Override
            public void onFinished() {
                JCBoxManager.getInstance().connectLast(connectCallback);
            }
        });
    }


    /**
     * 延迟路由
     */
    private void startAfterDelay() {
        // Read before the delay, defaulting to true when never saved, so a fresh install sees the
        // intro; only onIntroDone writes false.
        final boolean isfirst = JCConfig.getInstance().getBoolean("is_run_first", true);
        // Routing runs 2000 ms later, keeping the logo on screen in the meantime.
        new Handler().postDelayed(() -> route(isfirst), 2000);
    }

    /**
     * 进入主屏幕
     */
    private void enterMain() {
        // A user who is not logged in is sent through PageNavigator with mode 1. Both pages get
        // the received action, data and extras, so a handed-in link or share reaches the router.
        if (!JCDbManager.getInstance().isLogin()) {
            JCLog.i(TAG, "login");
            Intent intent = new Intent(getIntent().getAction(), getIntent().getData()).putExtras(getIntent());
            PageNavigator.start(activity, intent, 1);
            finish();
        } else {
            JCLog.i(TAG, "main");
            // Box status is reset and unsynced boxes are sent before leaving for HomeActivity.
            JCBoxManager.getInstance().initBoxStatus();
            syncBoxes();
            JCLog.i(TAG, "intent");
            Intent intent = new Intent(getIntent().getAction(), getIntent().getData(), this, HomeActivity.class).putExtras(getIntent());
            // Adds flag=1 on top of the extras copied from the incoming intent, replacing any flag
            // value that came with it.
            intent.putExtra("flag", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 跳转策略
     *
     * @param isfirst
     */
    private void route(boolean isfirst) {
        JCLog.i(TAG, "GO");
        String myAction = getIntent().getAction();
        // View and share intents skip the intro even on first run, so the first-run flag stays
        // true and the intro appears on a later plain launch.
        if (Intent.ACTION_VIEW.equals(myAction) || Intent.ACTION_SEND.equals(myAction) || Intent.ACTION_SEND_MULTIPLE.equals(myAction)) {
            JCLog.i(TAG, "MainGO");
            enterMain();
        } else {
            if (isfirst) {
                JCLog.i(TAG, "showIntroduction");
                List<Integer> splashViews = new ArrayList<>();
                splashViews.add(R.mipmap.splash1);
                splashViews.add(R.mipmap.splash2);
                splashViews.add(R.mipmap.splash3);
                // Page 0 is shown first, so its dot group is made visible here; the page listener
                // only switches groups after a page change.
                dotsOne.setVisibility(View.VISIBLE);
                showIntroPages(splashViews, false);
            } else {
                JCLog.i(TAG, "GO");
                enterMain();
            }
        }
    }
    /**
     * Dismisses the dialog and continues to routing whether or not the permissions were granted.
     */
    private void onPermissionDialogConfirm(final ConfirmDialog dialog, View view) {
        dialog.dismiss();
        startAfterDelay();
    }

    /**
     * The first-run flag is cleared only when the last page's next button is tapped, so leaving
     * the intro any other way replays it on the next launch.
     */
    private void onIntroDone(Unit unit) throws Exception {
        enterMain();
        JCConfig.getInstance().saveBoolean("is_run_first", false);
    }

    private void showPermissionDialog(){
        JCLog.i(TAG,"showDialog()");
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // i counts the labels appended so far and decides whether a separator is needed; storage
        // makes sure the storage label is added once although read and write storage both occur in
        // the group. With phone state and storage both missing, the message is the phone label,
        // then the separator and the storage label; with only storage missing, it is the storage
        // label alone.
        StringBuilder message =new StringBuilder("");
        String[] permisson = PermissionConstants.PermissionGroup.PERMISSIONS;
        int i=0;
        boolean storage = false;
        for (String perm : permisson) {
            if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (!PermissionHelper.with(this).hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                    message.append("\u8bbe\u5907\u4fe1\u606f\u6743\u9650");
                    i++;
                }
            }
            if ((perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE)||perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))){
                if(!PermissionHelper.with(this).hasPermissions(PermissionConstants.PermissionGroup.STORAGE) &&!storage){
                    if(i>0){
                        message.append("\u3001\u5b58\u50a8\u6743\u9650");
                        i++;
                        storage=true;
                    }else{
                        message.append("\u5b58\u50a8\u6743\u9650");
                        i++;
                        storage=true;
                    }
                }
            }
        }
        // The dialog cannot be cancelled, so this positive button is its only exit.
        dialog.setPositiveListener((view) -> {
            onPermissionDialogConfirm(dialog, view);
        });
        dialog.setCancelable(false);
        dialog.setPositiveText(activity.getResources().getString(R.string.permission_confirm));
        // The collected labels are inserted into the permission_info format string.
        dialog.setMessage(String.format(activity.getResources().getString(R.string.permission_info),message.toString()));
        dialog.show();
    }

    /**
     * 显示引导页面
     *
     * @param srcList   资源列表
     */
    private void showIntroPages(List<Integer> srcList, boolean isShowDots) {
        // A null or empty list returns early, leaving the logo shown and the pager hidden.
        if (srcList == null || srcList.isEmpty()) {
            return;
        }
        View root;
        ImageView imageView;
        // Reuses the list the adapter may already hold instead of replacing it, so old pages are
        // dropped before new ones are added.
        if (pageViews == null) {
            pageViews = new ArrayList<>();
        } else {
            pageViews.clear();
        }
        for (int i = 0; i < srcList.size(); i++) {
            int resId = srcList.get(i);
            root = LayoutInflater.from(activity).inflate(R.layout.view_splash, null);
            imageView = root.findViewById(R.id.iv_splash);
            imageView.setBackgroundResource(resId);
            // Only the last page gets a visible next button, and it is wired through
            // ViewUtils.setClickAction to finish the intro.
            if (i == srcList.size() - 1) {
                RelativeLayout next = root.findViewById(R.id.next);
                next.setVisibility(View.VISIBLE);
                ViewUtils.setClickAction(next, (Consumer<Unit>) unit -> onIntroDone(unit));
            }
            pageViews.add(root);
        }
        SplashPagerAdapter adapter = new SplashPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        // Swaps the logo for the pager now that the pages exist.
        logoView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Each call adds another listener rather than replacing the earlier one; positions above 2
        // leave the dots unchanged, so the mapping covers exactly three pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    dotsOne.setVisibility(View.VISIBLE);
                    dotsTwo.setVisibility(View.GONE);
                    dotsThree.setVisibility(View.GONE);
                } else if (position == 1) {
                    dotsOne.setVisibility(View.GONE);
                    dotsTwo.setVisibility(View.VISIBLE);
                    dotsThree.setVisibility(View.GONE);
                } else if (position == 2) {
                    dotsOne.setVisibility(View.GONE);
                    dotsTwo.setVisibility(View.GONE);
                    dotsThree.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void init() {
        JCLog.i(TAG,"init");
        // The layout must be set before the findViewById calls below can resolve these views.
        setContentView(R.layout.activity_splash);

        pageViews = new ArrayList<>();
        logoView = findViewById(R.id.iv_logo);
        dotsOne = findViewById(R.id.rg_dots_one);
        dotsTwo = findViewById(R.id.rg_dots_two);
        dotsThree = findViewById(R.id.rg_dots_three);
        viewPager = findViewById(R.id.vp_splush);

        // Start state: the logo is shown and the pager stays hidden until showIntroPages fills it.
        logoView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        AppInitializer.getInstance().init(getApplicationContext());
        requestPermissions();

        // If a launcher MAIN intent arrives while this activity is not at the root of its task,
        // the activity finishes at once and startUp is skipped.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    JCLog.i(TAG,"actionMain");
                    return;
                }
            }
        }
        MyApplication.getInstance().startUp();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCLog.i(TAG, "onCreate()");
        // Removes the window background so that only the layout is drawn.
        this.getWindow().setBackgroundDrawable(null);

        // Closes any HomeActivity still tracked by ActivityStack before the splash flow starts
        // again.
        if (ActivityStack.getInstance().hasActivity(HomeActivity.class)) {
            JCLog.i(TAG, "TRUE");
            ActivityStack.getInstance().getActivity(HomeActivity.class).finish();
        }

        // requestWindowFeature inside setFullScreenMode is only allowed before content is added,
        // so this call has to come before init runs setContentView.
        setFullScreenMode();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "OnDestory");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "OnResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "OnStop");
    }

    protected void setFullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = window.getDecorView();
        // Hides the status bar and lets the layout extend underneath it.
        int systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(systemUiVisibility);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // On API 28 and above, content also extends into display cutouts along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 适配器
     */
    class SplashPagerAdapter extends PagerAdapter {
        /**
         * Holds the prebuilt page views as passed in; nothing is inflated here, so the same view
         * objects are added and removed as pages scroll.
         */
        private List<View> pages;

        SplashPagerAdapter(List<View> resList) {
            this.pages = resList;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page view itself serves as the item key, which is why isViewFromObject compares
            // by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * The empty body makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {}
}
