/*
 * Builds and reads the binary frames that the face servers exchange with their clients: a 4-byte
 * tag, a 4-byte total length, a 4-byte command code, a payload, and one checksum byte holding the
 * low 8 bits of the sum of all earlier bytes. Incoming frames go through parseHead, then
 * parseData, which checks the checksum and dispatches on the command code to a small parser
 * returning a FaceCmdParse subtype; a failure comes back as a plain FaceCmdParse carrying a
 * message. Outgoing replies are assembled by the create* builders in pre-sized little-endian
 * buffers and handed to createCmds, which adds the header and checksum.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdCompareFaceIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdFaceIDByIDBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdFaceVersionPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetFaceID;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataCmdReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataFaceDataReQuest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdGetUpdataFacePartRequest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdHead;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdLogin;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNeedUpdataFaceIDs;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdNotiMsgBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdParse;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdTest;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdataComplete;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdataHeart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateAppPartReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateServiceAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceCmdUpdateServiceAppPartReBack;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDataVersion;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDataWithPath;
import cn.com.zalrifen.qushangxue.attendance.domain.IpcInfoConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.NotiMsgAddData;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceAllIpcConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdFaceCheck;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdRealTimeFaceBack;
import cn.com.zalrifen.qushangxue.attendance.domain.SendCmdUpdateAppPart;
import cn.com.zalrifen.qushangxue.attendance.domain.SendFaceList;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.Utils_net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FaceServerUtils {
    /**
     * Log tag for the parsing path; several builders log under their own literal tags instead.
     */
    private static final String TAG = "FaceServerUtils";
    /** The largest frame length the face servers read; a header declaring more is refused. */
    static final int MAX_CMD_LEN = 1024 * 1024 * 4;
    /** Empty reads, 10 ms apart, after which the face servers give up a frame that stopped arriving. */
    static final int MAX_IDLE_READS = 300;

    /**
     * Wraps a reply for a client behind what is still unsent of its previous reply, so that
     * registering the new one loses none of those bytes.
     */
    static ByteBuffer wrapBehind(ByteBuffer unsent, byte[] data) {
        // With nothing pending, the new reply is sent on its own, wrapped without a copy.
        if (unsent == null || !unsent.hasRemaining()) {
            return ByteBuffer.wrap(data);
        }
        // put(unsent) drains the old buffer by advancing its position, so the joined buffer holds
        // the old bytes first and then the new ones; for example, 5 unsent bytes plus 8 new ones
        // give a capacity of 13.
        ByteBuffer joined = ByteBuffer.allocate(unsent.remaining() + data.length).put(unsent).put(data);
        // flip moves position to 0 and limit to the end of the written bytes, so the caller can
        // write the buffer from its start.
        joined.flip();
        return joined;
    }

    /**
     * Reads tag, length and command as relative ints from the current position, using whatever
     * byte order the caller's buffer already has.
     */
    static FaceCmdParse parseHead(ByteBuffer cmdBuff) {
        int iTag = cmdBuff.getInt();
        // Any other leading tag rejects the frame before its length or command is read.
        if (iTag != -2023406815) {
            return new FaceCmdParse("Head Error");
        }
        int iCmdLen = cmdBuff.getInt();
        int iCmd = cmdBuff.getInt();
        int iSum = 0;
        // Sums every byte of the whole backing array from index 0, whatever the position;
        // parseData starts its own running sum from this value.
        for (byte b : cmdBuff.array()) {
            iSum += b;
        }
        return new FaceCmdHead("parseHead Success", iCmd, iCmdLen, iSum);
    }

    /**
     * Precondition: the position is at the first payload byte, just after the header, and the
     * buffer holds the payload plus its checksum byte.
     */
    static FaceCmdParse parseData(ByteBuffer cmdBuff, FaceCmdHead faceCmdHead) {
        // Set before any dispatch, so every sub-parser and the default handler read multi-byte
        // fields little-endian, the same order getByteBuffer uses for replies.
        cmdBuff.order(ByteOrder.LITTLE_ENDIAN);
        int position = cmdBuff.position();
        // The length field counts the 12 header bytes, the payload and the checksum byte. For
        // example, cmdLen 21 at position 12 gives iCMDDATA 9 and i = 21, so bytes 12..19 are
        // summed and the checksum is read at index 20.
        int iCMDDATA = faceCmdHead.getCmdLen() - 12;
        int iCMD2 = faceCmdHead.getCmd();
        int iCMDDATA2 = iCMDDATA + position;
        ELog.i(TAG, "cmdLen :" + iCMDDATA + ",position1 :" + iCMDDATA2);
        int iSum2 = faceCmdHead.getCheckSum();
        int iPosition = position;
        int i = iCMDDATA2;
        // add every payload byte except the trailing checksum byte
        while (true) {
            int iPosition2 = iPosition;
            if (iPosition2 >= i - 1) {
                break;
            }
            // Absolute gets leave the position untouched, so the chosen sub-parser still starts at
            // the first payload byte.
            iSum2 += cmdBuff.get(iPosition2);
            iPosition = iPosition2 + 1;
        }
        byte b = cmdBuff.get(i - 1);
        // The cast keeps only the low 8 bits, so a running sum of 300 compares as 44.
        byte bFlag = (byte) iSum2;
        ELog.i(TAG, "bFlag :" + bFlag + ",b :" + b);
        if (b != bFlag) {
            return new FaceCmdParse("校验和失败");
        }
        ELog.i(TAG, " Cmd :" + Integer.toHexString(iCMD2));

        // Each case hands over the buffer at the payload start. Codes not listed here go to
        // FaceServiceUtils.parseDate, which receives the same buffer.
        switch (iCMD2) {
            case 320864257:
                return parseLogin(cmdBuff);
            case 320864260:
                return parseHeart(cmdBuff);
            case 320864262:
                return parseGetNeedUpdateFaceIDs(cmdBuff);
            case 320864264:
                return parseUpdateComplete(cmdBuff);
            case 320864273:
                return parseGetUpdataReBack(cmdBuff);
            case 320864529:
                return parseUpdateAppPart(cmdBuff);
            case 320864530:
                return parseGetUpdataFacePartReQuest(cmdBuff);
            case 320864531:
                return parseUpdataCompleteFaceVersionPart(cmdBuff);
            case 320864532:
                return parseUpdataHeart(cmdBuff);
            case 320864533:
                return parseGetUpdataFaceDataReQuest(cmdBuff);
            case 320868625: {
                return parseUpdataAppPartReBack(cmdBuff);
            }
            case 337641745:
                return parseUpdateServiceAppPart(cmdBuff);
            case 337645841:
                return parseUpdataServiceAppPartBack(cmdBuff);
            case 588251137:
                return parseGetFaceID(cmdBuff);
            case 588251138:
                return parseFaceIDByIDBack(cmdBuff);
            case 588251155:
                return parseCOTest(cmdBuff);
            case 588251408:
                return parseFaceIDCompareBack(cmdBuff);
            case 588251409:
                return parseNotiMsgBack(cmdBuff);
            default:
                return FaceServiceUtils.parseDate(iCMD2, cmdBuff);
        }
    }

    private static FaceCmdParse parseUpdataServiceAppPartBack(ByteBuffer cmdBuff) {
        // Java evaluates arguments left to right, so the first int on the wire becomes the first
        // constructor argument; the same holds for the other two-int parsers.
        return new FaceCmdUpdateServiceAppPartReBack("parseUpdataServiceAppPartBack Success", cmdBuff.getInt(), cmdBuff.getInt());
    }

    private static FaceCmdParse parseUpdateServiceAppPart(ByteBuffer cmdBuff) {
        // Reads no payload; the command code alone selects the result, as in the other parsers
        // that only build a message.
        return new FaceCmdUpdateServiceAppPart("parseUpdateServiceAppPart Success");
    }

    private static FaceCmdParse parseGetUpdataFaceDataReQuest(ByteBuffer cmdBuff) {
        return new FaceCmdGetUpdataFaceDataReQuest("parseGetUpdataFaceDataReQuest Success");
    }

    private static FaceCmdParse parseGetUpdataReBack(ByteBuffer cmdBuff) {
        return new FaceCmdGetUpdataCmdReBack("parseGetUpdataReBack Success");
    }

    private static FaceCmdParse parseUpdataCompleteFaceVersionPart(ByteBuffer cmdBuff) {
        return new FaceCmdFaceVersionPart("parseUpdataCompleteFaceVersionPart Success", cmdBuff.getInt(), cmdBuff.getInt());
    }

    private static FaceCmdParse parseUpdataHeart(ByteBuffer cmdBuff) {
        return new FaceCmdUpdataHeart("parseUpdataHeart Success");
    }

    private static FaceCmdParse parseUpdataAppPartReBack(ByteBuffer cmdBuff) {
        return new FaceCmdUpdateAppPartReBack("parseUpdataAppPartReBack Success", cmdBuff.getInt(), cmdBuff.getInt());
    }

    private static FaceCmdParse parseUpdateAppPart(ByteBuffer cmdBuff) {
        return new FaceCmdUpdateAppPart("parseUpdateAppPart Success");
    }

    private static FaceCmdParse parseUpdateComplete(ByteBuffer cmdBuff) {
        // The payload is a single byte passed through unchanged.
        return new FaceCmdUpdataComplete("parseUpdateComplete Success", cmdBuff.get());
    }

    private static FaceCmdParse parseGetNeedUpdateFaceIDs(ByteBuffer cmdBuff) {
        // The count itself is not bounded. Each ID length is checked, though, so a count larger
        // than the data present ends in a BufferUnderflowException from getInt or checkLength.
        int iCount = cmdBuff.getInt();
        ArrayList<String> faceIDs = new ArrayList<>();
        for (int i = 0; i < iCount; i++) {
            int iLen = checkLength(cmdBuff, cmdBuff.getInt());
            byte[] bFaceIDLen = new byte[iLen];
            cmdBuff.get(bFaceIDLen);
            // Decoded with the platform default charset, like every string in this parser set.
            faceIDs.add(new String(bFaceIDLen, 0, iLen));
        }
        return new FaceCmdNeedUpdataFaceIDs("parseGetNeedUpdateFaceIDs Success :" + faceIDs.toString(), faceIDs);
    }

    private static FaceCmdParse parseGetUpdataFacePartReQuest(ByteBuffer cmdBuff) {
        return new FaceCmdGetUpdataFacePartRequest("parseGetUpdataFacePartReQuest Success");
    }

    private static FaceCmdNotiMsgBack parseNotiMsgBack(ByteBuffer cmdBuff) {
        return new FaceCmdNotiMsgBack("parseNotiMsgBack Success", cmdBuff.getInt(), cmdBuff.getInt());
    }

    private static FaceCmdCompareFaceIDBack parseFaceIDCompareBack(ByteBuffer cmdBuff) {
        return new FaceCmdCompareFaceIDBack("parseFaceIDCompareBack Success", cmdBuff.getInt(), cmdBuff.getInt());
    }

    /**
     * Payload layout: int ICID, short serial length and bytes, short version length and bytes, one
     * result byte, int greeting length and bytes.
     */
    private static FaceCmdLogin parseLogin(ByteBuffer cmdBuff) {
        int iICID = cmdBuff.getInt();
        // A short length above 32767 on the wire reads as negative, and checkLength rejects it.
        short iMachineSNLen = cmdBuff.getShort();
        byte[] machineSN = new byte[checkLength(cmdBuff, iMachineSNLen)];
        cmdBuff.get(machineSN);
        short iVersionLen = cmdBuff.getShort();
        byte[] version = new byte[checkLength(cmdBuff, iVersionLen)];
        cmdBuff.get(version);
        byte eResult = cmdBuff.get();
        int iHelloLen = checkLength(cmdBuff, cmdBuff.getInt());
        byte[] helloByte = new byte[iHelloLen];
        cmdBuff.get(helloByte, 0, iHelloLen);
        return new FaceCmdLogin("parseLogin Success", iICID, new String(machineSN), new String(version), eResult, new String(helloByte, 0, iHelloLen));
    }

    private static FaceCmdFaceIDByIDBack parseFaceIDByIDBack(ByteBuffer cmdBuff) {
        // Payload layout: int ID length and ID bytes, int type, int time, then an
        // int-length-prefixed second ID.
        byte[] bFaceID = new byte[checkLength(cmdBuff, cmdBuff.getInt())];
        cmdBuff.get(bFaceID);
        String strFaceID = new String(bFaceID);
        int eType = cmdBuff.getInt();
        int tTime = cmdBuff.getInt();
        int which = checkLength(cmdBuff, cmdBuff.getInt());
        byte[] bFirstFaceID = new byte[which];
        cmdBuff.get(bFirstFaceID, 0, which);
        return new FaceCmdFaceIDByIDBack("parseFaceIDByIDBack Success", strFaceID, eType, tTime, new String(bFirstFaceID, 0, which));
    }

    private static FaceCmdTest parseCOTest(ByteBuffer cmdBuff) {
        // The six get() calls run left to right, so the MAC bytes keep their wire order.
        return new FaceCmdTest("parseCOTest Success", Utils_net.getMacFromBytes(cmdBuff.get(), cmdBuff.get(), cmdBuff.get(), cmdBuff.get(), cmdBuff.get(), cmdBuff.get()));
    }

    /**
     * Payload layout: int start index, int end index, int-length-prefixed ID, then one trailing
     * int read last.
     */
    private static FaceCmdGetFaceID parseGetFaceID(ByteBuffer cmdBuff) {
        int curPageFaceIndex = cmdBuff.getInt();
        ELog.i(TAG, "startIndex :" + curPageFaceIndex);
        int curPageFaceMaxIndex = cmdBuff.getInt();
        ELog.i(TAG, "endIndex :" + curPageFaceMaxIndex);
        int iFaceIDLen = cmdBuff.getInt();
        ELog.i(TAG, "faceIDLen :" + iFaceIDLen);
        byte[] bFaceID = new byte[checkLength(cmdBuff, iFaceIDLen)];
        cmdBuff.get(bFaceID);
        return new FaceCmdGetFaceID("parseGetFaceID Success", new String(bFaceID), curPageFaceIndex, curPageFaceMaxIndex, cmdBuff.getInt());
    }

    private static FaceCmdHeart parseHeart(ByteBuffer cmdBuff) {
        int iICID = cmdBuff.getInt();
        short iMachineSNLen = cmdBuff.getShort();
        byte[] machineSN = new byte[checkLength(cmdBuff, iMachineSNLen)];
        cmdBuff.get(machineSN);
        return new FaceCmdHeart("parseHeart Success", iICID, new String(machineSN), cmdBuff.get());
    }

    /**
     * Guards every wire-supplied length before it sizes an array. With 10 bytes remaining, a
     * length of 12 or -1 throws BufferUnderflowException, and parseData passes that exception on
     * to its caller.
     */
    private static int checkLength(ByteBuffer cmdBuff, int iLen) {
        if (iLen < 0 || iLen > cmdBuff.remaining()) {
            throw new BufferUnderflowException();
        }
        return iLen;
    }

    /**
     * A null payload yields a 13-byte frame of header plus checksum; otherwise the frame is the
     * payload length plus 13.
     */
    private static byte[] createCmds(int iCMD, byte[] cmdBuff) {
        ByteBuffer byteBuffer = getByteBuffer(cmdBuff == null ? 13 : 12 + cmdBuff.length + 1);
        byteBuffer.putInt(-2023406815);
        // The capacity is the full frame length, header and checksum byte included, which is what
        // parseData subtracts 12 from.
        byteBuffer.putInt(byteBuffer.capacity());
        byteBuffer.putInt(iCMD);
        if (cmdBuff != null) {
            byteBuffer.put(cmdBuff);
        }
        int iSum = 0;
        // The checksum slot is still zero while summing, so the sum covers exactly the tag,
        // length, command and payload.
        for (byte b : byteBuffer.array()) {
            iSum += b;
        }
        byteBuffer.put((byte) iSum);

        // The buffer is exactly full at this point, so the backing array is the finished frame.
        return byteBuffer.array();
    }

    static byte[] createTestBack(String macAddress) {
        // Integer.parseInt throws NumberFormatException if the stored ICID is not a decimal int.
        // The payload carries only this ICID.
        int machineICID = Integer.parseInt(MyApplication.machine.getICID());
        ByteBuffer bbTest = getByteBuffer(4);
        bbTest.putInt(machineICID);
        return createCmds(556794131, bbTest.array());
    }

    static byte[] createHeartBack(int machineICID, int restartTime) {
        ByteBuffer buff = getByteBuffer(9);
        buff.putInt(machineICID);
        buff.putInt(restartTime);
        return createCmds(305135876, buff.array());
    }

    /**
     * Payload: int-length-prefixed command and message ID, int start time, then a flag byte saying
     * whether roster fields follow.
     */
    static byte[] createNotiMsg(String cmd, String msgID, int startTime, NotiMsgAddData msgAdd) {
        byte[] bytCMD = cmd.getBytes();
        byte[] bytMsgID = msgID.getBytes();
        ByteBuffer buff;
        if (msgAdd != null) {
            byte[] bytClassName = msgAdd.getClassName().getBytes();
            byte[] bytIdentification = msgAdd.getIdentification().getBytes();
            byte[] bytRosterName = msgAdd.getRosterName().getBytes();
            byte bLeave = msgAdd.getStatus();

            // Sizes each field in write order: three length prefixes and strings, the start time,
            // the flag, three more prefixed strings, and the final status byte.
            buff = getByteBuffer(4 + bytCMD.length + 4 + bytMsgID.length + 4 + 1 + 4 + bytRosterName.length + 4 + bytIdentification.length + 4 + bytClassName.length + 1);
            buff.putInt(bytCMD.length);
            buff.put(bytCMD);
            buff.putInt(bytMsgID.length);
            buff.put(bytMsgID);
            buff.putInt(startTime);
            // A flag of 1 tells the reader that roster name, identification, class name and status
            // follow; the else branch writes 0 and stops after it.
            buff.put((byte) 1);
            buff.putInt(bytRosterName.length);
            buff.put(bytRosterName);
            buff.putInt(bytIdentification.length);
            buff.put(bytIdentification);
            buff.putInt(bytClassName.length);
            buff.put(bytClassName);
            buff.put(bLeave);
        } else {
            buff = getByteBuffer(4 + bytCMD.length + 4 + bytMsgID.length + 4 + 1);
            buff.putInt(bytCMD.length);
            buff.put(bytCMD);
            buff.putInt(bytMsgID.length);
            buff.put(bytMsgID);
            buff.putInt(startTime);
            buff.put((byte) 0);
        }

        return createCmds(556793873, buff.array());
    }

    static byte[] createLoginBack(int iResult, int iCOICID, int nowTime, byte bCloseFace, int lastLicenseTime, int serverTime) {
        // The 21 bytes are five ints and the single close-face byte, in the order written below.
        ByteBuffer buff = getByteBuffer(21);
        buff.putInt(iResult);
        buff.putInt(iCOICID);
        buff.putInt(nowTime);
        buff.put(bCloseFace);
        buff.putInt(lastLicenseTime);
        buff.putInt(serverTime);
        return createCmds(305135873, buff.array());
    }

    private static byte[] createCmdJustResult(int iCMD, int iResult) {
        ByteBuffer buff = getByteBuffer(4);
        buff.putInt(iResult);
        return createCmds(iCMD, buff.array());
    }

    public static byte[] createCmd2SendAppPart(SendCmdUpdateAppPart sendCmdUpdataAppSeparate) {
        File file = new File(sendCmdUpdataAppSeparate.getPath());
        // The 48 counts 32 bytes for the MD5 text plus four ints. The arithmetic runs in long
        // before the cast, and the layout expects the MD5 string to encode to exactly 32 bytes.
        ByteBuffer cmdBuff = getByteBuffer((int) (sendCmdUpdataAppSeparate.getPartSize() + 48L));
        cmdBuff.put(sendCmdUpdataAppSeparate.getAppMd5().getBytes()); //32
        cmdBuff.putInt(sendCmdUpdataAppSeparate.getCurIndex()); //4
        cmdBuff.putInt((int) sendCmdUpdataAppSeparate.getTotalSize()); //4
        cmdBuff.putInt((int) sendCmdUpdataAppSeparate.getStartIndex()); //4
        cmdBuff.putInt((int) sendCmdUpdataAppSeparate.getPartSize()); //4
        ELog.i("OpenUpdateServer", "开始发送APP更新第" + sendCmdUpdataAppSeparate.getCurIndex() + ",partSize :" + sendCmdUpdataAppSeparate.getPartSize());
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // Seeks to this part's start offset, so each call sends one independent slice of the
            // file.
            raf.seek(sendCmdUpdataAppSeparate.getStartIndex());
            byte[] bytApp = new byte[(int) sendCmdUpdataAppSeparate.getPartSize()];
            // A single read call; if it returns fewer than partSize bytes, the rest of the part
            // stays zero because the buffer was sized for the full part.
            int read = raf.read(bytApp);
            cmdBuff.put(bytApp, 0, read);
            raf.close();
            byte[] buff = createCmds(sendCmdUpdataAppSeparate.getCmd(), cmdBuff.array());
            ELog.i("OpenUpdateServer", "开始发送APP更新第" + sendCmdUpdataAppSeparate.getCurIndex() + ",partSize :" + sendCmdUpdataAppSeparate.getPartSize() + "cmds.length:" + buff.length);
            return buff;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Reached only when opening or reading the file fails, so callers must handle a null
        // frame.
        return null;
    }

    public static byte[] createCmdAllFaceVersionPart(SendFaceList sendFaceList) {
        ArrayList<FaceDataVersion> faceDataVersions = sendFaceList.getFaceDataVersions();
        // Starts at 12 for the three leading ints: total count, start index and page count.
        int iAllBytes = 12;
        for (FaceDataVersion faceDataVersion : faceDataVersions) {
            // Sized by the encoded byte count of the ID, matching what is written below.
            iAllBytes = iAllBytes + 4 + faceDataVersion.getFaceID().getBytes().length + 4;
        }
        ByteBuffer byteBuffer = getByteBuffer(iAllBytes);
        byteBuffer.putInt(sendFaceList.getTotalFaceNum());
        byteBuffer.putInt(sendFaceList.getCurStartFaceIndex());
        byteBuffer.putInt(sendFaceList.getCurPageFaceNum());
        for (FaceDataVersion faceDataVersion2 : faceDataVersions) {
            byte[] bytFaceID = faceDataVersion2.getFaceID().getBytes();
            byteBuffer.putInt(bytFaceID.length);
            byteBuffer.put(bytFaceID);
            byteBuffer.putInt(faceDataVersion2.getDataVersion());
        }
        return createCmds(305139986, byteBuffer.array());
    }

    /**
     * The iterable is walked twice, once to size and once to write, so it must yield the same
     * items in the same order both times or the buffer size will not match.
     */
    public static byte[] createCmdAllFaceData(Iterable<FaceDataWithPath> faceDataVersions) {
        int iAllBytes = 4;
        int iCount = 0;
        for (FaceDataWithPath faceDataVersion : faceDataVersions) {
            // Per face: ID length int, ID bytes, 32 MD5 bytes, file length int, file bytes and
            // version int. An ID of 1 byte with a 1000-byte file adds 1045.
            iAllBytes = (int) (((((long) (iAllBytes + 4)) + ((long) faceDataVersion.getFaceID().getBytes().length) + 32 + 4 + new File(faceDataVersion.getPath()).length()) + 4));
            iCount++;
        }
        ByteBuffer byteBuffer = getByteBuffer(iAllBytes);
        byteBuffer.putInt(iCount);
        for (FaceDataWithPath faceDataVersion2 : faceDataVersions) {
            byte[] bytFaceID = faceDataVersion2.getFaceID().getBytes();
            byteBuffer.putInt(bytFaceID.length);
            byteBuffer.put(bytFaceID);
            // The MD5 string is counted as 32 bytes in the size pass, so it must encode to exactly
            // that many.
            byteBuffer.put(faceDataVersion2.getMD5().getBytes());
            File file = new File(faceDataVersion2.getPath());
            byteBuffer.putInt((int) file.length());
            byte[] faceData = new byte[(int) file.length()];
            // Try-with-resources closes the stream; the file is read with one read call into an
            // array sized to its length.
            try (FileInputStream fis = new FileInputStream(file)) {
                int read = fis.read(faceData);
                byteBuffer.put(faceData, 0, read);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            byteBuffer.putInt(faceDataVersion2.getDataVersion());
        }
        return createCmds(305135878, byteBuffer.array());
    }

    public static byte[] createNeedUpdataType(byte type) {
        ByteBuffer byteBuffer = getByteBuffer(1);
        byteBuffer.put(type);
        return createCmds(305135894, byteBuffer.array());
    }

    private static byte[] createCmdJustResultIndex(int iCMD, int iResult, int iIndex) {
        ByteBuffer buff = getByteBuffer(8);
        buff.putInt(iResult);
        buff.putInt(iIndex);
        return createCmds(iCMD, buff.array());
    }

    /**
     * Result plus the highest face count for the page, as two little-endian ints.
     */
    static byte[] createFaceIDBack(int eResult, int curPageFaceMaxCount) {
        return createCmdJustResultIndex(556794113, eResult, curPageFaceMaxCount);
    }

    /**
     * Result plus the current time, in the same two-int layout.
     */
    static byte[] createFaceIDByIDBack(int eResult, int nowTime) {
        return createCmdJustResultIndex(556794114, eResult, nowTime);
    }

    /**
     * ByteBuffer.allocate zero-fills, and little-endian order makes every builder's payload match
     * the order parseData reads with.
     */
    private static ByteBuffer getByteBuffer(int iLen) {
        ByteBuffer bb = ByteBuffer.allocate(iLen);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb;
    }

    /**
     * Payload: short ID count, each ID int-length-prefixed, int attendance type, then an
     * int-length-prefixed warning.
     */
    static byte[] createFaceID2Compare(List<String> faceIDs, int attendanceType, String warnStr) {
        int iLen = 0;
        for (String faceID : faceIDs) {
            iLen += faceID.getBytes().length;
        }
        int iAllLen = iLen + (faceIDs.size() * 4) + 4;
        byte[] bytWarnStr = warnStr.getBytes();
        // The extra 2 bytes are the short count and the extra 4 are the warning length. IDs "ab"
        // and "cde" with warning "x" give 17 + 1 + 2 + 4 = 24 bytes.
        ByteBuffer byteBuffer = getByteBuffer(iAllLen + bytWarnStr.length + 2 + 4);
        // The count goes out as a short, so more than 32767 IDs would not fit in it.
        byteBuffer.putShort((short) faceIDs.size());
        for (String faceID2 : faceIDs) {
            byte[] bytFaceID = faceID2.getBytes();
            byteBuffer.putInt(bytFaceID.length);
            byteBuffer.put(bytFaceID);
        }
        byteBuffer.putInt(attendanceType);
        byteBuffer.putInt(bytWarnStr.length);
        byteBuffer.put(bytWarnStr);
        return createCmds(556793872, byteBuffer.array());
    }

    static byte[] createUpdate2CO(String serverFaceAppVersion, int serverFaceListVersion, int serverFaceIndex, int serverFaceMaxIndex, byte forced) {
        ELog.i("createUpdate2CO", "serverFaceAppVersion:" + serverFaceAppVersion);
        byte[] bytFaceAppVersion = serverFaceAppVersion.getBytes();
        // Size: int version length, version bytes, three ints and the forced byte.
        ByteBuffer byteBuffer = getByteBuffer(4 + bytFaceAppVersion.length + 4 + 4 + 4 + 1);
        byteBuffer.putInt(bytFaceAppVersion.length);
        byteBuffer.put(bytFaceAppVersion);
        byteBuffer.putInt(serverFaceListVersion);
        byteBuffer.putInt(serverFaceIndex);
        byteBuffer.putInt(serverFaceMaxIndex);
        byteBuffer.put(forced);
        return createCmds(305135632, byteBuffer.array());
    }

    /**
     * Header-only frame of 13 bytes with no payload; the next builder's frame has the same shape.
     */
    public static byte[] createUpdataHeart() {
        return createCmds(305139988, null);
    }

    public static byte[] createNotiUpdataFaceDataBack() {
        return createCmds(305139989, null);
    }


    public static byte[] createSendCheckFaceDevice(SendCmdFaceCheck faceCheck) {
        ByteBuffer byteBuffer = getByteBuffer(1);
        // The payload is the single check-type byte.
        byteBuffer.put(faceCheck.getType());
        return createCmds(556793875, byteBuffer.array());
    }

    public static byte[] createUploadLogs(int icid, String fileServerAddr) {
        ELog.i("createUploadLogs", "fileServerAddr :" + fileServerAddr);
        byte[] bytFileServerAddr = fileServerAddr.getBytes();
        // Size: int ICID, int address length, then the address bytes.
        ByteBuffer byteBuffer = getByteBuffer(8 + bytFileServerAddr.length);
        byteBuffer.putInt(icid);
        byteBuffer.putInt(bytFileServerAddr.length);
        byteBuffer.put(bytFileServerAddr);
        return createCmds(556793874, byteBuffer.array());
    }

    public static byte[] createUploadRosterInfo(String fileServerAddr) {
        ELog.i("createUploadLogs", "fileServerAddr :" + fileServerAddr);
        byte[] bytFileServerAddr = fileServerAddr.getBytes();
        // Same address layout as createUploadLogs, but without the leading ICID.
        ByteBuffer byteBuffer = getByteBuffer(4 + bytFileServerAddr.length);
        byteBuffer.putInt(bytFileServerAddr.length);
        byteBuffer.put(bytFileServerAddr);
        return createCmds(556793876, byteBuffer.array());
    }

    public static byte[] createSendIpcInfo(SendCmdFaceAllIpcConfig cmdAllIpcConfig) {
        int icid = cmdAllIpcConfig.getIcid();
        ArrayList<IpcInfoConfig> ipcForDoors = cmdAllIpcConfig.getIpcConfigs();
        // 8 bytes for ICID and count, plus 6 per camera for the IP int and two single bytes; the
        // loop adds the name prefix and bytes. One camera named "A1" gives 8 + 6 + 4 + 2 = 20.
        int iLen = 4 + 4 + (6 * ipcForDoors.size());
        for (IpcInfoConfig ipcForDoor : ipcForDoors) {
            iLen += 4;
            String doorName = ipcForDoor.getDoorName();
            if (doorName != null) {
                iLen += doorName.getBytes().length;
            }
        }
        ELog.i("createSendIpcInfo", ipcForDoors.toString() + ",bytesLen:" + iLen);

        ByteBuffer bb = getByteBuffer(iLen);
        bb.putInt(icid);
        bb.putInt(ipcForDoors.size());
        for (IpcInfoConfig ipcForDoor2 : ipcForDoors) {
            ELog.i("createSendIpcInfo", ipcForDoor2.toString());
            // The IP string is packed into one int by Utils_net.ip2int and written little-endian.
            bb.putInt(Utils_net.ip2int(ipcForDoor2.getIP()));
            bb.put(ipcForDoor2.getWorkType());
            bb.put(ipcForDoor2.getMaxFaceNum());
            String doorName2 = ipcForDoor2.getDoorName();
            if (doorName2 == null) {
                // A null door name sends length 0 with no bytes, matching the size loop, which
                // counted only the 4-byte prefix for it.
                bb.putInt(0);

            } else {
                byte[] bytName = doorName2.getBytes();
                bb.putInt(bytName.length);
                bb.put(bytName);
            }
        }
        return createCmds(605028353, bb.array());
    }

    public static byte[] createCmdRealFaceBack(SendCmdRealTimeFaceBack back) {
        // Result code and index as two ints.
        ByteBuffer bb = getByteBuffer(4 + 4);
        bb.putInt(back.getResultCode());
        bb.putInt(back.getIndex());
        return createCmds(605028354, bb.array());
    }
}
