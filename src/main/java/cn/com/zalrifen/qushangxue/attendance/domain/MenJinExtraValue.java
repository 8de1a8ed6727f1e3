/*
 * Carries three access-control port and timing values in one serializable object. The values are
 * the open duration, the report server port and the face port.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class MenJinExtraValue implements Serializable {
    private static final long serialVersionUID = 1L;


    public int getFacePort() {
        return facePort;
    }

    /**
     * Set only by the constructor; there is no setter.
     */
    private int facePort;


    public int getDurTime() {
        return durTime;
    }

    public void setDurTime(int durTime) {
        this.durTime = durTime;
    }

    private int durTime;

    public int getReportServerPort() {
        return reportServerPort;
    }

    public void setReportServerPort(int reportServerPort) {
        this.reportServerPort = reportServerPort;
    }

    private int reportServerPort;

    /**
     * Argument order is durTime, reportServerPort, facePort, which differs from the order of the
     * fields, so check positions when calling.
     */
    public MenJinExtraValue(int durTime, int reportServerPort, int facePort) {
        this.facePort = facePort;
        this.durTime = durTime;
        this.reportServerPort = reportServerPort;
    }
}
