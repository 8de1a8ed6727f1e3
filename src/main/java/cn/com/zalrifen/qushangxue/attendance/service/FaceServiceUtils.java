/*
 * Decodes one command payload from a ByteBuffer into a FaceCmdParse result, picking the decoder by
 * the integer command code. One code reads a length-prefixed picture, a device IP and a person
 * number. The other reads six bytes as a MAC address string. An unknown code throws when the debug
 * flag is on and otherwise returns a FaceCmdNorSupport that carries the code in hex. Each decoder
 * reads from the buffer's current position and advances it, so the caller must position the buffer
 * at the payload start.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetFaceServiceRealTimeFace;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNorSupport;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParse;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParseGetIPCInfo;
import cn.com.zalrifen.utils.Utils_net;
import cn.com.zalrifen.utils.interfaces.DebugValuse;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FaceServiceUtils {

    /**
     * Every branch either builds a non-null result or throws. The decoders can also throw
     * BufferUnderflowException when the payload is shorter than they expect.
     */
    public static FaceCmdParse parseDate(int cmd, ByteBuffer byteBuffer) {
        FaceCmdParse faceCmdParse;
        switch (cmd) {
            case 1107296257:
                faceCmdParse = parseGetAllIPCConfig(byteBuffer);
                break;
            case 1107296258:
                faceCmdParse = parseRealTimeFace(byteBuffer);
                break;
            default:
                if (DebugValuse.deBug) {
                    throw new RuntimeException("Error Cmd :" + Integer.toHexString(cmd));
                }
                faceCmdParse = new FaceCmdNorSupport("Not supportCmd " + Integer.toHexString(cmd));
        }
        return faceCmdParse;
    }

    private static FaceCmdParse parseRealTimeFace(ByteBuffer byteBuffer) {
        // The length check runs before the allocation. A corrupt length such as -1, or 100000 with
        // only 20 bytes left, throws BufferUnderflowException instead of allocating. After the
        // picture, 8 more bytes (IP and person number) must remain, or getInt throws the same
        // exception.
        int len = byteBuffer.getInt(); //图片大小
        if (len < 0 || len > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] pic = new byte[len];
        byteBuffer.get(pic, 0, len); //读取图片
        String ip = Utils_net.int2ip(byteBuffer.getInt()); //设备ip
        int peopleId = byteBuffer.getInt(); //设备监测到人脸所绑定的人员编号

        return new FaceCmdGetFaceServiceRealTimeFace("parseRealTimeFace Success",
                ip, new String(pic), peopleId);
    }

    private static FaceCmdParse parseGetAllIPCConfig(ByteBuffer byteBuffer) {
        // Java evaluates the arguments left to right, so the six get() calls take the bytes in
        // buffer order. At least 6 bytes must remain.
        String macStr = Utils_net.getMacFromBytes(byteBuffer.get(), byteBuffer.get(),
                byteBuffer.get(), byteBuffer.get(), byteBuffer.get(), byteBuffer.get());

        return new FaceCmdParseGetIPCInfo("parseGetAllIPCConfig Success", macStr);
    }

}
