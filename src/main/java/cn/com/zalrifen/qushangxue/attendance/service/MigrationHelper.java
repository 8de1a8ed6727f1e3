package cn.com.zalrifen.qushangxue.attendance.service;

import android.database.Cursor;

import cn.com.zalrifen.utils.ELog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库升级: 所列的表先复制到临时表, 全部表删掉重建后再复制回新旧共有的列
 * (没有默认值的新 NOT NULL 列填 0 或 ''); 未列出的表数据丢失
 */
public class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (!tableExists(db, table)) {
                continue;
            }
            String temp = table + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            copied.add(table);
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (String table : copied) {
            String temp = table + TEMP_SUFFIX;
            Set<String> oldColumns = new HashSet<>();
            for (String[] column : columns(db, temp)) {
                oldColumns.add(column[0]);
            }
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (String[] column : columns(db, table)) {
                String name = "\"" + column[0] + "\"";
                String value;
                if (oldColumns.contains(column[0])) {
                    value = name;
                } else if ("1".equals(column[2]) && column[3] == null) {
                    String type = column[1].toUpperCase();
                    value = type.contains("INT") || type.contains("REAL") ? "0" : "''";
                } else {
                    continue;
                }
                into.append(into.length() > 0 ? "," : "").append(name);
                select.append(select.length() > 0 ? "," : "").append(value);
            }
            if (into.length() > 0) {
                db.execSQL("REPLACE INTO \"" + table + "\" (" + into + ") SELECT " + select + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
            ELog.i(TAG, "migrated " + table + ": " + into);
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /**
     * @return per column {name, type, notnull ("1"/"0"), default value or null}
     */
    private static List<String[]> columns(Database db, String table) {
        List<String[]> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int name = cursor.getColumnIndex("name");
            int type = cursor.getColumnIndex("type");
            int notNull = cursor.getColumnIndex("notnull");
            int dflt = cursor.getColumnIndex("dflt_value");
            while (cursor.moveToNext()) {
                columns.add(new String[]{cursor.getString(name), cursor.getString(type), cursor.getString(notNull),
                        cursor.isNull(dflt) ? null : cursor.getString(dflt)});
            }
        }
        return columns;
    }
}
