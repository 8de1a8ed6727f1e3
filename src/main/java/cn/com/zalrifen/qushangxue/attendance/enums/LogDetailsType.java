/*
 * Grades log entries as important, normal or ignorable, and gives each grade a fixed int that
 * getColor returns for display.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 *
 * 日志类型
 */
public enum LogDetailsType {

//    错误日志                                    0xFFFF0000
    importance(0xFFFF0000),
//    一般日志                                    0xFFFFFFFF
    normal(0xFFFFFFFF),
//    无关日志                                    0xFF444444
    ignore(0xFF444444);

    private int color;

    LogDetailsType(int color){
        this.color = color;
    }

    public int getColor(){
        return color;
    }

}
