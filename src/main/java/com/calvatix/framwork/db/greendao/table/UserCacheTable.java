/*
 * Stores one cached response per row as a greenDAO entity: a name label, user id, request time,
 * the returned data string, a tag, and two expiry values. No expiry is computed here, so callers
 * must compare time, maxAge and expires themselves. delete, refresh and update delegate to the DAO
 * that __setDaoSession binds, and throw DaoException while the entity is detached. The class is
 * not Serializable.
 */
package com.calvatix.framwork.db.greendao.table;

import com.calvatix.framwork.db.greendao.autogen.DaoSession;
import com.calvatix.framwork.db.greendao.autogen.UserCacheTableDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class UserCacheTable {
    private Long id;
    /**
     * json 标签
     */
    private String name;
    /**
     * userid
     */
    private Long userId;
    /**
     * 请求时间戳 http date
     */
    private Long time;
    /**
     * 请求返回的数据
     */
    private String datalist;
    /**
     * 前后端标识赋值的请求标签
     */
    private String tag;
    /**
     * 过期时长
     */
    private Long maxAge;
    /**
     * 过期时间
     */
    private Long expires = 0L;

    /**
     * Every field is assigned as given, so a null expires here replaces the 0 default that the
     * no-argument constructor keeps.
     */
    public UserCacheTable(Long id, String name, Long userId, Long time,
            String datalist, String tag, Long maxAge, Long expires) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.time = time;
        this.datalist = datalist;
        this.tag = tag;
        this.maxAge = maxAge;
        this.expires = expires;
    }

    public UserCacheTable() {
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session, and it becomes null
        // again if the session is later set to null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getDatalist() {
        return this.datalist;
    }

    public Long getExpires() {
        return this.expires;
    }

    public Long getId() {
        return this.id;
    }

    public Long getMaxAge() {
        return this.maxAge;
    }

    public String getName() {
        return this.name;
    }

    public String getTag() {
        return this.tag;
    }

    public Long getTime() {
        return this.time;
    }

    public Long getUserId() {
        return this.userId;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setDatalist(String datalist) {
        this.datalist = datalist;
    }

    public void setExpires(Long expires) {
        this.expires = expires;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints the whole datalist string, so the output grows with the size of the cached
        // response.
        return "UserCacheTable{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", userId=" + userId +
                ", time=" + time +
                ", datalist='" + datalist + '\'' +
                ", tag='" + tag + '\'' +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient UserCacheTableDao myDao;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, which detaches the entity, so the active-entity
        // methods above throw until a session is bound again.
        myDao = daoSession != null ? daoSession.getUserCacheTableDao() : null;
    }
}
