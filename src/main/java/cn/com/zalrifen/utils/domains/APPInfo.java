package cn.com.zalrifen.utils.domains;

import java.io.Serializable;

/**
 * 下载好的 APK 信息: 版本, 包名, 文件路径, MD5
 */
public class APPInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private String packageName;
    private String appPath;
    private String MD5;

    public APPInfo(String version, String packageName, String appPath, String MD5) {
        this.version = version;
        this.packageName = packageName;
        this.appPath = appPath;
        this.MD5 = MD5;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppPath() {
        return appPath;
    }

    public String getMD5() {
        return MD5;
    }

    @Override
    public String toString() {
        return "APPInfo{version=" + version + ", packageName=" + packageName + ", appPath=" + appPath + ", MD5=" + MD5 + "}";
    }
}
