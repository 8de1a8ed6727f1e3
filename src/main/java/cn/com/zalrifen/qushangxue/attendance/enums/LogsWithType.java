/*
 * Holds one log line: its message, grade and epoch-millisecond timestamp, all fixed at
 * construction. toString renders it as the bracketed timestamp, two spaces, then the message.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogsWithType {
   private String msg;
   private LogDetailsType logDetailsType;
   private long time;
   /**
    * One formatter is shared by every instance; its pattern ends in seconds, a colon and
    * three-digit milliseconds, in the default time zone.
    */
   private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public LogsWithType(String msg, LogDetailsType logDetailsType, long time) {
        this.msg = msg;
        this.logDetailsType = logDetailsType;
        this.time = time;
    }

    @Override
    public String toString(){
        return "[" + getTimeStr() + "]  " + msg;
    }

    public String getMsg() {
        return msg;
    }

    public LogDetailsType getLogDetailsType() {
        return logDetailsType;
    }

    public long getTime() {
        return time;
    }

    public String getTimeStr(){
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        return dateFormat.format(instance.getTime());
    }
}
