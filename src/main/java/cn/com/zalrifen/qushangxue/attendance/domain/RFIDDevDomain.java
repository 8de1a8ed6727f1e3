package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * 一个RFID阅读器: IP(identification)和用户给的编号
 */
public class RFIDDevDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private String identification;//阅读器IP
    private int index;//编号

    public RFIDDevDomain(String identification) {
        this.identification = identification;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
