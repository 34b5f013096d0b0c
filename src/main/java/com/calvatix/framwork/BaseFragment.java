package com.calvatix.framwork;

import android.annotation.SuppressLint;

import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.callback.ActionCallback;
import com.trello.rxlifecycle3.components.support.c_2;

import e.a.b0;

public abstract class BaseFragment extends c_2 {


    private boolean mResume = false;


    public abstract void onBack();

    @SuppressLint("CheckResult")
    public void checkAndRunOnMainThread(ActionCallback actionCallback) {
        if (actionCallback == null) {
            return;
        }
        // On the main thread the callback runs synchronously; otherwise it is queued through a
        // one-item stream on the scheduler from c() and runs after this method returns.
        if (MyApplication.getInstance().isMainThread()) {
            actionCallback.run();
        } else {
            b0.just(1).observeOn(e.a.s0.d.a_2.c()).subscribe(integer -> actionCallback.run());
        }
    }

    public boolean isRealVisible(){
        // True only while resumed, not hidden, and hinted visible to the user.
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
