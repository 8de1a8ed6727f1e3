/*
 * Opens the attendance database and wires up its six DAOs. The constructor registers each DAO
 * class under SCHEMA_VERSION, newSession hands those configurations to a DaoSession, and the open
 * helpers create every table on a new database. Through DevOpenHelper, a schema upgrade drops and
 * recreates all tables, so raising SCHEMA_VERSION erases every stored record.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
//    数据库版本号
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new entity's DAO needs a line here, a matching line in dropAllTables and a
        // registerDaoClass call in the constructor; otherwise its table is missing or its session
        // lookup fails.
        CheckInfoDao.createTable(db, ifNotExists);
        FaceCardDomainDao.createTable(db, ifNotExists);
        FaceDeviceCheckDao.createTable(db, ifNotExists);
        LocaTimeDomainDao.createTable(db, ifNotExists);
        MachineBaseInfoDao.createTable(db, ifNotExists);
        RostersDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CheckInfoDao.dropTable(db, ifExists);
        FaceCardDomainDao.dropTable(db, ifExists);
        FaceDeviceCheckDao.dropTable(db, ifExists);
        LocaTimeDomainDao.dropTable(db, ifExists);
        MachineBaseInfoDao.dropTable(db, ifExists);
        RostersDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Opens a writable database through DevOpenHelper, so an older on-disk schema is wiped on
        // open, then starts a session with the default identity scope.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passes SCHEMA_VERSION as the database version, which decides whether onCreate or
            // onUpgrade runs when the file is opened.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only when the database is first created
            // and has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
           Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop uses IF EXISTS so that tables missing from the old version do not stop the
            // upgrade before onCreate rebuilds them all.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CheckInfoDao.class);
        registerDaoClass(FaceCardDomainDao.class);
        registerDaoClass(FaceDeviceCheckDao.class);
        registerDaoClass(LocaTimeDomainDao.class);
        registerDaoClass(MachineBaseInfoDao.class);
        registerDaoClass(RostersDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope caches loaded entities for each session, so repeated loads of one key
        // return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
