/*
 * Holds roster check-in records in a queue and, on its own thread, hands them one by one to
 * OnSendBabyDataListener, waiting one second before each delivery. While the queue is empty it
 * waits up to 5 s in 100 ms steps; addNewRoster cuts the wait short through isDateChange, and
 * close() ends the loop.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.domain.RosterWithCheckIn;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnSendBabyDataListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发送到展示通知界面的线程
 * 有数据就实时发送.没有就5s查询一次
 */
public class SendBabyData2ShowRunnable implements Runnable {
    private OnSendBabyDataListener onSendBabyDataListener;
    private LinkedBlockingQueue<RosterWithCheckIn> rostersLinkedBlockingQueue = new LinkedBlockingQueue<>();
    private AtomicBoolean isDateChange = new AtomicBoolean(false);
    private volatile boolean isRun;

    public SendBabyData2ShowRunnable(OnSendBabyDataListener onSendBabyDataListener) {
        this.onSendBabyDataListener = onSendBabyDataListener;
        isRun = true;
    }

    /**
     * 数据生成
     */
    public void addNewRoster(RosterWithCheckIn roster) {

        // Adds while size is 10 or less, so the queue holds at most 11 records. Later ones are
        // dropped and raise no flag.
        if (rostersLinkedBlockingQueue.size() <= 10) {
            rostersLinkedBlockingQueue.add(roster);
            isDateChange.set(true);
        }
    }

    public void close() {
        isRun = false;
    }

    @Override
    public void run() {
        int time;
        final int ONE_SECOND = 1000;
        while (isRun) {
            RosterWithCheckIn rosterWithCheckIn = rostersLinkedBlockingQueue.poll();
            if (rosterWithCheckIn == null) {
                time = 50;
                // 50 steps of 100 ms give the 5 s idle wait. It ends early on new data or close().
                while (isRun && time-- > 0 && !isDateChange.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared so the next idle wait starts fresh, even if it timed out without new
                // data.
                isDateChange.set(false);
                continue;
            }

            try {
                Thread.sleep(ONE_SECOND);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (onSendBabyDataListener != null) {
                onSendBabyDataListener.sendBabyData(rosterWithCheckIn);
            }
        }

    }
}
