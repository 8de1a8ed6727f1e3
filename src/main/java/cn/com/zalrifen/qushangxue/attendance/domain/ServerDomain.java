/*
 * Holds a server's host, port, token and live source ID, and offers a semicolon-joined form of
 * them for storage.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * 服务器信息，IP地址与端口
 */
public class ServerDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Host;//IP地址
    private int Port;//端口号
    private String Token;//密码
    private int LiveID;//直播源ID

    @Override
    public String toString() {
        return "Host=" + Host + ",Port=" + Port + ",Token=" + Token + ",LiveID=" + LiveID;
    }

    public ServerDomain(String host, int port, String token, int liveID) {
        Host = host;
        Port = port;
        Token = token;
        LiveID = liveID;
    }

    public ServerDomain() {
    }

    /**
     * Reads the fields directly, so a null token is written here as "null", while getToken would
     * return "0". Host h, port 8080, no token and live ID 3 give "h;8080;null;3".
     */
    public String getStr2DB() {
        return Host + ";" + Port + ";" + Token + ";" + LiveID;
    }

    public int getLiveID() {
        return LiveID;
    }

    public void setLiveID(int liveID) {
        LiveID = liveID;
    }

    public String getHost() {
        return Host;
    }

    public void setHost(String host) {
        Host = host;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        Port = port;
    }

    public String getToken() {
        // Replaces a null token with "0" in the field itself, so later reads, including getStr2DB,
        // see "0".
        if (Token == null) {
            Token = "0";
        }
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
