/*
 * Persists LocaTimeDomain objects in the LOCA_TIME_DOMAIN table through greenDAO. The table has no
 * primary key column, so the DAO key type is Void and every key method answers null or false.
 * bindValues turns the week day type into an integer and the list of time days into text, using
 * two converters held for the DAO's lifetime. readEntity reverses both, using the same four-column
 * order that Properties records.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;
import cn.com.zalrifen.qushangxue.attendance.service.WeekDayConver;
import cn.com.zalrifen.qushangxue.attendance.service.WeekLocaTimeListConver;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocaTimeDomainDao extends AbstractDao<LocaTimeDomain, Void> {

    public static final String TABLENAME = "LOCA_TIME_DOMAIN";
    /**
     * Both converters see only non-null values, because every bind and read checks for null before
     * calling them.
     */
    private final WeekDayConver weekDayTypeConverter = new WeekDayConver();
    private final WeekLocaTimeListConver locaTimeDaysConverter = new WeekLocaTimeListConver();

    public LocaTimeDomainDao(DaoConfig config) {
        super(config);
    }

    public LocaTimeDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ICID and IS_OPEN are NOT NULL. The week day and time list columns hold NULL when
        // the matching entity fields are null.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCA_TIME_DOMAIN\" (" + //
                "\"WEEK_DAY_TYPE\" INTEGER," + // 0: weekDayType
                "\"LOCA_TIME_DAYS\" TEXT," + // 1: locaTimeDays
                "\"ICID\" TEXT NOT NULL ," + // 2: ICID
                "\"IS_OPEN\" INTEGER NOT NULL );"); // 3: isOpen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCA_TIME_DOMAIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocaTimeDomain entity) {
        // Clearing first makes each skipped nullable slot bind as NULL instead of keeping the
        // previous entity's value on the reused statement.
        stmt.clearBindings();
 
        WeekDayType weekDayType = entity.getWeekDayType();
        if (weekDayType != null) {
            stmt.bindLong(1, weekDayTypeConverter.convertToDatabaseValue(weekDayType));
        }
 
        ArrayList<LocaTimeDomain.LocaTimeDay> locaTimeDays = entity.getLocaTimeDays();
        if (locaTimeDays != null) {
            stmt.bindString(2, locaTimeDaysConverter.convertToDatabaseValue(locaTimeDays));
        }
        stmt.bindString(3, entity.getICID());
        stmt.bindLong(4, entity.getIsOpen() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocaTimeDomain entity) {
        stmt.clearBindings();
 
        WeekDayType weekDayType = entity.getWeekDayType();
        if (weekDayType != null) {
            stmt.bindLong(1, weekDayTypeConverter.convertToDatabaseValue(weekDayType));
        }
 
        ArrayList<LocaTimeDomain.LocaTimeDay> locaTimeDays = entity.getLocaTimeDays();
        if (locaTimeDays != null) {
            stmt.bindString(2, locaTimeDaysConverter.convertToDatabaseValue(locaTimeDays));
        }
        stmt.bindString(3, entity.getICID());
        // isOpen is stored as 1 or 0 and reads back as true for any nonzero value.
        stmt.bindLong(4, entity.getIsOpen() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so every row yields null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public LocaTimeDomain readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3. With offset 0, ICID is column 2; with offset 5, it is
        // column 7. NULL week day or time list columns become null fields and are never passed to
        // the converters.
        LocaTimeDomain entity = new LocaTimeDomain( //
            cursor.isNull(offset + 0) ? null : weekDayTypeConverter.convertToEntityProperty(cursor.getInt(offset + 0)), // weekDayType
            cursor.isNull(offset + 1) ? null : locaTimeDaysConverter.convertToEntityProperty(cursor.getString(offset + 1)), // locaTimeDays
            cursor.getString(offset + 2), // ICID
            cursor.getShort(offset + 3) != 0 // isOpen
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocaTimeDomain entity, int offset) {
        // Refills an existing object with the same mapping as the constructor path, including the
        // null handling for the two converted columns.
        entity.setWeekDayType(cursor.isNull(offset + 0) ? null : weekDayTypeConverter.convertToEntityProperty(cursor.getInt(offset + 0)));
        entity.setLocaTimeDays(cursor.isNull(offset + 1) ? null : locaTimeDaysConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setICID(cursor.getString(offset + 2));
        entity.setIsOpen(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(LocaTimeDomain entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(LocaTimeDomain entity) {
        // Every entity reports a null key, matching readKey.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocaTimeDomain entity) {
        // Always false, because the table has no key column.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity LocaTimeDomain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * WeekDayType is typed Integer and LocaTimeDays String because those are the stored forms
         * the converters produce. Ordinals follow the column order used in bindValues and
         * readEntity.
         */
        public final static Property WeekDayType = new Property(0, Integer.class, "weekDayType", false, "WEEK_DAY_TYPE");
        public final static Property LocaTimeDays = new Property(1, String.class, "locaTimeDays", false, "LOCA_TIME_DAYS");
        public final static Property ICID = new Property(2, String.class, "ICID", false, "ICID");
        public final static Property IsOpen = new Property(3, boolean.class, "isOpen", false, "IS_OPEN");
    }
}
