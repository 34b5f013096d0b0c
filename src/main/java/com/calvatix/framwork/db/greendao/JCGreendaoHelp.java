/*
 * Opens the greenDAO database and upgrades it in place on a schema change. It first creates any
 * tables that do not exist, then adds to every DAO's table each column the entity has but the
 * table lacks, and finally records both version numbers. Columns are only ever added, never
 * changed or dropped. oldVersion and newVersion both stay at SCHEMA_VERSION unless onUpgrade runs,
 * so reading them after the database is opened shows whether an upgrade happened in this process.
 */
package com.calvatix.framwork.db.greendao;

import android.content.Context;
import android.database.Cursor;

import com.calvatix.framwork.db.greendao.autogen.DaoMaster;
import com.calvatix.framwork.log.JCLog;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

/**
 * 数据库打开帮助类
 * 升级时保留已有数据：补建缺少的表，给已有的表补上新增的列，并记下升级前后的版本号
 */
public class JCGreendaoHelp extends DaoMaster.OpenHelper {

    private static final String TAG = "JCGreendaoHelp";

    /**
     * 未发生升级时两者都是当前版本
     */
    private int oldVersion = DaoMaster.SCHEMA_VERSION;
    private int newVersion = DaoMaster.SCHEMA_VERSION;

    public JCGreendaoHelp(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        JCLog.i(TAG, "onUpgrade() " + oldVersion + " -> " + newVersion);
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        // Passing true makes table creation skip tables that already exist, so their rows survive.
        // Tables created here already have every column, so the column pass that follows finds
        // nothing to add to them.
        DaoMaster.createAllTables(db, true);
        // A session over the same database lists every DAO, which supplies each table name and the
        // entity properties that map to its columns.
        for (AbstractDao<?, ?> dao : new DaoMaster(db).newSession().getAllDaos()) {
            addMissingColumns(db, dao.getTablename(), dao.getProperties());
        }
    }

    public int getOldVersion() {
        return oldVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }

    private static void addMissingColumns(Database db, String tablename, Property[] properties) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tablename + "\")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        for (Property property : properties) {
            // Only missing column names are added. A property whose type changed keeps its old
            // column as it is.
            if (existing.contains(property.columnName)) {
                continue;
            }
            String sql = "ALTER TABLE \"" + tablename + "\" ADD COLUMN \"" + property.columnName + "\" " + columnType(property.type);
            JCLog.i(TAG, "addMissingColumns() " + sql);
            db.execSQL(sql);
        }
    }

    /**
     * 基本类型的列在实体中不可为空，补列时给默认值0
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == float.class || type == double.class) {
            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given. DEFAULT
            // 0 therefore gives existing rows a value: an int property becomes INTEGER NOT NULL
            // DEFAULT 0, while an Integer property becomes a nullable INTEGER.
            return "REAL NOT NULL DEFAULT 0";
        }
        if (type.isPrimitive()) {
            return "INTEGER NOT NULL DEFAULT 0";
        }
        return "INTEGER";
    }
}
