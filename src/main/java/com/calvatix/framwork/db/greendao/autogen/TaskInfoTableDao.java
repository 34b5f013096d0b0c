/*
 * Maps TaskInfoTable entities to rows of the SQLite table taskinfo for greenDAO's AbstractDao,
 * which calls these hooks from its generic insert, load, query, refresh and update code.
 * Properties fixes each field's ordinal and column name. createTable builds the columns in that
 * same order, both bindValues overloads fill 1-based statement slots at ordinal plus one, and both
 * readEntity forms read cursor columns at offset plus ordinal. After an insert, the generated row
 * id is written back into the entity, and each attached entity receives the DaoSession given to
 * the constructor. A column that is added or moved must be changed in all of these places
 * together.
 */
package com.calvatix.framwork.db.greendao.autogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvatix.framwork.db.greendao.table.TaskInfoTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "taskinfo".
*/
public class TaskInfoTableDao extends AbstractDao<TaskInfoTable, Long> {

    /**
     * Same table name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "taskinfo";

    /**
     * Properties of entity TaskInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, the entity field name, a primary-key flag
         * and a column name. The ordinal is the cursor index relative to offset in readEntity and
         * one less than the bind slot in bindValues, so Id at ordinal 0 binds to slot 1 and is
         * read at offset + 0. Only Id is flagged as the key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property FileType = new Property(2, String.class, "fileType", false, "fileType");
        public final static Property LocalPath = new Property(3, String.class, "localPath", false, "localPath");
        public final static Property RemotePath = new Property(4, String.class, "remotePath", false, "remotePath");
        public final static Property Size = new Property(5, Long.class, "size", false, "size");
        public final static Property BoxCode = new Property(6, String.class, "boxCode", false, "boxCode");
        public final static Property TaskType = new Property(7, Integer.class, "taskType", false, "taskType");
        public final static Property State = new Property(8, Integer.class, "state", false, "state");
        public final static Property CreateDate = new Property(9, Long.class, "createDate", false, "createDate");
        public final static Property FinishDate = new Property(10, Long.class, "finishDate", false, "finishDate");
        public final static Property Uuid = new Property(11, String.class, "uuid", false, "uuid");
        public final static Property SourceType = new Property(12, Integer.class, "sourceType", false, "sourceType");
        public final static Property TempName = new Property(13, String.class, "tempName", false, "tempName");
        /**
         * From here through ModifyTime the column name differs from the field name (errCode,
         * errMsg, md5, modifytime), so raw SQL must use the column name. QueryBuilder conditions
         * built from these Property objects use the column name.
         */
        public final static Property Error_code = new Property(14, Integer.class, "error_code", false, "errCode");
        public final static Property Error_msg = new Property(15, String.class, "error_msg", false, "errMsg");
        public final static Property FileMd5 = new Property(16, String.class, "fileMd5", false, "md5");
        public final static Property ModifyTime = new Property(17, Long.class, "modifyTime", false, "modifytime");
        public final static Property ExtTime = new Property(18, Long.class, "extTime", false, "extTime");
        public final static Property RemoteUploadModify = new Property(19, Long.class, "remoteUploadModify", false, "remoteUploadModify");
        public final static Property LocalLastModify = new Property(20, Long.class, "localLastModify", false, "localLastModify");
        public final static Property LocalExtTime = new Property(21, Long.class, "localExtTime", false, "localExtTime");
        public final static Property Priority = new Property(22, Integer.class, "priority", false, "priority");
        public final static Property RemoteDeviceDisplayName = new Property(23, String.class, "remoteDeviceDisplayName", false, "remoteDeviceDisplayName");
        public final static Property Mkdirs = new Property(24, Integer.class, "mkdirs", false, "mkdirs");
    }

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;


    public TaskInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity passes it on to each entity.
     */
    public TaskInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for both CREATE INDEX statements below, so with ifNotExists
        // true an existing database skips the table and both indexes instead of failing on the
        // index creation.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals. The NOT NULL columns (name,
        // localPath, remotePath, boxCode, taskType, sourceType, priority) are the ones bindValues
        // binds without a null check and readEntity reads without isNull. Because _id is INTEGER
        // PRIMARY KEY AUTOINCREMENT, SQLite assigns the id when slot 1 is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"taskinfo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT NOT NULL ," + // 1: name
                "\"fileType\" TEXT," + // 2: fileType
                "\"localPath\" TEXT NOT NULL ," + // 3: localPath
                "\"remotePath\" TEXT NOT NULL ," + // 4: remotePath
                "\"size\" INTEGER," + // 5: size
                "\"boxCode\" TEXT NOT NULL ," + // 6: boxCode
                "\"taskType\" INTEGER NOT NULL ," + // 7: taskType
                "\"state\" INTEGER," + // 8: state
                "\"createDate\" INTEGER," + // 9: createDate
                "\"finishDate\" INTEGER," + // 10: finishDate
                "\"uuid\" TEXT," + // 11: uuid
                "\"sourceType\" INTEGER NOT NULL ," + // 12: sourceType
                "\"tempName\" TEXT," + // 13: tempName
                "\"errCode\" INTEGER," + // 14: error_code
                "\"errMsg\" TEXT," + // 15: error_msg
                "\"md5\" TEXT," + // 16: fileMd5
                "\"modifytime\" INTEGER," + // 17: modifyTime
                "\"extTime\" INTEGER," + // 18: extTime
                "\"remoteUploadModify\" INTEGER," + // 19: remoteUploadModify
                "\"localLastModify\" INTEGER," + // 20: localLastModify
                "\"localExtTime\" INTEGER," + // 21: localExtTime
                "\"priority\" INTEGER NOT NULL ," + // 22: priority
                "\"remoteDeviceDisplayName\" TEXT," + // 23: remoteDeviceDisplayName
                "\"mkdirs\" INTEGER);"); // 24: mkdirs
        // Descending indexes on state and createDate back lookups and ORDER BY on those two
        // columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_taskinfo_state_DESC ON \"taskinfo\" (\"state\" DESC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_taskinfo_createDate_DESC ON \"taskinfo\" (\"createDate\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its two indexes, so no separate DROP INDEX is
        // issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"taskinfo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(TaskInfoTable entity) {
        super.attachEntity(entity);
        // Runs when the framework attaches an entity; after the base hook, the entity is given
        // this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskInfoTable entity) {
        // Statements are reused across inserts, so clearing first makes every field skipped below
        // end up as SQL NULL instead of keeping the previous entity's value. For example,
        // inserting one entity with uuid "a" and then one with uuid null stores NULL for the
        // second only because of this call.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite picks a new _id; an id that is already set is
        // inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // name maps to a NOT NULL column and is bound without the null check used for fileType
        // next.
        stmt.bindString(2, entity.getName());
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(3, fileType);
        }
        stmt.bindString(4, entity.getLocalPath());
        stmt.bindString(5, entity.getRemotePath());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(6, size);
        }
        stmt.bindString(7, entity.getBoxCode());
        // taskType here, sourceType at slot 13 and priority at slot 23 are bound straight from
        // their getters, matching their NOT NULL INTEGER columns.
        stmt.bindLong(8, entity.getTaskType());
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(10, createDate);
        }
 
        Long finishDate = entity.getFinishDate();
        if (finishDate != null) {
            stmt.bindLong(11, finishDate);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }
        stmt.bindLong(13, entity.getSourceType());
 
        String tempName = entity.getTempName();
        if (tempName != null) {
            stmt.bindString(14, tempName);
        }
 
        // Field error_code goes to column errCode at slot 15; the slot follows the ordinal (14 +
        // 1), not the column name.
        Integer error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindLong(15, error_code);
        }
 
        String error_msg = entity.getError_msg();
        if (error_msg != null) {
            stmt.bindString(16, error_msg);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(17, fileMd5);
        }
 
        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(18, modifyTime);
        }
 
        Long extTime = entity.getExtTime();
        if (extTime != null) {
            stmt.bindLong(19, extTime);
        }
 
        Long remoteUploadModify = entity.getRemoteUploadModify();
        if (remoteUploadModify != null) {
            stmt.bindLong(20, remoteUploadModify);
        }
 
        Long localLastModify = entity.getLocalLastModify();
        if (localLastModify != null) {
            stmt.bindLong(21, localLastModify);
        }
 
        Long localExtTime = entity.getLocalExtTime();
        if (localExtTime != null) {
            stmt.bindLong(22, localExtTime);
        }
        stmt.bindLong(23, entity.getPriority());
 
        String remoteDeviceDisplayName = entity.getRemoteDeviceDisplayName();
        if (remoteDeviceDisplayName != null) {
            stmt.bindString(24, remoteDeviceDisplayName);
        }
 
        // mkdirs has the last ordinal, 24, so it uses slot 25; the 25 slots must line up with the
        // 25 columns in createTable.
        Integer mkdirs = entity.getMkdirs();
        if (mkdirs != null) {
            stmt.bindLong(25, mkdirs);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskInfoTable entity) {
        // Makes the same bindings as the DatabaseStatement overload, but against Android's
        // SQLiteStatement. The two must change together, or rows written through the two paths
        // will differ.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(3, fileType);
        }
        stmt.bindString(4, entity.getLocalPath());
        stmt.bindString(5, entity.getRemotePath());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(6, size);
        }
        stmt.bindString(7, entity.getBoxCode());
        stmt.bindLong(8, entity.getTaskType());
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(10, createDate);
        }
 
        Long finishDate = entity.getFinishDate();
        if (finishDate != null) {
            stmt.bindLong(11, finishDate);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }
        stmt.bindLong(13, entity.getSourceType());
 
        String tempName = entity.getTempName();
        if (tempName != null) {
            stmt.bindString(14, tempName);
        }
 
        Integer error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindLong(15, error_code);
        }
 
        String error_msg = entity.getError_msg();
        if (error_msg != null) {
            stmt.bindString(16, error_msg);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(17, fileMd5);
        }
 
        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(18, modifyTime);
        }
 
        Long extTime = entity.getExtTime();
        if (extTime != null) {
            stmt.bindLong(19, extTime);
        }
 
        Long remoteUploadModify = entity.getRemoteUploadModify();
        if (remoteUploadModify != null) {
            stmt.bindLong(20, remoteUploadModify);
        }
 
        Long localLastModify = entity.getLocalLastModify();
        if (localLastModify != null) {
            stmt.bindLong(21, localLastModify);
        }
 
        Long localExtTime = entity.getLocalExtTime();
        if (localExtTime != null) {
            stmt.bindLong(22, localExtTime);
        }
        stmt.bindLong(23, entity.getPriority());
 
        String remoteDeviceDisplayName = entity.getRemoteDeviceDisplayName();
        if (remoteDeviceDisplayName != null) {
            stmt.bindString(24, remoteDeviceDisplayName);
        }
 
        Integer mkdirs = entity.getMkdirs();
        if (mkdirs != null) {
            stmt.bindLong(25, mkdirs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key from the first column of the entity's block and returns null
        // for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TaskInfoTable readEntity(Cursor cursor, int offset) {
        // The constructor takes fields by position, so the argument order must follow the
        // Properties ordinals. The offset lets an entity's columns start mid-row; with offset 3,
        // for example, name comes from cursor column 4. Nullable columns go through isNull so that
        // SQL NULL comes back as Java null rather than whatever getLong or getInt would return.
        TaskInfoTable entity = new TaskInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileType
            cursor.getString(offset + 3), // localPath
            cursor.getString(offset + 4), // remotePath
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // size
            cursor.getString(offset + 6), // boxCode
            cursor.getInt(offset + 7), // taskType
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createDate
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // finishDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uuid
            cursor.getInt(offset + 12), // sourceType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tempName
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // error_code
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // error_msg
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // fileMd5
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // modifyTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // extTime
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // remoteUploadModify
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // localLastModify
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // localExtTime
            cursor.getInt(offset + 22), // priority
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // remoteDeviceDisplayName
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24) // mkdirs
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TaskInfoTable entity, int offset) {
        // Refills an existing instance field by field, using the same offsets as the constructor
        // form, so a refresh keeps the object itself. Every field is overwritten, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setFileType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalPath(cursor.getString(offset + 3));
        entity.setRemotePath(cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setBoxCode(cursor.getString(offset + 6));
        entity.setTaskType(cursor.getInt(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreateDate(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFinishDate(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSourceType(cursor.getInt(offset + 12));
        entity.setTempName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setError_code(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setError_msg(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFileMd5(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setModifyTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setExtTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setRemoteUploadModify(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setLocalLastModify(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setLocalExtTime(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setPriority(cursor.getInt(offset + 22));
        entity.setRemoteDeviceDisplayName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMkdirs(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TaskInfoTable entity, long rowId) {
        // rowId is the _id that SQLite assigned or accepted. For example, inserting with a null id
        // into a table whose highest _id ever used is 7 gives rowId 8, which is stored in the
        // entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TaskInfoTable entity) {
        // Returns null both for a null entity and for an unsaved entity whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TaskInfoTable entity) {
        // Calls entity.getId() directly, so callers must pass a non-null entity; false means the
        // entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the framework it may refill existing instances through the
        // three-argument readEntity.
        return true;
    }
 
}
