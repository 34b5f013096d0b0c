/*
 * Resolves an IMediaPlayer to its IjkMediaPlayer, either directly or by unwrapping one
 * MediaPlayerProxy, and forwards track selection calls to it. When no IjkMediaPlayer can be found,
 * selectTrack and deselectTrack do nothing and getSelectedTrack returns -1. getPlayerName builds a
 * readable label for a player and shows the wrapped class for a TextureMediaPlayer.
 */
package com.calvatix.sharebox.media.video.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class IjkTrackUtils {

    public static void deselectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = getIjkPlayer(mp);
        if(ijkMediaPlayer==null)
            return;
        ijkMediaPlayer.deselectTrack(stream);
    }

    /**
     * Only one proxy level is unwrapped, so a proxy whose internal player is itself a proxy yields
     * null. Any other IMediaPlayer implementation also yields null, and every caller here treats
     * that as "no ijk player".
     */
    public static IjkMediaPlayer getIjkPlayer(IMediaPlayer mp) {
        if (mp == null)
            return null;

        if (mp instanceof IjkMediaPlayer) {
            return (IjkMediaPlayer)mp;
        }

        if (mp instanceof MediaPlayerProxy) {
            MediaPlayerProxy proxy = (MediaPlayerProxy) mp;
            IMediaPlayer internal = proxy.getInternalMediaPlayer();
            if ((internal != null) && internal instanceof IjkMediaPlayer && internal instanceof IjkMediaPlayer) {
                return (IjkMediaPlayer) internal;
            }
        }

        return null;
    }

    /**
     * A null player gives the literal string "null", not null, so callers always get a string
     * back. For example, a TextureMediaPlayer wrapping an IjkMediaPlayer gives "TextureMediaPlayer
     * <IjkMediaPlayer>".
     */
    public static String getPlayerName(IMediaPlayer mp) {
        if (mp == null)
            return "null";

        if (mp instanceof TextureMediaPlayer) {
            TextureMediaPlayer textureMediaPlayer = (TextureMediaPlayer) mp;
            StringBuilder pname = new StringBuilder();
            pname.append("TextureMediaPlayer <");

            IMediaPlayer internal = textureMediaPlayer.getInternalMediaPlayer();
            if (internal == null) {
                pname.append("null>");
            } else {
                pname.append(internal.getClass().getSimpleName());
                pname.append(">");
            }
            return pname.toString();
        }

        return mp.getClass().getSimpleName();
    }

    /**
     * -1 means no IjkMediaPlayer could be resolved; otherwise the player's own answer for the
     * stream is returned unchanged.
     */
    public static int getSelectedTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = getIjkPlayer(mp);
        if(ijkMediaPlayer==null)
            return -1;
       return  ijkMediaPlayer.getSelectedTrack(stream);
    }

    public static void selectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = getIjkPlayer(mp);
        if(ijkMediaPlayer==null)
            return;
        ijkMediaPlayer.selectTrack(stream);
    }
}
