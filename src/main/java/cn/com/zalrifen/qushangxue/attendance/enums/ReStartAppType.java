package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * Identifies what triggered an app restart, one constant per cause.
 */
public enum ReStartAppType {
    // 各种重启的方式枚举对象
    SETTING_COMPLETE,       //设置完成后重启
    COMMANDS,               //根据命令来进行重启
    THREAD_HAD_CLOSE,    //停卡三个线程的关闭，
    RESTART_APP_06_00;      //自动重启应用

    //构造方法声明
    private ReStartAppType(){
    }

}
