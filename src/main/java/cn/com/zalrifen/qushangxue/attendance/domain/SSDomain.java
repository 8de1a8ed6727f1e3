/*
 * Holds a server lookup reply: result code, network type, error message and the nested server
 * details. toString prints the nested ServerDomain through its own toString, or null when none was
 * set, and leaves NetType out.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * 服务器信息
 */
public class SSDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private int ResultCode;//结果代码
    private int NetType;//网络类型

    public int getNetType() {
        return NetType;
    }

    public void setNetType(int netType) {
        NetType = netType;
    }

    @Override
    public String toString() {
        return "ResultCode=" + ResultCode + ",Message=" + Message + ",Server=" + Server;
    }

    private String Message;//错误信息
    /**
     * Null until set. Nothing in this class checks ResultCode before the server is read.
     */
    private ServerDomain Server;//服务器信息

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public ServerDomain getServer() {
        return Server;
    }

    public void setServer(ServerDomain server) {
        Server = server;
    }
}
