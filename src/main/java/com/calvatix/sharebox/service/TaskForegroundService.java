/*
 * Keeps the app in the foreground while tasks run: onCreate posts a persistent notification,
 * through the CHANNEL_ONE_ID channel on Android 8.0 and later, whose tap opens
 * BoxTaskManagerActivity, and startForeground ties it to the service under NOTICE_ID.
 * onStartCommand only returns START_STICKY, and onDestroy cancels the NOTICE_ID notification.
 * Binding is not offered; onBind returns null.
 */
package com.calvatix.sharebox.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.BoxTaskManagerActivity;

public class TaskForegroundService extends Service {

    private static final String TAG = "TaskForegroundService";
    public static final int NOTICE_ID = 100;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();
        JCLog.d(TAG, "onCreate()");

        Notification.Builder be = new Notification.Builder(this);
        // Notification channels exist only from API 26, so older versions build the notification
        // without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ONE_ID", "CHANNEL_ONE_ID", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//是否开启通知指示灯
            channel.setLightColor(Color.RED);//指示灯颜色
            channel.setShowBadge(true); //是否在桌面图标上显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            be.setChannelId("CHANNEL_ONE_ID");
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a later call updates the existing
        // PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivities(this,
                0, new Intent[]{new Intent(this, BoxTaskManagerActivity.class)}, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = be.setTicker("Nature").setContentIntent(pendingIntent).setSmallIcon(R.mipmap.logo)
                .setContentTitle("示例网盘").setContentText("任务正在进行中...").build();
        // 把服务设置为前台进程
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTICE_ID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTICE_ID);//删除Notification
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //被系统杀死后重新启动服务
        return START_STICKY;
    }
}
