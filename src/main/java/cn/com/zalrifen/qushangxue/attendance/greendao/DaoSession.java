/*
 * Gives one database session a DAO for each of the six entity tables. The constructor copies each
 * shared configuration from DaoMaster's map, gives the copy an identity scope of the requested
 * type, builds the DAO on it and registers the DAO under its entity class. The getters hand out
 * those DAOs, and clear empties every cache.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDeviceCheck;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configurations; each one holds this session's entity cache.
     */
    private final DaoConfig checkInfoDaoConfig;
    private final DaoConfig faceCardDomainDaoConfig;
    private final DaoConfig faceDeviceCheckDaoConfig;
    private final DaoConfig locaTimeDomainDaoConfig;
    private final DaoConfig machineBaseInfoDaoConfig;
    private final DaoConfig rostersDaoConfig;

    /**
     * One DAO per table, created once in the constructor and never replaced.
     */
    private final CheckInfoDao checkInfoDao;
    private final FaceCardDomainDao faceCardDomainDao;
    private final FaceDeviceCheckDao faceDeviceCheckDao;
    private final LocaTimeDomainDao locaTimeDomainDao;
    private final MachineBaseInfoDao machineBaseInfoDao;
    private final RostersDao rostersDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache apart from other sessions made from the same map; a
        // DAO class missing from the map makes get return null and the clone throw.
        checkInfoDaoConfig = daoConfigMap.get(CheckInfoDao.class).clone();
        checkInfoDaoConfig.initIdentityScope(type);

        faceCardDomainDaoConfig = daoConfigMap.get(FaceCardDomainDao.class).clone();
        faceCardDomainDaoConfig.initIdentityScope(type);

        faceDeviceCheckDaoConfig = daoConfigMap.get(FaceDeviceCheckDao.class).clone();
        faceDeviceCheckDaoConfig.initIdentityScope(type);

        locaTimeDomainDaoConfig = daoConfigMap.get(LocaTimeDomainDao.class).clone();
        locaTimeDomainDaoConfig.initIdentityScope(type);

        machineBaseInfoDaoConfig = daoConfigMap.get(MachineBaseInfoDao.class).clone();
        machineBaseInfoDaoConfig.initIdentityScope(type);

        rostersDaoConfig = daoConfigMap.get(RostersDao.class).clone();
        rostersDaoConfig.initIdentityScope(type);

        checkInfoDao = new CheckInfoDao(checkInfoDaoConfig, this);
        faceCardDomainDao = new FaceCardDomainDao(faceCardDomainDaoConfig, this);
        faceDeviceCheckDao = new FaceDeviceCheckDao(faceDeviceCheckDaoConfig, this);
        locaTimeDomainDao = new LocaTimeDomainDao(locaTimeDomainDaoConfig, this);
        machineBaseInfoDao = new MachineBaseInfoDao(machineBaseInfoDaoConfig, this);
        rostersDao = new RostersDao(rostersDaoConfig, this);

        // Registration lets the session's generic methods take an entity object and route it to
        // the DAO for its class.
        registerDao(CheckInfo.class, checkInfoDao);
        registerDao(FaceCardDomain.class, faceCardDomainDao);
        registerDao(FaceDeviceCheck.class, faceDeviceCheckDao);
        registerDao(LocaTimeDomain.class, locaTimeDomainDao);
        registerDao(MachineBaseInfo.class, machineBaseInfoDao);
        registerDao(Rosters.class, rostersDao);
    }
    
    /**
     * Empties every identity cache, so later loads read fresh rows from the database instead of
     * returning cached objects; the DAOs themselves remain usable.
     */
    public void clear() {
        checkInfoDaoConfig.clearIdentityScope();
        faceCardDomainDaoConfig.clearIdentityScope();
        faceDeviceCheckDaoConfig.clearIdentityScope();
        locaTimeDomainDaoConfig.clearIdentityScope();
        machineBaseInfoDaoConfig.clearIdentityScope();
        rostersDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public CheckInfoDao getCheckInfoDao() {
        return checkInfoDao;
    }

    public FaceCardDomainDao getFaceCardDomainDao() {
        return faceCardDomainDao;
    }

    public FaceDeviceCheckDao getFaceDeviceCheckDao() {
        return faceDeviceCheckDao;
    }

    public LocaTimeDomainDao getLocaTimeDomainDao() {
        return locaTimeDomainDao;
    }

    public MachineBaseInfoDao getMachineBaseInfoDao() {
        return machineBaseInfoDao;
    }

    public RostersDao getRostersDao() {
        return rostersDao;
    }

}
