package cn.com.zalrifen.qushangxue.attendance.enums;

public enum GetNetSuccessType {
    UNICOM,              //联通
    NAMESPACE,            //移动
    TELECOM,            //电信
    /**
     * LASTRIGHT falls back to the previous data. NULL is an ordinary constant, not Java null.
     */
    LASTRIGHT,          //上次使用的数据
    NULL                //null
}
