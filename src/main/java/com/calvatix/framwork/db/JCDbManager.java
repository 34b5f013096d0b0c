/*
 * Acts as the app's central database gateway: a lazily created singleton wrapping one greenDAO
 * session, which init opens over the controller.db SQLite file. It reads and writes the logged-in
 * user row with its JSON box list, per-user cache rows, and box operation history that it groups
 * into recent-activity items. It also handles transfer and share tasks with their temporary
 * download files, local and box file index rows, SafeBoxFileTable rows and web history. init must
 * run before any other method, because every method dereferences the session it creates. The
 * current user row is cached in memory, reloaded from the flagged database row when the cache is
 * empty, and cleared on logout or on a failed save.
 */
package com.calvatix.framwork.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.bean.UserCacheEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.greendao.JCGreendaoHelp;
import com.calvatix.framwork.db.greendao.autogen.BoxOperTableDao;
import com.calvatix.framwork.db.greendao.autogen.DaoMaster;
import com.calvatix.framwork.db.greendao.autogen.DaoSession;
import com.calvatix.framwork.db.greendao.autogen.JCFileTableDao;
import com.calvatix.framwork.db.greendao.autogen.LoginUserTableDao;
import com.calvatix.framwork.db.greendao.autogen.SafeBoxFileTableDao;
import com.calvatix.framwork.db.greendao.autogen.ShareTaskInfoTableDao;
import com.calvatix.framwork.db.greendao.autogen.TaskInfoTableDao;
import com.calvatix.framwork.db.greendao.autogen.UserCacheTableDao;
import com.calvatix.framwork.db.greendao.autogen.WebHistoryTableDao;
import com.calvatix.framwork.db.greendao.table.BoxOperTable;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.LoginUserTable;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.db.greendao.table.UserCacheTable;
import com.calvatix.framwork.db.greendao.table.WebHistoryTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCToken;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.permission.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONObject;

/**
 * data-base 数据库操作类
 * 数据存储的一些入口操作
 */
public class JCDbManager {

    private static final String TAG = "JCDbManager";
    private static JCDbManager mInstance;
    private static final String DB_NAME = "controller.db";
    /**
     * Session created in init and null until then, so every table method in this class requires
     * init to have run first.
     */
    private DaoSession mGreenDaoSession;
    long SAMPLE_128M = 128*1024*1024;

    /**
     * 记录登录用户信息
     */
    private LoginUserTable mLoginUserInfo = null;


    private JCDbManager() {
    }


    /**
     * get current user(isLogin=1)
     *
     * @return
     */
    private LoginUserTable findCurrentUser() {
        // Looks up the row whose IsLogin flag is true. greenDAO's unique() returns null when no
        // row matches and throws when several do, and nothing here catches that. Keeping at most
        // one flagged row, as insertOrUpdateLoginUser does after each login, therefore matters to
        // every caller of this lookup, including ifNullInit.
        LoginUserTable currentUser = mGreenDaoSession.getLoginUserTableDao().queryBuilder()
                .where(LoginUserTableDao.Properties.IsLogin.eq(true))
                .unique();
        return currentUser;
    }

    /**
     * 不管是否登录，都可以直接获取本地指定userId的登录用户
     *
     * @param userId
     * @return
     */
    private LoginUserTable findLoginUser(long userId) {
        JCLog.i(TAG, "findLoginUser() userId = " + userId);
        // Ids below 1 are rejected before any query. getLoginUserId returns 0 when there is no
        // user, and a token without a userId claim also yields 0, so neither value ever resolves
        // to a stored row here.
        if (userId < 1) {
            JCLog.i(TAG, "findLoginUser() failed， userId  invalid.");
            return null;
        }
        // Any query failure, including several rows sharing one userId so that unique() throws, is
        // swallowed and reported as null. insertOrUpdateDb then treats that user as new and
        // inserts a row without reusing an id.
        try {
            return mGreenDaoSession.getLoginUserTableDao()
                    .queryBuilder()
                    .where(LoginUserTableDao.Properties.UserId.eq(userId))
                    .unique();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Creates the instance on the first call and re-checks inside the lock on the class, so two
     * racing first calls do not both construct it. It does not open the database, so callers still
     * need init before using any table method.
     */
    public static JCDbManager getInstance() {
        if (mInstance == null) {
            synchronized (JCDbManager.class) {
                if (mInstance == null) {
                    mInstance = new JCDbManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 打开数据库，读取当前登录用户，并按版本变化升级数据
     *
     * @param context
     */
    public void init(Context context) {
        JCGreendaoHelp helper = new JCGreendaoHelp(context, DB_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Turns off greenDAO's logging of generated SQL statements and their bound values for all
        // query builders.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
        mGreenDaoSession = new DaoMaster(db).newSession();
        // The cached user is loaded before the upgrade step, and versionUpdata runs last. The
        // upgrade reads and writes file rows through this singleton and needs mGreenDaoSession
        // already assigned; moving it above the session line would dereference null.
        mLoginUserInfo = findCurrentUser();
        versionUpdata(helper.getOldVersion(), helper.getNewVersion());
    }


    /**
     * Builds the file-type filter from a comma-separated string; type must be non-null.
     * "image,video" splits into two non-empty pieces and becomes Type IN (image, video), while
     * "image" has no comma and becomes Type = 'image'. When splitting leaves only one non-empty
     * piece, as with "image,", the whole original string including the comma is compared by
     * equality.
     */
    private WhereCondition getJCFileTypeCondition(String type) {
        List<String> list = new ArrayList<>();

        if (type.contains(",")) {
            for (String temp : type.split(",")) {
                if (!TextUtils.isEmpty(temp))
                    list.add(temp);
            }
        }
        if (list == null || list.isEmpty() || list.size() == 1)
            return JCFileTableDao.Properties.Type.eq(type);
        else
            return JCFileTableDao.Properties.Type.in(list);
    }


    /**
     * Lazily reloads the cached login row from the flagged database row, and only when the cache
     * is empty. After a logout the saved row is no longer flagged, so this finds nothing and
     * leaves the cache null until the next login stores a new one.
     */
    private void ifNullInit() {
        if (mLoginUserInfo != null) {
            return;
        }
        mLoginUserInfo = findCurrentUser();
    }

    /**
     * 不管是否登录，都可以根据userid存入用户信息到 LoginUserTable
     * 如果目前db中已存在当前userId记录的用户，则更新db
     */
    private LoginUserTable insertOrUpdateDb(LoginUserTable db) {
        if (db == null) {
            JCLog.w(TAG, "insertOrUpdateDb LoginUserTable()  failed, db is null.");
            return null;
        }
        // Upsert keyed by userId rather than by primary key. When a row with the same userId
        // exists, its id is copied onto the incoming object, so insertOrReplace overwrites that
        // row instead of adding a second one for the same user.
        LoginUserTable isOldDb = findLoginUser(db.getUserId());
        if (isOldDb != null) {
            db.setId(isOldDb.getId());
        }
        long execId = mGreenDaoSession.getLoginUserTableDao().insertOrReplace(db);
        JCLog.i(TAG, "saveOrUpdateDb() exec rowId : +" + execId + ", db = " + db);
        // Returns the same object when greenDAO reports a positive row id and null otherwise;
        // callers assign this result straight into the cached user field.
        if (execId > 0) {
            return db;
        }
        return null;
    }

    // 针对近期记录按时间排序
    private List<BoxRecentItemEntity> sortByOperTimeRecentItemList(List<BoxRecentItemEntity> oldList) {
        // Lists with fewer than two entries come back unchanged. The comparator reports o1 as
        // first only when its time is greater and calls every other pair equal. The list is sorted
        // in place and the same object is returned.
        if (oldList == null || oldList.size() < 2) {
            return oldList;
        }
        Collections.sort(oldList, (o1, o2) -> {
            if (o1 != null && o2 != null) {
                if (o1.getTime() > o2.getTime()) {
                    return -1;
                }
            }
            return 0;
        });
        return oldList;
    }

    // 针对近期记录按时间排序
    private ArrayList<BoxRecentEntity> sortByOperTimeRecentList(ArrayList<BoxRecentEntity> oldList) {
        // Same in-place ordering as the item-list sort, using getOper_date as the compared value;
        // null lists and single-entry lists are returned as they are.
        if (oldList == null || oldList.size() < 2) {
            return oldList;
        }
        Collections.sort(oldList, (o1, o2) -> {
            if (o1 != null && o2 != null) {
                if (o1.getOper_date() > o2.getOper_date()) {
                    return -1;
                }
            }
            return 0;
        });
        return oldList;
    }

    /**
     * 版本变化的升级
     *
     * @param oldVersion
     * @param version
     */
    private void versionUpdata(int oldVersion, int version) {

        // Holds when upgrading from below version 20 to version 20 or later. It backfills md5 for
        // the local zip/video rows from queryJCFile, hashing each file.
        if (oldVersion < 20 && version >= 20) {
            List<JCFileTable> jcFileTables = JCDbManager.getInstance().queryJCFile();
            if (jcFileTables == null)
                return;
            // Hashing reads each file from storage, so without storage permission the whole
            // backfill is skipped.
            if (!AppUtils.hasStoragePermission())
                return;
            for (JCFileTable temp : jcFileTables) {
                if (TextUtils.isEmpty(temp.getPath())) {
                    continue;
                }
                // Rows whose path is empty, or whose hash comes back empty, keep their stored md5.
                // Each successful hash is written back one row at a time through updateFileTable,
                // which also refreshes the row's timestamp.
                String md5 = FileUtil.getFileMd5(new File(temp.getPath()));
                if (TextUtils.isEmpty(md5)) {
                    continue;
                }
                temp.setMd5(md5);
                JCDbManager.getInstance().updateFileTable(temp);
            }
            JCLog.i(TAG, "jcFileTables  update 20");
        }
    }

    /**
     * 清除超过maxAge时间的近期记录
     *
     * @return
     */
    public boolean clearTimeoutBoxRecent(String boxCode, long maxAge) {
        JCLog.i(TAG, "clearTimeoutBoxRecent() boxCode = " + boxCode + ", maxAge : " + maxAge);
        // Deletes this box's rows whose OperTime is older than now minus maxAge. For example,
        // maxAge 86400000 at now = 1000000000000 removes rows with OperTime below 999913600000. An
        // empty boxCode or a non-positive maxAge deletes nothing and returns false.
        if (!TextUtils.isEmpty(boxCode) && maxAge > 0) {
            // The bulk delete runs as one SQL DELETE and leaves entity objects already loaded in
            // the session attached; the other bulk deletes in this class work the same way.
            mGreenDaoSession.getBoxOperTableDao().queryBuilder()
                    .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                            BoxOperTableDao.Properties.OperTime.lt(System.currentTimeMillis() - maxAge))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }
        return false;
    }

    /**
     * 清除已过期的用户缓存数据
     *
     * @return
     */
    synchronized void clearUserCacheTimeout() {
        JCLog.i(TAG, "clearUserCacheTimeout()");
        // Removes only rows that have a positive MaxAge and an Expires time already passed. Rows
        // with MaxAge 0 or less stay, however old their Expires value is. The method is
        // synchronized on the manager instance.
        mGreenDaoSession.getUserCacheTableDao().queryBuilder()
                .where(UserCacheTableDao.Properties.Expires.lt(System.currentTimeMillis()),
                        UserCacheTableDao.Properties.MaxAge.gt(0)
                )
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除当前登录用户某一类的缓存数据，tag为空时删除该类全部缓存
     */
    <T> void deleteUserCacheData(Class<T> clz, String tag) {
        JCLog.i(TAG, "deleteUserCacheData()  " + clz + "|" + tag);
        // Rows are keyed by the class's canonical name plus the user id from getLoginUserId. That
        // id is 0 when nobody is logged in, so such a call targets rows stored under user 0.
        QueryBuilder<UserCacheTable> builder = mGreenDaoSession.getUserCacheTableDao().queryBuilder()
                .where(UserCacheTableDao.Properties.Name.eq(clz.getCanonicalName()),
                        UserCacheTableDao.Properties.UserId.eq(getLoginUserId()));
        // Without a tag, the delete covers every tag of that class for the user.
        if (!TextUtils.isEmpty(tag)) {
            builder.where(UserCacheTableDao.Properties.Tag.eq(tag));
        }
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 查找用户缓存数据，validPeriodTimeMilliseconds > 0 时只查找该时间段内的数据
     */
    <T> UserCacheEntity<T> findUserCacheData(Class<T> clz, String tag, long userId, long validPeriodTimeMilliseconds) {
        try {
            // Unlike saveOrUpdateUserCacheData, the tag condition is always added here, even when
            // the tag is empty, and the user id comes from the caller rather than from the cached
            // login.
            QueryBuilder<UserCacheTable> builder = mGreenDaoSession.getUserCacheTableDao().queryBuilder()
                    .where(UserCacheTableDao.Properties.Name.eq(clz.getCanonicalName()),
                            UserCacheTableDao.Properties.UserId.eq(userId),
                            UserCacheTableDao.Properties.Tag.eq(tag));
            // With a positive window, only recently written rows count: a window of 60000 at now =
            // 500000 keeps rows with Time above 440000. Zero or a negative value disables the
            // window.
            if (validPeriodTimeMilliseconds > 0) {
                builder.where(UserCacheTableDao.Properties.Time.gt(System.currentTimeMillis() - validPeriodTimeMilliseconds));
            }
            // limit(1) together with newest-first ordering lets unique() return the latest of
            // several matching rows instead of failing on duplicates.
            UserCacheTable table = builder.limit(1).offset(0)
                    .orderDesc(UserCacheTableDao.Properties.Time)
                    .unique();
            if (table == null) {
                return null;
            }
            return new UserCacheEntity<>(clz, table);
        } catch (Exception e) {
            JCLog.e(TAG, "findUserCacheData Exception: " + e);
            return null;
        }
    }

    /**
     * 保存或更新用户缓存数据，数据列表为空时删除对应缓存
     */
    <T> void saveOrUpdateUserCacheData(UserCacheEntity<T> data, Class<T> clz) {
        JCLog.i(TAG, "saveOrUpdateUserCacheData()");
        if (data == null) {
            JCLog.d(TAG, "saveOrUpdateUserCacheData() failed,data is null");
            return;
        }
        try {
            // The lookup uses the class name and the entity's own user id. The tag narrows it only
            // when the tag is non-empty, so an untagged save matches rows of every tag.
            QueryBuilder<UserCacheTable> builder = mGreenDaoSession.getUserCacheTableDao().queryBuilder()
                    .where(UserCacheTableDao.Properties.Name.eq(clz.getCanonicalName()),
                            UserCacheTableDao.Properties.UserId.eq(data.getUserId()));
            if (!TextUtils.isEmpty(data.getTag())) {
                builder.where(UserCacheTableDao.Properties.Tag.eq(data.getTag()));
            }
            // A null or empty data list turns the save into a delete of the matching rows, so
            // saving nothing clears that cache entry.
            if (data.getDataList() == null || data.getDataList().isEmpty()) {
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
                return;
            }
            // Passing the existing row to getUserCacheTableDb keeps its id, so insertOrReplace
            // overwrites it. If several rows match, unique() throws; the exception is only logged
            // and the table is left unchanged.
            UserCacheTable oldTable = builder.unique();
            UserCacheTable saveTable = data.getUserCacheTableDb(clz,
                    oldTable == null ? new UserCacheTable() : oldTable);
            mGreenDaoSession.getUserCacheTableDao().insertOrReplace(saveTable);
        } catch (Exception e) {
            JCLog.e(TAG, "saveOrUpdateUserCacheData Exception: " + e);
        }
    }

    /*****************************************
     * debug use
     ****************************************/

    //清空JCFile表
    public void debugDeleteJcFile(){
            // Removes every file index row, both local rows with no BoxTag and rows of any box.
            mGreenDaoSession.getJCFileTableDao().deleteAll();
    }

    /**
     * 清除boxCode中指定的近期记录
     *
     * @param boxCode
     * @param boxRecents
     * @return boxCode为空或没有记录时返回false
     */
    public boolean deleteBoxRecent(String boxCode, BoxRecentEntity... boxRecents) {
        JCLog.i(TAG, "deleteBoxRecent() boxCode = " + boxCode + ", recents : " + boxRecents);
        // Only non-null entries with a non-negative id are collected. The delete is also limited
        // to the given box, so an id belonging to another box is left alone. Returns true whenever
        // the box code and array are non-empty, even if no id qualified or no row was deleted.
        if (!TextUtils.isEmpty(boxCode) && boxRecents != null && boxRecents.length >= 1) {
            List<Long> idList = new ArrayList<>();
            for (BoxRecentEntity temp : boxRecents) {
                if (temp != null && temp.getId() >= 0) {
                    idList.add(temp.getId());
                }
            }
            mGreenDaoSession.getBoxOperTableDao()
                    .queryBuilder()
                    .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                            BoxOperTableDao.Properties.Id.in(idList))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }
        return false;
    }

    /**
     * 清除boxCode的全部近期记录
     *
     * @param boxCode
     * @return boxCode为空时返回false
     */
    public boolean deleteBoxRecent(String boxCode) {
        JCLog.i(TAG, "deleteBoxRecent() boxCode = " + boxCode);
        // Removes every operation row of the box, of any age and type; an empty code returns false
        // without touching the table.
        if (TextUtils.isEmpty(boxCode)) {
            return false;
        }
        mGreenDaoSession.getBoxOperTableDao()
                .queryBuilder()
                .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        return true;
    }


    /**
     * 清除boxcode中的多个file文件的操作记录
     *
     * @param boxCode
     * @param path
     * @return boxCode为空或没有有效路径时返回false
     */
    public boolean deleteBoxRecentByDeleteFile(String boxCode, String... path) {
        JCLog.i(TAG, "deleteBoxRecentByDeleteFile() boxCode = " + boxCode + ", path = " + path);
        // Paths are matched exactly against RemoteFullPath. Empty strings are dropped, and if none
        // remain, nothing is deleted and false is returned.
        if (!TextUtils.isEmpty(boxCode) && path != null && path.length >= 1) {
            List<String> list = new ArrayList<>();
            for (String temp : path) {
                if (!TextUtils.isEmpty(temp))
                    list.add(temp);
            }
            if (list.isEmpty()) {
                return false;
            }
            mGreenDaoSession.getBoxOperTableDao()
                    .queryBuilder()
                    .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                            BoxOperTableDao.Properties.RemoteFullPath.in(list))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }
        return false;
    }

    /**
     * 清除boxcode中的多个file文件的操作记录
     *
     * @param boxCode
     * @param pathList
     * @return boxCode为空或路径列表为空时返回false
     */
    public boolean deleteBoxRecentByDeleteFile(String boxCode, List<String> pathList) {
        JCLog.i(TAG, "deleteBoxRecentByDeleteFile() boxCode = " + boxCode + ", path = " + pathList);
        // Resolves ids one path at a time, with one query each, and then deletes them in a single
        // transaction. It returns true whenever the arguments are non-empty, including when no row
        // matched. Unlike the varargs form, empty path strings are queried as they are.
        if (TextUtils.isEmpty(boxCode) || pathList == null || pathList.isEmpty()) {
            return false;
        }
        List<Long> ids = new ArrayList<>();
        for (String temp : pathList) {
            List<BoxOperTable> queryList = mGreenDaoSession.getBoxOperTableDao()
                    .queryBuilder()
                    .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                            BoxOperTableDao.Properties.RemoteFullPath.eq(temp))
                    .list();
            if (queryList == null) {
                continue;
            }
            for (BoxOperTable item : queryList) {
                ids.add(item.getId());
            }
        }
        mGreenDaoSession.getBoxOperTableDao().deleteByKeyInTx(ids);
        return true;
    }

    /**
     * 保存or更新近期记录
     *
     * @param userInfo
     * @return
     */
    public boolean saveOrUpdateBoxRecentByTask(TaskInfoTable userInfo) {
        JCLog.i(TAG, "saveOrUpdateBoxRecentByTask() taskInfo = " + userInfo);
        if (userInfo == null) {
            JCLog.w(TAG, "saveOrUpdateBoxRecentByTask() failed, taskInfo is empty.");
            return false;
        }
        // A fresh row is built from the task and matched against existing rows with the same box,
        // remote path and operation type, newest OperTime first.
        BoxOperTable saveDb = new BoxOperTable(userInfo);
        JCLog.i(TAG, "saveOrUpdateBoxRecentByTask() saveDb = " + saveDb);
        List<BoxOperTable> queryList = mGreenDaoSession
                .getBoxOperTableDao()
                .queryBuilder()
                .where(BoxOperTableDao.Properties.BoxCode.eq(saveDb.getBoxCode()),
                        BoxOperTableDao.Properties.RemoteFullPath.eq(saveDb.getRemoteFullPath()),
                        BoxOperTableDao.Properties.Type.eq(saveDb.getType()))
                .orderDesc(BoxOperTableDao.Properties.OperTime)
                .list();
        BoxOperTable isExist = null;
        if (queryList != null && !queryList.isEmpty()) {
            isExist = queryList.get(0);
        }
        JCLog.i(TAG, "TEST: saveOrUpdateBoxRecentByTask() isExist : " + isExist + "  ");
        // Only the newest match is overwritten: the new row takes its id, so update replaces it
        // with the task's current data, while older rows with the same key stay. With no match the
        // row is saved as new. Both paths return true.
        if (isExist != null) {
            saveDb.setId(isExist.getId());
            JCLog.i(TAG, "saveOrUpdateBoxRecentByTask() update : " + saveDb);
            mGreenDaoSession.getBoxOperTableDao().update(saveDb);
        } else {
            mGreenDaoSession.getBoxOperTableDao().save(saveDb);
            JCLog.i(TAG, "saveOrUpdateBoxRecentByTask() save : " + saveDb);
        }
        return true;
    }

    /**
     * 查询某一个box的历史操作记录数据 只查询7天时间内的数据
     *
     * @param boxCode
     * @param keyword
     * @return
     */
    public List<BoxRecentItemEntity> findAllBoxRecentItemEntity(String boxCode, String keyword) {
        JCLog.i(TAG, "findAllBoxRecentItemEntity() boxCode = " + boxCode + ",keywords = " + keyword);

        long start = System.currentTimeMillis();
        // The window is 604800000 ms, which is 7 × 24 × 3600 × 1000, so only rows with OperTime in
        // the last seven days are read.
        QueryBuilder<BoxOperTable> queryBuilder = mGreenDaoSession.getBoxOperTableDao().queryBuilder()
                .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                        BoxOperTableDao.Properties.OperTime.ge(System.currentTimeMillis() - 604800000L));

        JCLog.i(TAG, "findAllBoxRecentItemEntity() boxCode = " + boxCode + ", keywords = " + keyword);
        if (!TextUtils.isEmpty(keyword)) {
            // A non-empty keyword becomes a LIKE '%keyword%' substring match on FileName.
            queryBuilder.where(BoxOperTableDao.Properties.FileName.like("%" + keyword + "%"));
        }
        List<BoxOperTable> dbList = queryBuilder
                .orderDesc(BoxOperTableDao.Properties.OperTime)
                .list();

        JCLog.i(TAG, "findAllBoxRecentItemEntity() dbList = " + dbList);
        // 将数据按照 date-type-fileType 归组
        if (dbList == null || dbList.isEmpty()) {
            JCLog.w(TAG, "findAllBoxRecentItemEntity()  dbList is empty.");
            return null;
        }
        Map<String, ArrayList<BoxRecentEntity>> itemDayMap = new HashMap<>();

        for (BoxOperTable temp : dbList) {
            if (temp == null) continue;
            BoxRecentEntity tempEntity = temp.getRecentEntity();
            long date = temp.getOperDate();
            int operType = temp.getType();
            int fileType = tempEntity.getFile_type();
            // Rows with a non-positive date, or a negative operation or file type, are skipped and
            // never appear in any group.
            if (date <= 0 || operType < 0 || fileType < 0) {
                continue;
            }

            // Example keys: date 1000, type 1 and file type 2 give "1000-1-2", so all such rows of
            // that day form one group. File type 5 with path /a/b.jpg gives "1000-1-5:/a/b.jpg",
            // so those rows group only with rows of the same path.
            String key = date + "-" + operType + "-" + fileType;
            // 文件类型不为2、3时，加入path进行区别
            if(fileType!=2 && fileType!=3) {
                key += ":" +temp.getRemoteFullPath();
            }
            // A list is created the first time a key appears. Rows arrive newest-first from the
            // query, so each group's list is newest-first too.
            ArrayList<BoxRecentEntity> tempDayRecords = null;
            if (itemDayMap.containsKey(key)) {
                tempDayRecords = itemDayMap.get(key);
                if (tempDayRecords == null) {
                    tempDayRecords = new ArrayList<>();
                }
            } else {
                tempDayRecords = new ArrayList<>();
            }

            tempDayRecords.add(tempEntity);
            itemDayMap.put(key, tempDayRecords);
        }


        JCLog.i(TAG, "itemDayMap " + itemDayMap.size());
        List<BoxRecentItemEntity> resultList = new ArrayList<>();
        // HashMap iteration order is arbitrary, so the groups are built here in no set order and
        // sorted by time afterwards.
        for (Map.Entry<String, ArrayList<BoxRecentEntity>> entry : itemDayMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<BoxRecentEntity> value = entry.getValue();

            if (TextUtils.isEmpty(key) || value == null || value.isEmpty()) {
                continue;
            }
            // Each group's header fields come from its first entry, which is its newest row, and
            // the whole list is attached as the group's children.
            BoxRecentEntity firstOne = value.get(0);

            BoxRecentItemEntity tempEnity = new BoxRecentItemEntity();
            tempEnity.setDate(firstOne.getDate());
            tempEnity.setTime(firstOne.getOper_date());
            tempEnity.setOperName(firstOne.getOper_name());
            tempEnity.setOperType(firstOne.getOper_type());
            tempEnity.setOperdate(firstOne.getOper_time());
            tempEnity.setFileType(firstOne.getFile_type());
            tempEnity.setList(value);
            resultList.add(tempEnity);
        }

        resultList = sortByOperTimeRecentItemList(resultList);

        JCLog.w(TAG, "findAllBoxRecentItemEntity() time(" + (System.currentTimeMillis() - start) + ") resultList : " + (resultList == null ? "null" : resultList.size()));
        return resultList;
    }

    /**
     * 获取box某一天某种操作、某种文件类型的记录
     *
     * @param boxCode
     * @param date
     * @param operType
     * @param fileType
     * @return
     */
    public List<BoxRecentEntity> findAllRecentListByDayWithOper(String boxCode, Long date, int operType, int fileType) {
        JCLog.i(TAG, "findAllRecentListByDayWithOper() boxCode = " + boxCode + ",date = " + date
                + ", operType = " + operType + ", fileType = " + fileType);

        // An empty box code or any negative argument returns null. The day and operation type are
        // filtered in SQL, but the file type lives on the converted entity, so it is compared in
        // memory below.
        if (TextUtils.isEmpty(boxCode) || date < 0 || operType < 0 || fileType < 0) {
            JCLog.w(TAG, "findAllRecentListByDayWithOper() failed, params is invalid. something may be empty.");
            return null;
        }
        List<BoxOperTable> dbList = mGreenDaoSession.getBoxOperTableDao().queryBuilder()
                .where(BoxOperTableDao.Properties.BoxCode.eq(boxCode),
                        BoxOperTableDao.Properties.OperDate.eq(date),
                        BoxOperTableDao.Properties.Type.eq(operType))
                .orderDesc(BoxOperTableDao.Properties.OperTime)
                .list();

        JCLog.i(TAG, "findAllBoxRecentItemEntity() dbList = " + dbList);
        if (dbList == null || dbList.isEmpty()) {
            JCLog.w(TAG, "findAllBoxRecentItemEntity()  dbList is empty.");
            return null;
        }

        List<BoxRecentEntity> tmpList = new ArrayList<>();
        for (BoxOperTable temp : dbList) {
            if (temp == null) continue;
            BoxRecentEntity tempEntity = temp.getRecentEntity();
            int tmpFileType = tempEntity.getFile_type();
            if (tmpFileType != fileType) {
                continue;
            }
            tmpList.add(tempEntity);
        }
        JCLog.i(TAG, "tmpList " + tmpList);
        // May return an empty list when the day has rows but none with the requested file type,
        // whereas a day with no rows at all returns null.
        return tmpList;
    }

    /**
     * 查询备份相关的未完成任务
     *
     * @return
     */
    public List<TaskInfoTable> findAllBackupActivityTask(String boxcode) {
        JCLog.i(TAG, "findAllBackupActivityTask boxCode=" + boxcode);
        ifNullInit();
        QueryBuilder<TaskInfoTable> qb = mGreenDaoSession.getTaskInfoTableDao().queryBuilder();
        // Matches tasks of the box that either carry a non-null SourceType equal to
        // STATE_THREE_ALIAS or have TaskType STATE_THREE. It excludes rows whose State is 6, the
        // value findAllFinishedTask queries, and applies no ordering.
        List<TaskInfoTable> list = qb.where(TaskInfoTableDao.Properties.BoxCode.eq(boxcode),
                qb.or(qb.and(TaskInfoTableDao.Properties.SourceType.isNotNull(), TaskInfoTableDao.Properties.SourceType.eq(TaskStates.STATE_THREE_ALIAS)),
                        TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_THREE)
                ),
                TaskInfoTableDao.Properties.State.notEq(6)).list();
        return list;
    }

    /**
     * 查询所有未完成的任务，按状态和创建时间排序
     *
     * @return
     */
    public List<TaskInfoTable> findAllActivityAndFaildTask(String boxcode) {

        JCLog.i(TAG, "findAllActivityAndFaildTask boxCode=" + boxcode);
        ifNullInit();
        QueryBuilder<TaskInfoTable> qb = mGreenDaoSession.getTaskInfoTableDao().queryBuilder();
        // Returns every task of the box whose State is not 6, ordered by State ascending and then
        // CreateDate ascending, so within one state the oldest task comes first.
        List<TaskInfoTable> list = qb.where(TaskInfoTableDao.Properties.BoxCode.eq(boxcode)
                , TaskInfoTableDao.Properties.State.notEq(6))
                .orderAsc(TaskInfoTableDao.Properties.State, TaskInfoTableDao.Properties.CreateDate)
                .list();
        return list;
    }


    public List<TaskInfoTable> findAllFinishedTask(String boxcode, int type) {
        JCLog.d(TAG, "findAllFinishedTask boxCode=" + boxcode + " | taskType=" + type);
        ifNullInit();
        // The type argument picks one of three filters: 0 means every task type, the value of
        // STATE_ONE means that type only, and any other value, such as 7, means TaskType STATE_TWO
        // or STATE_THREE. All three read rows with State 6 and put the latest FinishDate first.
        if (type == 0) {
            List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                    .where(TaskInfoTableDao.Properties.BoxCode.eq(boxcode), TaskInfoTableDao.Properties.State.eq(6))
                    .orderDesc(TaskInfoTableDao.Properties.FinishDate).list();
            return list;
        } else if (TaskStates.STATE_ONE.intValue() == type) {
            List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder().where(TaskInfoTableDao.Properties.BoxCode.eq(boxcode),
                    TaskInfoTableDao.Properties.TaskType.eq(type),
                    TaskInfoTableDao.Properties.State.eq(6)
            ).orderDesc(TaskInfoTableDao.Properties.FinishDate).list();
            return list;
        } else {
            QueryBuilder<TaskInfoTable> qb = mGreenDaoSession.getTaskInfoTableDao().queryBuilder();
            List<TaskInfoTable> list = qb.where(TaskInfoTableDao.Properties.BoxCode.eq(boxcode),
                    qb.or(TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_TWO),
                            TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_THREE)),
                    TaskInfoTableDao.Properties.State.eq(6)
            ).orderDesc(TaskInfoTableDao.Properties.FinishDate).list();
            return list;
        }
    }

    /**
     * 按状态和任务类型查询任务，已完成状态交给findAllFinishedTask
     */
    public List<TaskInfoTable> findAllTaskByState(String boxCode, int state, int taskType) {
        ifNullInit();
        // State 6 is delegated so it gets findAllFinishedTask's FinishDate ordering. Other states
        // use the same three-way type split but are ordered by CreateDate ascending.
        if (6 == state) {
            return findAllFinishedTask(boxCode, taskType);
        }
        if (taskType == 0) {
            List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                    .where(TaskInfoTableDao.Properties.BoxCode.eq(boxCode), TaskInfoTableDao.Properties.State.eq(state))
                    .orderAsc(TaskInfoTableDao.Properties.State, TaskInfoTableDao.Properties.CreateDate).list();
            return list;
        } else if (TaskStates.STATE_ONE.intValue() == taskType) {
            List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder().where(TaskInfoTableDao.Properties.BoxCode.eq(boxCode),
                    TaskInfoTableDao.Properties.TaskType.eq(taskType),
                    TaskInfoTableDao.Properties.State.eq(state)
            ).orderAsc(TaskInfoTableDao.Properties.State, TaskInfoTableDao.Properties.CreateDate).list();
            return list;
        } else {
            QueryBuilder<TaskInfoTable> qb = mGreenDaoSession.getTaskInfoTableDao().queryBuilder();
            List<TaskInfoTable> list = qb.where(TaskInfoTableDao.Properties.BoxCode.eq(boxCode),
                    qb.or(TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_TWO),
                            TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_THREE)),
                    TaskInfoTableDao.Properties.State.eq(state)
            ).orderAsc(TaskInfoTableDao.Properties.State, TaskInfoTableDao.Properties.CreateDate).list();
            return list;
        }
    }


    /**
     * 删除某一条任务，下载任务同时删除其临时文件
     *
     * @param info
     */
    public void deleteTaskInfo(TaskInfoTable info) {
        JCLog.i(TAG, "deleteTaskInfo() info = " + info);
        if (info == null) {
            JCLog.i(TAG, "deleteTaskInfo() failed， info  invalid.");
            return;
        }
        // Only tasks whose type equals STATE_ONE own a temporary file, named by TempName inside
        // JCDirectoryUtil.getTempDir(). That file is removed if present, and a failed File.delete
        // is ignored.
        if (TaskStates.STATE_ONE.equals(info.getTaskType())) {
            if (!TextUtils.isEmpty(info.getTempName())) {
                String tempPathName = new File(JCDirectoryUtil.getTempDir(), info.getTempName()).getPath();
                if (!TextUtils.isEmpty(tempPathName)) {
                    File tempFile = new File(tempPathName);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }

        // A task without an id still has its temporary file removed, but no row is deleted.
        Long id = info.getId();
        if (id == null) {
            return;
        }
        mGreenDaoSession.getTaskInfoTableDao().deleteByKey(id);
    }

    /**
     * 删除某个boxCode下的全部任务，下载任务同时删除其临时文件
     *
     * @param boxCode
     */
    public void deleteTaskInfoByBoxCode(String boxCode) {
        JCLog.i(TAG, "deleteTaskInfoByBoxCode() boxCode = " + boxCode);
        if (TextUtils.isEmpty(boxCode)) {
            JCLog.i(TAG, "deleteTaskInfoByBoxCode() failed， boxCode  invalid.");
            return;
        }
        List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                .where(TaskInfoTableDao.Properties.BoxCode.eq(boxCode)).list();
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (TaskInfoTable temp : list) {
            // The id is collected before the temp-file handling, so the continue below skips only
            // the file cleanup, never the row delete. All rows of the box are deleted in one
            // transaction.
            ids.add(temp.getId());

            if (TaskStates.STATE_ONE.equals(temp.getTaskType())) {
                if (!TextUtils.isEmpty(temp.getTempName())) {
                    String tempPathName = new File(JCDirectoryUtil.getTempDir(), temp.getTempName()).getPath();
                    if (TextUtils.isEmpty(tempPathName)) {
                        continue;
                    }
                    File tempFile = new File(tempPathName);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }
        mGreenDaoSession.getTaskInfoTableDao().deleteByKeyInTx(ids);
    }

    /**
     * 根据任务id删除任务，下载任务同时删除其临时文件
     *
     * @param id
     */
    public void deleteTaskInfoById(Long id) {
        JCLog.i(TAG, "deleteTaskInfoById() id = " + id);
        if (id == null) {
            JCLog.i(TAG, "deleteTaskInfoById() failed， id  invalid.");
            return;
        }
        // The row is loaded first to learn its type and temp name; an id with no stored row
        // returns without deleting anything.
        TaskInfoTable info = findTaskInfo(id);
        if (info == null) {
            return;
        }
        if (TaskStates.STATE_ONE.equals(info.getTaskType())) {
            if (!TextUtils.isEmpty(info.getTempName())) {
                String tempPathName = new File(JCDirectoryUtil.getTempDir(), info.getTempName()).getPath();
                if (!TextUtils.isEmpty(tempPathName)) {
                    File tempFile = new File(tempPathName);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }
        mGreenDaoSession.getTaskInfoTableDao().deleteByKey(id);
    }

    /**
     * 根据多个任务id删除任务，下载任务同时删除其临时文件
     *
     * @param ids
     */
    public void deleteTaskInfoByIds(List<Long> ids) {
        JCLog.i(TAG, "deleteTaskInfoByIds() ids = " + ids);
        if (ids == null || ids.isEmpty()) {
            JCLog.i(TAG, "deleteByIds() failed， ids  invalid.");
            return;
        }
        for (Long id : ids) {
            TaskInfoTable temp = findTaskInfo(id);
            // Ids whose rows are missing, or that are not STATE_ONE tasks, only skip the file
            // cleanup; the final batch delete still receives every id in the list.
            if (temp == null || !TaskStates.STATE_ONE.equals(temp.getTaskType()) || TextUtils.isEmpty(temp.getTempName())) {
                continue;
            }
            String tempPathName = new File(JCDirectoryUtil.getTempDir(), temp.getTempName()).getPath();
            if (TextUtils.isEmpty(tempPathName)) {
                continue;
            }
            File tempFile = new File(tempPathName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        mGreenDaoSession.getTaskInfoTableDao().deleteByKeyInTx(ids);
    }

    /*****************************************************************************************************/


    public ArrayList<UserBoxEntity> findAllUserBox() {
        ifNullInit();
        ArrayList<UserBoxEntity> resultList = new ArrayList<>();
        // Always returns a new, non-null list. It is empty when no user is cached, when the stored
        // JSON is empty, or when the JSON fails to parse.
        if (mLoginUserInfo == null || TextUtils.isEmpty(mLoginUserInfo.getBoxListJson())) {
            JCLog.i(TAG, "mLoginUserInfo is null or empty");
            return resultList;
        }
        Type type = new TypeToken<List<UserBoxEntity>>() {
        }.getType();

        try {
            // The JSON array stored on the login row is parsed by Gson, using the TypeToken built
            // above for the list element type.
            ArrayList<UserBoxEntity> list = new Gson().fromJson(mLoginUserInfo.getBoxListJson(), type);
            if (list != null && !list.isEmpty()) {
                resultList.addAll(list);
            }
        } catch (JsonSyntaxException e) {
            JCLog.e(TAG, "findAllUserBoxList() failed, " + e.toString());
        }
        JCLog.i(TAG, "findAllUserBox() from db,result = " + resultList);
        if (resultList.size() > 1) {
            Collections.sort(resultList, new Comparator<UserBoxEntity>() {
                @Override
                public int compare(UserBoxEntity o1, UserBoxEntity o2) {
                    // Puts the entry with the larger getLastConn first. Equal values return -1 in
                    // both directions, and a pair involving a null entry compares as equal.
                    if (o1 != null && o2 != null) {
                        if (o1.getLastConn() < o2.getLastConn()) {
                            return 1;
                        }
                        return -1;
                    }
                    return 0;
                }
            });
        }
        return resultList;
    }

    /**
     * 获取当前登录用户信息
     *
     * @return
     */
    public UserEntity getLoginUser() {
        ifNullInit();
        if (mLoginUserInfo != null) {
            // Builds the user entity from the cached login row after ifNullInit has tried to load
            // one; returns null when no row is flagged as logged in.
            return mLoginUserInfo.getUserInfo();
        }
        return null;
    }

    /**
     * 获取最近登录用户的userId
     *
     * @return
     */
    public long getLoginUserId() {
        ifNullInit();
        // Returns 0 when no user is cached or found. findLoginUser rejects 0, so this value never
        // resolves to a stored row.
        if (mLoginUserInfo != null) {
            return mLoginUserInfo.getUserId();
        }
        return 0;
    }

    /**
     * 将任务存入数据库
     *
     * @param item 任务实体
     * @return 存入后的实体对象
     */
    public TaskInfoTable insertOrUpdateTaskInfoDb(TaskInfoTable item) {
        if (item == null) {
            return null;
        }
        // A task's identity is the combination of box code, name, local path, remote path, task
        // type, source type and md5. When a row with all of them exists, its id is copied so
        // insertOrReplace overwrites it. taskType and sourceType are unboxed, so both must be
        // non-null.
        TaskInfoTable tempDb = findTaskInfo(item.getBoxCode(), item.getName()
                , item.getLocalPath(), item.getRemotePath(),
                item.getTaskType().intValue(), item.getSourceType().intValue(), item.getFileMd5());
        if (tempDb != null) {
            item.setId(tempDb.getId());
        }
        long status = mGreenDaoSession.getTaskInfoTableDao().insertOrReplace(item);
        // Returns the same object when greenDAO reports a positive row id, otherwise null.
        return status > 0 ? item : null;
    }

    public void insertOrUpdateTaskInfoDb(List<TaskInfoTable> item) {
        if (item == null || item.isEmpty()) {
            return;
        }
        // Ids are resolved one item at a time, before a single transactional insertOrReplace over
        // the whole list; items must be non-null with non-null task and source types.
        for (TaskInfoTable temp : item) {
            TaskInfoTable tempDb = findTaskInfo(temp.getBoxCode(), temp.getName(), temp.getLocalPath(), temp.getRemotePath(),
                    temp.getTaskType().intValue(), temp.getSourceType().intValue(), temp.getFileMd5());
            if (tempDb != null) {
                temp.setId(tempDb.getId());
            }
        }
        mGreenDaoSession.getTaskInfoTableDao().insertOrReplaceInTx(item);
    }

    /**
     * 根据任务id，查找任务实体
     */
    public TaskInfoTable findTaskInfo(Long taskId) {
        if (taskId == null) {
            return null;
        }
        TaskInfoTable info = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                .where(TaskInfoTableDao.Properties.Id.eq(taskId)).unique();
        return info;
    }

    public TaskInfoTable findTaskInfo(String boxCode, String fileName, String localPath, String remotePath,
                                      int taskType, int soureType, String md5) {
        // Returns null when the name, local path or remote path is empty, which makes
        // insertOrUpdateTaskInfoDb insert such a task as a new row.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath)) {
            JCLog.i(TAG, "findTaskInfo() failed， param  invalid.");
            return null;
        }
        // A null md5 uses an IS NULL test, because an SQL comparison with NULL never matches.
        // Several matches are allowed, and the most recently created one is returned.
        List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                .where(TaskInfoTableDao.Properties.BoxCode.eq(boxCode),
                        TaskInfoTableDao.Properties.Name.eq(fileName),
                        TaskInfoTableDao.Properties.LocalPath.eq(localPath),
                        TaskInfoTableDao.Properties.RemotePath.eq(remotePath),
                        TaskInfoTableDao.Properties.TaskType.eq(taskType),
                        TaskInfoTableDao.Properties.SourceType.eq(soureType),
                        md5 == null ? TaskInfoTableDao.Properties.FileMd5.isNull() : TaskInfoTableDao.Properties.FileMd5.eq(md5))
                .orderDesc(TaskInfoTableDao.Properties.CreateDate)
                .list();

        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public List<TaskInfoTable> findDownloadTaskInfoListByTempName(String tempName) {
        JCLog.i(TAG, "findDownloadTaskInfoListByTempName() tempName = " + tempName);
        if (TextUtils.isEmpty(tempName)) {
            JCLog.i(TAG, "findDownloadTaskInfoListByTempName() failed， tempName  invalid.");
            return null;
        }
        // Returns every STATE_ONE task using the given temp file name, possibly an empty list; an
        // empty name returns null without querying.
        List<TaskInfoTable> list = mGreenDaoSession.getTaskInfoTableDao().queryBuilder()
                .where(TaskInfoTableDao.Properties.TaskType.eq(TaskStates.STATE_ONE), TaskInfoTableDao.Properties.TempName.eq(tempName))
                .list();
        return list;
    }

    /**
     * 是否存在同名的临时下载文件
     *
     * @param localPath
     * @param tempName
     * @return
     */
    public boolean hasShareTaskWithSameTempName(String localPath, String tempName) {
        JCLog.i(TAG, "findShareTaskWithSameTempName localPath=" + localPath + " | tempName=" + tempName);
        ifNullInit();
        // True when at least one share task has both this local path and this temp name; a match
        // on only one of the two does not count.
        List<ShareTaskInfoTable> sameList = mGreenDaoSession.getShareTaskInfoTableDao().queryBuilder()
                .where(ShareTaskInfoTableDao.Properties.LocalPath.eq(localPath),
                        ShareTaskInfoTableDao.Properties.TempName.eq(tempName))
                .list();
        if (sameList == null || sameList.isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * 查找任务实体
     */
    public ShareTaskInfoTable findShareTask(String shareCode, String md5, String name) {
        JCLog.i(TAG, "findShareTask shareCode=" + shareCode + " | md5=" + md5 + " | name=" + name);
        ifNullInit();

        // An empty share code or md5 returns null without querying, so insertOrUpdateShareTaskDb
        // then always inserts. Among duplicates, the newest row by CreateDate wins.
        if (TextUtils.isEmpty(shareCode) || TextUtils.isEmpty(md5)) {
            return null;
        }
        List<ShareTaskInfoTable> list = mGreenDaoSession.getShareTaskInfoTableDao().queryBuilder()
                .where(ShareTaskInfoTableDao.Properties.ShareCode.eq(shareCode),
                        ShareTaskInfoTableDao.Properties.Md5.eq(md5),
                        ShareTaskInfoTableDao.Properties.Name.eq(name))
                .orderDesc(ShareTaskInfoTableDao.Properties.CreateDate).list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }


    /***************************************************************
     * log out
     *************************************************************/
    public boolean onLogout() {
        // Returns false when no user is cached or found. Otherwise it clears the flag on the
        // cached row and saves it, then drops the cache even if the save failed. The DELETE event
        // for UserEntity is posted only when the save succeeded.
        ifNullInit();
        if (mLoginUserInfo == null) {
            return false;
        }
        // 更新db中的用户退出状态
        mLoginUserInfo.setIsLogin(false);
        LoginUserTable isSaveSuccess = insertOrUpdateDb(mLoginUserInfo);
        boolean result = isSaveSuccess != null;
        this.mLoginUserInfo = null;
        JCLog.i(TAG, "onLogout() update login status result : " + result);
        if (result) {
            JCEvent<UserEntity> event = new JCEvent<>(UserEntity.class, JCEventType.DELETE);
            JCEventManager.post(event);
        }
        return result;
    }

    /**
     * 解析token，保存或更新登录用户信息
     */
    public boolean insertOrUpdateLoginUser(String jct, long currentTime) {
        JCLog.i(TAG, "saveOrUpdateLoginUser() token empty = " + TextUtils.isEmpty(jct));
        // Rejects empty tokens and tokens without a dot before decoding; a null result from
        // JCToken.decoder also fails the call.
        if (TextUtils.isEmpty(jct) || !jct.contains(".")) {
            JCLog.w(TAG, "saveOrUpdateLoginUser() failed, token is invalid.");
            return false;
        }
        JSONObject claims = JCToken.decoder(jct);
        if (claims == null) {
            return false;
        }
        // optLong yields 0 when the userId claim is missing, and findLoginUser rejects 0, so such
        // a token always creates a new row. optString likewise yields an empty string for a
        // missing phone claim.
        long userId = claims.optLong("userId");
        String mobile = claims.optString("phone");
        boolean result = false;

        // An existing row for the user is reused, so fields this method does not set, such as the
        // stored box list, survive a new login.
        LoginUserTable currentUser = findLoginUser(userId);
        if (currentUser == null) {
            currentUser = new LoginUserTable();
        }
        // Only this user's row stays flagged as logged in; after a successful save the flag on
        // other users' rows is cleared.
        currentUser.setIsLogin(true);
        currentUser.setToken(jct);
        currentUser.setUserId(userId);
        currentUser.setMobile(mobile);
        currentUser.setLoginTime(currentTime);

        // The cache is replaced by the save result, so a failed save leaves no cached user and
        // skips the unflagging step.
        mLoginUserInfo = insertOrUpdateDb(currentUser);
        result = mLoginUserInfo != null;
        if (result) {
            // The other flagged rows are fetched after the save and unflagged together in one
            // transaction.
            List<LoginUserTable> others = mGreenDaoSession.getLoginUserTableDao().queryBuilder()
                    .where(LoginUserTableDao.Properties.IsLogin.eq(true),
                            LoginUserTableDao.Properties.UserId.notEq(userId))
                    .list();
            for (LoginUserTable other : others) {
                other.setIsLogin(false);
            }
            mGreenDaoSession.getLoginUserTableDao().updateInTx(others);
        }

        return result;
    }

    /**
     * 获取当前登录用户的token
     */
    public String getJCToken() {
        ifNullInit();
        // Returns an empty string, not null, when no user is cached; a cached row's token is
        // returned exactly as stored.
        String result = "";
        if (mLoginUserInfo != null) {
            result = mLoginUserInfo.getToken();
        }
        return result;
    }

    /**
     * 获取当前登录用户的手机号
     */
    public String getLoginUserMobile() {
        ifNullInit();
        // Same shape as getJCToken: an empty string when no user is cached, otherwise the mobile
        // value stored on the row.
        String result = "";
        if (mLoginUserInfo != null) {
            result = mLoginUserInfo.getMobile();
        }
        return result;
    }

    /**
     * 更新当前登录用户的用户信息
     *
     * @param userInfo
     * @return
     */
    @SuppressLint("CheckResult")
    public boolean insertOrUpdateLoginUser(UserEntity userInfo) {
        JCLog.i(TAG, "insertOrUpdateLoginUser() userInfo = " + userInfo);
        // Reads the cache field directly without calling ifNullInit, so it needs a user already
        // loaded by init or by a login.
        if (mLoginUserInfo == null || userInfo == null) {
            JCLog.w(TAG, "saveOrUpdateLoginUser() failed, currentLoinUser or userInfo is null.");
            return false;
        }
        mLoginUserInfo.updateUserInfo(userInfo);
        // The merged row replaces the cache. If the save fails, the cache becomes null and the
        // next ifNullInit reloads whatever row is still flagged in the database.
        mLoginUserInfo = insertOrUpdateDb(mLoginUserInfo);
        boolean result = mLoginUserInfo != null;
        if (result) {
            // The updated info is captured before scheduling. Observable.just with
            // observeOn(mainThread) then delivers the UPDATEUSER event on the Android main thread
            // rather than on the calling thread.
            final UserEntity updatedInfo = mLoginUserInfo.getUserInfo();
            Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((integer) -> {
                        JCEvent<UserEntity> data = new JCEvent<>(UserEntity.class, JCEventType.UPDATEUSER);
                        data.setData(updatedInfo);
                        JCEventManager.post(data);
                    });
        }
        return result;

    }

    /**
     * 更新当前登录用户的box列表，同一个box code只保留一条
     *
     * @param list
     * @return
     */
    @SuppressLint("CheckResult")
    public boolean insertOrUpdateLoginUserBox(List<UserBoxEntity> list) {
        // Requires a cached user and a non-null list; an empty list is saved as an empty box list
        // and still posts the update event.
        if (mLoginUserInfo == null || list == null) {
            JCLog.w(TAG, "saveOrUpdateLoginUser() failed, currentLoinUser  is null.");
            return false;
        }
        // filter same box code, keep the first entry of each
        Map<String, UserBoxEntity> map = new HashMap<>();
        List<UserBoxEntity> tempList = new ArrayList<>();
        // Keeps the first entry for each box code, so codes A, B, A give two entries: the first A
        // and B. Entries must be non-null because getCode is called on each.
        for (UserBoxEntity temp : list) {
            String boxCode = temp.getCode();
            if (map.containsKey(boxCode)) {
                continue;
            }
            map.put(boxCode, temp);
        }
        // Values come out in HashMap order, not input order; findAllUserBox sorts them by last
        // connection when they are read back.
        for (Map.Entry<String, UserBoxEntity> entry : map.entrySet()) {
            tempList.add(entry.getValue());
        }

        JCLog.i(TAG, "返回的不重复集合大小为" + tempList.size());
        mLoginUserInfo.updateBoxList(tempList);
        mLoginUserInfo = insertOrUpdateDb(mLoginUserInfo);
        boolean result = mLoginUserInfo != null;
        if (result) {
            // 通知box列表已更新
            Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((integer) -> {
                        JCEvent<UserBoxEntity> data = new JCEvent<>(UserBoxEntity.class, JCEventType.UPDATE_LIST);
                        data.setDataList(tempList);
                        JCEventManager.post(data);
                    });
        }
        return result;
    }

    /*************************************************************************************
     * query, insert, update jc Data
     ****************************************************************************************/


    /**
     * 查询box相册中的图片或视频
     * 有当前box的逻辑根目录时，匹配 逻辑根目录/相册(视频)/
     * 否则匹配 /file、/file/.inner、/file/.ext 下的相册(视频)目录
     */
    public List<JCFileTable> queryBoxFileCameraSortByNameMd5(String boxTag, String fileType) {
        String parent;
        // fileType "image" selects the 相册 folder and any other value selects 视频. The same string
        // also becomes the Type filter through getJCFileTypeCondition.
        if ("image".equals(fileType)) {
            parent = "相册";
        } else {
            parent = "视频";
        }
        String boxLogicRoot = null;
        QueryBuilder<JCFileTable> builder = mGreenDaoSession.getJCFileTableDao().queryBuilder();
        // The box currently connected through JCBoxManager decides the path scope, so the results
        // depend on which box is connected, not only on boxTag.
        UserBoxEntity currBox = JCBoxManager.getInstance().findCurrConn();
        if (currBox != null) {
            boxLogicRoot = currBox.getBoxLogicRoot();
        }
        if(!TextUtils.isEmpty(boxLogicRoot)){
            // With a logic root of /r, the path must start with /r/相册/ or /r/视频/. Descending order
            // by Md5 and then Name puts rows with equal hashes next to each other.
            return builder.where(
                    JCFileTableDao.Properties.BoxTag.eq(boxTag),
                    JCFileTableDao.Properties.Path.like(boxLogicRoot +File.separator  + parent + File.separator + "%"),
                    getJCFileTypeCondition(fileType))
                    .orderDesc(
                            JCFileTableDao.Properties.Md5,
                            JCFileTableDao.Properties.Name)
                    .list();
        }else {

            // Without a logic root, three fixed prefixes are accepted: /file/<folder>/,
            // /file/.inner/<folder>/ and /file/.ext/<folder>/.
            return builder.where(
                    JCFileTableDao.Properties.BoxTag.eq(boxTag),
                    builder.or(
                            JCFileTableDao.Properties.Path.like("/file"+File.separator + parent + File.separator + "%"),
                            JCFileTableDao.Properties.Path.like("/file"+File.separator + ".inner" + File.separator + parent + File.separator + "%"),//内置卡
                            JCFileTableDao.Properties.Path.like("/file"+File.separator + ".ext" + File.separator + parent + File.separator + "%")),  //外置卡
                    getJCFileTypeCondition(fileType))
                    .orderDesc(
                            JCFileTableDao.Properties.Md5,
                            JCFileTableDao.Properties.Name)
                    .list();

        }
    }


    /**
     * 查询box下指定类型的全部文件
     *
     * @param boxTag
     * @param fileType
     * @return
     */
    public List<JCFileTable> queryBoxFileSortByRid(String boxTag, String fileType) {
        // Returns every row of the box matching the type filter, ordered by RemoteId descending.
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.eq(boxTag),
                getJCFileTypeCondition(fileType))
                .orderDesc(
                        JCFileTableDao.Properties.RemoteId)
                .list();
    }

    public List<JCFileTable> queryJCFile() {
        // Rows with no BoxTag are the local-file rows in the queries of this class. This query
        // limits them to the literal types zip and video, and it is the list versionUpdata
        // backfills with md5 values.
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Type.in("zip", "video")
        )
                .orderDesc(
                        JCFileTableDao.Properties.RemoteId)
                .list();
    }


    public List<JCFileTable> queryJcAllFileLocalSortByRid(String fileType, List<FileCategory> parents) {

        // parents must be non-null. Each category contributes its showName, and a row matches when
        // its Parent equals any of them.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < parents.size(); i++) {
            strings.add(parents.get(i).showName);
        }

        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Parent.in(strings),
                getJCFileTypeCondition(fileType))
                .orderDesc(
                        JCFileTableDao.Properties.RemoteId)
                .list();
    }

    public List<JCFileTable> queryJcAllFileLocalSortByTime(String fileType) {

        // Only local rows with a parent set are returned, newest LastModify first.
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Parent.isNotNull(),
                getJCFileTypeCondition(fileType)
                )
                .orderDesc(
                        JCFileTableDao.Properties.LastModify)
                .list();
    }


    /**
     * 根据备份文件的rid查找，存入db，如果存在就更新
     */
    public void insertOrUpdateFileTable(JCFileTable fileBean) {

        JCLog.i(TAG, "TEST_JCFILE:insertOrUpdateFileTable:fileBean=" + fileBean);
        try {
            // RemoteId is the matching key. queryJcFileByRid uses unique(), so duplicate RemoteIds
            // throw and end up in the catch below.
            JCFileTable select = queryJcFileByRid(fileBean.getRemoteId());
            if (select == null) {
                if (TextUtils.isEmpty(fileBean.getMd5())) {
                    JCFileTableUtils.buildMd5(fileBean);
                }

                // For a new row, an empty md5 is first filled by JCFileTableUtils.buildMd5, and
                // the id is cleared so insert assigns a fresh key.
                fileBean.setId(null);
                long count = insertFileTable(fileBean);
                JCLog.i(TAG, "TEST_JCFILE:insertFileTable:id=" + count);
            } else {
                // An existing row's id is copied onto the incoming object. An empty incoming md5
                // is replaced by the stored one, or rebuilt when none is stored, so a known hash
                // is kept across updates.
                fileBean.setId(select.getId());
                if (TextUtils.isEmpty(fileBean.getMd5())) {
                    if (TextUtils.isEmpty(select.getMd5())) {
                        JCFileTableUtils.buildMd5(fileBean);
                    } else {
                        fileBean.setMd5(select.getMd5());
                    }
                }

                updateFileTable(fileBean);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get no signal that the write did not
            // happen.
            e.printStackTrace();
        }
    }

    /**
     * 根据备份文件的rid查找
     *
     * @return
     */
    public JCFileTable queryJcFileByRid(String RemoteId) {

        // Matches by RemoteId across local and box rows alike; returns null when no row matches,
        // and unique() throws when more than one does.
        JCFileTable one = mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.RemoteId.eq(RemoteId))
                .unique();
        return one;
    }


    public List<JCFileTable> queryLocalFileByParentDir(String parentDir) {
        // parentDir must be non-null. A trailing slash is added so that /a/b matches /a/b/x.jpg
        // but not /a/bc/x.jpg.
        String pdir = parentDir;
        if (!pdir.endsWith("/")) {
            pdir += "/";
        }

        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.RemoteId.like(pdir + "%"))
                .list();

    }

    /**
     * 本地相册目录下的文件，按md5、名称排序
     */
    public List<JCFileTable> queryLocalFileParentSortByNameMd5(String fileType) {
        // Returns local rows whose Parent is the CAMERA category's showName, ordered by Md5 and
        // then Name, both descending.
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Parent.in(FileCategory.CAMERA.showName),
                getJCFileTypeCondition(fileType))
                .orderDesc(
                        JCFileTableDao.Properties.Md5,
                        JCFileTableDao.Properties.Name)
                .list();
    }

    /**
     * 本地同一个parent录下的文件排序
     *
     * @param type
     * @param Parent
     * @return
     */
    public List<JCFileTable> queryJcFileLocalSortByTime(String type, String Parent) {
        // Returns local rows under exactly this parent name, newest LastModify first.
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Parent.eq(Parent),
                getJCFileTypeCondition(type))
                .orderDesc(
                        JCFileTableDao.Properties.LastModify)
                .list();
    }

    /**
     * 按类型查询本地文件
     *
     * @return
     */
    public List<JCFileTable> queryJcFileLocalSortByType(String type) {
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                getJCFileTypeCondition(type))
                .orderDesc(
                        JCFileTableDao.Properties.RemoteId)
                .list();
    }

    /**
     * 本地相册目录下的文件
     *
     * @return
     */
    public List<JCFileTable> queryJcFileLocalSortByRid(String type) {
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.isNull(),
                JCFileTableDao.Properties.Parent.in(FileCategory.CAMERA.showName),
                getJCFileTypeCondition(type))
                .orderDesc(
                        JCFileTableDao.Properties.RemoteId)
                .list();
    }

    public List<JCFileTable> queryJcFileBoxSortByTime(String boxTag, String type) {
        return mGreenDaoSession.getJCFileTableDao().queryBuilder().where(
                JCFileTableDao.Properties.BoxTag.eq(boxTag),
                getJCFileTypeCondition(type))
                .orderDesc(
                        JCFileTableDao.Properties.LastModify)
                .list();
    }

    /**
     * greenDAO deletes by the entity's primary key, so the given row needs its id set.
     */
    public void deleteFileTable(JCFileTable db) {
        mGreenDaoSession.getJCFileTableDao().delete(db);
    }

    public void localFileMigration(String oldDir, String destDir) {
        JCLog.i(TAG, "localFileMigration oldDir: " + oldDir + " | destDir: " + destDir);
        if (TextUtils.isEmpty(oldDir) || TextUtils.isEmpty(destDir)) {
            return;
        }
        // Files are copied before any row is rewritten. The rows then have the first occurrence of
        // oldDir in RemoteId and Path replaced by destDir; for example, oldDir /s/A and destDir
        // /s/B turn /s/A/x.jpg into /s/B/x.jpg.
        final File fileOldDir = new File(oldDir);
        if (!fileOldDir.exists()) {
            JCLog.w(TAG, "localFileMigration oldDir not exists!");
            return;
        }
        // copy the file to destDir.
        FileUtil.copyFolderWithOptions(oldDir, destDir, true);
        // update the local database records
        List<JCFileTable> listdir = JCDbManager.getInstance().queryLocalFileByParentDir(oldDir);
        JCLog.i(TAG, "localFileMigration need migration data: " + (listdir == null ? null : listdir.size()));
        if (listdir != null && !listdir.isEmpty()) {
            final int size = listdir.size();
            // pathList and mieTypeList are parallel arrays sized to the row list; a null row
            // leaves null at its index in both arrays.
            String[] pathList = new String[size];
            String[] mieTypeList = new String[size];
            for (int i = 0; i < size; i++) {
                JCFileTable jcFileTable = listdir.get(i);
                if (jcFileTable != null) {
                    String id = jcFileTable.getRemoteId();
                    if (id != null) {
                        // oldDir and destDir are quoted, so they are matched and inserted as
                        // literal text.
                        id = id.replaceFirst(Pattern.quote(oldDir), Matcher.quoteReplacement(destDir));
                    }
                    jcFileTable.setRemoteId(id);

                    String path = jcFileTable.getPath();
                    if (path != null) {
                        path = path.replaceFirst(Pattern.quote(oldDir), Matcher.quoteReplacement(destDir));
                    }
                    jcFileTable.setPath(path);

                    pathList[i] = path;
                    mieTypeList[i] = FileUtil.getMimeTypeFromPath(path);

                    JCLog.i(TAG, "localFileMigration item mimeType: " + mieTypeList[i] + " | path: " + path);
                }
            }
            // All rows are updated in one transaction through updateFileTable, which also stamps
            // the time. The media store is told about the new paths and their MIME types only
            // afterwards.
            JCDbManager.getInstance().updateFileTable(listdir);
            FileUtil.notifyMediaStoreRefresh(pathList, mieTypeList);

            JCLog.i(TAG, "localFileMigration done!");
        }
    }

    public void deleteFileTableList(List<JCFileTable> list) {
        JCLog.i(TAG, "TEST_DELETE:deleteFileTableList jcFileTableList=" + list);
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        // Each requested item is resolved again by its RemoteId, so the item's own id is ignored.
        // Items with no stored row are skipped, and nothing runs when none of them resolve.
        for (JCFileTable requested : list) {
            JCFileTable temp = queryJcFileByRid(requested.getRemoteId());
            if (temp == null) {
                continue;
            }
            ids.add(temp.getId());
        }
        JCLog.i(TAG, "TEST_DELETE:deleteFileTableList ids=" + ids);
        if (ids.isEmpty()) {
            return;
        }
        mGreenDaoSession.getJCFileTableDao().deleteByKeyInTx(ids);
    }

    public void updateFileTable(JCFileTable db) {
        // Stamps the current time on the row. A null md5 only prints the current stack trace to
        // standard error; the update still goes ahead.
        db.setTimestamp(System.currentTimeMillis());
        if (db.getMd5() == null) {
            Thread.dumpStack();
        }
        // greenDAO's update matches by primary key, so the row's id must already be set.
        mGreenDaoSession.getJCFileTableDao().update(db);
    }

    public void updateFileTable(List<JCFileTable> db) {
        for (JCFileTable temp : db) {
            // Each row gets the same time stamping and md5 check as the single-row form, and the
            // batch is written in one transaction.
            temp.setTimestamp(System.currentTimeMillis());
            if (temp.getMd5() == null) {
                Thread.dumpStack();
            }
        }
        mGreenDaoSession.getJCFileTableDao().updateInTx(db);
    }

    /**
     * 插入一条文件记录
     *
     * @param db
     * @return 插入后的行id
     */
    public long insertFileTable(JCFileTable db) {
        // Stamps the current time and returns the new row id that greenDAO's insert reports.
        db.setTimestamp(System.currentTimeMillis());
        return mGreenDaoSession.getJCFileTableDao().insert(db);
    }


    /**
     * 返回某个分享码下所有的分享任务
     *
     * @param shareCode
     * @return
     */
    public List<ShareTaskInfoTable> findAllShareTaskByShareCode(String shareCode) {
        JCLog.i(TAG, "findAllShareTaskByShareCode shareCode=" + shareCode);
        ifNullInit();
        QueryBuilder<ShareTaskInfoTable> builder = mGreenDaoSession.getShareTaskInfoTableDao().queryBuilder();
        builder.where(ShareTaskInfoTableDao.Properties.ShareCode.eq(shareCode));
        // Returns every share task under the code, in no particular order.
        return builder.list();

    }


    /*************************************************************************************
     * query, insert, update share db
     ****************************************************************************************/

    /**
     * 保存或更新分享任务，已存在相同分享码、md5和名称的记录时更新该记录
     *
     * @param bean
     * @return
     */
    public ShareTaskInfoTable insertOrUpdateShareTaskDb(ShareTaskInfoTable bean) {
        JCLog.i(TAG, "insertOrUpdateShareTaskDb db=" + bean);
        if (bean == null) {
            JCLog.w(TAG, "insertOrUpdateShareTaskDb ShareTaskInfoTable  failed, db is null.");
            return null;
        }

        // A share task's identity is its share code, md5 and name. A found row's id is reused so
        // insertOrReplace overwrites it, and the bean is returned on a positive row id, otherwise
        // null.
        ShareTaskInfoTable isOldDb = findShareTask(bean.getShareCode(), bean.getMd5(), bean.getName());
        if (isOldDb != null) {
            bean.setId(isOldDb.getId());
        }
        long execId = mGreenDaoSession.getShareTaskInfoTableDao().insertOrReplace(bean);
        JCLog.i(TAG, "insertOrUpdateShareTaskDb() exec rowId : +" + execId + ", db = " + bean);
        if (execId > 0) {
            return bean;
        }
        return null;
    }

    /**
     * 删除所有的 SafeBoxFileTable 数据
     */
    public void deleteSafeBoxTableAll() {
        // Deletes every SafeBoxFileTable row across all box tags.
        mGreenDaoSession.getSafeBoxFileTableDao().deleteAll();
    }

    public boolean insertOrUpdateSafeBoxTable(String boxTag, SafeBoxFileTable db) {

        // Returns true only when a new row is inserted, and false when an existing row was merged;
        // db must be non-null. The lookup may already have blanked a stale local path on the
        // stored row.
        SafeBoxFileTable safeBoxFileTable = querySafeBoxTableByRidAndBoxTag(boxTag, db.getRemoteId());

        if (safeBoxFileTable != null) {

            // Merging keeps the stored value for any incoming field that is empty or zero, so a
            // partial record cannot blank a known path or time.
            if (!TextUtils.isEmpty(db.getLocalPath())) {
                safeBoxFileTable.setLocalPath(db.getLocalPath());
            }

            if (!TextUtils.isEmpty(db.getRemotePath())) {
                safeBoxFileTable.setRemotePath(db.getRemotePath());
            }

            if (db.getLastModify() != 0) {
                safeBoxFileTable.setLastModify(db.getLastModify());
            }

            // setActionType is called on the merged row just before it is written back.
            safeBoxFileTable.setActionType();
            mGreenDaoSession.getSafeBoxFileTableDao().update(safeBoxFileTable);

            return false;

        } else {
            mGreenDaoSession.getSafeBoxFileTableDao().insert(db);
            return true;
        }

    }

    public void updateSafeBoxTable(SafeBoxFileTable db) {

        mGreenDaoSession.getSafeBoxFileTableDao().update(db);
    }

    public void deleteSafeBoxTableByKey(Long db) {
        mGreenDaoSession.getSafeBoxFileTableDao().deleteByKey(db);
    }

    public void updateSafeBoxTable(List<SafeBoxFileTable> db) {

        mGreenDaoSession.getSafeBoxFileTableDao().updateInTx(db);
    }


    public void deleteSafeBoxTableByIds(List<Long> ids) {

        mGreenDaoSession.getSafeBoxFileTableDao().deleteByKeyInTx(ids);
    }

    public List<SafeBoxFileTable> querySafeBoxTableByBoxTag(String boxTag) {

        return mGreenDaoSession.getSafeBoxFileTableDao().queryBuilder().where(
                SafeBoxFileTableDao.Properties.BoxTag.eq(boxTag))
                .orderDesc(SafeBoxFileTableDao.Properties.LastModify)
                .list();
    }

    /**
     * 本地路径不为空的记录
     *
     * @param boxTag
     * @return
     */
    public List<SafeBoxFileTable> queryOnlyLocalSafeBoxTable(String boxTag) {
        // Returns rows of the tag whose LocalPath is not NULL, ordered by Name descending; rows
        // blanked to an empty path still match.
        return mGreenDaoSession.getSafeBoxFileTableDao().queryBuilder().where(
                SafeBoxFileTableDao.Properties.BoxTag.eq(boxTag),
                SafeBoxFileTableDao.Properties.LocalPath.isNotNull())
                .orderDesc(SafeBoxFileTableDao.Properties.Name)
                .list();
    }


    /**
     * 远程路径不为空的记录
     *
     * @param boxTag
     * @return
     */
    public List<SafeBoxFileTable> queryOnlyRemoteSafeBoxTable(String boxTag) {
        // Returns rows of the tag whose RemotePath is not NULL, ordered by Name descending.
        return mGreenDaoSession.getSafeBoxFileTableDao().queryBuilder().where(
                SafeBoxFileTableDao.Properties.BoxTag.eq(boxTag),
                SafeBoxFileTableDao.Properties.RemotePath.isNotNull())
                .orderDesc(SafeBoxFileTableDao.Properties.Name)
                .list();
    }

    /**
     * 查询需要修改的远程记录（RemoteId 不以 boxTag_ 开头）
     *
     * @param boxTag
     * @return
     */
    public List<SafeBoxFileTable> queryNeedModifySafeBoxTable(String boxTag) {

        // An empty tag returns null rather than an empty list.
        if (TextUtils.isEmpty(boxTag)) {
            return null;
        }

        // Escapes backslash, % and _ in the tag so LIKE treats it literally, then appends \_%. For
        // tag a_b the pattern is a\_b\_% with ESCAPE '\', so rows whose RemoteId starts with the
        // literal a_b_ are excluded and the rest are returned. Backslashes are doubled first so
        // the later escapes are not doubled again.
        return mGreenDaoSession.getSafeBoxFileTableDao().queryBuilder()
                .where(
                        SafeBoxFileTableDao.Properties.BoxTag.eq(boxTag)
                        , new WhereCondition.StringCondition(SafeBoxFileTableDao.Properties.RemoteId.columnName + " NOT LIKE ? ESCAPE '\\'"
                                , boxTag.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%"))
                .list();
    }


    public SafeBoxFileTable querySafeBoxTableByRidAndBoxTag(String boxTag, String Rid) {

        // unique() throws when several rows share the tag and RemoteId.
        SafeBoxFileTable safeBoxFileTable = mGreenDaoSession.getSafeBoxFileTableDao().queryBuilder().where(
                SafeBoxFileTableDao.Properties.BoxTag.eq(boxTag),
                SafeBoxFileTableDao.Properties.RemoteId.eq(Rid))
                .orderDesc(SafeBoxFileTableDao.Properties.LastModify)
                .unique();

        // 本地文件已不存在时清空本地路径
        if (safeBoxFileTable != null && !TextUtils.isEmpty(safeBoxFileTable.getLocalPath())) {
            // This read has a side effect: when the stored local file no longer exists, the local
            // path is blanked and saved before the row is returned.
            if (!FileUtil.isFileExists(safeBoxFileTable.getLocalPath())) {
                safeBoxFileTable.setLocalPath("");
                mGreenDaoSession.getSafeBoxFileTableDao().update(safeBoxFileTable);
            }
        }

        return safeBoxFileTable;
    }

    public void deleteFileTable(Long id) {
        mGreenDaoSession.getJCFileTableDao().deleteByKey(id);
    }

    /**
     * 当前是否有登录用户
     *
     * @return
     */
    public boolean isLogin() {
        ifNullInit();
        // Requires both a cached row and a non-empty token, so a row with an empty token counts as
        // logged out.
        return mLoginUserInfo != null && !TextUtils.isEmpty(mLoginUserInfo.getToken());
    }

    public boolean getHasPW(){
        ifNullInit();
        return mLoginUserInfo != null && mLoginUserInfo.getUserInfo().isHasPd();
    }

    /*************************************************************************************
     * web history
     ****************************************************************************************/

    public long insertWebHistoryTable(WebHistoryTable db) {
        // Inserts without looking for an existing row, so visiting the same url again adds another
        // row; returns the new row id.
        return mGreenDaoSession.getWebHistoryTableDao().insert(db);
    }

    /**
     * 全部浏览记录，最新的在前
     */
    public List<WebHistoryTable> queryWebHistoryAll() {
        // Returns every history row, newest CreateTime first.
        return mGreenDaoSession.getWebHistoryTableDao().queryBuilder()
                .orderDesc(WebHistoryTableDao.Properties.CreateTime)
                .list();
    }

    /**
     * 同一url的浏览记录
     */
    public List<WebHistoryTable> queryWebHistoryOne(String url) {
        // Returns all rows with exactly this url, with no ordering applied.
        return mGreenDaoSession.getWebHistoryTableDao().queryBuilder()
                .where(WebHistoryTableDao.Properties.Url.eq(url))
                .list();
    }

    public void deleteWebHistoryById(Long id) {
        mGreenDaoSession.getWebHistoryTableDao().deleteByKey(id);
    }

    public void deleteWebHistoryAll() {
        mGreenDaoSession.getWebHistoryTableDao().deleteAll();
    }

}
