package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;
import android.os.Bundle;

import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

import org.winplus.serial.utils.SerialPort;

/**
 * Opens the serial card reader (MyApplication.getSerialPort, /dev/ttyS3 at 9600 baud) and hands
 * every chunk read from it to onDataReceived, on a reader thread.
 */
public abstract class SerialPortActivity extends Activity {
    private static final String TAG = "SerialPortActivity";

    private MyApplication mApplication;
    private InputStream mInputStream;
    private ReadThread mReadThread;

    private class ReadThread extends Thread {
        private final InputStream inputStream;

        ReadThread(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    int size = inputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    } else {
                        Thread.sleep(50);
                    }
                } catch (IOException e) {
                    ELogger.debug(TAG, "serial read end: " + e);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MyApplication) getApplication();
        if (MyApplication.isSerial) {
            try {
                SerialPort serialPort = mApplication.getSerialPort();
                mInputStream = serialPort.getInputStream();
            } catch (SecurityException | IOException | InvalidParameterException e) {
                ELog.e(TAG, "open serial port error: " + e);
                ELogger.debug(TAG, e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here, not in onCreate, so the subclass has set up its buffers in its onCreate
        // before the first byte arrives.
        if (mInputStream != null && mReadThread == null) {
            mReadThread = new ReadThread(mInputStream);
            mReadThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mReadThread != null) {
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mApplication != null) {
            mApplication.closeSerialPort();
        }
        mInputStream = null;
        super.onDestroy();
    }

    /**
     * Called on the reader thread with the bytes just read; buffer is reused by the next read.
     */
    protected abstract void onDataReceived(final byte[] buffer, final int size);
}
