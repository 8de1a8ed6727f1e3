/*
 * Outcomes of the port check: one constant per service that can own a port, plus CanUse and
 * RangeError. getDes builds the occupied or range message.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.enums;

/**
 * 判断端口是都可以使用的枚举
 */
public enum PortType {


    RFID("RFID预读器服务"),MenJin("道闸打卡服务"),MenJinFace("道闸人脸服务"),
    FaceAtten("人脸考勤服务"),FaceUpdata("人脸数据升级服务"),CanUse(""),RangeError("");

    private String des;

    PortType(String des){
        this.des=des;
    }

    public String getDes() {
        if (this==PortType.RangeError)
            return "端口值的不合法,有效范围值为(10000--65000)";
        if (this==PortType.CanUse)
            return "";
        return "此端口已被 "+des+" 占用,请选用其他的端口(10000--65000)";
    }
}
