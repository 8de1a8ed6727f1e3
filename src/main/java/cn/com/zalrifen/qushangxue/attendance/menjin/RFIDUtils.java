/*
 * Decodes one 18-byte reader frame into a read holding a card number, the frame's device byte and
 * the local reception time. parseRealMonitor reads fields in order from the buffer's position,
 * which must be 0. It returns null on a bad start byte, length field, checksum or end byte.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.utils.ELog;

import java.nio.ByteBuffer;

public class RFIDUtils {
    public static String tag="RFIDUtils";
    /**
     * Whole frame size in bytes, start and end bytes included.
     */
    public static final int NUM_PROTOCOL_RFID_ATTEN=18;
    public static final byte protocol_start= 0x7B;//{
    public static final byte protocol_end= 0x7D;//}
    public static RFIDAttenDomain parseRealMonitor(ByteBuffer buffer) {
        // head
        byte head = buffer.get();
        ELog.i(tag,"head :"+Integer.toHexString(head));
        if (head != (byte) 0x7b) {
            return null;
        }
        //数据帧编号
        short frameIndex =  buffer.getShort();
        ELog.i(tag,"frameIndex :"+frameIndex);
        //数据类型
        byte messageType = buffer.get();
        ELog.i(tag,"messageType :"+messageType);
        // 当前数据帧长度
        byte frameLen = buffer.get();
        ELog.i(tag,"frameLen :"+frameLen);
        // The length field must equal 11.
        if(frameLen!=11){
            return null;
        }
        byte bytes1 = buffer.get();
        byte bytes2 = buffer.get();
        byte bytes3 = buffer.get();
        // %02X prints each byte as two unsigned hex digits, so a negative byte becomes a value
        // such as FF.
        String builderOne = String.format("%02X%02X%02X",bytes1,bytes2,bytes3);
        byte bytes4 = buffer.get();
        byte bytes5 = buffer.get();
        byte bytes6 = buffer.get();
        String builderTwo = String.format("%02X%02X%02X",bytes4,bytes5,bytes6);
        ELog.i(tag,"cardNum="+RFIDUtils.getByte2Str(builderOne,builderTwo));
        // 跳过4个未使用的字节
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        // Byte 15 of the frame.
        byte deviceIndex = buffer.get();
        int flag2=0,flag1=0;
        // 校验和：除校验位和结束位外所有字节之和
        for(int i=0;i<buffer.limit()-2;i++){
            flag2+=buffer.get(i);
        }
        flag1=buffer.get();
        ELog.i(tag,"flag1 :"+flag1+",flag2="+(byte)flag2);
        if(flag1!=(byte)flag2){
            return null;
        }
        byte end= buffer.get();
        ELog.i(tag,"end :"+end);
        if(end!=protocol_end){
            return null;
        }
        // The time is taken on this machine at parse time, not from the frame.
        return new RFIDAttenDomain(RFIDUtils.getByte2Str(builderOne,builderTwo),deviceIndex,System.currentTimeMillis());
    }

    /**
     * Turns each 6-hex-digit half into decimal and zero-pads the first to 6 digits and the second
     * to 8. For example, 00012C and 0003E8 become 300 and 1000, giving 00030000001000. A first
     * half above 999999 is not shortened, so the result is then longer than 14 digits.
     */
    private static String getByte2Str(String hexString , String hexString1){
        String number = String.valueOf(Integer.parseInt(hexString, 16));
        String number1 = String.valueOf(Integer.parseInt(hexString1, 16));
        StringBuilder builder = new StringBuilder();
        if(number.length()<6){
            for(int i=0;i<6-number.length();i++){
                builder.append("0");
            }
        }
        builder.append(number);
        if(number1.length()<8){
            for(int i=0;i<8-number1.length();i++){
                builder.append("0");
            }
        }
        builder.append(number1);
        return builder.toString();
    }
}
