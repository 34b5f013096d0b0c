/*
 * Maps JCFileMapTable objects to rows of the SQLite table "filemap" and back for greenDAO. The
 * Properties list fixes each field's ordinal. That ordinal is the cursor offset used by both
 * readEntity methods and, plus one, the statement slot used by both bindValues overloads, so all
 * four must follow the column order of createTable. createTable and dropTable manage the schema
 * and its indexes. After an insert, updateKeyAfterInsert writes the new row id back, and
 * attachEntity gives each attached entity the owning DaoSession.
 */
package com.calvatix.framwork.db.greendao.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvatix.framwork.db.greendao.table.JCFileMapTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "filemap".
*/
public class JCFileMapTableDao extends AbstractDao<JCFileMapTable, Long> {

    /**
     * TABLENAME feeds the index names and their ON clause, while the CREATE and DROP statements
     * spell "filemap" literally, so renaming the table means changing both places.
     */
    public static final String TABLENAME = "filemap";

    /**
     * Properties of entity JCFileMapTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal. readEntity reads a field at offset plus
         * ordinal, and bindValues binds it at ordinal plus one because SQLite parameters start at
         * 1; for example, Name (3) is bound at slot 4. Only Id is the primary key, and it is
         * stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "uid");
        public final static Property BoxCode = new Property(2, String.class, "boxCode", false, "boxCode");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Size = new Property(4, Long.class, "size", false, "size");
        public final static Property Md5 = new Property(5, String.class, "md5", false, "md5");
        public final static Property MimeType = new Property(6, String.class, "mimeType", false, "mimeType");
        public final static Property Type = new Property(7, Integer.class, "type", false, "type");
        public final static Property ThumbPath = new Property(8, String.class, "thumbPath", false, "thumbPath");
        public final static Property LocalParentPath = new Property(9, String.class, "localParentPath", false, "localParentPath");
        public final static Property RemoteParentPath = new Property(10, String.class, "remoteParentPath", false, "remoteParentPath");
        public final static Property LocalPath = new Property(11, String.class, "localPath", false, "localPath");
        public final static Property LocalLastModify = new Property(12, Long.class, "localLastModify", false, "localLastModify");
        public final static Property LocalExtTime = new Property(13, Long.class, "localExtTime", false, "localExtTime");
        public final static Property RemotePath = new Property(14, String.class, "remotePath", false, "remotePath");
        public final static Property RemoteLastModify = new Property(15, Long.class, "remoteLastModify", false, "remoteLastModify");
        public final static Property RemoteExtTime = new Property(16, Long.class, "remoteExtTime", false, "remoteExtTime");
        public final static Property IsCollect = new Property(17, Boolean.class, "isCollect", false, "isCollect");
        public final static Property IsFav = new Property(18, Boolean.class, "isFav", false, "isFav");
        public final static Property IsDir = new Property(19, Boolean.class, "isDir", false, "isDir");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to entities.
     */
    private DaoSession daoSession;


    public JCFileMapTableDao(DaoConfig config) {
        super(config);
    }
    
    public JCFileMapTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the three index statements. With ifNotExists true, the
        // first becomes CREATE INDEX IF NOT EXISTS IDX_filemap_uid ON "filemap" ("uid" ASC); and
        // repeating createTable on an existing schema is harmless. With false, a second call fails
        // because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"filemap\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"boxCode\" TEXT NOT NULL ," + // 2: boxCode
                "\"name\" TEXT NOT NULL ," + // 3: name
                "\"size\" INTEGER," + // 4: size
                "\"md5\" TEXT NOT NULL ," + // 5: md5
                "\"mimeType\" TEXT NOT NULL ," + // 6: mimeType
                "\"type\" INTEGER NOT NULL ," + // 7: type
                "\"thumbPath\" TEXT," + // 8: thumbPath
                "\"localParentPath\" TEXT NOT NULL ," + // 9: localParentPath
                "\"remoteParentPath\" TEXT NOT NULL ," + // 10: remoteParentPath
                "\"localPath\" TEXT NOT NULL ," + // 11: localPath
                "\"localLastModify\" INTEGER," + // 12: localLastModify
                "\"localExtTime\" INTEGER," + // 13: localExtTime
                "\"remotePath\" TEXT NOT NULL ," + // 14: remotePath
                "\"remoteLastModify\" INTEGER," + // 15: remoteLastModify
                "\"remoteExtTime\" INTEGER," + // 16: remoteExtTime
                "\"isCollect\" INTEGER," + // 17: isCollect
                "\"isFav\" INTEGER," + // 18: isFav
                "\"isDir\" INTEGER);"); // 19: isDir
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_uid " +
                "ON \"" + TABLENAME + "\" (\"uid\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_boxCode " +
                "ON \"" + TABLENAME + "\" (\"boxCode\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_localExtTime " +
                "ON \"" + TABLENAME + "\" (\"localExtTime\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its three indexes, so no separate DROP INDEX
        // is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"filemap\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JCFileMapTable entity) {
        // Clearing first matters because nullable fields are bound only when non-null. Without it,
        // a reused statement would keep the previous entity's value in such a slot (for example an
        // old size) instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT value, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Fields bound without a null check belong to the ten NOT NULL columns (uid, boxCode,
        // name, md5, mimeType, type, localParentPath, remoteParentPath, localPath, remotePath), so
        // the entity must carry values for them before it is written.
        stmt.bindLong(2, entity.getUid());
        stmt.bindString(3, entity.getBoxCode());
        stmt.bindString(4, entity.getName());
 
        // Unlike the fields around it, size is nullable; a null size is stored as NULL, not 0.
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
        stmt.bindString(6, entity.getMd5());
        stmt.bindString(7, entity.getMimeType());
        stmt.bindLong(8, entity.getType());
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(9, thumbPath);
        }
        stmt.bindString(10, entity.getLocalParentPath());
        stmt.bindString(11, entity.getRemoteParentPath());
        stmt.bindString(12, entity.getLocalPath());
 
        Long localLastModify = entity.getLocalLastModify();
        if (localLastModify != null) {
            stmt.bindLong(13, localLastModify);
        }
 
        Long localExtTime = entity.getLocalExtTime();
        if (localExtTime != null) {
            stmt.bindLong(14, localExtTime);
        }
        stmt.bindString(15, entity.getRemotePath());
 
        Long remoteLastModify = entity.getRemoteLastModify();
        if (remoteLastModify != null) {
            stmt.bindLong(16, remoteLastModify);
        }
 
        Long remoteExtTime = entity.getRemoteExtTime();
        if (remoteExtTime != null) {
            stmt.bindLong(17, remoteExtTime);
        }
 
        Boolean isCollect = entity.getIsCollect();
        if (isCollect != null) {
            // Booleans are stored as INTEGER 1 or 0, and a null Boolean leaves the column NULL,
            // giving three states that readEntity restores.
            stmt.bindLong(18, isCollect ? 1L: 0L);
        }
 
        Boolean isFav = entity.getIsFav();
        if (isFav != null) {
            stmt.bindLong(19, isFav ? 1L: 0L);
        }
 
        Boolean isDir = entity.getIsDir();
        if (isDir != null) {
            stmt.bindLong(20, isDir ? 1L: 0L);
        }
    }

    /**
     * Same bindings as the overload above, but for Android's SQLiteStatement. Any column change
     * must be made identically in both overloads, or the two write paths would store different
     * rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JCFileMapTable entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUid());
        stmt.bindString(3, entity.getBoxCode());
        stmt.bindString(4, entity.getName());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
        stmt.bindString(6, entity.getMd5());
        stmt.bindString(7, entity.getMimeType());
        stmt.bindLong(8, entity.getType());
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(9, thumbPath);
        }
        stmt.bindString(10, entity.getLocalParentPath());
        stmt.bindString(11, entity.getRemoteParentPath());
        stmt.bindString(12, entity.getLocalPath());
 
        Long localLastModify = entity.getLocalLastModify();
        if (localLastModify != null) {
            stmt.bindLong(13, localLastModify);
        }
 
        Long localExtTime = entity.getLocalExtTime();
        if (localExtTime != null) {
            stmt.bindLong(14, localExtTime);
        }
        stmt.bindString(15, entity.getRemotePath());
 
        Long remoteLastModify = entity.getRemoteLastModify();
        if (remoteLastModify != null) {
            stmt.bindLong(16, remoteLastModify);
        }
 
        Long remoteExtTime = entity.getRemoteExtTime();
        if (remoteExtTime != null) {
            stmt.bindLong(17, remoteExtTime);
        }
 
        Boolean isCollect = entity.getIsCollect();
        if (isCollect != null) {
            stmt.bindLong(18, isCollect ? 1L: 0L);
        }
 
        Boolean isFav = entity.getIsFav();
        if (isFav != null) {
            stmt.bindLong(19, isFav ? 1L: 0L);
        }
 
        Boolean isDir = entity.getIsDir();
        if (isDir != null) {
            stmt.bindLong(20, isDir ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(JCFileMapTable entity) {
        // The base class attaches the entity first, then the entity receives this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the start of this table's block of columns. The offset is
        // nonzero when these columns follow others in a joined row; for example, offset 5 reads
        // the key from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JCFileMapTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 20 columns starting at offset. Nullable columns are checked
        // with isNull so they come back as null rather than 0, while NOT NULL columns are read
        // directly.
        JCFileMapTable entity = new JCFileMapTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // uid
            cursor.getString(offset + 2), // boxCode
            cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // size
            cursor.getString(offset + 5), // md5
            cursor.getString(offset + 6), // mimeType
            cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbPath
            cursor.getString(offset + 9), // localParentPath
            cursor.getString(offset + 10), // remoteParentPath
            cursor.getString(offset + 11), // localPath
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // localLastModify
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // localExtTime
            cursor.getString(offset + 14), // remotePath
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // remoteLastModify
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // remoteExtTime
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isCollect
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isFav
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0 // isDir
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JCFileMapTable entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same offsets and null
        // handling as the constructing variant above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setBoxCode(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMd5(cursor.getString(offset + 5));
        entity.setMimeType(cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setThumbPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalParentPath(cursor.getString(offset + 9));
        entity.setRemoteParentPath(cursor.getString(offset + 10));
        entity.setLocalPath(cursor.getString(offset + 11));
        entity.setLocalLastModify(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocalExtTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setRemotePath(cursor.getString(offset + 14));
        entity.setRemoteLastModify(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setRemoteExtTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        // Any non-zero stored value reads back as true, so 1 gives true, 0 gives false and NULL
        // gives null.
        entity.setIsCollect(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsFav(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsDir(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(JCFileMapTable entity, long rowId) {
        // The row id SQLite returns is the _id value, because an INTEGER PRIMARY KEY column
        // aliases the rowid. For example, inserting with a null id into an empty table yields 1,
        // which is written into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JCFileMapTable entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(JCFileMapTable entity) {
        // Unlike getKey, this reads from the entity directly, so the entity must not be null; one
        // not yet inserted, with a null id, reports no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on these entities, matched by their _id
        // key.
        return true;
    }
    
}
