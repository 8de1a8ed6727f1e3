package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * normal refreshes without blinking, and none is the default that clears the display.
 */
public enum SystemTimeUpdata {
    normal,    //普通刷新，不闪烁
    failed,     //修改失败
    success,    //修改成功
    none;       //默认，做清空操作
}
