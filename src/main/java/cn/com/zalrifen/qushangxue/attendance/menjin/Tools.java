/*
 * Checks an IP address or port chosen for a face or gate device before it is saved. It compares
 * the value against the list being edited and against configurations read back through
 * UpDataFromInternet.getObject. The public checkFaceIP and checkPort methods wrap private
 * classifiers that return an IPType or PortType. Any result other than CanUse has its description
 * passed to EMessage.obtain with the given Handler and code 2, and makes the method return false.
 * Each check builds its own UpDataFromInternet, so it sees whatever configuration is stored at
 * call time.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.IPType;
import cn.com.zalrifen.qushangxue.attendance.menjin.enums.PortType;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;

import java.util.ArrayList;

/**
 * 本类作为工具泪允许提供一些方法
 */
public class Tools {
    /**
     * 检查 IP 是否有重复
     *
     * @param faceMachineDomains
     * @param IP
     * @param isFaceConfig
     * @param mHandler
     */
    public static boolean checkFaceIP(ArrayList<FaceMachine> faceMachineDomains, String IP, boolean isFaceConfig, Handler mHandler) {
        // The classifier returns the first conflict it finds; only CanUse passes.
        IPType ipType = getFaceIPType(faceMachineDomains, IP, isFaceConfig);
        boolean isCan = false;
        switch (ipType) {
            case CanUse:
                isCan = true;
                break;
            default:
                EMessage.obtain(mHandler, 2, ipType.getDes());
                break;
        }
        return isCan;
    }

    /**
     * Scans the passed list first, then the other configuration. When editing face attendance it
     * checks gate door CO_IP values; otherwise it checks the saved face attendance machines. A
     * match in the passed list is labelled according to isFaceConfig, so that list can stand for
     * either configuration.
     */
    private static IPType getFaceIPType(ArrayList<FaceMachine> faceMachineDomains, String IP, boolean isFaceConfig) {
        for (FaceMachine faceMachine : faceMachineDomains) {
            if (faceMachine.getIP().equals(IP)) {
                if (isFaceConfig) {
                    return IPType.IPRepeatInFaceConfig;
                } else
                    return IPType.IPRepeatInMenjinFace;
            }
        }

        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();

        if (isFaceConfig) {
            Object objMenJin = upDataFromInternet.getObject(UpDataFromInternet.hasMenJin);
            // The stored object is used only if it is an ArrayList; null or any other type skips
            // this cross-check, and the IP is accepted.
            if (null != objMenJin && objMenJin instanceof ArrayList) {
                ArrayList<MenJinDevDomain> menJinDevDomains = (ArrayList<MenJinDevDomain>) objMenJin;
                for (MenJinDevDomain menJinDevDomain : menJinDevDomains) {
                    for (MenJinDoorDomain menJinDoorDomain : menJinDevDomain.getJinDoorDomains()) {
                        // Doors with an empty CO_IP are skipped, so an empty value never counts as
                        // a duplicate.
                        if (!TextUtils.isEmpty(menJinDoorDomain.getCO_IP())
                                && menJinDoorDomain.getCO_IP().equals(IP)) {
                            return IPType.IPRepeatInMenjinFace;
                        }
                    }
                }
            }
        } else {
            Object objFace = upDataFromInternet.getObject(UpDataFromInternet.faceMachinesConfig);
            if (null != objFace && objFace instanceof FaceAttenConfig) {
                FaceAttenConfig face = (FaceAttenConfig) objFace;
                for (FaceMachine faceMachine : face.getFaceMachines()) {
                    if (faceMachine.getIP().equals(IP))
                        return IPType.IPRepeatInFaceConfig;
                }
            }
        }
        return IPType.CanUse;
    }


    /**
     * 检查端口是否可用
     *
     * @param sPort
     * @return 端口可用返回 true,否则通过 mHandler 发送原因并返回 false
     */
    public static boolean checkPort(PortType portType, int sPort, Handler mHandler) {
        PortType portType1 = checkPort(portType, sPort);
        ELog.i("checkPort","checkPort:"+portType1+",portType:"+portType+",port:"+sPort);
        boolean isCan = false;
        switch (portType1) {
            case CanUse:
                isCan = true;
                break;
            default:
                EMessage.obtain(mHandler, 2, portType1.getDes());
                break;
        }
        return isCan;
    }

    private static PortType checkPort(PortType portType, int sPort) {
        // The valid range is 10000 to 65000 inclusive, so 8080 gives RangeError without reading
        // any configuration. Inside the range, a port owned by the same service type being
        // configured counts as CanUse, so a service can be re-saved with its own port. A port held
        // by another service returns that service's type.
        if (sPort >= 10000 && sPort <= 65000) {
            PortType portType1 = checkPort(sPort);
            if (portType1 == portType)
                return PortType.CanUse;
            return portType1;
        } else
            return PortType.RangeError;
    }

    /**
     * Returns the first owner found, in this fixed order: the reserved port 60021, the face
     * attendance port, the gate face port, the gate report server port, then the RFID port. For
     * example, 60021 checked for RFID yields FaceUpdata and its occupied message.
     */
    private static PortType checkPort(int sPort) {
        if (sPort == 60021)
            return PortType.FaceUpdata;

        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object objectFace = upDataFromInternet.getObject(UpDataFromInternet.faceMachinesConfig);
        // instanceof is false for null, so a missing configuration never counts as an owner.
        if (objectFace instanceof FaceAttenConfig)
            if (((FaceAttenConfig) objectFace).getPort() == sPort)
                return PortType.FaceAtten;

        Object object = upDataFromInternet.getObject(UpDataFromInternet.menJinExtralValue);
        if (object instanceof MenJinExtraValue) {
            MenJinExtraValue menJinExtralValue = (MenJinExtraValue) object;
            int localPort_face = menJinExtralValue.getFacePort();
            int localPort_menJin = menJinExtralValue.getReportServerPort();

            if (localPort_face == sPort)
                return PortType.MenJinFace;
            if (localPort_menJin == sPort)
                return PortType.MenJin;
        }

        Object rfid = upDataFromInternet.getObject(UpDataFromInternet.rfidConfig);
        if (rfid instanceof RFIDConfig)
            if (((RFIDConfig) rfid).getPort() == sPort)
                return PortType.RFID;

        return PortType.CanUse;
    }
}
