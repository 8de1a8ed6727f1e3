package cn.com.zalrifen.utils.domains;

import java.io.Serializable;

/**
 * 平台返回的文件服务器地址, JSON: {"ResultCode":200,"Message":"","IpAddress":"http://host:port"}
 */
public class FileServerAddr implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ResultCode;
    private String IpAddress;

    public int getResultCode() {
        return ResultCode;
    }

    public String getIpAddress() {
        return IpAddress;
    }
}
