/*
 * Display form of a card read: it copies the fields of an RFIDAttenDomain and formats the read
 * time once, at construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 完整的信息，主要用在界面显示
 */
public class RFIDDomain extends RFIDAttenDomain {

    /**
     * Direction is passed as the enum's type number rather than the raw byte, so this copy holds
     * the normalised value. Signal strength is copied only from RFIDAtten_ZK, and any other source
     * leaves 0. dateString is derived from the time here and is not refreshed by a later setTime.
     */
    public RFIDDomain(RFIDAttenDomain rfidAttenDomain) {
        super(rfidAttenDomain.getCardNum(), rfidAttenDomain.getOpenDoorAttenType().getTypeNum(), rfidAttenDomain.getTime());
        setIdentification(rfidAttenDomain.getIdentification());
        setIndex(rfidAttenDomain.getIndex());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTime());
        if (rfidAttenDomain instanceof RFIDAtten_ZK) {
            this.maxSingle = ((RFIDAtten_ZK) rfidAttenDomain).getSingle();
        }
        this.dateString = DATE_FORMAT.format(calendar.getTime());

    }

    /**
     * 最大信号
     */
    private byte maxSingle = 0;

    /**
     * Shared static formatter with second precision, unlike the parent's per-instance millisecond
     * formatter.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 时间转换的字符串
     */
    private String dateString;

    @Override
    public String toString() {
        String type = null;
        OpenDoorAttenType openDoorAttenType = getOpenDoorAttenType();


        // Any enum constant other than in, out or unknown leaves type null, which prints as
        // "null"; signal strength is shown only when it is non-zero.
        switch (openDoorAttenType) {
            case in: {
                type = "进门";
            }
            break;
            case out: {
                type = "出门";
            }
            break;
            case unknown: {
                type = "未知";
            }
            break;

            default:
                break;
        }

        return dateString + "  [ " + getTime() + " ]   卡号：" + getCardNum() + ",  机器标识: " + getIdentification() + "," + "编号：" + getIndex()
                + ",进出方式: " + type + (maxSingle != 0 ? ",信号强度：" + maxSingle : "");
    }

}
