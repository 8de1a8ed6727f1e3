/*
 * Outcomes of the device IP duplicate check, each carrying the message shown; CanUse's message is
 * empty.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.enums;

/**
 * 判断ip 是否又可用的枚举
 */
public enum IPType {

    CanUse(""),IPRepeatInFaceConfig("ip 地址已经被人脸考勤配置使用"), IPRepeatInMenjinFace("ip 地址已被门禁考勤配置中的人脸设备使用");


    private String des;
    IPType(String des){
        this.des=des;
    }

    public String getDes() {
        return des;
    }

}
