/*
 * Posts a foreground notification and takes it down again about one second later: onStartCommand
 * builds the notification (through the CHANNEL_CANCEL_ID channel on Android 8.0 and later) and
 * calls startForeground with id 100. A background thread then sleeps, leaves the foreground state,
 * cancels notification 100 and stops the service. The id 100 is the same value as
 * TaskForegroundService.NOTICE_ID.
 */
package com.calvatix.sharebox.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.R;

@Deprecated
public class CancelNoticeService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder be = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_CANCEL_ID", "CHANNEL_CANCEL_ID", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//是否开启通知指示灯
            channel.setLightColor(Color.RED);//指示灯颜色
            channel.setShowBadge(true); //是否在桌面图标上显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            be.setChannelId("CHANNEL_CANCEL_ID");
        }
        Notification notification = be.setSmallIcon(R.mipmap.logo).build();
        // 把服务设置为前台进程
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(100, notification);
        // The sleep runs on its own thread so onStartCommand can return at once;
        // stopForeground(true) already removes the notification, and cancel(100) repeats that for
        // the same id.
        new Thread(() ->{
            SystemClock.sleep(1000);
            stopForeground(true);//删除Notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
            stopSelf();
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }
}
