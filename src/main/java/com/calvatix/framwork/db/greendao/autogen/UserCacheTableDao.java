/*
 * Maps UserCacheTable entities to the SQLite table usercache for greenDAO. Properties ordinals fix
 * the column order, bindValues fills statement slot ordinal plus one, readEntity reads cursor
 * column offset plus ordinal, and the inserted row id is copied back into the entity. Each row
 * holds a required name, an optional userId, a required time, a required datalist text, an
 * optional tag, and optional maxAge and expires numbers. The name, time and expires columns each
 * get a descending index.
 */
package com.calvatix.framwork.db.greendao.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvatix.framwork.db.greendao.table.UserCacheTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "usercache".
*/
public class UserCacheTableDao extends AbstractDao<UserCacheTable, Long> {

    public static final String TABLENAME = "usercache";

    /**
     * Properties of entity UserCacheTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Apart from id, which lives in column _id, every field name here equals its column name,
         * so raw SQL and Property-based conditions use the same strings.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "userId");
        public final static Property Time = new Property(3, Long.class, "time", false, "time");
        public final static Property Datalist = new Property(4, String.class, "datalist", false, "datalist");
        public final static Property Tag = new Property(5, String.class, "tag", false, "tag");
        public final static Property MaxAge = new Property(6, Long.class, "maxAge", false, "maxAge");
        public final static Property Expires = new Property(7, Long.class, "expires", false, "expires");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes it to each
     * attached entity.
     */
    private DaoSession daoSession;


    public UserCacheTableDao(DaoConfig config) {
        super(config);
    }
    
    public UserCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is shared with the three index statements, so ifNotExists also avoids failure
        // on indexes that already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // name, time and datalist are the NOT NULL columns bound and read without null checks; an
        // unbound _id lets SQLite allocate the key.
        db.execSQL("CREATE TABLE " + constraint + "\"usercache\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT NOT NULL ," + // 1: name
                "\"userId\" INTEGER," + // 2: userId
                "\"time\" INTEGER NOT NULL ," + // 3: time
                "\"datalist\" TEXT NOT NULL ," + // 4: datalist
                "\"tag\" TEXT," + // 5: tag
                "\"maxAge\" INTEGER," + // 6: maxAge
                "\"expires\" INTEGER);"); // 7: expires
        db.execSQL("CREATE INDEX " + constraint + "IDX_usercache_name_DESC ON \"usercache\" (\"name\" DESC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_usercache_time_DESC ON \"usercache\" (\"time\" DESC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_usercache_expires_DESC ON \"usercache\" (\"expires\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, the three indexes are removed together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"usercache\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(UserCacheTable entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserCacheTable entity) {
        // Clearing the reused statement first makes skipped userId, tag, maxAge and expires values
        // bind as NULL rather than inheriting the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
        // time is bound straight from its getter, matching its NOT NULL INTEGER column.
        stmt.bindLong(4, entity.getTime());
        stmt.bindString(5, entity.getDatalist());
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
 
        Long maxAge = entity.getMaxAge();
        if (maxAge != null) {
            stmt.bindLong(7, maxAge);
        }
 
        Long expires = entity.getExpires();
        if (expires != null) {
            stmt.bindLong(8, expires);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserCacheTable entity) {
        // Must stay identical to the DatabaseStatement overload above, so both statement paths
        // write the same row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindString(5, entity.getDatalist());
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
 
        Long maxAge = entity.getMaxAge();
        if (maxAge != null) {
            stmt.bindLong(7, maxAge);
        }
 
        Long expires = entity.getExpires();
        if (expires != null) {
            stmt.bindLong(8, expires);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserCacheTable readEntity(Cursor cursor, int offset) {
        // Positional arguments follow ordinals 0 to 7. With offset 0, for example, expires is read
        // from cursor column 7, and a NULL there yields null.
        UserCacheTable entity = new UserCacheTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.getLong(offset + 3), // time
            cursor.getString(offset + 4), // datalist
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tag
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // maxAge
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // expires
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserCacheTable entity, int offset) {
        // Overwrites all eight fields of an existing instance, id included, using the same offsets
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setDatalist(cursor.getString(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMaxAge(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setExpires(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserCacheTable entity, long rowId) {
        // Stores SQLite's row id as the entity's id so that later updates and deletes by key find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserCacheTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserCacheTable entity) {
        // Needs a non-null entity; unlike getKey above, it does not check for null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
 
}
