/*
 * Maps FaceCardDomain objects to rows of the FACE_CARD_DOMAIN SQLite table for greenDAO, keyed by
 * the text serial number. bindValues writes statement slots 1 to 6 in column order. readEntity
 * reads the same six columns back, starting at a cursor offset. The Properties ordinals follow
 * that same order, so all three must change together. Face info is the only nullable column, and
 * one converter held for the DAO's lifetime turns it to and from text.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FaceCardDomainDao extends AbstractDao<FaceCardDomain, String> {

    public static final String TABLENAME = "FACE_CARD_DOMAIN";
    /**
     * One converter serves every bind and read call. It only ever sees non-null values, because
     * both directions check for null before calling it.
     */
    private final FaceInfo2StringConvert FaceInfoConverter = new FaceInfo2StringConvert();

    public FaceCardDomainDao(DaoConfig config) {
        super(config);
    }

    public FaceCardDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A true ifNotExists adds IF NOT EXISTS, so running this on a database that already has
        // the table does nothing instead of failing. SERIAL_NUMBER is the primary key, which is
        // why readKey reads the column at offset 2.
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_CARD_DOMAIN\" (" + //
                "\"ROSTER_ID\" INTEGER NOT NULL ," + // 0: RosterID
                "\"ICCARD_ID\" INTEGER NOT NULL ," + // 1: ICCardID
                "\"SERIAL_NUMBER\" TEXT PRIMARY KEY NOT NULL ," + // 2: SerialNumber
                "\"FACE_DATA_PATH\" TEXT NOT NULL ," + // 3: FaceDataPath
                "\"FACE_INFO\" TEXT," + // 4: FaceInfo
                "\"ICID\" TEXT NOT NULL );"); // 5: ICID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_CARD_DOMAIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceCardDomain entity) {
        // Clearing first makes a skipped slot, such as face info when it is null, bind as NULL
        // instead of keeping the previous entity's value on the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRosterID());
        stmt.bindLong(2, entity.getICCardID());
        stmt.bindString(3, entity.getSerialNumber());
        stmt.bindString(4, entity.getFaceDataPath());
 
        FaceCardDomain.FaceInfo FaceInfo = entity.getFaceInfo();
        if (FaceInfo != null) {
            stmt.bindString(5, FaceInfoConverter.convertToDatabaseValue(FaceInfo));
        }
        stmt.bindString(6, entity.getICID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceCardDomain entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRosterID());
        stmt.bindLong(2, entity.getICCardID());
        // Slots 3, 4 and 6 are bound without a null check. Android's bindString rejects null with
        // IllegalArgumentException, so these getters must return non-null text.
        stmt.bindString(3, entity.getSerialNumber());
        stmt.bindString(4, entity.getFaceDataPath());
 
        FaceCardDomain.FaceInfo FaceInfo = entity.getFaceInfo();
        if (FaceInfo != null) {
            stmt.bindString(5, FaceInfoConverter.convertToDatabaseValue(FaceInfo));
        }
        stmt.bindString(6, entity.getICID());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. With offset 0 the key
        // is column 2; with offset 6, when another six-column entity comes first in a join, it is
        // column 8.
        return cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public FaceCardDomain readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the six columns in table order. Face info becomes null when its
        // column is SQL NULL and is otherwise parsed back by the converter.
        FaceCardDomain entity = new FaceCardDomain( //
            cursor.getLong(offset + 0), // RosterID
            cursor.getInt(offset + 1), // ICCardID
            cursor.getString(offset + 2), // SerialNumber
            cursor.getString(offset + 3), // FaceDataPath
            cursor.isNull(offset + 4) ? null : FaceInfoConverter.convertToEntityProperty(cursor.getString(offset + 4)), // FaceInfo
            cursor.getString(offset + 5) // ICID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaceCardDomain entity, int offset) {
        // Refills an existing object with the same mapping as the constructor path above, which
        // greenDAO uses when refreshing an entity it already holds.
        entity.setRosterID(cursor.getLong(offset + 0));
        entity.setICCardID(cursor.getInt(offset + 1));
        entity.setSerialNumber(cursor.getString(offset + 2));
        entity.setFaceDataPath(cursor.getString(offset + 3));
        entity.setFaceInfo(cursor.isNull(offset + 4) ? null : FaceInfoConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setICID(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FaceCardDomain entity, long rowId) {
        // The key is the serial number the caller set, not the SQLite row id, so rowId is ignored.
        return entity.getSerialNumber();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FaceCardDomain entity) {
        if(entity != null) {
            return entity.getSerialNumber();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FaceCardDomain entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity FaceCardDomain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column order used by bindValues and readEntity. FaceInfo is
         * typed String here because text is its stored form, not the entity's object type.
         */
        public final static Property RosterID = new Property(0, long.class, "RosterID", false, "ROSTER_ID");
        public final static Property ICCardID = new Property(1, int.class, "ICCardID", false, "ICCARD_ID");
        public final static Property SerialNumber = new Property(2, String.class, "SerialNumber", true, "SERIAL_NUMBER");
        public final static Property FaceDataPath = new Property(3, String.class, "FaceDataPath", false, "FACE_DATA_PATH");
        public final static Property FaceInfo = new Property(4, String.class, "FaceInfo", false, "FACE_INFO");
        public final static Property ICID = new Property(5, String.class, "ICID", false, "ICID");
    }
}
