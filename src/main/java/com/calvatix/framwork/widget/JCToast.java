/*
 * Shows short text toasts in one custom centered view that is built lazily and then reused, and
 * decides which error messages reach the user. The three toastError overloads all end in
 * toastError(int, String). It shows every message when debug display is on, and otherwise drops
 * codes 702, 705 and -1 before calling show. show ignores empty text and hands the real work to
 * checkAndRunOnMainThread, so the shared toast and its views are only touched on the main thread.
 * reset() clears that shared state, so the next show inflates the layout again.
 */
package com.calvatix.framwork.widget;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.callback.ActionCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class JCToast {

    private static Thread mThread = null;
    /**
     * Shared by every call; show creates these three together and reset clears them together.
     */
    private static Toast toast = null;
    private static View toastView = null;
    private static TextView toastMsgView = null;

    /**
     * Only drops the references: a toast already on screen is not cancelled here, and the next
     * show builds a new one.
     */
    public static void reset() {
        toastView = null;
        toast = null;
        toastMsgView = null;
    }

    /**
     * The debug check runs before the code filter, so in debug mode even (705, "x") is shown;
     * outside debug mode that same call shows nothing.
     */
    public static void toastError(final int errorCode, final String errorMsg) {
        //debug模式下，对过个特殊的错误码也提示给用户
        if (MyApplication.getInstance().enableDebugDisplay()) {
            JCToast.show(errorMsg);
            return;
        }
        if ((errorCode == 702
                || errorCode == 705
                || errorCode == -1)) {
            return;
        }
        JCToast.show(errorMsg);
    }

    public static void toastError(final BaseActivity activity, final int errorCode, final String errorMsg) {
        //activity是可见状态才toast
        if (activity.isRealVisible()) {
            toastError(errorCode, errorMsg);
        }
    }

    public static void toastError(final BaseFragment fragment, final int errorCode, final String errorMsg) {
        //fragment是可见状态才toast
        if (fragment.isRealVisible()) {
            toastError(errorCode, errorMsg);
        }
    }

    //检测当前线程是不是mThread，如果不是则返回false
    private static boolean checkThread() {
        if (mThread == Thread.currentThread()) {
            return true;
        } else {
            return false;
        }
    }


    public static void show(String notice){
        show(notice, 0);
    }

    @SuppressLint("CheckResult")
    public static void showDelayTime(String notice, long delayTime){
        // An empty notice returns before any timer is created, so nothing is scheduled for it.
        if (TextUtils.isEmpty(notice)) {
            return;
        }

        // The delay is in milliseconds. The timer fires off the main thread, and show() moves the
        // work back to it.
        Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                .subscribe((aLong) -> show(notice));
    }

    @SuppressLint("CheckResult")
    public static void show(String notice, final int yOffset) {

        if(TextUtils.isEmpty(notice)){
            return;
        }

        checkAndRunOnMainThread(() -> {

            // The toast is built once and reused, so a second call while one is on screen only
            // swaps the text and restarts the timing.
            if (null == toast || toastMsgView == null) {
                //new toast
                toastView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.view_custom_toast, null);
                toast = new Toast(MyApplication.getInstance());
                toast.setView(toastView);
                toastMsgView = toastView.findViewById(R.id.toast_text);
            }
            toastMsgView.setMaxLines(5);
            toastMsgView.setText(notice);
            Animation anim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.toast_rotate_infinite);
            toastView.setAnimation(anim);
            toast.setDuration(Toast.LENGTH_SHORT);
            // The vertical offset is always 150 plus yOffset from center; show(String) passes 0,
            // giving 150.
            toast.setGravity(Gravity.CENTER, 0, yOffset + 150);
            toast.show();
            // The animation is attached before show and started after it, and it is reloaded on
            // every call.
            toastView.startAnimation(anim);
        });
    }

    // 在主线程执行callback
    @SuppressLint("CheckResult")
    private static void checkAndRunOnMainThread(ActionCallback callback) {
        // A null callback is ignored.
        if (null == callback) {
            return;
        }
        // On the main thread the callback runs at once. From any other thread it is posted through
        // a one-item Observable on the Android main scheduler, so it runs later and the caller
        // does not wait for it.
        if (MyApplication.getInstance().isMainThread()) {
            callback.run();
        } else {
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((param) -> callback.run());
        }
    }

    private static void cancelToast(){
        // Does nothing until show has built a toast at least once.
        if(toast == null) return;
        toast.cancel();
    }
}
