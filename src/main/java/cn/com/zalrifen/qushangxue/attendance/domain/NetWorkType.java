/*
 * Extends JustForResultCode with a single integer network type field.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class NetWorkType extends JustForResultCode {

    private int NetType;

    public int getNetType() {
        return NetType;
    }

    public void setNetType(int netType) {
        NetType = netType;
    }
}
