/*
 * Pairs a device identifier with its list of per-card statistics. The list is stored and returned
 * as the same reference, so changes the caller makes through the constructor argument or through
 * the getter are visible here.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.ArrayList;

/**
 * 某个机器上卡号统计情况
 */
public class RFIDDevStatistics {
    private String dev;
    private ArrayList<RFIDCardStatistics> rfidCardStatistics;

    public RFIDDevStatistics(String dev, ArrayList<RFIDCardStatistics> rfidCardStatistics) {
        super();
        this.dev = dev;
        this.rfidCardStatistics = rfidCardStatistics;
    }


    public void setDev(String dev) {
        this.dev = dev;
    }


    public void setRfidCardStatistics(ArrayList<RFIDCardStatistics> rfidCardStatistics) {
        this.rfidCardStatistics = rfidCardStatistics;
    }


    public String getDev() {
        return dev;
    }

    public ArrayList<RFIDCardStatistics> getRfidCardStatistics() {
        return rfidCardStatistics;
    }


}
