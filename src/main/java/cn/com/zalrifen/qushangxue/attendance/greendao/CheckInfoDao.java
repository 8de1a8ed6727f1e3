/*
 * Maps CheckInfo records to and from the CHECK_INFO SQLite table for greenDAO. Properties, the
 * CREATE TABLE statement, the bind positions and the cursor offsets all use one column order, date
 * first and ICID last, so adding or moving a column means changing all four together. The string
 * card number is the primary key, so the table holds at most one row per card, and the key comes
 * from the entity rather than from the SQLite row id.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CHECK_INFO".
*/
public class CheckInfoDao extends AbstractDao<CheckInfo, String> {

    public static final String TABLENAME = "CHECK_INFO";

    /**
     * Properties of entity CheckInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Date = new Property(0, String.class, "date", false, "DATE");
        /**
         * The true flag marks cardNum as the primary key; its ordinal 1 is also the cursor offset
         * that readKey reads.
         */
        public final static Property CardNum = new Property(1, String.class, "cardNum", true, "CARD_NUM");
        public final static Property Data_HHmm = new Property(2, String.class, "data_HHmm", false, "DATA__HHMM");
        public final static Property TimeMs = new Property(3, long.class, "timeMs", false, "TIME_MS");
        public final static Property CardNumType = new Property(4, int.class, "cardNumType", false, "CARD_NUM_TYPE");
        public final static Property AccessDoorType = new Property(5, int.class, "accessDoorType", false, "ACCESS_DOOR_TYPE");
        public final static Property ICID = new Property(6, String.class, "ICID", false, "ICID");
    };


    public CheckInfoDao(DaoConfig config) {
        super(config);
    }
    
    public CheckInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHECK_INFO\" (" + //
                "\"DATE\" TEXT NOT NULL ," + // 0: date
                "\"CARD_NUM\" TEXT PRIMARY KEY NOT NULL ," + // 1: cardNum
                "\"DATA__HHMM\" TEXT," + // 2: data_HHmm
                "\"TIME_MS\" INTEGER NOT NULL ," + // 3: timeMs
                "\"CARD_NUM_TYPE\" INTEGER NOT NULL ," + // 4: cardNumType
                "\"ACCESS_DOOR_TYPE\" INTEGER NOT NULL ," + // 5: accessDoorType
                "\"ICID\" TEXT NOT NULL );"); // 6: ICID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckInfo entity) {
        // Bindings are cleared first because a null cardNum or data_HHmm is skipped rather than
        // bound; clearing leaves those parameters NULL instead of keeping the previous entity's
        // values.
        stmt.clearBindings();
 
        // Date and ICID are bound with no null check, matching their NOT NULL columns; Android
        // rejects a null string at bind time, so such an entity is never stored.
        stmt.bindString(1, entity.getDate());
 
        String cardNum = entity.getCardNum();
        if (cardNum != null) {
            stmt.bindString(2, cardNum);
        }
 
        String data_HHmm = entity.getData_HHmm();
        if (data_HHmm != null) {
            stmt.bindString(3, data_HHmm);
        }
        // Bind positions are 1-based, one above each property ordinal; for example, timeMs has
        // ordinal 3 and binds at 4.
        stmt.bindLong(4, entity.getTimeMs());
        stmt.bindLong(5, entity.getCardNumType());
        stmt.bindLong(6, entity.getAccessDoorType());
        stmt.bindString(7, entity.getICID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckInfo entity) {
        // Binds the same values as the overload above, but for a raw Android SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getDate());
 
        String cardNum = entity.getCardNum();
        if (cardNum != null) {
            stmt.bindString(2, cardNum);
        }
 
        String data_HHmm = entity.getData_HHmm();
        if (data_HHmm != null) {
            stmt.bindString(3, data_HHmm);
        }
        stmt.bindLong(4, entity.getTimeMs());
        stmt.bindLong(5, entity.getCardNumType());
        stmt.bindLong(6, entity.getAccessDoorType());
        stmt.bindString(7, entity.getICID());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the card-number column at offset + 1 because that column holds the key;
        // offset lets this entity's columns start later in a joined row.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public CheckInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row; nullable columns are checked with isNull first, while
        // NOT NULL columns are read directly.
        CheckInfo entity = new CheckInfo( //
            cursor.getString(offset + 0), // date
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cardNum
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data_HHmm
            cursor.getLong(offset + 3), // timeMs
            cursor.getInt(offset + 4), // cardNumType
            cursor.getInt(offset + 5), // accessDoorType
            cursor.getString(offset + 6) // ICID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckInfo entity, int offset) {
        // Overwrites every field of an existing entity in place from the row, using the same
        // column order as the constructor call above.
        entity.setDate(cursor.getString(offset + 0));
        entity.setCardNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData_HHmm(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeMs(cursor.getLong(offset + 3));
        entity.setCardNumType(cursor.getInt(offset + 4));
        entity.setAccessDoorType(cursor.getInt(offset + 5));
        entity.setICID(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CheckInfo entity, long rowId) {
        // The key is the entity's own card number, so the rowId that SQLite returns after insert
        // is ignored.
        return entity.getCardNum();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CheckInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getCardNum();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CheckInfo entity) {
        return entity.getCardNum() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
