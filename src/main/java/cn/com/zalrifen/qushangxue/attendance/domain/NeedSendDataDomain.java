package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * 待发送数据, dataType 2 心跳, 1 定位.
 */
public class NeedSendDataDomain {
    private int dataType;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
