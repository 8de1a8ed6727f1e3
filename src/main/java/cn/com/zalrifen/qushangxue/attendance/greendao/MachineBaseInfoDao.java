/*
 * Maps MachineBaseInfo objects to the MACHINE_BASE_INFO table for greenDAO, keyed by the text
 * ICIDIdentification column. bindValues fills slots 1 to 7 in column order and turns GPSServer
 * into text with a converter held for the DAO's lifetime. readEntity reads the same seven columns
 * back from a cursor offset and converts GPSServer back. Properties carries matching ordinals, and
 * the table itself requires ICID to be unique across rows.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.service.ServerDomainConverString;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MACHINE_BASE_INFO".
*/
public class MachineBaseInfoDao extends AbstractDao<MachineBaseInfo, String> {

    public static final String TABLENAME = "MACHINE_BASE_INFO";
    /**
     * This converter is called in both directions with no null check, so it receives whatever
     * GPSServer value or stored text is present.
     */
    private final ServerDomainConverString GPSServerConverter = new ServerDomainConverString();

    public MachineBaseInfoDao(DaoConfig config) {
        super(config);
    }

    public MachineBaseInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ICID has a UNIQUE constraint, so SQLite rejects a second row with an ICID already
        // present, even when its ICIDIdentification differs.
        db.execSQL("CREATE TABLE " + constraint + "\"MACHINE_BASE_INFO\" (" + //
                "\"ICIDIDENTIFICATION\" TEXT PRIMARY KEY NOT NULL ," + // 0: ICIDIdentification
                "\"DATA_VERSION\" INTEGER NOT NULL ," + // 1: DataVersion
                "\"SERVER_DATE_TIME\" TEXT NOT NULL ," + // 2: ServerDateTime
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 3: TypeID
                "\"GPSSERVER\" TEXT NOT NULL ," + // 4: GPSServer
                "\"FACE_MACTH_VALUE\" INTEGER NOT NULL ," + // 5: FaceMacthValue
                "\"ICID\" TEXT NOT NULL UNIQUE );"); // 6: ICID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MACHINE_BASE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MachineBaseInfo entity) {
        // Clearing first leaves slot 1 as NULL when ICIDIdentification is null, instead of keeping
        // the previous entity's key on the reused statement.
        stmt.clearBindings();
 
        String ICIDIdentification = entity.getICIDIdentification();
        if (ICIDIdentification != null) {
            stmt.bindString(1, ICIDIdentification);
        }
        stmt.bindLong(2, entity.getDataVersion());
        stmt.bindString(3, entity.getServerDateTime());
        stmt.bindLong(4, entity.getTypeID());
        // GPSSERVER is NOT NULL, so the converter's output must be non-null text.
        stmt.bindString(5, GPSServerConverter.convertToDatabaseValue(entity.getGPSServer()));
        stmt.bindLong(6, entity.getFaceMacthValue());
        stmt.bindString(7, entity.getICID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MachineBaseInfo entity) {
        stmt.clearBindings();
 
        String ICIDIdentification = entity.getICIDIdentification();
        if (ICIDIdentification != null) {
            stmt.bindString(1, ICIDIdentification);
        }
        // DataVersion, TypeID and FaceMacthValue are int fields that are widened to long for
        // binding and read back with getInt.
        stmt.bindLong(2, entity.getDataVersion());
        stmt.bindString(3, entity.getServerDateTime());
        stmt.bindLong(4, entity.getTypeID());
        stmt.bindString(5, GPSServerConverter.convertToDatabaseValue(entity.getGPSServer()));
        stmt.bindLong(6, entity.getFaceMacthValue());
        stmt.bindString(7, entity.getICID());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // With offset 0 the key is read from column 0; with offset 7, after another seven-column
        // entity in a join, it comes from column 7. A NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MachineBaseInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from seven columns in table order. Only the key column is checked
        // for NULL, and the GPSServer text goes straight through the converter.
        MachineBaseInfo entity = new MachineBaseInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ICIDIdentification
            cursor.getInt(offset + 1), // DataVersion
            cursor.getString(offset + 2), // ServerDateTime
            cursor.getInt(offset + 3), // TypeID
            GPSServerConverter.convertToEntityProperty(cursor.getString(offset + 4)), // GPSServer
            cursor.getInt(offset + 5), // FaceMacthValue
            cursor.getString(offset + 6) // ICID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MachineBaseInfo entity, int offset) {
        // Refills an existing object with the same mapping as the constructor path, which greenDAO
        // uses when refreshing an entity it already holds.
        entity.setICIDIdentification(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDataVersion(cursor.getInt(offset + 1));
        entity.setServerDateTime(cursor.getString(offset + 2));
        entity.setTypeID(cursor.getInt(offset + 3));
        entity.setGPSServer(GPSServerConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setFaceMacthValue(cursor.getInt(offset + 5));
        entity.setICID(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MachineBaseInfo entity, long rowId) {
        // The key is the ICIDIdentification the caller set, so the SQLite rowId is ignored.
        return entity.getICIDIdentification();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MachineBaseInfo entity) {
        if(entity != null) {
            return entity.getICIDIdentification();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MachineBaseInfo entity) {
        // An entity counts as keyed only when ICIDIdentification is non-null.
        return entity.getICIDIdentification() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity MachineBaseInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ICIDIdentification = new Property(0, String.class, "ICIDIdentification", true, "ICIDIDENTIFICATION");
        public final static Property DataVersion = new Property(1, int.class, "DataVersion", false, "DATA_VERSION");
        public final static Property ServerDateTime = new Property(2, String.class, "ServerDateTime", false, "SERVER_DATE_TIME");
        public final static Property TypeID = new Property(3, int.class, "TypeID", false, "TYPE_ID");
        /**
         * GPSServer is typed String because the column stores the converter's text form, not the
         * entity's own type.
         */
        public final static Property GPSServer = new Property(4, String.class, "GPSServer", false, "GPSSERVER");
        public final static Property FaceMacthValue = new Property(5, int.class, "FaceMacthValue", false, "FACE_MACTH_VALUE");
        public final static Property ICID = new Property(6, String.class, "ICID", false, "ICID");
    }
}
