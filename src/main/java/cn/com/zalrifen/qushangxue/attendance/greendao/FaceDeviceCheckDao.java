/*
 * Stores FaceDeviceCheck results in the FACE_DEVICE_CHECK table through greenDAO, one row per text
 * identification, which is the primary key. bindValues writes identification, IP and the success
 * flag into slots 1 to 3. readEntity reads them back in the same column order from a cursor
 * offset, and Properties lists the columns with matching ordinals for queries. The flag is stored
 * as INTEGER 1 or 0.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceDeviceCheck;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FaceDeviceCheckDao extends AbstractDao<FaceDeviceCheck, String> {

    public static final String TABLENAME = "FACE_DEVICE_CHECK";

    public FaceDeviceCheckDao(DaoConfig config) {
        super(config);
    }

    public FaceDeviceCheckDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_DEVICE_CHECK\" (" + //
                "\"IDENTIFICATION\" TEXT PRIMARY KEY NOT NULL ," + // 0: identification
                "\"IP\" TEXT NOT NULL ," + // 1: IP
                "\"IS_CHECK_SUCCESS\" INTEGER NOT NULL );"); // 2: isCheckSuccess
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_DEVICE_CHECK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceDeviceCheck entity) {
        // Clearing first leaves slot 1 as NULL when identification is null, instead of carrying
        // over the previous entity's value on the reused statement.
        stmt.clearBindings();
 
        String identification = entity.getIdentification();
        if (identification != null) {
            stmt.bindString(1, identification);
        }
        stmt.bindString(2, entity.getIP());
        stmt.bindLong(3, entity.getIsCheckSuccess() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceDeviceCheck entity) {
        stmt.clearBindings();
 
        String identification = entity.getIdentification();
        if (identification != null) {
            stmt.bindString(1, identification);
        }
        stmt.bindString(2, entity.getIP());
        stmt.bindLong(3, entity.getIsCheckSuccess() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // With offset 0 the key is column 0; with offset 3, after another three-column entity in a
        // joined cursor, it is column 3. A NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FaceDeviceCheck readEntity(Cursor cursor, int offset) {
        // Any nonzero stored flag reads back as true, so 1 gives true and 0 gives false.
        // Identification stays null when its column is SQL NULL.
        FaceDeviceCheck entity = new FaceDeviceCheck( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // identification
            cursor.getString(offset + 1), // IP
            cursor.getShort(offset + 2) != 0 // isCheckSuccess
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaceDeviceCheck entity, int offset) {
        entity.setIdentification(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIP(cursor.getString(offset + 1));
        entity.setIsCheckSuccess(cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FaceDeviceCheck entity, long rowId) {
        // The key is the identification string the caller set, so the SQLite rowId is not used.
        return entity.getIdentification();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FaceDeviceCheck entity) {
        if(entity != null) {
            return entity.getIdentification();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FaceDeviceCheck entity) {
        // An entity counts as keyed only when identification is non-null.
        return entity.getIdentification() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity FaceDeviceCheck.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identification = new Property(0, String.class, "identification", true, "IDENTIFICATION");
        public final static Property IP = new Property(1, String.class, "IP", false, "IP");
        /**
         * IsCheckSuccess is typed boolean here even though the column holds 1 or 0, matching how
         * bindValues and readEntity convert it.
         */
        public final static Property IsCheckSuccess = new Property(2, boolean.class, "isCheckSuccess", false, "IS_CHECK_SUCCESS");
    }
}
