/*
 * Keeps one process-wide IMediaPlayer in a static field, reachable through getPlayer independently
 * of any view, next to a started Service that does not support binding. setPlayer replaces the
 * held player after stopping and releasing a different previous one. The static helpers start and
 * stop the service with the same explicit Intent.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer sPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static IMediaPlayer getPlayer(){
        return sPlayer;
    }

    public static void startPlayerService(Context context){
        context.startService(createIntent(context));
    }

    public static void stopPlayerService(Context context){
        context.stopService(createIntent(context));
    }

    public static Intent createIntent(Context context){
        return new Intent(context, MediaPlayerService.class);
    }

    public static void setPlayer(IMediaPlayer mp){
        // Re-setting the same instance keeps it alive, while passing null releases the current
        // player and leaves none.
        if(sPlayer != null && sPlayer != mp){
            if(sPlayer.isPlaying())
                sPlayer.stop();
            sPlayer.release();
            sPlayer = null;
        }

        sPlayer = mp;
    }
}
