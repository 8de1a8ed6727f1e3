/*
 * Keeps a ring of ten numbered media files under Const.path as an on-disk queue. A recorder side
 * appends framed records and a sender side reads them back. Both positions are held and persisted
 * by the DataPos singleton. writeData2SDBuffer encodes a frame and writeFile appends it, moving to
 * the next file at a type-10 frame when the current one is short of room; flushWritePos forces
 * bytes to storage before the position is saved. readFile decodes one record at the read position
 * without advancing it, and callers advance with addReadData or ChangeReadFile; setMsgCallBack
 * must precede init.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * 缓冲区数据管理
 */
public class DataManager {
    /**
     * Created eagerly; the constructor allocates two 1 MiB little-endian buffers, so one encoded
     * or decoded record must fit in 1 MiB.
     */
    private static DataManager sInstance = new DataManager();

    /**
     * Taken from the file length when openWriteFile opens the file and not updated by later
     * writes.
     */
    private long writeFileLength;// 写文件的总长度
    private OnINotifyUIListener notify;
    private DataPos dataPos;
    private ByteBuffer tmpBuffer;
    private RandomAccessFile writeFile;
    /**
     * ChangeWriteFile polls this in a sleep loop for null; volatile makes a close done on another
     * thread visible to that loop.
     */
    private volatile RandomAccessFile readFile;
    private ByteBuffer readBuffer;
    /**
     * 0 never equals a Calendar.DAY_OF_YEAR value, so the first type-10 frame after startup gets a
     * day marker.
     */
    private int mDayofYear = 0;

    private ELogger logger;
    private boolean isCanSendDataAgain = true;


    private volatile boolean bForceChangeReadFile = false;

    boolean isCanSendDataAgain() {
        return isCanSendDataAgain;
    }

    void setCanSendDataAgain(boolean flag) {
        this.isCanSendDataAgain = flag;
    }

    public static DataManager getInstance() {
        return sInstance;
    }

    private DataManager() {
        logger = ELogger.getELogger(DataManager.class.getSimpleName());
        mDayofYear = 0;
        readBuffer = ByteBuffer.allocate(1024 * 1024);
        readBuffer.order(ByteOrder.LITTLE_ENDIAN);
        dataPos = DataPos.getInstance();
        tmpBuffer = ByteBuffer.allocate(1024 * 1024);
        tmpBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    void writeSDCardComplete() {
        updataWriteFilePosUI(true);
    }

    /**
     * Bands are tested from the top down and the first match wins. On rk30sdk, 750 gives 18 and
     * 1001 gives 3. On other models, 250 gives 13, 650 gives 3 and 30 keeps the default 10.
     */
    int getDelayTime(int sendedCount) {
        String model = Build.MODEL;
        int delay = 10;
        switch (model) {
            case "rk30sdk":
                if (sendedCount <= 1000) {
                    if (sendedCount > 800) {
                        delay = 5;
                    } else if (sendedCount > 700) {
                        delay = 18;
                    } else if (sendedCount > 500) {
                        delay = 15;
                    } else if (sendedCount > 200) {
                        delay = 13;
                    } else if (sendedCount >= 40) {
                        delay = 11;
                    }
                    return delay;
                } else {
                    return 3;
                }
            default:
                if (sendedCount <= 600) {
                    if (sendedCount > 300) {
                        delay = 8;
                    } else if (sendedCount > 200) {
                        delay = 13;
                    } else if (sendedCount >= 40) {
                        delay = 11;
                    }
                    return delay;
                } else {
                    return 3;
                }
        }
    }


    public void closeWriteFile() {
        try {
            if (writeFile != null) {
                writeFile.close();
                writeFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息Handle
     *
     * @param l
     */
    public void setMsgCallBack(OnINotifyUIListener l) {
        this.notify = l;
    }

    /**
     * 初始化文件资源
     *
     * @return
     */
    public boolean init(Context context) {
        // Rejected early because updataWriteFilePosUI calls notify with no null check.
        if (null == notify) {
            throw new IllegalArgumentException("notify is not allow null");
        }
        return dataPos.init(context);
    }

    /**
     * 写入缓冲区
     *
     * @param lFrameData
     */
    void writeData2SDBuffer(FrameData lFrameData) {
        if (lFrameData == null) {
            return;
        }

        // Record layout: type byte, 4-byte payload length, 8-byte time, then payload, a 13-byte
        // header in all.
        tmpBuffer.clear();
        boolean isEndframe = false;
        int lFrameDataSize = lFrameData.getDataBytes().length;
        // A type-10 frame becomes up to three records: an optional type-102 day marker, the frame,
        // then a type-20 record whose 8-byte payload is the time divided by 1000. A 100-byte frame
        // takes 13+100+13+8 = 134 bytes, or 147 with a marker.
        if (lFrameData.getType() == 10) {
            isEndframe = true;
            WriteChangeDay(tmpBuffer);
            tmpBuffer.put((byte) 10);
            tmpBuffer.putInt(lFrameDataSize);
            tmpBuffer.putLong(lFrameData.getTime());
            tmpBuffer.put(lFrameData.getDataBytes());
            tmpBuffer.put((byte) 20);
            tmpBuffer.putInt(8);
            tmpBuffer.putLong(0);
            tmpBuffer.putLong(lFrameData.getTime() / 1000);
        } else {
            tmpBuffer.put(lFrameData.getType());
            tmpBuffer.putInt(lFrameDataSize);
            tmpBuffer.putLong(lFrameData.getTime());
            tmpBuffer.put(lFrameData.getDataBytes());
        }
        tmpBuffer.flip();
        writeFile(tmpBuffer.array(), 0, tmpBuffer.remaining(), isEndframe);
    }

    private void updataWriteFilePosUI(boolean isComplete) {
        ELog.i("updataWriteFilePosUI", "isComplete=" + isComplete);
        this.notify.writeUILog(isComplete ? "写卡完成" : "正在写入", isComplete);
    }


    /**
     * Adds a 13-byte type-102 record with zero length and time only on the first call of a new
     * calendar day.
     */
    private void WriteChangeDay(ByteBuffer buffer) {
        Calendar c = Calendar.getInstance();
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == mDayofYear) {
            return;
        }
        mDayofYear = dayOfYear;
        buffer.put((byte) 102);
        buffer.putInt(0);
        buffer.putLong(0);
        logger.debug("换天帧....mDayofYear=" + mDayofYear);
    }

    /**
     * Uses the in-memory write position, which can include unflushed bytes; readFile only reads up
     * to the last flushed write position.
     */
    boolean hasData2Send() {
        return dataPos.IsHadData2Send();
    }

    /**
     * Drops unsaved read progress by restoring the last flushed read file and position, then
     * reopens there.
     */
    boolean reOpenReadFile() {
        dataPos.rewindReadPos();
        return openReadFile();
    }

    /**
     * Closes any current reader, then opens the file named by the read file number read-only and
     * seeks to the read position; false on a missing file or I/O error.
     */
    private boolean openReadFile() {
        if (readFile != null) {
            try {
                readFile.close();
                readFile = null;
            } catch (IOException e) {
                logger.debug(e);
                e.printStackTrace();
            }
        }
        File file = new File(Const.path, dataPos.getReadFileNum() + "");
        try {
            readFile = new RandomAccessFile(file, "r");
            readFile.seek(dataPos.getReadFilePos());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logger.debug(e);
        } catch (IOException e) {
            e.printStackTrace();
            logger.debug(e);
        }
        return false;
    }

    public void closeReadFile() {
        if (readFile != null) {
            try {
                readFile.close();
                readFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode "rw" creates the file if absent; seeking to the stored position means appends resume
     * where the saved position points, not at the file end.
     */
    boolean openWriteFile() {
        closeWriteFile();
        File file = new File(Const.path, dataPos.getWriteFileNum() + "");
        try {
            writeFile = new RandomAccessFile(file, "rw");
            writeFileLength = writeFile.length();
            writeFile.seek(dataPos.getWriteFilePos());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logger.debug(e);
        } catch (IOException e) {
            e.printStackTrace();
            logger.debug(e);
        }
        return false;
    }

    boolean isForceChangeReadFile() {
        return bForceChangeReadFile;
    }

    /**
     * Advances the writer in the ring and saves the new number with position 0. If that number
     * equals the last flushed read file, the writer is about to reuse the file being sent. It sets
     * bForceChangeReadFile and polls up to ten times, a second apart, for readFile to become null.
     * It then saves the reader at the start of the following file. Example: reader on file 4,
     * writer moving 3 to 4, reader saved at file 5, position 0.
     */
    private boolean ChangeWriteFile() {
        try {
            if (writeFile != null) {
                writeFile.close();
                writeFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        dataPos.nextWriteFileNum();
        dataPos.setWriteFilePos(0);
        dataPos.flushWritePos(true);
        int transmitFileNum = dataPos.getTransmitFileNum();
        if (dataPos.getWriteFileNum() == transmitFileNum) {
            if (readFile != null) {
                bForceChangeReadFile = true;
                int cnt = 0;
                Log.e("forcesender", "recorder need sender change file");
                while (cnt++ < 10 && readFile != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("forcesender", "recorder got sender change file   cnt=" + cnt);
                bForceChangeReadFile = false;// 置成false
            }
            dataPos.setReadFileNum(transmitFileNum);
            dataPos.nextReadFileNum();
            dataPos.flushReadPos(dataPos.getReadFileNum(), 0);
            logger.debug("finish force change file,new readfileNo:" + dataPos.getReadFileNum() + ",readfilePos:" + dataPos.getReadFilePos() +
                    ",write fileNo:" + dataPos.getWriteFileNum() + ",filePos:" + dataPos.getWriteFilePos());
            Log.e("sender", "finish force change file,new readfileNo:" + dataPos.getReadFileNum() + ",readfilePos:" + dataPos.getReadFilePos() +
                    ",write fileNo:" + dataPos.getWriteFileNum() + ",filePos:" + dataPos.getWriteFilePos());
        }
        if (!openWriteFile()) {
            logger.debug("openWriteFile false");
            return false;
        }
        return true;
    }

    /**
     * True when under 2 MiB lies between the write position and the length seen at open. Example:
     * length 10 MiB and position 9 MiB give 10 < 11, so the file changes.
     */
    private boolean isNeedChangeWriteFile() {
        return writeFileLength < dataPos.getWriteFilePos()
                + 2 * 1024 * 1024L;
    }

    /**
     * Rollover is checked only for type-10 frames, so a new file begins with such a frame, after
     * at most a day marker. The 13-byte end marker does not advance the position, which
     * ChangeWriteFile resets to 0.
     */
    private boolean writeFile(byte[] data, int offset, int count, boolean isEndframe) {
        if (isEndframe) {
            if (isNeedChangeWriteFile()) {
                writeEndFileFrame();
                ELog.i("writeFile", "已写入文件EOF");
                if (!ChangeWriteFile()) {
                    logger.debug("ChangeWriteFile false");
                    return false;
                }
            }
        }
        try {
            if (writeFile != null) {
                writeFile.write(data, offset, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.debug(e);
            return false;
        }
        // Only the in-memory position moves; it is saved when flushWritePos runs.
        dataPos.addWriteFilePos(count);
        return true;
    }

    /**
     * Writes a 13-byte type-101 record with zero length and time; seek2IFrame moves to the next
     * read file on this type.
     */
    private void writeEndFileFrame() {
        try {
            writeFile.writeByte(101);
            writeFile.writeInt(0);
            writeFile.writeLong(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    long addReadData(long length) {
        return dataPos.addReadFilePos(length);
    }

    /**
     * Moves the reader to position 0 of the next file; the in-memory values change even if opening
     * fails, and nothing is saved here.
     */
    boolean ChangeReadFile() {
        if (readFile != null) {
            try {
                readFile.close();
                readFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataPos.nextReadFileNum();
        dataPos.setReadFilePos(0);
        if (!openReadFile()) {
            logger.debug("openReadFile false");
            return false;
        }
        logger.debug("change readFile newReadFileNo:" + dataPos.getReadFileNum());
        return true;
    }

    /**
     * Stops on a type-10 record and returns 1 without consuming it, so the next readFile returns
     * that frame. Other records are skipped by their total length. Type 101 switches file, and -1
     * is returned if that fails. Any readFile result other than 1 is returned at once.
     */
    int seek2IFrame(MediaData mediaData) {
        int value = 1;
        while (1 == value) {
            value = readFile(mediaData);
            if (1 != value) {
                return value;
            }
            if (mediaData.getFrameType() == 10) {
                return 1;
            } else if (mediaData.getFrameType() == 101) {
                if (!ChangeReadFile()) {
                    return -1;
                }
            } else {
                if (1 == value)
                    addReadData(mediaData.getTotalLength());
            }
        }
        return value;
    }

    /**
     * Returns 1 on success and 0 when nothing is left up to the last flushed write position.
     * Otherwise -1 for no open file or a short header, -5 for an unknown type, -4 for a length
     * outside the buffer, -2 for a short payload and -3 for an I/O error.
     */
    int readFile(MediaData mediaData) {
        if (!dataPos.IsHadData2Read()) {
            return 0;
        } else if (readFile == null) {
            return -1;
        } else {
            readBuffer.clear();
            // 帧头: 类型(1) + 长度(4) + 时间戳(8)
            readBuffer.limit(13);
            int len = 0;
            try {
                readFile.seek(dataPos.getReadFilePos());
                len = readFile.getChannel().read(readBuffer);
                if (len != 13) {
                    logger.debug("read file head error! " + "readLen:" + len + ",readPos:" + dataPos.getReadFilePos() + ",readNo:" + dataPos.getReadFileNum());
                    return -1;
                }
                readBuffer.flip();
                byte type = readBuffer.get();
                int dataLen = readBuffer.getInt();
                long ts = readBuffer.getLong();
                switch (type) {
                    case 10:
                    case 9:
                    case 101:
                    case 8:
                    case 20:
                    case 102:
                        break;
                    default:
                        logger.debug("readFile 错误的帧类型:frameType=" + type);
                        return -5;
                }
                int PTR = 13;
                // Example: dataLen 2,000,000 gives limit 2,000,013, over the 1,048,576 capacity,
                // so -4 is returned before reading.
                int limit = PTR + dataLen;
                if (limit < 0 || limit > readBuffer.capacity()) {
                    logger.debug("readFile 错误的帧长度:frameLength=" + dataLen);
                    return -4;
                }
                readBuffer.limit(limit);
                if (dataLen > 0 && readFile.getChannel().read(readBuffer) != dataLen) {
                    return -2;
                }
                mediaData.setValue(readBuffer, type, dataLen, ts);
            } catch (IOException e) {
                e.printStackTrace();
                return -3;
            }
            readBuffer.flip();
            return 1;
        }
    }

    boolean flushReadPos(int readFileNo, long pos) {
        return dataPos.flushReadPos(readFileNo, pos);
    }


    public int getReadFileNum() {
        return dataPos.getReadFileNum();
    }

    public long getReadFilePos() {
        return dataPos.getReadFilePos();
    }

    public int getWriteFileNum() {
        return dataPos.getWriteFileNum();
    }

    public long getWriteFilePos() {
        return dataPos.getWriteFilePos();
    }

    /**
     * force(true) pushes data and metadata to storage before the position is saved, so the saved
     * position does not run ahead of buffered bytes. The file number is not rewritten.
     */
    boolean flushWritePos() {
        updataWriteFilePosUI(false);
        if (writeFile != null) {
            try {
                writeFile.getChannel().force(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataPos.flushWritePos(false);
    }
}
