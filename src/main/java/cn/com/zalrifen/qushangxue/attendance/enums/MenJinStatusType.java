/*
 * Door-access service state: not started, unreachable over the network, or online.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum MenJinStatusType {
    NOT_AT_ONLINE,              //没有开启服务
    OFFLINE,                    //IP没有联网，无法获得连接不到IP出错
    ONLINE;
}
