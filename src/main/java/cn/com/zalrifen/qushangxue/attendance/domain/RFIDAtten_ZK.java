/*
 * Card read with an extra signal-strength byte; the byte is appended to toString but ignored by
 * the inherited equals and hashCode.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class RFIDAtten_ZK extends RFIDAttenDomain {

    public RFIDAtten_ZK(String cardNum, byte rfidAttenType, long time, byte single) {
        super(cardNum, rfidAttenType, time);
        this.single = single;
    }

    private byte single;

    public byte getSingle() {
        return single;
    }

    @Override
    public String toString() {
        return super.toString() + ",信号强度:" + single;
    }


}
