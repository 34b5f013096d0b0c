/*
 * Builds one database session for nine greenDAO tables. For each table the constructor copies the
 * shared config from the map, gives the copy an identity scope of the requested type, builds the
 * matching DAO around that copy and this session, and registers the DAO under its entity class.
 * The per-session configs are the state the DAOs share with this class. clear() empties their
 * identity scopes, and the getters hand out the DAOs built once in the constructor.
 */
package com.calvatix.framwork.db.greendao.autogen;

import com.calvatix.framwork.db.greendao.table.BoxOperTable;
import com.calvatix.framwork.db.greendao.table.JCFileMapTable;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.LoginUserTable;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.db.greendao.table.UserCacheTable;
import com.calvatix.framwork.db.greendao.table.WebHistoryTable;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the table configs. Each one holds the identity scope created for it in
     * the constructor, and that scope is what clear() empties.
     */
    private final DaoConfig boxOperTableDaoConfig;
    private final DaoConfig jCFileMapTableDaoConfig;
    private final DaoConfig jCFileTableDaoConfig;
    private final DaoConfig loginUserTableDaoConfig;
    private final DaoConfig safeBoxFileTableDaoConfig;
    private final DaoConfig shareTaskInfoTableDaoConfig;
    private final DaoConfig taskInfoTableDaoConfig;
    private final DaoConfig userCacheTableDaoConfig;
    private final DaoConfig webHistoryTableDaoConfig;

    /**
     * Each DAO is created once per session in the constructor and never replaced, so repeated
     * getter calls return the same instance.
     */
    private final BoxOperTableDao boxOperTableDao;
    private final JCFileMapTableDao jCFileMapTableDao;
    private final JCFileTableDao jCFileTableDao;
    private final LoginUserTableDao loginUserTableDao;
    private final SafeBoxFileTableDao safeBoxFileTableDao;
    private final ShareTaskInfoTableDao shareTaskInfoTableDao;
    private final TaskInfoTableDao taskInfoTableDao;
    private final UserCacheTableDao userCacheTableDao;
    private final WebHistoryTableDao webHistoryTableDao;

    /**
     * The map must hold a config for each of the nine DAO classes; a missing entry makes get
     * return null and the clone call below throw NullPointerException. The type decides how
     * entities are cached, for example IdentityScopeType.None for no caching or Session for
     * caching by key.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched, so sessions built from the same map do not
        // share a scope. The scope must be set up on the copy before the DAO below is constructed
        // with it.
        boxOperTableDaoConfig = daoConfigMap.get(BoxOperTableDao.class).clone();
        boxOperTableDaoConfig.initIdentityScope(type);

        jCFileMapTableDaoConfig = daoConfigMap.get(JCFileMapTableDao.class).clone();
        jCFileMapTableDaoConfig.initIdentityScope(type);

        jCFileTableDaoConfig = daoConfigMap.get(JCFileTableDao.class).clone();
        jCFileTableDaoConfig.initIdentityScope(type);

        loginUserTableDaoConfig = daoConfigMap.get(LoginUserTableDao.class).clone();
        loginUserTableDaoConfig.initIdentityScope(type);

        safeBoxFileTableDaoConfig = daoConfigMap.get(SafeBoxFileTableDao.class).clone();
        safeBoxFileTableDaoConfig.initIdentityScope(type);

        shareTaskInfoTableDaoConfig = daoConfigMap.get(ShareTaskInfoTableDao.class).clone();
        shareTaskInfoTableDaoConfig.initIdentityScope(type);

        taskInfoTableDaoConfig = daoConfigMap.get(TaskInfoTableDao.class).clone();
        taskInfoTableDaoConfig.initIdentityScope(type);

        userCacheTableDaoConfig = daoConfigMap.get(UserCacheTableDao.class).clone();
        userCacheTableDaoConfig.initIdentityScope(type);

        webHistoryTableDaoConfig = daoConfigMap.get(WebHistoryTableDao.class).clone();
        webHistoryTableDaoConfig.initIdentityScope(type);

        // Each DAO receives this session along with its config; the file map DAO later hands this
        // session to the entities it attaches.
        boxOperTableDao = new BoxOperTableDao(boxOperTableDaoConfig, this);
        jCFileMapTableDao = new JCFileMapTableDao(jCFileMapTableDaoConfig, this);
        jCFileTableDao = new JCFileTableDao(jCFileTableDaoConfig, this);
        loginUserTableDao = new LoginUserTableDao(loginUserTableDaoConfig, this);
        safeBoxFileTableDao = new SafeBoxFileTableDao(safeBoxFileTableDaoConfig, this);
        shareTaskInfoTableDao = new ShareTaskInfoTableDao(shareTaskInfoTableDaoConfig, this);
        taskInfoTableDao = new TaskInfoTableDao(taskInfoTableDaoConfig, this);
        userCacheTableDao = new UserCacheTableDao(userCacheTableDaoConfig, this);
        webHistoryTableDao = new WebHistoryTableDao(webHistoryTableDaoConfig, this);

        // Registering each DAO under its entity class is how the base session's generic entity
        // methods find the right DAO for an object passed to them.
        registerDao(BoxOperTable.class, boxOperTableDao);
        registerDao(JCFileMapTable.class, jCFileMapTableDao);
        registerDao(JCFileTable.class, jCFileTableDao);
        registerDao(LoginUserTable.class, loginUserTableDao);
        registerDao(SafeBoxFileTable.class, safeBoxFileTableDao);
        registerDao(ShareTaskInfoTable.class, shareTaskInfoTableDao);
        registerDao(TaskInfoTable.class, taskInfoTableDao);
        registerDao(UserCacheTable.class, userCacheTableDao);
        registerDao(WebHistoryTable.class, webHistoryTableDao);
    }
    
    /**
     * Empties the identity scope of every table config, so later loads build objects from the
     * database instead of reusing cached ones; the DAOs and the database stay usable afterwards.
     */
    public void clear() {
        boxOperTableDaoConfig.clearIdentityScope();
        jCFileMapTableDaoConfig.clearIdentityScope();
        jCFileTableDaoConfig.clearIdentityScope();
        loginUserTableDaoConfig.clearIdentityScope();
        safeBoxFileTableDaoConfig.clearIdentityScope();
        shareTaskInfoTableDaoConfig.clearIdentityScope();
        taskInfoTableDaoConfig.clearIdentityScope();
        userCacheTableDaoConfig.clearIdentityScope();
        webHistoryTableDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the DAO built in the constructor, and every DAO works on the database
     * passed to this session.
     */
    public BoxOperTableDao getBoxOperTableDao() {
        return boxOperTableDao;
    }

    public JCFileMapTableDao getJCFileMapTableDao() {
        return jCFileMapTableDao;
    }

    public JCFileTableDao getJCFileTableDao() {
        return jCFileTableDao;
    }

    public LoginUserTableDao getLoginUserTableDao() {
        return loginUserTableDao;
    }

    public SafeBoxFileTableDao getSafeBoxFileTableDao() {
        return safeBoxFileTableDao;
    }

    public ShareTaskInfoTableDao getShareTaskInfoTableDao() {
        return shareTaskInfoTableDao;
    }

    public TaskInfoTableDao getTaskInfoTableDao() {
        return taskInfoTableDao;
    }

    public UserCacheTableDao getUserCacheTableDao() {
        return userCacheTableDao;
    }

    public WebHistoryTableDao getWebHistoryTableDao() {
        return webHistoryTableDao;
    }

}
