/*
 * Caches per-user data in the database through JCDbManager, tagging each record with the login
 * user id, a caller tag, a save time and an expiry derived from maxAge. The generic saveOrUpdate
 * overloads and both saveOrUpdateString methods end in the five-argument saveOrUpdate, which
 * builds a UserCacheEntity; the find methods read it back for the current user and return null
 * when no data is stored. String values also pass through a soft-reference memory map keyed by
 * user id plus tag, and findFirstString checks that map before the database. init must run before
 * any method that touches the map, since the map is created there.
 */
package com.calvatix.framwork.db;

import android.text.TextUtils;

import com.calvatix.framwork.bean.UserCacheEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 用户缓存管理类
 */

public class JCCacheManager {

    private static final String TAG = "UserCacheManager";

    /**
     * Passed as maxAge by the overloads that take no explicit age; entities saved with it get an
     * expires value equal to their save time.
     */
    public static final long CACHE_FOR_EVER = 0;
    /**
     * Two days in milliseconds: 2*24*60*60*1000 = 172,800,000, computed in int arithmetic and
     * still below Integer.MAX_VALUE.
     */
    public static final long DEFAULT_MAXAGE = 2 * 24 * 60 * 60 * 1000;
    public static final String TAG_IMAGE_RECENT = "image_recent";
    public static final String TAG_IMAGE_REMOTE = "image_remote";
    public static final String TAG_IMAGE_LOCAL = "image_local";
    public static final String TAG_IMAGE_MIXED = "image_mixed";
    public static final String TAG_IMAGE_FAVORITE = "image_favorite";
    public static final String TAG_IMAGE_REMOTE_PATH = "image_remote_path";
    public static final String TAG_VIDEO_MIXED = "video_mixed";
    public static final String TAG_UNBACKUP = "unbackup";

    private static JCCacheManager instance;
    /**
     * Static and null until init, so addStringMemCache, cleanCache and onLogout throw
     * NullPointerException if called first; SoftReference lets the GC drop values under memory
     * pressure, so a memory hit is never guaranteed.
     */
    private static HashMap<String, SoftReference<String>> mMemCache;

    public static JCCacheManager getInstance() {
        if (instance == null) {
            instance = new JCCacheManager();
        }
        return instance;
    }

    private JCCacheManager() {
    }

    /**
     * Stores value under the user-prefixed tag; an empty tag is ignored.
     */
    private void addStringMemCache(String tag, String value) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        tag = getRealMemTag(tag);
        mMemCache.put(tag, new SoftReference<>(value));
    }

    /**
     * Hands expiry cleanup to the database manager, once per init.
     */
    private void checkAlive() {
        JCDbManager.getInstance().clearUserCacheTimeout();
    }

    private synchronized <T> void delete(Class<T> mClass, String tag) {
        JCLog.i(TAG, "delete() " + mClass + "|" + tag);
        JCDbManager.getInstance().deleteUserCacheData(mClass, tag);
    }

    /**
     * Removes only the current user's entry, because the key is rebuilt with getRealMemTag.
     */
    private void deleteStringMemCache(String tag) {
        if (!TextUtils.isEmpty(tag) && mMemCache != null && !mMemCache.isEmpty() && mMemCache.containsKey(getRealMemTag(tag))) {
            mMemCache.remove(getRealMemTag(tag));
        }
    }

    /**
     * Prefixes the tag with the login user id so different users never share an entry; a null tag
     * becomes empty, e.g. user id 5 with tag image_recent gives 5image_recent.
     */
    private String getRealMemTag(String tag) {
        if (tag == null) tag = "";
        return JCDbManager.getInstance().getLoginUserId() + tag;
    }

    /**
     * Returns null for an empty tag, an uninitialized or empty map, or a reference the GC has
     * already cleared.
     */
    private String getStringMemCache(String tag) {
        String result = null;
        if (!TextUtils.isEmpty(tag) && mMemCache != null && !mMemCache.isEmpty() && mMemCache.containsKey(tag)) {
            tag = getRealMemTag(tag);
            SoftReference<String> softReference = mMemCache.get(tag);
            if (softReference != null) {
                result = softReference.get();
            }
        }
        return result;
    }

    /**
     * Clears the memory entries of all users; database records are not touched.
     */
    public void cleanCache() {
        mMemCache.clear();
    }

    /**
     * Drops the memory copy first, then the database rows stored for String.class under tag.
     */
    public synchronized void deleteString(String tag) {
        JCLog.i(TAG, "deleteString() " + tag + "]");
        deleteStringMemCache(tag);
        delete(String.class, tag);
    }

    public <T> ArrayList<T> findAll(Class<T> mClass, String tag) {
        JCLog.i(TAG, "findAll() " + mClass + "-[" + tag + "]");
        return findAll(mClass, tag, CACHE_FOR_EVER);
    }

    public ArrayList<String> findAllString(String tag) {
        JCLog.i(TAG, "findAllString() " + "[" + tag + "]");
        return findAll(String.class, tag, CACHE_FOR_EVER);
    }

    public <T> T findFirst(Class<T> mClass) {
        JCLog.i(TAG, "findFirst() " + mClass);
        return findFirst(mClass, null, CACHE_FOR_EVER);
    }

    public String findFirstString(String tag) {
        JCLog.i(TAG, "findFirstString() " + "[" + tag + "]");
        return findFirstString(tag, CACHE_FOR_EVER);
    }

    public void init() {
        mMemCache = new HashMap<>();
        checkAlive();
    }

    public void onLogout() {
        mMemCache.clear();
    }

    /**
     * Wraps the varargs into a list and saves with a null tag; a null or empty array still writes
     * an entity, only without a data list.
     */
    public synchronized <T> void saveOrUpdate(Class<T> mClass, long maxAge, T... data) {
        ArrayList<T> dataList = new ArrayList<>();
        if (data != null && data.length > 0) {
            dataList.addAll(Arrays.asList(data));
        }
        saveOrUpdate(mClass, false, null, maxAge, dataList);
    }

    /**
     * Saves the whole list under tag with CACHE_FOR_EVER but, unlike the single-value overload,
     * leaves the memory map unchanged.
     */
    public synchronized void saveOrUpdateString(String tag, List<String> value) {
        JCLog.i(TAG, "saveOrUpdateString() " + tag + "-[list size=" + (value == null ? "null" : value.size()) + "]");
        saveOrUpdate(String.class, true, tag, CACHE_FOR_EVER, value);
    }

    /**
     * Returns null rather than an empty list when nothing is stored or the stored list is empty.
     */
    public <T> ArrayList<T> findAll(Class<T> mClass, String tag, long maxAge) {
        JCLog.i(TAG, "findAll() " + mClass + "-[" + tag + "]");
        UserCacheEntity<T> entity = JCDbManager.getInstance().findUserCacheData(mClass, tag, JCDbManager.getInstance().getLoginUserId(), maxAge);
        if (entity == null || entity.getDataList() == null || entity.getDataList().isEmpty()) {
            return null;
        }
        return entity.getDataList();
    }

    public <T> T findFirst(Class<T> mClass, String tag) {
        JCLog.i(TAG, "findFirst() " + mClass + "-[" + tag + "]");
        return findFirst(mClass, tag, CACHE_FOR_EVER);
    }

    /**
     * Only the first element of the stored list is returned.
     */
    public <T> T findFirst(Class<T> mClass, String tag, long maxAge) {
        JCLog.i(TAG, "findFirst() " + mClass + "-[" + tag + "]");
        UserCacheEntity<T> entity = JCDbManager.getInstance().findUserCacheData(mClass, tag, JCDbManager.getInstance().getLoginUserId(), maxAge);
        if (entity == null || entity.getDataList() == null || entity.getDataList().isEmpty()) {
            return null;
        }
        return entity.getDataList().get(0);
    }

    public synchronized <T> void saveOrUpdate(Class<T> mClass, String tag, long maxAge, T... data) {
        ArrayList<T> dataList = new ArrayList<>();
        if (data != null && data.length > 0) {
            dataList.addAll(Arrays.asList(data));
        }
        saveOrUpdate(mClass, false, tag, maxAge, dataList);
    }

    /**
     * Writes a one-element list to the database and then the same value to the memory map, so an
     * immediate findFirstString can be served from memory.
     */
    public synchronized void saveOrUpdateString(String tag, String value, long maxAge) {
        JCLog.i(TAG, "saveOrUpdateString() " + tag);
        List<String> data = new ArrayList<>();
        data.add(value);
        saveOrUpdate(String.class, true, tag, maxAge, data);
        addStringMemCache(tag, value);
    }

    /**
     * A non-empty memory hit is returned without checking maxAge; otherwise the first database
     * value is returned and put into memory, and an empty string cached this way is read from the
     * database again on the next call.
     */
    public String findFirstString(String tag, long maxAge) {
        JCLog.i(TAG, "findFirstString() " + "[" + tag + "|" + maxAge + "]");

        String result = getStringMemCache(tag);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        ArrayList<String> list = findAll(String.class, tag, maxAge);
        result = (list != null && !list.isEmpty()) ? list.get(0) : null;
        if (result != null) {
            addStringMemCache(tag, result);
        }
        return result;
    }

    /**
     * isBasePrimitiveClass marks callers that mean to store a boxed or String type; without it
     * such a type only shows a toast and is still saved. The list is copied, so later changes to
     * the caller's list do not reach the entity, and a null or empty list leaves the data list
     * unset.
     */
    public synchronized <T> void saveOrUpdate(Class<T> mClass, boolean isBasePrimitiveClass, String tag, long maxAge, List<T> data) {
        if (mClass == null) {
            JCLog.w(TAG, "saveOrUpdate() failed, class type can not null");
            return;
        }
        if (!isBasePrimitiveClass && (mClass == String.class
                || mClass == Boolean.class
                || mClass == Character.class
                || mClass == Byte.class
                || mClass == Short.class
                || mClass == Integer.class
                || mClass == Long.class
                || mClass == Float.class
                || mClass == Double.class)) {
            JCToast.show("Don't used the base type [" + mClass.getName() + "]");
        }
        JCLog.i(TAG, "saveOrUpdate() " + mClass + "-" + "[" + tag + "]" + "-" + maxAge + ", data = " + (data == null ? "null" : data.size()));
        UserCacheEntity<T> entity = new UserCacheEntity<>();

        entity.setUserId(JCDbManager.getInstance().getLoginUserId());
        entity.setCacheTime(System.currentTimeMillis());
        entity.setMaxAge(maxAge);
        // Expiry is maxAge added to the current time, e.g. DEFAULT_MAXAGE saved at time t expires
        // at t + 172,800,000; the clock is read apart from cacheTime, so the two can differ
        // slightly.
        entity.setExpires(maxAge + System.currentTimeMillis());
        entity.setTag(tag);
        if (data != null && !data.isEmpty()) {
            ArrayList<T> dataList = new ArrayList<>();
            dataList.addAll(data);
            entity.setDataList(dataList);
        }
        JCDbManager.getInstance().saveOrUpdateUserCacheData(entity, mClass);
    }

    /**
     * Applies DEFAULT_MAXAGE, so entries saved here carry a two-day expiry.
     */
    public synchronized <T> void saveOrUpdate(Class<T> mClass, String tag, T... data) {
        saveOrUpdate(mClass, tag, DEFAULT_MAXAGE, data);
    }

    public synchronized <T> void saveOrUpdate(Class<T> mClass, String tag, List<T> data) {
        saveOrUpdate(mClass, false, tag, DEFAULT_MAXAGE, data);
    }

}
