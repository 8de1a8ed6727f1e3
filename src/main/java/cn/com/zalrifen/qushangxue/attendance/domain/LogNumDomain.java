/*
 * Counts log lines separately for four log kinds and tells the caller when one kind's counter has
 * passed MainActivity.MAX_LOG_LINES. When that happens the counter is reset, and the caller should
 * clear that kind's log list.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.MainActivity;

public class LogNumDomain {

    /**
     * Pass these constants to isResetNum to pick which counter to advance.
     */
    public static final int typeRecorderLog=1;
    public static final int typeConnLog=2;
    public static final int typeSendLog=3;
    public static final int typeWriteLog=4;

    private  int num_write=0;
    private int num_recorder=0;
    private int num_send=0;
    private  int num_conn=0;
    public int getNum_write() {
        return num_write;
    }
    public int getNum_send() {
        return num_send;
    }

    //计数已经加1，返回true,表示应该reset num和 应该清空对应的日志List
    public boolean isResetNum(int logType){
        boolean isResetLogList=false;
        switch (logType){
            case typeRecorderLog:
                num_recorder++;
                if(num_recorder>MainActivity.MAX_LOG_LINES){
                    num_recorder=0;
                    isResetLogList=true;
                }
                break;
            case typeConnLog:
                num_conn++;
                if(num_conn>MainActivity.MAX_LOG_LINES){
                    num_conn=0;
                    isResetLogList=true;
                }
                break;
            case  typeSendLog:
                num_send++;
                if(num_send>MainActivity.MAX_LOG_LINES){
                    num_send=0;
                    isResetLogList=true;
                }
                break;
            case typeWriteLog:
                num_write++;
                if(num_write>MainActivity.MAX_LOG_LINES){
                    num_write=0;
                    isResetLogList=true;
                }
                break;


        }
        return isResetLogList;
    }


}
