/*
 * One card read from an RFID reader: card number, reader identification, server index, timestamp
 * and a raw direction byte. Identity for equals and hashCode is the card number plus
 * identification, so hashed collections treat repeated reads of a card at one reader as the same
 * entry regardless of time or direction. The direction byte is translated through
 * OpenDoorAttenType both for display and for the listener methods that report the open-door type
 * to the server.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.interfaces.OnChangeLocaOpenDoorType2ServerListener;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 收到的信息
 */
public class RFIDAttenDomain implements OnChangeLocaOpenDoorType2ServerListener {
    private byte rfidAttenType;
    /**
     * 服务器上标识对应的序号
     */
    private int index = -1;
    /**
     * Null until setIdentification; equals treats two null values as equal.
     */
    private String identification;
    /**
     * Per-instance formatter with millisecond precision, used only by toString.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * 用户名字
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * 卡号 字符串
     */
    private String cardNum;
    /**
     * 该卡号方向 时间
     */
    private long time;


    public RFIDAttenDomain(String cardNum, byte rfidAttenType, long time) {
        super();
        this.cardNum = cardNum;
        this.rfidAttenType = rfidAttenType;
        this.time = time;
    }

    public void setRfidAttenType(byte rfidAttenType) {
        this.rfidAttenType = rfidAttenType;
    }

    /**
     * A null argument or any non-RFIDAttenDomain throws RuntimeException instead of returning
     * false, and a null card number on the argument throws NullPointerException. Time, direction
     * and index are ignored: card "A1" at reader "R1" read at two different times compares equal.
     */
    @Override
    public boolean equals(Object obj2) {
        if (!(obj2 instanceof RFIDAttenDomain)) throw new RuntimeException("error object");

        RFIDAttenDomain temp = (RFIDAttenDomain) obj2;

        return temp.getCardNum().equals(cardNum) && (identification == null ? temp.getIdentification() == null : identification.equals(temp.getIdentification()));
    }

    /**
     * Uses the same two fields as equals, counting null as 0, so equal objects hash alike; a null
     * card with a null identification hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = cardNum == null ? 0 : cardNum.hashCode();
        return 31 * result + (identification == null ? 0 : identification.hashCode());
    }


    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTime());

        return "卡号 ：" + cardNum + ",阅读器标识 :" + identification + ""
                + ",打卡记录生成时间 ：" + simpleDateFormat.format(calendar.getTime()) + ",方向 ：" + OpenDoorAttenType.getOpenTypeStr(rfidAttenType);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCardNum() {
        return cardNum;
    }

    public long getTime() {
        return time;
    }


    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }


    /**
     * Both listener methods pass the stored byte to OpenDoorAttenType conversions.
     */
    @Override
    public int getOpenDoorType2Server() {
        return OpenDoorAttenType.getOpenType2Server(rfidAttenType);
    }


    @Override
    public OpenDoorAttenType getOpenDoorAttenType() {
        return OpenDoorAttenType.getOpenDoorAttenType(rfidAttenType);
    }

}
