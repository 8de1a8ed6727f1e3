package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROSTERS", keyed by RosterID. The columns are the arguments of the full Rosters
 * constructor, in its order; face cards live in FACE_CARD_DOMAIN. The list columns are stored as
 * JSON text.
 */
public class RostersDao extends AbstractDao<Rosters, Long> {

    public static final String TABLENAME = "ROSTERS";
    private final StringList2StringConvert ICCardsConverter = new StringList2StringConvert();
    private final StringList2StringConvert RFIDsConverter = new StringList2StringConvert();
    private final StringList2StringConvert GuardianConverter = new StringList2StringConvert();
    private final StringList2StringConvert Guardian_LocationConverter = new StringList2StringConvert();
    private final IntegerList2StringConvert UserGroupIDsConverter = new IntegerList2StringConvert();

    public RostersDao(DaoConfig config) {
        super(config);
    }

    public RostersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order fixes the bind indexes, the cursor offsets and the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"ROSTERS\" (" + //
                "\"ROSTER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: RosterID
                "\"NAME\" TEXT," + // 1: Name
                "\"SPEAK_NAME\" TEXT," + // 2: SpeakName
                "\"ROSTER_TYPE_ID\" INTEGER NOT NULL ," + // 3: RosterTypeID
                "\"ICCARDS\" TEXT," + // 4: ICCards
                "\"RFIDS\" TEXT," + // 5: RFIDs
                "\"GUARDIAN\" TEXT," + // 6: Guardian
                "\"GUARDIAN__LOCATION\" TEXT," + // 7: Guardian_Location
                "\"USER_GROUP_IDS\" TEXT," + // 8: UserGroupIDs
                "\"BIRTH_DATE\" TEXT," + // 9: BirthDate
                "\"ICID\" TEXT NOT NULL ," + // 10: ICID
                "\"TIME_GROUP\" INTEGER NOT NULL );"); // 11: TimeGroup
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROSTERS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Rosters entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRosterID());

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }

        String SpeakName = entity.getSpeakName();
        if (SpeakName != null) {
            stmt.bindString(3, SpeakName);
        }
        stmt.bindLong(4, entity.getRosterTypeID());

        ArrayList<String> ICCards = entity.getICCards();
        if (ICCards != null) {
            stmt.bindString(5, ICCardsConverter.convertToDatabaseValue(ICCards));
        }

        ArrayList<String> RFIDs = entity.getRFIDs();
        if (RFIDs != null) {
            stmt.bindString(6, RFIDsConverter.convertToDatabaseValue(RFIDs));
        }

        ArrayList<String> Guardian = entity.getGuardian();
        if (Guardian != null) {
            stmt.bindString(7, GuardianConverter.convertToDatabaseValue(Guardian));
        }

        ArrayList<String> Guardian_Location = entity.getGuardian_Location();
        if (Guardian_Location != null) {
            stmt.bindString(8, Guardian_LocationConverter.convertToDatabaseValue(Guardian_Location));
        }

        ArrayList<Integer> UserGroupIDs = entity.getUserGroupIDs();
        if (UserGroupIDs != null) {
            stmt.bindString(9, UserGroupIDsConverter.convertToDatabaseValue(UserGroupIDs));
        }

        String BirthDate = entity.getBirthDate();
        if (BirthDate != null) {
            stmt.bindString(10, BirthDate);
        }
        // bindString throws on null, so ICID must be set.
        stmt.bindString(11, entity.getICID());
        stmt.bindLong(12, entity.getTimeGroup());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Rosters entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRosterID());

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }

        String SpeakName = entity.getSpeakName();
        if (SpeakName != null) {
            stmt.bindString(3, SpeakName);
        }
        stmt.bindLong(4, entity.getRosterTypeID());

        ArrayList<String> ICCards = entity.getICCards();
        if (ICCards != null) {
            stmt.bindString(5, ICCardsConverter.convertToDatabaseValue(ICCards));
        }

        ArrayList<String> RFIDs = entity.getRFIDs();
        if (RFIDs != null) {
            stmt.bindString(6, RFIDsConverter.convertToDatabaseValue(RFIDs));
        }

        ArrayList<String> Guardian = entity.getGuardian();
        if (Guardian != null) {
            stmt.bindString(7, GuardianConverter.convertToDatabaseValue(Guardian));
        }

        ArrayList<String> Guardian_Location = entity.getGuardian_Location();
        if (Guardian_Location != null) {
            stmt.bindString(8, Guardian_LocationConverter.convertToDatabaseValue(Guardian_Location));
        }

        ArrayList<Integer> UserGroupIDs = entity.getUserGroupIDs();
        if (UserGroupIDs != null) {
            stmt.bindString(9, UserGroupIDsConverter.convertToDatabaseValue(UserGroupIDs));
        }

        String BirthDate = entity.getBirthDate();
        if (BirthDate != null) {
            stmt.bindString(10, BirthDate);
        }
        stmt.bindString(11, entity.getICID());
        stmt.bindLong(12, entity.getTimeGroup());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Rosters readEntity(Cursor cursor, int offset) {
        Rosters entity = new Rosters( //
            cursor.getLong(offset + 0), // RosterID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SpeakName
            cursor.getInt(offset + 3), // RosterTypeID
            cursor.isNull(offset + 4) ? null : ICCardsConverter.convertToEntityProperty(cursor.getString(offset + 4)), // ICCards
            cursor.isNull(offset + 5) ? null : RFIDsConverter.convertToEntityProperty(cursor.getString(offset + 5)), // RFIDs
            cursor.isNull(offset + 6) ? null : GuardianConverter.convertToEntityProperty(cursor.getString(offset + 6)), // Guardian
            cursor.isNull(offset + 7) ? null : Guardian_LocationConverter.convertToEntityProperty(cursor.getString(offset + 7)), // Guardian_Location
            cursor.isNull(offset + 8) ? null : UserGroupIDsConverter.convertToEntityProperty(cursor.getString(offset + 8)), // UserGroupIDs
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // BirthDate
            cursor.getString(offset + 10), // ICID
            cursor.getInt(offset + 11) // TimeGroup
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Rosters entity, int offset) {
        entity.setRosterID(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSpeakName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRosterTypeID(cursor.getInt(offset + 3));
        entity.setICCards(cursor.isNull(offset + 4) ? null : ICCardsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setRFIDs(cursor.isNull(offset + 5) ? null : RFIDsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setGuardian(cursor.isNull(offset + 6) ? null : GuardianConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setGuardian_Location(cursor.isNull(offset + 7) ? null : Guardian_LocationConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setUserGroupIDs(cursor.isNull(offset + 8) ? null : UserGroupIDsConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setBirthDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setICID(cursor.getString(offset + 10));
        entity.setTimeGroup(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Rosters entity, long rowId) {
        // ROSTER_ID is the rowid alias, so the row id is the RosterID that was bound.
        entity.setRosterID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Rosters entity) {
        if(entity != null) {
            return entity.getRosterID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Rosters entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity Rosters.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property RosterID = new Property(0, long.class, "RosterID", true, "ROSTER_ID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property SpeakName = new Property(2, String.class, "SpeakName", false, "SPEAK_NAME");
        public final static Property RosterTypeID = new Property(3, int.class, "RosterTypeID", false, "ROSTER_TYPE_ID");
        public final static Property ICCards = new Property(4, String.class, "ICCards", false, "ICCARDS");
        public final static Property RFIDs = new Property(5, String.class, "RFIDs", false, "RFIDS");
        public final static Property Guardian = new Property(6, String.class, "Guardian", false, "GUARDIAN");
        public final static Property Guardian_Location = new Property(7, String.class, "Guardian_Location", false, "GUARDIAN__LOCATION");
        public final static Property UserGroupIDs = new Property(8, String.class, "UserGroupIDs", false, "USER_GROUP_IDS");
        public final static Property BirthDate = new Property(9, String.class, "BirthDate", false, "BIRTH_DATE");
        public final static Property ICID = new Property(10, String.class, "ICID", false, "ICID");
        public final static Property TimeGroup = new Property(11, int.class, "TimeGroup", false, "TIME_GROUP");
    }
}
