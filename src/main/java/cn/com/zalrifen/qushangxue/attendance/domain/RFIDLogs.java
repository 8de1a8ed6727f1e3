/*
 * Turns RFID processing events into log entries. Each public method builds a LogsWithType from a
 * message, a detail level and the current time, then passes it through callBack to the listener
 * given at construction. Duplicate, completed, timed-out, first-read and unknown-reader events get
 * the importance level; received-read, parse-failure and parse-success events get ignore.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.LogDetailsType;
import cn.com.zalrifen.qushangxue.attendance.enums.LogsWithType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetDetailsLogsListener;

/**
 * rfid 日志
 */
public class RFIDLogs {

    private OnGetDetailsLogsListener onGetDetailsLogsListener;


    public RFIDLogs(OnGetDetailsLogsListener onGetDetailsLogsListener) {
        super();
        this.onGetDetailsLogsListener = onGetDetailsLogsListener;
    }

    /**
     * The message says the record's time is updated, but this method only logs and changes nothing
     * on rfidAttenDomain.
     */
    public void getCommentMsgAndUpdataTime(RFIDAttenDomain rfidAttenDomain) {
        callBack(new LogsWithType("收到了来自同一个机器[" + rfidAttenDomain.getIdentification() + "]相同卡号 ：" + rfidAttenDomain.getCardNum() +
                "\n 更新该条记录的时间", LogDetailsType.importance, System.currentTimeMillis()));

    }

    public void completeRecorder(RFIDAttenDomain rfidAttenDomain) {
        callBack(new LogsWithType("生成完整的记录 ：" + rfidAttenDomain.toString(), LogDetailsType.importance, System.currentTimeMillis()));
    }

    /**
     * Same text as completeRecorder, plus a note that the record was discarded as a repeat within
     * the set time.
     */
    public void completeRecorderTimeOut(RFIDAttenDomain rfidAttenDomain) {
        callBack(new LogsWithType("生成完整的记录 ：" + rfidAttenDomain.toString() + "\n 但是在设置时间重复打卡,丢弃", LogDetailsType.importance, System
                .currentTimeMillis()));
    }


    public void timeOut(String toString) {
        callBack(new LogsWithType("超过时长丢弃 ：" + toString, LogDetailsType.importance, System.currentTimeMillis()));
    }

    public void firstRecorder(String firstRecorder) {
        callBack(new LogsWithType("这个卡号第一次打卡 ：" + firstRecorder, LogDetailsType.importance, System.currentTimeMillis()));
    }

    public void getRecorder(String getRecorder) {
        callBack(new LogsWithType("收到 打卡消息 来自 ：" + getRecorder, LogDetailsType.ignore, System.currentTimeMillis()));
    }


    public void unknownRFIDIdentify(String identify) {
        callBack(new LogsWithType("未知的阅读器标识 " + identify, LogDetailsType.importance, System.currentTimeMillis()));
    }

    public void parseDataError(String identify) {
        callBack(new LogsWithType("解析数据失败 阅读器标识 ：" + identify, LogDetailsType.ignore, System.currentTimeMillis()));
    }

    public void parseDataComplete(String identify, RFIDAttenDomain domain) {
        callBack(new LogsWithType("解析数据完成 阅读器标识 ：" + identify + ",卡号 ：" + domain.getCardNum(), LogDetailsType.ignore, System
                .currentTimeMillis()));
    }

    /**
     * With a null listener every log call does nothing, so RFIDLogs can be built without one.
     */
    private void callBack(LogsWithType logsWithType) {
        if (null != onGetDetailsLogsListener) onGetDetailsLogsListener.getDetailsLogs(logsWithType);
    }


}
