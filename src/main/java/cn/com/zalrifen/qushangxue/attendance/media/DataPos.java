/*
 * Holds reader and writer file numbers and byte positions in atomics and saves them to a 100-byte
 * file, pos_tmp, backed by a 50-byte pos_tmp_back. pos_tmp has read number and position at offsets
 * 0 and 10, write number and position at 20 and 30, and mirrors at 40, 50, 60 and 70. Each flush
 * first copies the current primary values into the backup, and init falls back to that backup when
 * primary and mirror disagree. The last flushed values stay in memory as transmit (read) and
 * lastWrite (write) values, which IsHadData2Read and rewindReadPos use.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.utils.UtilsSPWriteRead;

import com.bririrel.jsx.elogger.ELogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用来记录写入和发送的文件位置
 */
public class DataPos {
    private static DataPos sInstance = new DataPos();
    /**
     * Read and write handles on the same files use separate byte ranges: reads at 0 to 20 and 40
     * to 60, writes at 20 to 40 and 60 to 80.
     */
    private RandomAccessFile readFileBack;//备份文件
    private RandomAccessFile writeFileBack;
    private RandomAccessFile readFile;
    private RandomAccessFile writeFile;

    private AtomicInteger readFileNum = new AtomicInteger(0);
    private AtomicLong readFilePos = new AtomicLong(0);
    private AtomicInteger writeFileNum = new AtomicInteger(0);
    private AtomicLong writeFilePos = new AtomicLong(0);


    private AtomicLong lastWriteFilePos = new AtomicLong(0);//已经写入文件的指针
    private AtomicInteger transmitFileNum = new AtomicInteger(0);//回写时更新
    /**
     * Last flushed read position, restored by rewindReadPos.
     */
    private AtomicLong transmitFilePos = new AtomicLong(0);
    private AtomicInteger lastWriteFileNum = new AtomicInteger(0);


    public static DataPos getInstance() {
        return sInstance;
    }

    private DataPos() {
    }

    /**
     * rws mode makes each write reach storage synchronously; 50 bytes covers offsets 0, 10, 20 and
     * 30 of the backup.
     */
    private void initBackFile() throws IOException {
        File dir = new File(Const.FILE_NAME_POS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "pos_tmp_back");
        if (!file.exists()) {
            file.createNewFile();
        }
        readFileBack = new RandomAccessFile(file, "rws");
        writeFileBack = new RandomAccessFile(file, "rws");
        readFileBack.setLength(50L);
    }

    boolean init(Context context) {
        File dir = new File(Const.FILE_NAME_POS_DIR);
        try {
            initBackFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "pos_tmp");
            if (!file.exists()) {
                file.createNewFile();
            }
            readFile = new RandomAccessFile(file, "rws");
            // Fixed size so the mirror at 70 can be read even on a new file.
            readFile.setLength(100L);

            //写指针
            readFile.seek(30);
            long readWPos = readFile.readLong();
            readFile.seek(70);
            long readBackWPos = readFile.readLong();
            readFile.seek(20);
            int readWNo = readFile.readInt();
            readFile.seek(60);//找备份
            int readWNoBack = readFile.readInt();
            // When the check fails, the backup is used, which holds the values from before the
            // last flush. Example: write position 5000 with mirror 4000 loads from pos_tmp_back
            // offsets 30 and 20.
            boolean isOk = false;
            if (readBackWPos == 0) {//直接相信
                isOk = true;
            } else if ((readWPos == readBackWPos) && (readWNo == readWNoBack)) {//否则看是否相等,相等可信
                isOk = true;
            }
            if (!isOk) {//不可信
                ELogger.debug(getClass(), "写指针文件校验失败,启动备份..writePos=" + readWPos +
                        ",writePosBack=" + readBackWPos + ",writeFileNo=" + readWNo + ",writeFileNoBack=" + readWNoBack);
                readFileBack.seek(30);
                readWPos = readFileBack.readLong();
                readFileBack.seek(20);
                readWNo = readFileBack.readInt();
                ELogger.debug(getClass(), "写指针备份数据..writePos=" + readWPos + ",writeFileNo=" + readWNo);
            }
            writeFilePos.set(readWPos);
            writeFileNum.set(readWNo);
            //读指针，初始化代码和上面一样
            readFile.seek(10);
            readWPos = readFile.readLong();
            readFile.seek(50);
            readBackWPos = readFile.readLong();
            readFile.seek(0);
            readWNo = readFile.readInt();
            readFile.seek(40);
            readWNoBack = readFile.readInt();
            isOk = false;
            if (readBackWPos == 0) {//直接相信
                isOk = true;
            } else if ((readWPos == readBackWPos) && (readWNo == readWNoBack)) {//否则看是否相等,相等可信
                isOk = true;
            }
            if (!isOk) {//不可信
                ELogger.debug(getClass(), "读指针文件校验失败,启动备份..readPos=" + readWPos +
                        ",readPosBack=" + readBackWPos + ",readFileNo=" + readWNo + ",readFileNoBack=" + readWNoBack);
                readFileBack.seek(10);
                readWPos = readFileBack.readLong();
                readFileBack.seek(0);
                readWNo = readFileBack.readInt();
                ELogger.debug(getClass(), "读指针文件备份数据..readPos=" + readWPos + ",,readFileNo=" + readWNo);
            }
            readFilePos.set(readWPos);
            readFileNum.set(readWNo);
            // Loaded values count as already flushed, so the last-flushed copies start equal to
            // them.
            lastWriteFileNum.set(writeFileNum.get());
            lastWriteFilePos.set(writeFilePos.get());
            transmitFileNum.set(readFileNum.get());
            transmitFilePos.set(readFilePos.get());
            writeFile = new RandomAccessFile(file, "rws");
            ELogger.debug(getClass(), "initDataPos------>readPos=" + readFilePos.get() + ",readFileNum=" + readFileNum.get() +
                    ",writerPos=" + writeFilePos.get() + ",writeFileNum=" + writeFileNum.get());

            // When the stored flag is set, positions move past the current files and the flag is
            // written back as false, so the correction runs once per set flag.
            boolean dataPosError = checkDataPosError(context);
            ELogger.debug(getClass(), " checkDataPosError  :" + dataPosError);
            if (dataPosError) {
                reviseSendPos();
                ELogger.debug(getClass(), "自动校正发送文件位置\n\t\tinitDataPos------>" +
                        "readPos=" + readFilePos.get() + ",readFileNum=" + readFileNum.get() +
                        ",writerPos=" + writeFilePos.get() + ",writeFileNum=" + writeFileNum.get());
                UtilsSPWriteRead.writeInfoToSpWithPath(context,Const.FILE_NAME_MY_SP, "sp_data_error", "sp_data_error_key", false);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            ELogger.debug(getClass(), e);
            return false;
        }
    }

    //发送位置矫正
    private void reviseSendPos() {
        // Example: last write file 3, read file 3 moves both to 4 at position 0. Write 5, read 3
        // moves only the reader, to 4.
        if (lastWriteFileNum.get() == transmitFileNum.get()) {//同文件
            nextReadFileNum();
            nextWriteFileNum();
            writeFilePos.set(0);
            readFilePos.set(0);
            flushWritePos(true);
            flushReadPos(readFileNum.get(), readFilePos.get());
        } else {
            nextReadFileNum();//只要读跳到下一个，就可以了
            readFilePos.set(0);
            flushReadPos(readFileNum.get(), readFilePos.get());
        }
    }

    /**
     * 读取文件数据损坏标记
     *
     * @return true--文件数据损坏，
     */
    private boolean checkDataPosError(Context context) {
        // false is passed as the fallback value.
        return (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(context,Const.FILE_NAME_MY_SP, "sp_data_error", "sp_data_error_key", false);
    }

    /**
     * Discards unflushed read progress.
     */
    void rewindReadPos() {
        readFileNum.set(transmitFileNum.get());
        readFilePos.set(transmitFilePos.get());
    }

    int getTransmitFileNum() {
        return transmitFileNum.get();
    }

    /**
     * Copies the read values now in pos_tmp into the backup before they are overwritten, so the
     * backup holds the previous flush.
     */
    private void flushReadPosBack() throws IOException {

        FileLock lock = readFileBack.getChannel().lock(0, 20, false);
        readFile.seek(0);
        int uReadFileNum = readFile.readInt();
        readFileBack.seek(0);
        readFileBack.writeInt(uReadFileNum);
        readFile.seek(10);
        long readFilePos = readFile.readLong();
        readFileBack.seek(10);
        readFileBack.writeLong(readFilePos);
        lock.release();
    }

    /**
     * 更新RPos文件
     */
    boolean flushReadPos(int readFileNo, long pos) {
        // Order: backup, then primary at 0 and 10, then mirror at 40 and 50. An update cut off
        // between primary and mirror leaves a mismatch that init resolves from the backup. The
        // in-memory transmit values change only after both writes succeed.
        try {
            flushReadPosBack();
            FileLock lock = readFile.getChannel().lock(0, 20, false);
            readFile.seek(0);
            readFile.writeInt(readFileNo);
            readFile.seek(10);
            readFile.writeLong(pos);
            lock.release();
            lock = readFile.getChannel().lock(40, 20, false);
            readFile.seek(40);
            readFile.writeInt(readFileNo);
            readFile.seek(50);
            readFile.writeLong(pos);
            lock.release();
            transmitFileNum.set(readFileNo);
            transmitFilePos.set(pos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            ELogger.debug(getClass(), e);
            return false;
        }
    }


    /**
     * Same as flushReadPosBack for the write number and position at 20 and 30.
     */
    private void flushWritePosBack() throws IOException {
        FileLock lock = writeFileBack.getChannel().lock(20, 20, false);
        writeFile.seek(20);
        int uWriteFileNum = writeFile.readInt();
        writeFileBack.seek(20);
        writeFileBack.writeInt(uWriteFileNum);
        writeFile.seek(30);
        long writeFilePos = writeFile.readLong();
        writeFileBack.seek(30);
        writeFileBack.writeLong(writeFilePos);
        lock.release();
    }

    /**
     * With writeFileNo false only the position at 30 and 70 is rewritten, and the stored number
     * stays that of the last true call.
     */
    boolean flushWritePos(boolean writeFileNo) {
        try {
            flushWritePosBack();
            FileLock lock = writeFile.getChannel().lock(20, 20, false);
            if (writeFileNo) {
                writeFile.seek(20);
                writeFile.writeInt(writeFileNum.get());
            }
            writeFile.seek(30);
            writeFile.writeLong(writeFilePos.get());
            lock.release();
            lock = writeFile.getChannel().lock(60, 20, false);
            if (writeFileNo) {
                writeFile.seek(60);
                writeFile.writeInt(writeFileNum.get());
            }
            writeFile.seek(70);
            writeFile.writeLong(writeFilePos.get());
            lock.release();
            lastWriteFileNum.set(writeFileNum.get());
            lastWriteFilePos.set(writeFilePos.get());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            ELogger.debug(getClass(), e);
            return false;
        }
    }

    void setWriteFilePos(long pos) {
        writeFilePos.set(pos);
    }

    long getWriteFilePos() {
        return writeFilePos.get();
    }

    void setWriteFileNum(int num) {
        writeFileNum.set(num);
    }

    int getWriteFileNum() {
        return writeFileNum.get();
    }

    void setReadFilePos(long pos) {
        readFilePos.set(pos);
    }

    long addReadFilePos(long offset) {
        return readFilePos.addAndGet(offset);
    }

    long getReadFilePos() {
        return readFilePos.get();
    }

    void setReadFileNum(int num) {
        readFileNum.set(num);
    }

    int getReadFileNum() {
        return readFileNum.get();
    }


    long addWriteFilePos(long offset) {
        return writeFilePos.addAndGet(offset);
    }

    int nextWriteFileNum() {
        // Ten files numbered 0 to 9 form a ring: 9 advances to 0.
        int num = (writeFileNum.get() + 1) % 10;
        writeFileNum.set(num);
        return num;
    }

    int nextReadFileNum() {
        int num = (readFileNum.get() + 1) % 10;
        readFileNum.set(num);
        return num;
    }

    /**
     * 是否有录像数据要发送
     */
    boolean IsHadData2Send() {

        // Any difference in file numbers counts as pending. In the same file, the in-memory write
        // position, which may include unflushed bytes, is compared.
        if (writeFileNum.get() != readFileNum.get()) {
            return true;
        } else if (readFilePos.get() < writeFilePos.get()) {
            return true;
        }
        return false;
    }

    /**
     * 是否有录像数据读取
     */
    boolean IsHadData2Read() {
        // Compares with the last flushed write values instead. Example: read at 4/1000 with last
        // flush 4/800 gives false even if the writer is at 4/1200.
        if (lastWriteFileNum.get() != readFileNum.get()) {
            return true;
        } else if (readFilePos.get() < lastWriteFilePos.get()) {
            return true;
        }
        return false;
    }
}
