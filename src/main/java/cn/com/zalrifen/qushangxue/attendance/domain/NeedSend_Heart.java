/*
 * Heartbeat message: a NeedSendDataDomain fixed to data type 2 at construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * 心跳
 */
public class NeedSend_Heart extends NeedSendDataDomain {

    public NeedSend_Heart() {
        super();
        setDataType(2);
    }

}
