/*
 * Result of checking a locally entered time range: accepted, or rejected for order, out-of-day
 * bounds or overlap.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * 添加本地表时间获取结果
 */
public enum InputLocaTimeResultType {
    Success,                //正确填入
    Error_Start_big,        //开始时间大于结束时间
    Error_Start_Out_Range,  //拟开启时间超过一天内
    Error_End_Out_Range,    //结束时间超过一天
    Error_Time_Repeat;       //时间有重复

    private InputLocaTimeResultType() {
    }
}
