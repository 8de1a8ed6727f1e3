/*
 * Running count of reads for one card number, with an optional user name for display.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

/**
 * RFID 卡号统计
 */
public class RFIDCardStatistics {

    /**
     * 卡号
     */
    private String cardNum;
    /**
     * 统计次数
     */
    private int totalNum;

    private String userName;

    /**
     * Calling addOne here starts every new instance at a count of 1, counting the read that
     * created it.
     */
    public RFIDCardStatistics(String cardNum, String userName) {
        super();
        this.userName = userName;
        this.cardNum = cardNum;
        addOne();
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    /**
     * 加一次
     */
    public void addOne() {
        totalNum++;
    }


    /**
     * Card "C7", name "U1" and count 3 give "C7 [ U1 ]  完成 3 次统计"; a null name drops the bracketed
     * part.
     */
    @Override
    public String toString() {
        return cardNum + ((userName != null) ? " [ " + userName + " ] " : "") + " 完成 " + totalNum + " 次统计";
    }
}
