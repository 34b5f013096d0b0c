/*
 * Owns a floating SuspendView that bound clients reach through SuspendBinder: show() prepares the
 * view with the current connected box, and hide() dismisses it. Tapping the view hands off to
 * PageRouter and dismisses it, and onDestroy dismisses any view still showing.
 */
package com.calvatix.sharebox.widgets.suspend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.pages.PageRouter;

public class SuspendService extends Service {

    private Context context;
    private final SuspendBinder binder;
    private SuspendView suspendView;

    public SuspendService() {
        context = this;
        binder = new SuspendBinder();
    }

    public class SuspendBinder extends Binder {
        public SuspendService getService() {
            return SuspendService.this;
        }
    }

    private void showMenu(View view) {
        PageRouter.onSuspendClick(context);
        // This is reached only from the listener installed in show(), so suspendView has already
        // been created here.
        suspendView.dismiss();
    }

    public void hide() {
        if (suspendView!=null && suspendView.isShowing())
            suspendView.dismiss();
    }

    public void show() {
        // The view is created once and reused, so later show() calls only refresh its box and
        // replace its click listener.
        if (suspendView == null)
            suspendView = new SuspendView(SuspendService.this);
        suspendView.update(MyApplication.getInstance().getCurrConnBox(), false);
        suspendView.setOnClickListener(view -> {
            showMenu(view);
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (suspendView!=null && suspendView.isShowing())
            suspendView.dismiss();
    }

}
