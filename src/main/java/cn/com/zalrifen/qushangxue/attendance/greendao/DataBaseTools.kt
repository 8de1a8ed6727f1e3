/*
 * Static helpers that save attendance data through GreenDaoManager's DAOs and read it back
 * filtered by ICID. Several save methods empty a whole table with deleteAll before inserting, so
 * rows stored for other ICIDs are removed as well. saveData2DataBase flattens a MachineBaseInfo
 * into one base record, a set of roster rows and a set of face-card rows.
 * getMachineBaseInfoByDataBase rebuilds that tree by matching face cards to rosters on rosterID.
 */
package cn.com.zalrifen.qushangxue.attendance.greendao

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDeviceCheck
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace

import java.util.concurrent.LinkedBlockingQueue

class DataBaseTools {

    companion object{
        /**
         * 将未发送的考勤数据存到本地数据库
         */
        fun saveNoSendCheckInfo(arrayList: LinkedBlockingQueue<CheckInfo>){
            val greenDaoManager = GreenDaoManager.getInstance()
            greenDaoManager.clearCash()
            val checkInfoDao = greenDaoManager.checkInfoDao
            //先删除原有的所有数据
            checkInfoDao.deleteAll()
            // Because deleteAll ran first, the table afterwards holds exactly the queue's entries,
            // whatever ICID they carry.
            checkInfoDao.insertOrReplaceInTx(arrayList)
        }

        /**
         * 获取指定 ICID 的所有未发送数据
         */
        fun getAllNoSendCheckInfo(ICID: String): LinkedBlockingQueue<CheckInfo> {
            // Only rows whose ICID equals the argument are returned, and an empty result gives an
            // empty queue.
            val css = GreenDaoManager.getInstance().checkInfoDao.queryBuilder()
                .where(CheckInfoDao.Properties.ICID.eq(ICID)).list()
            return LinkedBlockingQueue(css)
        }


        /**
         * 只保存基本数据
         */
        fun saveMachineBaseData(ICID: String, machineBaseInfo: MachineBaseInfo) {
            val greenDaoManager = GreenDaoManager.getInstance()
            greenDaoManager.clearCash()
            val machineBaseInfoDao = greenDaoManager.machineBaseInfoDao

            // The copy takes the fixed string "ICIDIdentification" as its first argument and the
            // ICID parameter as its last; rosters and face cards are not written here, unlike in
            // saveData2DataBase.
            val mb = MachineBaseInfo("ICIDIdentification", machineBaseInfo.getDataVersion(),
                machineBaseInfo.getServerDateTime(), machineBaseInfo.getTypeID(), machineBaseInfo.getGPSServer(),
                machineBaseInfo.getFaceMacthValue(), ICID)
            // insertOrReplace overwrites a row with the same key instead of failing on a
            // duplicate.
            machineBaseInfoDao.insertOrReplace(mb)
        }


        /**
         * 将数据保存到数据库
         */
        fun saveData2DataBase(ICID: String,machineBaseInfo: MachineBaseInfo):Boolean{
            val greenDaoManager = GreenDaoManager.getInstance()
            greenDaoManager.clearCash()
            val machineBaseInfoDao = greenDaoManager.machineBaseInfoDao

            val mb = MachineBaseInfo("ICIDIdentification", machineBaseInfo.getDataVersion(),
                machineBaseInfo.getServerDateTime(), machineBaseInfo.getTypeID(), machineBaseInfo.getGPSServer(),
                machineBaseInfo.getFaceMacthValue(), ICID)
            machineBaseInfoDao.insertOrReplace(mb)

            val rosters = machineBaseInfo.getRosters()

            // 开始写入
            val rostersDao = greenDaoManager.rostersDao
            val faceCardDomainDao = greenDaoManager.faceCardDomainDao

            val faceCards = ArrayList<FaceCardDomain>()
            val rosterBases = ArrayList<Rosters>()

            // Each roster becomes one Rosters row tagged with ICID, and its face cards become
            // FaceCardDomain rows linked back to it by rosterID.
            rosters.forEach {
                rosterBases.add(
                    Rosters(
                        it.getRosterID(), it.getName(), it.getSpeakName(), it.getRosterTypeID(),
                        it.getICCards(), it.getRFIDs(), it.getGuardian(), it.getGuardian_Location(),
                        it.getUserGroupIDs(), it.getBirthDate(), ICID, it.getTimeGroup()
                    )
                )

                val facecs = it.getFaceCards()
                // Null or empty face-card lists add nothing, and cards whose face info is null are
                // skipped too.
                if (facecs != null && facecs.isNotEmpty()) {
                    facecs.forEach { faceCard ->
                        if (faceCard.getFaceInfo() != null) {
                            // The stored path is faceDataPath + "JsxFaceData_" + faceID + ".data",
                            // so a face ID of 17 gives faceDataPath followed by
                            // JsxFaceData_17.data.
                            faceCards.add(
                                FaceCardDomain(
                                    it.getRosterID(),
                                    faceCard.getICCardID(), faceCard.getSerialNumber(),
                                    ConstFace.faceDataPath + "JsxFaceData_" + faceCard.getFaceInfo().getFaceID() + ".data",
                                    faceCard.getFaceInfo(), ICID
                                )
                            )
                        }
                    }
                }
            }

            // 删除原来所有的人员数据
            rostersDao.deleteAll()
            // Both tables are emptied entirely, not just the rows for this ICID, before the new
            // rows go in, and each table is written in its own transaction.
            rostersDao.insertOrReplaceInTx(rosterBases)

            faceCardDomainDao.deleteAll()
            faceCardDomainDao.insertOrReplaceInTx(faceCards)
            // There is no false path: the method returns true whenever it completes.
            return true
        }

        /**
         * 从数据库中取出数据
         *
         * 根据 ICID 从数据库中取出数据
         */
        fun getMachineBaseInfoByDataBase(ICID: String):MachineBaseInfo?{
            val mbInfo = GreenDaoManager.getInstance().machineBaseInfoDao.queryBuilder()
                .where(MachineBaseInfoDao.Properties.ICID.eq(ICID)).list()
            // With no base record for this ICID, the rosters are never read and null is returned;
            // if several records match, the first one is used.
            if (mbInfo.isEmpty()) return null
            val machineBaseInfo = mbInfo[0]

            val rosters = GreenDaoManager.getInstance().rostersDao.queryBuilder()
                .where(RostersDao.Properties.ICID.eq(ICID)).list()

            val faces = GreenDaoManager.getInstance().faceCardDomainDao.queryBuilder()
                .where(FaceCardDomainDao.Properties.ICID.eq(ICID)).list()

            //匹配每个人员的人脸
            rosters.forEach {
                val rstId = it.rosterID
                // Every roster scans all faces, so 100 rosters and 500 faces take 50,000
                // comparisons, and a face whose rosterID matches no roster is dropped.
                faces.forEach { face ->
                    if (rstId == face.rosterID) {
                        it.faceCards.add(face)
                    }
                }
            }
            // The roster list is copied into a new ArrayList and replaces whatever rosters the
            // loaded record held.
            machineBaseInfo.rosters = ArrayList<Rosters>(rosters)
            return machineBaseInfo
        }

        /**
         * 根据 identification 查询之前保存的设备检测信息
         */
        fun checkFaceDevice(identification: String): FaceDeviceCheck? {
            val findDevices = GreenDaoManager.getInstance().faceDeviceCheckDao.queryBuilder()
                .where(FaceDeviceCheckDao.Properties.Identification.eq(identification)).list()
            // A null or empty result gives null; otherwise the first match is returned.
            return if (findDevices == null || findDevices.size == 0) null else findDevices[0]
        }

        /**
         * 添加数据
         */
        fun insterOrReplaceFaceDevice(check: FaceDeviceCheck) {
            // Inserts a new row or replaces the one with the same key.
            GreenDaoManager.getInstance().faceDeviceCheckDao.insertOrReplace(check)
        }

        /**
         * 删除所有用户数据
         */
        fun delAllUserData() {
            val greenDaoManager = GreenDaoManager.getInstance()
            // Five tables are cleared for every ICID, while locaTimeDomain rows are left
            // untouched.
            greenDaoManager.faceDeviceCheckDao.deleteAll()
            greenDaoManager.checkInfoDao.deleteAll()
            greenDaoManager.faceCardDomainDao.deleteAll()
            greenDaoManager.machineBaseInfoDao.deleteAll()
            greenDaoManager.rostersDao.deleteAll()
        }

        /**
         * 保存 LocalTime
         *
         * 先删除原来的数据
         */
        fun saveAllLocatime(arrayList: List<LocaTimeDomain>) {
            val locaTimeDomainDao = GreenDaoManager.getInstance().locaTimeDomainDao
            locaTimeDomainDao.deleteAll()

            // This is a plain insert, not insert-or-replace: the table was just emptied, so only
            // keys repeated within arrayList could clash.
            locaTimeDomainDao.insertInTx(arrayList)
        }

        /**
         * 从数据库中取出 LocalTime 数据
         */
        fun getAllLocaTime(ICID: String): List<LocaTimeDomain> {
            // The query filters by ICID, while saveAllLocatime stores rows of any ICID, so this
            // may return only part of the table.
            val localTimes = GreenDaoManager.getInstance().locaTimeDomainDao.queryBuilder()
            return localTimes
                .where(LocaTimeDomainDao.Properties.ICID.eq(ICID)).list()
        }


    }

}
