/*
 * Snapshots device settings so they can be put back later. backUpData reads six stored objects
 * through UpDataFromInternet plus the local time list from the database, and restoreData writes
 * those same values back. backUpData must run first on the same instance; otherwise restoreData
 * passes null for every value.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;

import java.util.ArrayList;
import java.util.List;

public class SettingBackUp {
    private NewSetting newSetting;
    private MenJinExtraValue menJinExtraValue;
    private ArrayList<MenJinDevDomain> hadSetReportServer;
    private RFIDConfig rfidConfig;
    private ArrayList<RFIDDevDomain> rfidDevDomains;
    private FaceAttenConfig faceAttenConfig;
    private List<LocaTimeDomain> locaTimeDomains;

    public void backUpData() {
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object object = upDataFromInternet.getObject(UpDataFromInternet.setting);
        // Each value is kept only when the stored object has the expected type. On a mismatch or a
        // missing object, the field keeps its earlier value, which is null on a fresh instance.
        if (object instanceof NewSetting) {
            this.newSetting = (NewSetting) object;
        }
        object = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
        if (object instanceof MenJinExtraValue) {
            this.menJinExtraValue = (MenJinExtraValue) object;
        }
        object = upDataFromInternet.getObject(UpDataFromInternet.hasMenJin);
        // Only the outer type is checked; the raw cast does not verify the element types of the
        // list.
        if (object instanceof ArrayList) {
            this.hadSetReportServer = (ArrayList) object;
        }
        object = upDataFromInternet.getObject(UpDataFromInternet.rfidConfig);
        if (object instanceof RFIDConfig) {
            this.rfidConfig = (RFIDConfig) object;
        }
        object = upDataFromInternet.getObject(UpDataFromInternet.rfidDevs);
        if (object instanceof ArrayList) {
            this.rfidDevDomains = (ArrayList) object;
        }
        object = upDataFromInternet.getObject(UpDataFromInternet.faceMachinesConfig);
        if (object instanceof FaceAttenConfig) {
            this.faceAttenConfig = (FaceAttenConfig) object;
        }
        // Local times are loaded for the ICID of the running machine.
        locaTimeDomains = DataBaseTools.Companion.getAllLocaTime(MyApplication.machine.getICID());
    }

    public void restoreData() {
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        // Writes every field back, including any left null when the backup could not read it, and
        // restores the local times last.
        upDataFromInternet.saveObject(UpDataFromInternet.setting, this.newSetting);
        upDataFromInternet.saveObject(UpDataFromInternet.menJinExtralValue, this.menJinExtraValue);
        upDataFromInternet.saveObject(UpDataFromInternet.hasMenJin, this.hadSetReportServer);
        upDataFromInternet.saveObject(UpDataFromInternet.rfidConfig, this.rfidConfig);
        upDataFromInternet.saveObject(UpDataFromInternet.rfidDevs, this.rfidDevDomains);
        upDataFromInternet.saveObject(UpDataFromInternet.faceMachinesConfig, this.faceAttenConfig);
        DataBaseTools.Companion.saveAllLocatime(locaTimeDomains);
    }
}
