/*
 * Tells whether data came from the local database or the network.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum DataFormType {
    loca,                       //从数据库中获取的数据
    net                         //从网络中获取的数据
}
