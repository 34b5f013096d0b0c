/*
 * Abstract fragment base that records whether it is resumed, combines that with its visible hint
 * and hidden state to judge real visibility, and offers a helper that runs a callback on the main
 * thread.
 */
package com.calvatix.framwork;

import android.annotation.SuppressLint;

import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.callback.ActionCallback;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

public abstract class BaseFragment extends RxFragment {


    /**
     * Set true in onResume and false in onPause; it starts false, so isRealVisible reports false
     * until the first resume.
     */
    private boolean mResume = false;


    /**
     * Each subclass must supply its own back handling; no method in this class calls it.
     */
    public abstract void onBack();

    @SuppressLint("CheckResult")
    public void checkAndRunOnMainThread(ActionCallback actionCallback) {
        // A null callback is dropped without error on both thread paths.
        if (actionCallback == null) {
            return;
        }
        // On the main thread the callback runs synchronously; otherwise it is queued through a
        // one-item stream on the main-thread scheduler and runs after this method returns.
        if (MyApplication.getInstance().isMainThread()) {
            actionCallback.run();
        } else {
            Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> actionCallback.run());
        }
    }

    public boolean isRealVisible(){
        // True only when all three conditions hold; for example, a resumed, unhidden fragment
        // whose visible hint is false still reports false.
        return this.getUserVisibleHint() && (mResume && !this.isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResume = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
