/*
 * Reads player options from the app's default SharedPreferences, each under a key taken from a
 * string resource. A key that has never been stored returns false, "/" or "". Only the last
 * directory is written back to storage. The render type lives in a plain field of this instance,
 * starts at RENDER_TEXTURE_VIEW and is not persisted. Holding the application context rather than
 * the caller's keeps a short-lived context such as an activity from being retained by this object.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvatix.sharebox.R;

public class PlayerPreferences {
    private SharedPreferences prefs;
    private Context context;

    /**
     * These are the values for renderType. setRenderType does not check an int against them.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    public static final int RENDER_NO_VIEW = 3;

    public int renderType=RENDER_TEXTURE_VIEW;//默认TextureView

    public PlayerPreferences(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = context.getString(R.string.pref_key_enable_background_play);
        return prefs.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = context.getString(R.string.pref_key_enable_detached_surface_texture);
        return prefs.getBoolean(key, false);
    }

    public boolean isNoViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_no_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_surface_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_texture_view);
        return prefs.getBoolean(key, false);
    }

    /**
     * Returns the root path "/" when no directory has been saved yet.
     */
    public String getLastDirectory() {
        String key = context.getString(R.string.pref_key_last_directory);
        return prefs.getString(key, "/");
    }

    public boolean isMediaCodecResolutionChangeEnabled() {
        String key = context.getString(R.string.pref_key_media_codec_handle_resolution_change);
        return prefs.getBoolean(key, false);
    }

    /**
     * An unset format comes back as an empty string, not null.
     */
    public String getPixelFormat() {
        String key = context.getString(R.string.pref_key_pixel_format);
        return prefs.getString(key, "");
    }

    /**
     * The value comes from the field, not from SharedPreferences, so the stored view flags such as
     * isSurfaceViewEnabled never change it.
     */
    public int getRenderType() {
        return renderType;
    }

    public boolean isMediaCodecEnabled() {
        String key = context.getString(R.string.pref_key_using_media_codec);
        return prefs.getBoolean(key, false);
    }

    public boolean isMediaCodecAutoRotateEnabled() {
        String key = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return prefs.getBoolean(key, false);
    }

    public boolean isMediaDataSourceEnabled() {
        String key = context.getString(R.string.pref_key_using_mediadatasource);
        return prefs.getBoolean(key, false);
    }

    public boolean isOpenSlEsEnabled() {
        String key = context.getString(R.string.pref_key_using_opensl_es);
        return prefs.getBoolean(key, false);
    }

    public void setLastDirectory(String path) {
        String key = context.getString(R.string.pref_key_last_directory);
        // apply() updates the in-memory preferences at once, so getLastDirectory sees the new path
        // immediately, and it writes to disk in the background.
        prefs.edit().putString(key, path).apply();
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

}
