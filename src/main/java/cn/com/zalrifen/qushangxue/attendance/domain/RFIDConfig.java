/*
 * Serializable configuration for an RFID reader listener: listening port, maximum signal value, in
 * and out times, the interval between two reads, the interval for uploading a complete record, a
 * preparation reply time and two flags. The single constructor sets every field, so the -1 and 14
 * initial values are always overwritten. Only port, timeIn, timeOut and checkCardNum have setters;
 * the other fields keep their constructed values.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * RFID阅读器配置参数
 */
public class RFIDConfig implements Serializable {

    /**
     * 监听端口
     */
    private int port;
    /**
     * Read through getMaxSingle; it has no setter and toString does not print it.
     */
    private int maxSingle;


    /**
     * 进时间
     */
    private int timeIn;

    /**
     * 出时间
     */
    private int timeOut;

    /**
     * 收到两次打卡的间隔
     */
    private int timeTwoCollect = -1;

    /**
     * 上传一条完整打卡记录需要的时间 间隔
     */
    private int uploadCompleteTimeInterval = -1;

    /**
     * 收到第一次打卡记录后回发预备到位时间
     */
    private int preRecorderTime = 14;

    /**
     * 是否有机器名
     */
    private boolean hasVector;

    /**
     * 检测卡号信息是否正常
     */
    private boolean checkCardNum;


    public int getTimeTwoCollect() {
        return timeTwoCollect;
    }


    /**
     * Argument order differs from field order: port, timeTwoCollect and uploadCompleteTimeInterval
     * come first and maxSingle comes last, and the six leading int parameters let a swap compile
     * unnoticed.
     */
    public RFIDConfig(int port, int timeTwoCollect, int uploadCompleteTimeInterval, int timeIn, int timeOut,
                      int preRecorderTime, boolean hasVector, boolean checkCardNum, int maxSingle) {
        super();
        this.port = port;
        this.maxSingle = maxSingle;
        this.timeIn = timeIn;
        this.timeOut = timeOut;
        this.timeTwoCollect = timeTwoCollect;
        this.uploadCompleteTimeInterval = uploadCompleteTimeInterval;
        this.hasVector = hasVector;
        this.preRecorderTime = preRecorderTime;
        this.checkCardNum = checkCardNum;
    }


    public int getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(int timeIn) {
        this.timeIn = timeIn;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getUploadCompleteTimeInterval() {
        return uploadCompleteTimeInterval;
    }

    public int getPort() {
        return port;
    }


    public boolean isHasVector() {
        return hasVector;
    }


    /**
     * Prints port, hasVector and the two collection intervals only; timeIn, timeOut,
     * preRecorderTime, maxSingle and checkCardNum are left out.
     */
    @Override
    public String toString() {
        return "RFIDConfig [port=" + port + ",hasVector=" + hasVector +
                ",timeTwoCollect=" + timeTwoCollect + ",uploadCompleteTimeInterval=" + uploadCompleteTimeInterval + "]";
    }

    public int getPreRecorderTime() {
        return preRecorderTime;
    }


    public int getMaxSingle() {
        return maxSingle;
    }


    public void setPort(int port) {
        this.port = port;
    }


    public boolean isCheckCardNum() {
        return checkCardNum;
    }

    public void setCheckCardNum(boolean checkCardNum) {
        this.checkCardNum = checkCardNum;
    }


}
