/*
 * Maps WebHistoryTable entities to the webHistoryCache SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The Properties ordinals, the column order in createTable,
 * the statement bind indexes and the cursor offsets all follow one order: id, title, url,
 * createTime, boxTag. bindValues writes an entity into a prepared statement, and readKey and the
 * readEntity methods turn a cursor row back into a key or an object. updateKeyAfterInsert copies
 * the new row id into the entity after an insert. Changing a column means changing all of these
 * places together.
 */
package com.calvatix.framwork.db.greendao.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvatix.framwork.db.greendao.table.WebHistoryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "webHistoryCache".
 */
public class WebHistoryTableDao extends AbstractDao<WebHistoryTable, Long> {

    public static final String TABLENAME = "webHistoryCache";

    /**
     * Properties of entity WebHistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: statements bind it at ordinal
         * plus one and cursors read it at offset plus ordinal; the last argument is the SQL column
         * name, so Id maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property BoxTag = new Property(4, String.class, "boxTag", false, "BOX_TAG");
    };


    public WebHistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public WebHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"webHistoryCache\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"URL\" TEXT," + // 2: url
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"BOX_TAG\" TEXT);"); // 4: boxTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"webHistoryCache\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebHistoryTable entity) {
        // Clearing first matters because the same statement object can be reused: a null field is
        // simply not bound, so without this a value from the previous entity would stay in that
        // slot instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite's AUTOINCREMENT assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        String boxTag = entity.getBoxTag();
        if (boxTag != null) {
            stmt.bindString(5, boxTag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebHistoryTable entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        String boxTag = entity.getBoxTag();
        if (boxTag != null) {
            stmt.bindString(5, boxTag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's block; offset lets the block start at a later
        // column, e.g. offset 3 reads the id from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebHistoryTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position and must match the WebHistoryTable constructor order;
        // each NULL column becomes a null field rather than 0 or an empty string.
        WebHistoryTable entity = new WebHistoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // boxTag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WebHistoryTable entity, int offset) {
        // Fills an existing instance instead of creating one, overwriting every field, with null
        // where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBoxTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WebHistoryTable entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity so it has a key for later updates
        // and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WebHistoryTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebHistoryTable entity) {
        // True once the entity has an id, whether set by the caller or written back by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
