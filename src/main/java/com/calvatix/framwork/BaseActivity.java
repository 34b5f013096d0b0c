/*
 * Base class for the app's activities. It registers each instance with ActivityStack in onCreate,
 * works around orientation rules for translucent windows on Android 8.0, hides the keyboard when a
 * touch lands outside the focused text field, and sets up the status bar. It also provides shared
 * helpers: a loading dialog that can be shown from any thread, a double-back-to-exit stream,
 * system bar modes, permission requests with callbacks, activity-result launchers for package
 * installs and media deletion, and rename-event handling for file lists. Subclasses supply their
 * layout through setContent, which onCreate calls once the window and keyboard manager are ready.
 */
package com.calvatix.framwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.callback.ActionCallback;
import com.calvatix.sharebox.callback.ValueCallback;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.update.manager.UpdateManager;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.WindowDimUtil;
import com.calvatix.sharebox.views.CheckDialog;
import com.calvatix.sharebox.widgets.dialog.LoadingDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Built from getClass(), so log lines carry the concrete subclass's name rather than
     * BaseActivity.
     */
    private final String TAG = this.getClass().getName();
    private LoadingDialog mLoadingDialog;
    protected UpdateManager mUpdateManager;
    /**
     * Back-press stream read by twoBackToExit; each item pushed here counts as one press, and a
     * pushed 0 is treated as a reset.
     */
    protected Subject<Integer> mBackClick = PublishSubject.create();
    /**
     * Same object as this; anonymous callbacks and lambdas below use it to reach the activity.
     */
    protected BaseActivity activity = BaseActivity.this;

    //region 网络信息
    public interface NetworkStringCallback {
        void onNetworkStringGot(String networkStr);
    }

    /**
     * Receiver for showNetInfo results; registerNetworkStringCallback keeps only the first one
     * set.
     */
    private NetworkStringCallback networkStringCallback = null;

    /**
     * True while a location permission request started by showNetInfo is still pending, so only
     * one request runs at a time.
     */
    private final AtomicBoolean isRequestLocation = new AtomicBoolean(false);
    //endregion

    private InputMethodManager imm;

    /**
     * Called from onCreate after super.onCreate and the soft-input setup, and before setStatusBar;
     * subclasses set their content view here.
     */
    protected abstract void setContent(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 如果是安卓8.0,并且透明主题(或浮层主题),不设置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            // Must run before super.onCreate, because on API 26 the platform rejects a fixed
            // orientation for a translucent or floating activity during that call.
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        JCLog.i(TAG, "onCreate()");
        ActivityStack.getInstance().addActivity(this);
        // 软键盘弹出时调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 获取系统软键盘管理器
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The content is set before setStatusBar so the status bar setup applies to the window
        // that setContent has built.
        setContent(savedInstanceState);

        setStatusBar();

    }

    /**
     * Set in onResume and cleared in onPause, so it is true only while the activity is in the
     * foreground.
     */
    private boolean mResume = false;

    public boolean isRealVisible() {
        return mResume;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");
        mResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");
        mResume = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "newIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dismiss runs only when the dialog was created and is still on screen, so an activity
        // that never showed it skips this.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        JCToast.reset();
    }

    /**
     * Returns without a result when no callback is registered; otherwise the label is delivered
     * asynchronously through the callback, never as a return value.
     */
    public void getNetworkInfo() {
        if (networkStringCallback == null) {
            JCLog.e(TAG, "此页面未注册NetworkStringCallback回调");
            return;
        }

        int networkState = DeviceUtil2.getNetworkType();
        JCLog.i(TAG, "getNetworkInfo() networkState=" + networkState);

        showNetInfo(networkState);
    }

    /**
     * On Wi-Fi the label is the SSID; any other state is turned into a text label by
     * DeviceUtil2.getNetworkStateLabel.
     */
    private void showNetInfo(int networkState) {
        if (networkState == ConnectivityManager.TYPE_WIFI) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the SSID is read only after a fine-location request; while one is
                // pending, further calls return here without invoking the callback at all.
                if (isRequestLocation.compareAndSet(false, true)) {
                    XXPermissions.with(activity)
                            .permission("android.permission.ACCESS_FINE_LOCATION")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    String result = DeviceUtil2.getWifiSsid();
                                    if (networkStringCallback != null) {
                                        networkStringCallback.onNetworkStringGot(result);
                                    }
                                    // The flag is cleared on both outcomes so a later
                                    // getNetworkInfo can ask again; denial still reports whatever
                                    // getWifiSsid returns.
                                    isRequestLocation.set(false);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    String result = DeviceUtil2.getWifiSsid();
                                    if (networkStringCallback != null) {
                                        networkStringCallback.onNetworkStringGot(result);
                                    }
                                    isRequestLocation.set(false);
                                }
                            });
                }
            } else {
                // Below API 28 the SSID is read directly with no permission prompt.
                String result = DeviceUtil2.getWifiSsid();
                if (networkStringCallback != null) {
                    networkStringCallback.onNetworkStringGot(result);
                }
            }
        } else {
            String result = DeviceUtil2.getNetworkStateLabel(activity.getResources(), networkState);
            if (networkStringCallback != null) {
                networkStringCallback.onNetworkStringGot(result);
            }
        }
    }

    /**
     * A second registration is logged and ignored; the first callback stays in place.
     */
    public void registerNetworkStringCallback(NetworkStringCallback callback) {
        if (networkStringCallback != null) {
            JCLog.e(TAG, "此页面已注册回调");
            return;
        }

        networkStringCallback = callback;
    }

    /**
     * Requests on API 26 for translucent or floating windows are dropped, matching the orientation
     * cleared in onCreate.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            JCLog.i(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reaches the private mActivityInfo field of Activity through reflection and sets its
     * orientation to unspecified; any reflection failure is printed and false returned.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the internal Window styleable array and calls the hidden
     * ActivityInfo.isTranslucentOrFloating through reflection; if any step throws, the answer
     * defaults to false.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            // The obtained attributes are those of this activity's theme, so the answer follows
            // the theme set in the manifest or before onCreate.
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            isTranslucentOrFloating = (boolean) method.invoke(null, ta);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Does nothing once the activity is finishing; off the main thread the dialog is posted there
     * through an Rx main-thread scheduler.
     */
    @SuppressLint("CheckResult")
    public void showProgressDialog(final boolean cancelable) {
        JCLog.i(TAG, "TEST_TASK:showProgressDialog");
        if (isFinishing()) {
            JCLog.i(TAG, "TEST_TASK:showProgressDialog isFinishing");
            return;
        }

        if (MyApplication.getInstance().isMainThread()) {
            showLoading(cancelable);
        } else {
            Observable
                    .just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> showLoading(cancelable));
        }
    }

    /**
     * Dismisses without a showing check and keeps the dialog instance, so a later
     * showProgressDialog reuses it.
     */
    public void cancelProgressDialog() {
        JCLog.i(TAG, "TEST_TASK:cancelProgressDialog()");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built once; cancelable is applied only on that first creation, so later calls
     * with another value keep the first setting.
     */
    private void showLoading(boolean cancelable) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(cancelable);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 双击退出程序
     */
    @SuppressLint("CheckResult")
    protected void twoBackToExit() {
        // 在 activity 销毁之后删除对这个 Subject 的引用, 防止内存泄露.
        // 累计按下次数, 2s 内未再次按下则归零; 第一次提示, 第二次退出
        mBackClick
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .mergeWith(mBackClick.debounce(2 * 1000, TimeUnit.MILLISECONDS).map(click -> 0))
                .scan((count, click) -> (click == 0) ? 0 : count + 1)
                .filter(count -> count > 0)
                .subscribe(count -> {
                    // Subscribed from twoBackToExit: scan without a seed passes the first press
                    // through unchanged, each later press adds one, and the 2 s debounced 0 resets
                    // the total, which the filter then hides. If presses push 1, the first gives 1
                    // and a toast, and a second within 2 s gives 2, which closes every tracked
                    // activity and ends the process. Each call to twoBackToExit adds another
                    // subscription.
                    if (1 == count){
                        JCToast.show("再按一次退出程序");
                    }else if (2 == count){
                        ActivityStack.getInstance().finishAll();
                        System.exit(0);
                    }
                });
    }

    /**
     * 关闭 RecyclerView 默认动画
     */
    public void closeDefaultAnimator(RecyclerView mRecyclerView) {
        // The view must already have an item animator that is a SimpleItemAnimator, or these calls
        // and the cast below throw.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed; only the key-up triggers onBackPressed, so the down
        // and any repeats reach nothing else.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked, and the event is always passed on so the touched
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // isShouldHideInput returns true only for an EditText, so v is non-null here.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        // Anything other than a focused EditText, including null, keeps the keyboard.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // True when the touch is outside the field's rectangle in window coordinates; the
            // edges count as outside because the tests are strict. Example: a field at left 100,
            // top 200, 300 wide and 50 high spans to right 400 and bottom 250, so a touch at (50,
            // 220) hides the keyboard and one at (150, 220) does not.
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }


    //region 状态栏等显示模式
    protected void showInFullScreenMode() {
        // Each of these mode setters replaces the decor view's flags outright rather than adding
        // to them, so the last call wins.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected void showInFullScreenImmersionModeWithoutStatusBar() {
        // Layout extends under the status bar, which stays hidden and only reappears temporarily
        // on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    protected void showInNormalMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    protected void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    protected void showInLowProfileStatusBarMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

    }

    /**
     * Sets the fullscreen window flag and matching decor flags without asking for the no-title
     * feature.
     */
    protected void setFullScreenModeWithoutNoTitle() {
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Lets the window draw behind the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // From API 28 content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    protected void setFullScreenMode() {
        // The no-title feature must be requested before content is added to the window, so this
        // has to run before any setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setFullScreenModeWithoutNoTitle();
    }

    /**
     * Content is drawn under a transparent status bar with no fitting inset.
     */
    protected void setStatusBarForImmersionMode(){
        WindowDimUtil.setRootViewFitsSystemWindows(this, false); // activity展示为沉浸式
        WindowDimUtil.setTranslucentStatus(this);  //设置透明状态栏
    }

    /**
     * Root view fits the system windows, so content starts below the status bar. When dark status
     * bar text cannot be set, the color argument is not applied; with showBlack the bar gets a
     * translucent black instead, and without it the bar keeps whatever setTranslucentStatus left.
     */
    protected void setStatusBarForDefaultMode(boolean showBlack, int color) {
        WindowDimUtil.setRootViewFitsSystemWindows(this, true);   // activity没有展示为沉浸式
        WindowDimUtil.setTranslucentStatus(this);  //设置透明状态栏
        boolean tokenSuccess = WindowDimUtil.setStatusBarDarkTheme(this, showBlack);  // 是否修改了状态栏字体颜色

        // 修改状态栏背景
        if (tokenSuccess) {
            WindowDimUtil.setStatusBarColor(this, color);
        } else {
            if (showBlack) {
                // 无法修改字体颜色时使用半透明黑色背景
                WindowDimUtil.setStatusBarColor(this, 0x55000000);
            }
        }
    }

    /**
     * Default used by onCreate: dark status bar text over the main background color; subclasses
     * may override.
     */
    protected void setStatusBar() {
        setStatusBarForDefaultMode(true, MyApplication.getInstance().getResources().getColor(R.color.colorMainBackground));
    }

    /**
     * Relies on Activity.checkSelfPermission, which exists only from API 23.
     */
    public boolean hasPermission(String permission) {
        return this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermission(String[] permissions) {
        // Stops at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Asks for every permission of the given groups. The answer comes back by requestType:
     * onPermissionGrantedAction when all are granted, shouldShowRationalAction when one was refused.
     */
    public void requestPermission(Activity activity, int requestType, String[][] groups) {
        // All groups are flattened into one list so a single request covers them all.
        List<String> permissions = new ArrayList<>();
        for (String[] group : groups) {
            permissions.addAll(Arrays.asList(group));
        }
        PermissionHelper.with(activity)
                .permissions(permissions.toArray(new String[0]))
                .callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        onPermissionGrantedAction(requestType);
                    }

                    @Override
                    public void onPermissonReject(String[] permisson) {
                        // A refusal shows the reject dialog, which receives this callback, and
                        // calls neither action hook.
                        PermissionDialogs.showRejectDialog(activity, this, permisson);
                    }

                    @Override
                    public void shouldShowRational(String[] permisson) {
                        shouldShowRationalAction(requestType, permisson);
                    }
                })
                .request();
    }

    /**
     * Empty hook; subclasses override it to act on a granted request of the given requestType.
     */
    protected void onPermissionGrantedAction(int requestType) {
    }

    /**
     * Empty hook; subclasses override it to explain why the listed permissions are needed.
     */
    public void shouldShowRationalAction(int requestType, String[] permissions) {
    }

    /**
     * Same as setStatusBar but with the translucent black main background color.
     */
    public void setStatusBarMask() {
        setStatusBarForDefaultMode(true, MyApplication.getInstance().getResources().getColor(R.color.colorMainBackgroundBlackTrans));
    }
    //endregion

    //region Activity Result
    private ActivityResultLauncher<IntentSenderRequest> activityResultLauncher;
    /**
     * Stays null until registerActivityResultLauncherForUpdate runs on API 26 or later.
     */
    private ActivityResultLauncher<Intent> installAppPermissionResultLauncher;

    /**
     * registerForActivityResult must be called before the activity is started, so subclasses call
     * this during creation. Below API 26 nothing is registered and
     * getInstallAppPermissionResultLauncher returns null.
     */
    public void registerActivityResultLauncherForUpdate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        ActivityResultContracts.StartActivityForResult startActivityForResult = new ActivityResultContracts.StartActivityForResult();
        // RESULT_OK goes straight to reinstalling; any other result reinstalls only if the package
        // manager now allows installs from this app, and otherwise shows a failure toast.
        installAppPermissionResultLauncher = registerForActivityResult(startActivityForResult, result -> {
            if (Activity.RESULT_OK == result.getResultCode()) {
                JCLog.i(TAG, "installAppPermissionResultLauncher RESULT_OK");
            } else {
                JCLog.i(TAG, "installAppPermissionResultLauncher RESULT_CANCEL");
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    JCToast.show("安装失败");
                    return;
                }
            }
            //已授权，重新更新apk安装应用界面
            if (mUpdateManager != null) {
                //重新安装
                mUpdateManager.installApk();
            }
        });
    }

    /**
     * Registration must happen before the activity starts; the callback receives each permission
     * mapped to whether it was granted.
     */
    public ActivityResultLauncher<String[]> registerMultiPermissionLauncher(ActivityResultCallback<Map<String, Boolean>> activityResultCallback) {
        ActivityResultContracts.RequestMultiplePermissions permission = new ActivityResultContracts.RequestMultiplePermissions();
        return registerForActivityResult(permission, activityResultCallback);
    }

    /**
     * Same as above for one permission, with a single granted flag.
     */
    public ActivityResultLauncher<String> registerSinglePermissionLauncher(ActivityResultCallback<Boolean> activityResultCallback) {
        ActivityResultContracts.RequestPermission permission = new ActivityResultContracts.RequestPermission();
        return registerForActivityResult(permission, activityResultCallback);
    }

    /**
     * Below API 30 no launcher is created, so launchForDelete returns at once.
     */
    @Deprecated
    public void registerForActivityResultDelete() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;

        ActivityResultContracts.StartIntentSenderForResult startIntentSenderForResult = new ActivityResultContracts.StartIntentSenderForResult();
        // On success the files saved in softReference by launchForDelete are handed to
        // MediaActionUtil.afterDeleteLocal; other results only show a failure toast.
        activityResultLauncher = registerForActivityResult(startIntentSenderForResult, result -> {
            JCLog.d(TAG, "StartIntentSenderForResult: " + result.toString());
            if (RESULT_OK == result.getResultCode()) {
                JCToast.show(MyApplication.getInstance().getResources().getString(R.string.hint_delete_success));
                // The soft reference may have been cleared by the collector, in which case the
                // local follow-up is skipped.
                Collection<FileCommonBean> beanCollection = (softReference == null) ? null : softReference.get();
                if (beanCollection != null && !beanCollection.isEmpty()) {
                    MediaActionUtil.afterDeleteLocal(beanCollection);
                }
            } else {
                JCToast.show(MyApplication.getInstance().getResources().getString(R.string.hint_delete_fail));
            }
        });
    }

    /**
     * Looks up the media store URI of each file's local path and asks the system to confirm
     * deleting them; the result arrives in the callback of registerForActivityResultDelete, which
     * must have run first.
     */
    @Deprecated
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void launchForDelete(final Collection<FileCommonBean> beanCollection) throws Exception {
        // 删除请求的结果在 registerForActivityResultDelete() 注册的回调中处理
        if (activityResultLauncher == null) return;

        JCLog.d(TAG, "launchActivityResultLauncher");
        // uriList stays null only for an empty collection. The early return below covers that and
        // the case where no file is indexed.
        List<Uri> uriList = null;
        // Only files that resolved to a media URI are kept, so the list matches uriList item for
        // item.
        List<FileCommonBean> beansToDelete = new ArrayList<>();
        for (FileCommonBean beanAdded : beanCollection) {
            String localPath = beanAdded.getLocalPath();
            Uri uri = FileUtil.getMediaUriFromPath(activity, localPath);  //根据path，找出媒体库中的uri
            if (uriList == null) uriList = new ArrayList<>();
            JCLog.d(TAG, "launchActivityResultLauncher uri to delete: " + (uri == null ? null : uri.toString()));
            if (uri != null) {
                uriList.add(uri);
                beansToDelete.add(beanAdded);
            }
        }

        if (uriList == null || uriList.isEmpty()) {
            JCLog.d(TAG, "launchActivityResultLauncher no uri to delete!");
            return;
        }
        // Replaces any earlier record; only the newest request's files reach the result callback.
        softReference = new SoftReference<>(beansToDelete);  //记录一下这次要删除的文件信息
        JCLog.d(TAG, "launchActivityResultLauncher delete " + uriList.size());

        PendingIntent pendingIntent; //PendingIntent是一种Intent的描述，我们可以把PendingIntent交给系统，
        // 这样系统就具备了用我们应用的权限执行某个动作的权限
        pendingIntent = MediaStore.createDeleteRequest(MyApplication.getInstance().getContentResolver(), uriList);
        // Wraps the platform's delete request so the launcher can start it and report the user's
        // answer.
        IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(pendingIntent).setFillInIntent(null).build();
        JCLog.d(TAG, "launchActivityResultLauncher senderRequest");
        activityResultLauncher.launch(senderRequest);
        JCLog.d(TAG, "launchActivityResultLauncher after delete");
    }

    /**
     * Written by launchForDelete and read by the delete result callback; soft so the file list
     * does not keep memory alive.
     */
    private SoftReference<Collection<FileCommonBean>> softReference = null;
    //endregion

    //region JCEvent Process
    public <T> boolean onRenameInMulti(JCEvent event, Collection<T> activityDataSrcList, Class<T> classInstance) {
        // Expects the event data to be a HashMap with the keys oldLocalPath, oldRemotePath,
        // newLocalPath and newRemotePath; returns true when one list item was changed in place.
        JCLog.d(TAG, "onRenameInMulti");
        boolean isChanged = false;
        final Object data = event.getData();
        // Any other data type is ignored and reported as no change.
        if (!(data instanceof HashMap)) {
            return isChanged;
        }

        // Only the two file types handled below are accepted; any other class returns false before
        // the list is read.
        if (FileCommonBean.class != classInstance &&
                FileDetailsEntity.class != classInstance) {
            return isChanged;
        }

        // Unchecked cast: the keys are read as strings, so the map is expected to hold string
        // values.
        HashMap<String, String> changeMap = (HashMap) data;
        final String oldLocalPath = changeMap.get("oldLocalPath");
        final String oldRemotePath = changeMap.get("oldRemotePath");
        JCLog.d(TAG, "onRenameInMulti oldLocalPath:" + oldLocalPath + " | oldRemotePath:" + oldRemotePath);

        // With neither old path present nothing can match.
        if (oldLocalPath == null && oldRemotePath == null) {
            return isChanged;
        }

        // Items of other types keep null paths and match nothing.
        for (T listItem : activityDataSrcList) {
            String localPath = null;
            String remotePath = null;

            if (listItem instanceof FileCommonBean) {
                FileCommonBean commonBean = (FileCommonBean) listItem;
                localPath = commonBean.getLocalPath();
                remotePath = commonBean.getPath();
            } else if (listItem instanceof FileDetailsEntity) {
                FileDetailsEntity fileDetailsEntity = (FileDetailsEntity) listItem;
                localPath = fileDetailsEntity.getlocalPath();
                remotePath = fileDetailsEntity.getPath();
            }

            // A local match takes the new local path and renames the item from it.
            if (oldLocalPath != null && oldLocalPath.equals(localPath)) {
                final String newLocalPath = changeMap.get("newLocalPath");
                final String newName = FileUtil.getFileNameFromPath(newLocalPath);
                if (listItem instanceof FileCommonBean) {
                    FileCommonBean commonBean = (FileCommonBean) listItem;
                    commonBean.setLocalPath(newLocalPath);
                    commonBean.setName(newName);
                } else {
                    FileDetailsEntity fileDetailsEntity = (FileDetailsEntity) listItem;
                    fileDetailsEntity.setLocalPath(newLocalPath);
                    fileDetailsEntity.setName(newName);
                }

                JCLog.d(TAG, "onRenameInMulti change local path:" + newLocalPath + " | name:" + newName);
                isChanged = true;
            }

            // Checked even after a local match, so an item matching both takes its name from the
            // new remote path.
            if (oldRemotePath != null && oldRemotePath.equals(remotePath)) {
                final String newRemotePath = changeMap.get("newRemotePath");
                final String newName = FileUtil.getFileNameFromPath(newRemotePath);
                if (listItem instanceof FileCommonBean) {
                    FileCommonBean commonBean = (FileCommonBean) listItem;
                    commonBean.setPath(newRemotePath);
                    commonBean.setName(newName);
                } else {
                    FileDetailsEntity fileDetailsEntity = (FileDetailsEntity) listItem;
                    fileDetailsEntity.setPath(newRemotePath);
                    fileDetailsEntity.setName(newName);
                }

                JCLog.d(TAG, "onRenameInMulti change remote path:" + newRemotePath + " | name:" + newName);
                isChanged = true;
            }

            // Only the first matching item is updated; the loop stops there.
            if (isChanged) {
                break;
            }
        }

        return isChanged;
    }

    public boolean onRenameOnSingle(JCEvent event, FileCommonBean fileCommonBean) {
        JCLog.d(TAG, "onRenameOnSingle");
        boolean isChanged = false;
        final Object data = event.getData();
        if (!(data instanceof HashMap)) {
            return isChanged;
        }

        HashMap<String, String> changeMap = (HashMap) data;
        final String oldLocalPath = changeMap.get("oldLocalPath");
        final String oldRemotePath = changeMap.get("oldRemotePath");
        JCLog.d(TAG, "onRenameOnSingle oldLocalPath:" + oldLocalPath + " | oldRemotePath:" + oldRemotePath);

        if (oldLocalPath == null && oldRemotePath == null) {
            return isChanged;
        }

        // Same matching as onRenameInMulti for one bean; both the local and remote branches may
        // apply, and the remote name then wins.
        if (oldLocalPath != null && oldLocalPath.equals(fileCommonBean.getLocalPath())) {
            final String newLocalPath = changeMap.get("newLocalPath");
            fileCommonBean.setLocalPath(newLocalPath);
            final String newName = FileUtil.getFileNameFromPath(newLocalPath);
            fileCommonBean.setName(newName);
            isChanged = true;
            JCLog.d(TAG, "onRenameOnSingle change local path:" + newLocalPath + " | name:" + newName);
        }

        if (oldRemotePath != null && oldRemotePath.equals(fileCommonBean.getPath())) {
            final String newRemotePath = changeMap.get("newRemotePath");
            fileCommonBean.setPath(newRemotePath);
            final String newName = FileUtil.getFileNameFromPath(newRemotePath);
            fileCommonBean.setName(newName);
            isChanged = true;
            JCLog.d(TAG, "onRenameOnSingle change remote path:" + newRemotePath + " | name:" + newName);
        }

        return isChanged;
    }
    //endregion

    public void checkStoragePermission(ValueCallback<Boolean> callback) {
        // Already granted returns true at once without any dialog.
        if (XXPermissions.isGranted(activity, PermissionNames.Groups.PERMISSION_GROUP_STORAGE)) {
            if (callback != null) {
                callback.accept(true);
            }
            return;
        }
        // Below API 30 the runtime request starts directly; from API 30 the explanation dialog is
        // shown first, on the main thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestAllStoragePermission(callback);
        } else {
            BaseActivity.this.checkAndRunOnMainThread(() -> showStoragePermissionDialog(callback));
        }
    }

    /**
     * The callback gets true or false from the permission request, or false when the user declines
     * or the activity is finishing.
     */
    public void showStoragePermissionDialog(ValueCallback<Boolean> callback) {
        JCLog.i(TAG, "showManageAllFilePermissionDialog");
        final CheckDialog dialog = new CheckDialog(BaseActivity.this);
        String title;
        String content;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            title = getString(R.string.permission_storage);
            content = getString(R.string.permission_storage_desc);
        } else {
            title = getString(R.string.permission_manage_storage);
            content = getString(R.string.permission_manage_storage_desc);
        }
        dialog.setTitle(title);
        dialog.setContentText(content);
        // The dialog can only be closed through its two buttons.
        dialog.setCancelable(false);

        dialog.setOnRightClickListener(view -> {
            // Both buttons store the checkbox state under the same key before acting.
            JCConfig.getInstance().saveBoolean("needShowStorageDescDialog", dialog.isChecked());
            requestAllStoragePermission(callback);
            dialog.dismiss();
        });

        dialog.setOnLeftClickListener(view -> {
            JCConfig.getInstance().saveBoolean("needShowStorageDescDialog", dialog.isChecked());
            showNoStoragePermissionToast(dialog.isChecked());
            if (callback != null) {
                callback.accept(false);
            }
            dialog.dismiss();
        });
        // No dialog is shown on a finishing activity; the caller is told false instead.
        if (!isFinishing()) {
            dialog.show();
        }else {
            if (callback != null) {
                callback.accept(false);
            }
        }
    }

    public void requestAllStoragePermission(ValueCallback<Boolean> callback) {
        XXPermissions.with(activity)
                .permission(PermissionNames.Groups.PERMISSION_GROUP_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The callback receives true whenever onGranted fires, whatever the all
                        // flag says.
                        JCLog.i(TAG, "showManageAllFilePermissionDialog onGranted all: " + all);
                        if (callback != null) {
                            callback.accept(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        JCLog.i(TAG, "showManageAllFilePermissionDialog onDenied never: " + never);
                        showNoStoragePermissionToast(never);
                        if (callback != null) {
                            callback.accept(false);
                        }
                    }
                });
    }

    /**
     * Null unless registerActivityResultLauncherForUpdate ran on API 26 or later.
     */
    public ActivityResultLauncher<Intent> getInstallAppPermissionResultLauncher() {
        return installAppPermissionResultLauncher;
    }

    @SuppressLint("CheckResult")
    public void checkAndRunOnMainThread(ActionCallback runnable){
        // A null action is ignored.
        if (runnable == null) return;

        // On the main thread the action runs immediately; otherwise it is posted there and runs
        // later.
        if (MyApplication.getInstance().isMainThread()){
            runnable.run();
        }else {
            Observable
                    .just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> runnable.run());
        }
    }

    /**
     * Picks one of four messages: the system version chooses between plain storage and all-files
     * access, and never chooses the permanently-denied wording.
     */
    public void showNoStoragePermissionToast(boolean never) {
        JCToast.show(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? (
                        never ? getString(R.string.permission_storage_denied_always) :
                                getString(R.string.permission_storage_denied)
                ) : (
                        never ? getString(R.string.permission_storage_manage_denied_always) :
                                getString(R.string.permission_storage_manage_denied)
                )
        );
    }

    /**
     * never selects the permanently-denied message; otherwise the plain denial is shown.
     */
    public void showNoCameraPermissionToast(boolean never) {
        String camera = activity.getResources().getString(never ? R.string.permission_camera_denied_always : R.string.permission_camera_denied);
        JCToast.show(camera);
    }

    public void showNoContactsPermissionToast(boolean never) {
        String contacts = activity.getResources().getString(never ? R.string.permission_contacts_denied_always : R.string.permission_contacts_denied);
        JCToast.show(contacts);
    }
}
