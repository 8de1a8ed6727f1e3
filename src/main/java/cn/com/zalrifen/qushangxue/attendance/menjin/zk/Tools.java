/*
 * Helpers for ZK device data: little-endian encoding of a short, and conversion of a SendLoca
 * record into an RFIDAtten_ZK entry.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin.zk;

import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAtten_ZK;
import cn.com.zalrifen.qushangxue.attendance.menjin.zk.domain.SendLoca;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {


    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Writes the low byte first: 0x1234 gives {0x34, 0x12}, and -2 gives {0xFE, 0xFF}, because the
     * arithmetic shift keeps the sign bits.
     */
    public static byte[] shortToByte(short h) {
        int temp = h;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();//低字节在前
            temp = temp >> 8;// 向右移8位
        }
        return b;
    }

    /**
     * 把 {@link SendLoca} 对象转化成 {@link RFIDAtten_ZK} 对象
     */
    public static RFIDAtten_ZK SendLocaConvert2RfidAttenDomain(SendLoca sendLoca) {
        // Defaults to the current time, so a record whose time does not parse as yyyy-MM-dd
        // HH:mm:ss in the default time zone is stamped with the time of conversion.
        long  time= System.currentTimeMillis();
        try {
            Date date=dateFormat.parse(sendLoca.getTime());
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(date);
            time=calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The attendance type is always OpenDoorAttenType.unknown; card ID and signal strength are
        // passed through unchanged.
        return new RFIDAtten_ZK(sendLoca.getCardID(), OpenDoorAttenType.unknown.getTypeNum(),time, sendLoca.getSignalStrength());
    }
}
