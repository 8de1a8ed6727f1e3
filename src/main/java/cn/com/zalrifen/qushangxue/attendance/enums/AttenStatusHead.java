/*
 * Names the four period kinds an attendance status can start with.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * 考勤状态中第一个字的枚举
 */
public enum AttenStatusHead {
    usable,                 //可用时间段
    unusable,               //不可用时间段
    babyUsable,             //接回孩子
    guardianUsable;         //送入孩子

    private AttenStatusHead(){}

}
