/*
 * Result-coded response wrapping one Versions object, reachable by getter, setter or package
 * access.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class OneVersions extends JustForResultCode {


    Versions Version;

    public Versions getVersion() {
        return Version;
    }

    public void setVersion(Versions version) {
        Version = version;
    }


}
