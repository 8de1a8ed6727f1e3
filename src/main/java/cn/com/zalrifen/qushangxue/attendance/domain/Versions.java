/*
 * Holds a version reply's platform, version string, hash and update URL, and extends
 * JustForResultCode. All four are plain strings stored as given; nothing here compares versions,
 * checks the hash or validates the URL.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class Versions extends JustForResultCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Platform;//平台
    private String Version;//版本
    private String Hash;//哈希码
    private String UpdateURL;//升级URL

    public String getHash() {
        return Hash;
    }

    public void setHash(String hash) {
        Hash = hash;
    }

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String platform) {
        Platform = platform;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getUpdateURL() {
        return UpdateURL;
    }

    public void setUpdateURL(String updateURL) {
        UpdateURL = updateURL;
    }
}
