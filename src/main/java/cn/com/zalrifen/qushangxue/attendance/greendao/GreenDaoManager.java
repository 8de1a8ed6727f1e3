/*
 * Holds one process-wide DaoSession for the faceData.db database and hands out its DAOs. The
 * single instance comes from a holder class. init must run before any getter, because daoSession
 * stays null until then and the getters would throw NullPointerException.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import android.content.Context;

/**
 * GreenDao管理类
 */
public class GreenDaoManager {

    private static final String DATABASE_NAME = "faceData.db";
    private static final String TAG = "GreenDaoManager";
    private boolean isInited;


    /**
     * The JVM initializes this nested class only when getInstance first touches it, so the
     * instance is created lazily and once.
     */
    private static final class GreenDaoManagerHolder{
        private static final GreenDaoManager sInstance = new GreenDaoManager();
    }

    private GreenDaoManager() {
    }

    public static GreenDaoManager getInstance() {
        return GreenDaoManagerHolder.sInstance;
    }

    private DaoSession daoSession;

    /**
     * 清理会话缓存
     */
    public void clearCash(){
        // Empties the session's cached entities, so later loads read from the database again
        // instead of returning objects held from earlier.
        daoSession.clear();
    }

    public MachineBaseInfoDao getMachineBaseInfoDao() {
        return daoSession.getMachineBaseInfoDao();
    }

    public RostersDao getRostersDao() {
        return daoSession.getRostersDao();
    }

    public FaceCardDomainDao getFaceCardDomainDao() {
        return daoSession.getFaceCardDomainDao();
    }

    public CheckInfoDao getCheckInfoDao() {
        return daoSession.getCheckInfoDao();
    }

    public FaceDeviceCheckDao getFaceDeviceCheckDao() {
        return daoSession.getFaceDeviceCheckDao();
    }

    public LocaTimeDomainDao getLocaTimeDomainDao() {
        return daoSession.getLocaTimeDomainDao();
    }

    /**
     * 初始化GreenDao
     */
    public void init(Context context) {
        // Repeat calls are ignored, so the database is opened and upgraded only on the first call.
        if (!isInited) {
            MyUpdataDataBase2 helper = new MyUpdataDataBase2(new GreenDaoContext(context), DATABASE_NAME, null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
            isInited = true;
        }
    }
}
