/*
 * Tracks a read position and a write position, each as a file number plus a long offset, so the
 * two sides can be advanced and compared independently. The two file-number setters log the new
 * value together with the running machine's ICID and a caller-supplied tag. The offset setters and
 * all four addNum2 methods change their fields without logging.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;

import com.bririrel.jsx.elogger.ELogger;

public class ReadWritePos {
    private int lastWriteFileNum = 0;
    private int lastReadPos_fileNum = 0;
    private long lastWrite = 0;
    private long lastReadPos = 0;

    public int getLastWriteFileNum() {
        return lastWriteFileNum;
    }

    /**
     * The tag only labels the log line; the number is stored unchanged, with no range check.
     */
    public void setLastWriteFileNum(String tag,int num) {
        ELogger.debug(getClass(),"[ICID:"+MyApplication.machine.getICID()+"]"+tag+",lastWriteFileNum="+num);
        lastWriteFileNum = num;
    }

    public int getLastReadPos_fileNum() {
        return lastReadPos_fileNum;
    }

    public void setLastReadPos_fileNum(String tag,int lastReadPos_fileNum) {
        ELogger.debug(getClass(),"[ICID:"+MyApplication.machine.getICID()+"]"+tag+",lastReadPos_fileNum="+lastReadPos_fileNum);
        this.lastReadPos_fileNum = lastReadPos_fileNum;
    }

    public long getLastWrite() {
        return lastWrite;
    }

    public void setLastWrite(long lastWrite) {
        this.lastWrite = lastWrite;
    }

    public long getLastReadPos() {
        return lastReadPos;
    }

    public void setLastReadPos(long lastReadPos) {
        this.lastReadPos = lastReadPos;
    }

    /**
     * There is no bounds check here: a negative num moves the position back, and overflow wraps as
     * ordinary Java arithmetic does.
     */
    public void addNum2LastReadPos(long num){
        lastReadPos+=num;
    }

    public void addNum2LastWrite(long num){
        lastWrite+=num;
    }

    public void addNum2LastWriteFileNum(int num){
        lastWriteFileNum+=num;
    }


    public void addNum2LastReadFileNum(int num) {
        lastReadPos_fileNum+=num;
    }
}
