/*
 * Runs a loop, meant for its own thread, that calls onMyTime_6s about every six seconds until
 * close is called or MyApplication.isRunAllThread becomes false. On each pass it logs and clears
 * the alive flag that CheckThreadAliveRunnable keeps for this loop.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMyTimerListener;

import com.bririrel.jsx.elogger.ELogger;

public class DoSomeThingOnTime implements Runnable {
    private OnMyTimerListener myTimerListener;
    /**
     * volatile, so a close call from another thread is seen by the loop.
     */
    private volatile boolean isRun;
    public DoSomeThingOnTime(OnMyTimerListener myTimerListener) {
        this.myTimerListener = myTimerListener;
        this.isRun = true;
    }

    public void close() {
        this.isRun = false;
    }
    @Override
    public void run() {
        int a = 6;
        while (isRun && MyApplication.isRunAllThread){//6秒执行一次
            a = 6;
            // Sleeps in one-second steps and rechecks isRun each time, so close takes effect
            // within a second, though the callback below still fires once more after the wait ends
            // early.
            while (isRun && a-- > 0 ) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (myTimerListener != null) {
                myTimerListener.onMyTime_6s();
            }

            if (CheckThreadAliveRunnable.threadAlive_DoSomeThingOntime) {
                ELogger.debug(this.getClass(),"DoSomeThingOntime alive");
                CheckThreadAliveRunnable.threadAlive_DoSomeThingOntime = false;
            }
        }
    }
}
