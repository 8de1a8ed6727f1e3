package cn.com.zalrifen.qushangxue.attendance;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.com.zalrifen.qushangxue.attendance";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jsx";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "1.10.0429";
}
