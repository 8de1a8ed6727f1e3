package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.zalrifen.qushangxue.attendance.service.MigrationHelper;

import org.greenrobot.greendao.database.Database;

/**
 * 升级数据库
 */
public class MyUpdataDataBase2 extends DaoMaster.OpenHelper {

    public MyUpdataDataBase2(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Runs when the stored schema version is lower than the current one.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Only the DAO classes listed here are passed to the migration. A new table whose rows
        // should carry over must be added to this list; LocaTimeDomainDao is in it.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                // Lets MigrationHelper rebuild the tables from DaoMaster's current schema.
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MachineBaseInfoDao.class, RostersDao.class, FaceCardDomainDao.class, CheckInfoDao.class, FaceDeviceCheckDao.class,
                LocaTimeDomainDao.class);
    }
}
