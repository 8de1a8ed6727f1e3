/*
 * Value holder for a report server's IP, port and upload interval plus a numeric ID, serializable
 * for storage or transfer. The single constructor sets all four values, each can be changed
 * afterwards through its setter, and toString gives a readable summary.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class MenJinReportServerDomain implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Summarises IP, port and report interval only; the ID is left out of the text.
     */
    @Override
    public String toString() {
        return "服务器IP:" + serverIP + ",服务器端口:" + serverPort
                + ",上传信息间隔:" + reportSpan;
    }

    // 服务器IP
    private String serverIP;
    // 服务器端口
    private int serverPort;
    // 上传数据间隔
    private int reportSpan;
    // ID
    private int ID;


    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getReportSpan() {
        return reportSpan;
    }

    public void setReportSpan(int reportSpan) {
        this.reportSpan = reportSpan;
    }

    /**
     * This is the only constructor, so every instance starts with all four values supplied; there
     * is no no-argument form.
     */
    public MenJinReportServerDomain(int iD, String serverIP, int serverPort,
                                    int reportSpan) {
        super();
        this.ID = iD;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.reportSpan = reportSpan;
    }


}
