/*
 * Turns parsed card reads into attendance records on two worker threads. Reads enter a queue
 * through addParseRFIDAttenDomain. The parsing thread drains that queue, tags each read with its
 * reader's place in the device list and judges it in judgeCardsIsOut. Accepted records go onto an
 * upload queue, and the sending thread hands them to the listener. With direction sensing on, two
 * close reads of one card are paired and the order of their readers decides in or out; otherwise
 * each read is sent alone as unknown. Repeats inside the configured interval are dropped in both
 * modes.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDLogs;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDCardNumListener;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 门禁考勤判断出入
 */
public class RFIDDataBackDoProcessor {

    /**
     * Shared run flag for both worker threads; volatile so a stopWorkThread call is seen by their
     * loops, which check it between 100 ms sleeps.
     */
    private volatile boolean mRun;

    /**
     * When false, reads are never paired and every accepted read is sent with the unknown
     * direction type.
     */
    private boolean hasVector;

    /**
     * 判断两次读卡的时间间隔，毫秒
     */
    private int timeTwoCollect;
    /**
     * Known readers; judgeIdentification accepts only these, and a reader's index decides the
     * direction of a pair.
     */
    private ArrayList<RFIDDevDomain> rfidDevDomains;
    /**
     * 同一卡号两次完整记录之间的最小间隔（毫秒）
     */
    private int timeUploadRecorder;
    /**
     * 出，入的时间修正(毫秒)
     */
    private long timeIn, timeOut;
    private RFIDLogs rfidLogs;
    /**
     * When true, a record reaches the listener only if its card number matches a roster entry.
     */
    private boolean checkCardNum;
    /**
     * The listener may be null; startWorkThread then starts no sending thread, so accepted records
     * stay in the upload queue.
     */
    public RFIDDataBackDoProcessor(RFIDConfig config, RFIDLogs rfidLogs, OnGetRFIDCardNumListener onGetRFIDCardNumListener) {
        this.onGetRFIDCardNumListener = onGetRFIDCardNumListener;
        this.rfidLogs = rfidLogs;
        init(config);
    }

    public RFIDLogs getRfidLogs() {
        return rfidLogs;
    }

    /**
     * Drops pending per-card reads left from an earlier run before starting. The sending thread
     * starts only when a listener exists; the parsing thread always starts.
     */
    public void startWorkThread() {
        rFIDCardsMap.clear();
        mRun = true;
        if (onGetRFIDCardNumListener != null) {
            UtilsTheadPool.runThead(new SendAttenRecorder(onGetRFIDCardNumListener, uploadAtten, rFIDCardsMap));
        }
        UtilsTheadPool.runThead(new GetParseRFID2Complete(justParseRFIDAttenDomain));
    }

    /**
     * 最大记录保留大小
     */
    private int maxSingle = 0;
    public int getMaxSingle() {
        return maxSingle;
    }
    /**
     * 要监听数据变化，给外部接口
     */
    private OnGetRFIDCardNumListener onGetRFIDCardNumListener;
    /**
     * Converts config units to milliseconds: the pairing window from minutes (2 becomes 120000),
     * and the reuse interval and in/out corrections from seconds (30 becomes 30000). If the stored
     * device list is not an ArrayList, an empty list is used, so judgeIdentification then rejects
     * every reader.
     */
    private void init(RFIDConfig config) {
        this.hasVector = config.isHasVector();
        this.checkCardNum = config.isCheckCardNum();
        this.timeTwoCollect = config.getTimeTwoCollect() * 1000 * 60;
        this.timeUploadRecorder = config.getUploadCompleteTimeInterval() * 1000;
        this.timeIn = config.getTimeIn() * 1000;
        this.timeOut = config.getTimeOut() * 1000;
        this.maxSingle = config.getMaxSingle();
        //获取门禁rfid设备所有的
        UpDataFromInternet upDataFromInternet = new UpDataFromInternet();
        Object object = upDataFromInternet.getObject(UpDataFromInternet.rfidDevs);
        if (object instanceof ArrayList) {
            rfidDevDomains = (ArrayList<RFIDDevDomain>) object;
        } else {
            rfidDevDomains = new ArrayList<>();
        }
        ELog.i("PriorityQueue", "config :" + "hasVector" + hasVector + ",timeTwoCollect :" + timeTwoCollect + ",timeUploadRecorder :" + timeUploadRecorder + ",rfidDevDomains :" + rfidDevDomains + ",timeOut :" + timeOut + ",timeIn :" + timeIn);
    }

    /**
     * Per card number, the reads still waiting for a partner, earliest first; the entry goes once
     * a pair forms, or through clearDate when a lone read goes stale.
     */
    private ConcurrentHashMap<String, PriorityBlockingQueue<RFIDAttenDomain>> rFIDCardsMap = new ConcurrentHashMap<>();
    /**
     * Per card number, the last record checkReuse accepted. The map holds that same object, so a
     * later in/out time correction on it is what the next comparison sees.
     */
    private ConcurrentHashMap<String, RFIDAttenDomain> judge2OverTime = new ConcurrentHashMap<>();

    /**
     * Accepted records waiting for SendAttenRecorder.
     */
    private LinkedBlockingQueue<RFIDAttenDomain> uploadAtten = new LinkedBlockingQueue<>();
    /**
     * Raw parsed reads waiting for GetParseRFID2Complete.
     */
    private LinkedBlockingQueue<RFIDAttenDomain> justParseRFIDAttenDomain = new LinkedBlockingQueue<>();
    /**
     * Set whenever a record is queued for upload, so the sending thread can end its idle wait
     * early and skip clearDate.
     */
    private AtomicBoolean isDataHadChange = new AtomicBoolean(false);

    /**
     * Handles one read for its card. Without direction sensing it only filters repeats. With it,
     * the read waits in the card's queue until a second read arrives, and then the two are
     * compared.
     */
    private void judgeCardsIsOut(String cardNum, RFIDAttenDomain rfidAttenDomain) {
        ELog.i("PriorityQueue", "hasVector :" + hasVector);
        if (!hasVector) {
            if (!checkReuse(rfidAttenDomain)) {
                rfidAttenDomain.setRfidAttenType(OpenDoorAttenType.unknown.getTypeNum());
                uploadAtten.add(rfidAttenDomain);
                isDataHadChange.set(true);
            }
        } else {
            PriorityBlockingQueue<RFIDAttenDomain> priorityQueue = rFIDCardsMap.get(cardNum);
            if (priorityQueue != null) {
                /**
                 * 若队列中不包含rfidAttenDomain对象，加入队列，若包含rfidAttenDomain对象，则需要更新time
                 */
                if (priorityQueue.contains(rfidAttenDomain)) {
                    // A read equal to one already waiting only refreshes that read's time;
                    // RFIDAttenDomain.equals decides which reads count as equal.
                    Iterator<RFIDAttenDomain> iterator = priorityQueue.iterator();
                    while (iterator.hasNext()) {
                        RFIDAttenDomain next = iterator.next();
                        if (next.equals(rfidAttenDomain)) {
                            next.setTime(rfidAttenDomain.getTime());
                            ELog.i("PriorityQueue", "卡号相同更新时间，rfidAttenDomain ："+rfidAttenDomain.getCardNum());
                            rfidLogs.getCommentMsgAndUpdataTime(rfidAttenDomain);
                            break;
                        }
                    }
                } else {
                    priorityQueue.add(rfidAttenDomain);
                }

                ELog.i("PriorityQueue", "priorityQueue.size :" + priorityQueue.size()+",cardNum :"+cardNum);
                // A single read cannot be paired yet; it stays queued until another read arrives
                // or clearDate removes it.
                if (priorityQueue.size() < 2) {
                    return;
                }
                // Only the first two polls matter: the earliest read becomes last and the next is
                // compared with it. Both outcomes empty the queue, so the loop ends on the next
                // poll or by break.
                RFIDAttenDomain last = null;
                while (true) {
                    RFIDAttenDomain poll = priorityQueue.poll();
                    if (poll == null) {
                        break;
                    } else if (last == null) {
                        last = poll;
                    } else {
                        ELog.i("rfidAttenDomain", "poll   " + poll.toString());
                        // Pairs the two reads if they fall inside the window. With a 120000 ms
                        // window, reads at 1000 and 90000 pair because 121000 > 90000; reads at
                        // 1000 and 130000 do not.
                        if (last.getTime() + timeTwoCollect > poll.getTime()) {
                            // Direction comes from reader order. If the earlier read's reader has
                            // a higher index than the later one's (2 then 1), the record is out;
                            // otherwise it is in, including equal indices or unknown readers at
                            // -1.
                            int indexL = last.getIndex();
                            int indexR = poll.getIndex();
                            // Both the repeat check and the record that is sent use the read being
                            // handled now, not either polled element.
                            boolean isReuse = checkReuse(rfidAttenDomain);
                            ELog.i("PriorityQueue", "checkReuse ："+isReuse);
                            if (!isReuse) {
                                if (indexL > indexR) {
                                    //更新时间
                                    rfidAttenDomain.setRfidAttenType(OpenDoorAttenType.out.getTypeNum());
                                    rfidAttenDomain.setTime(rfidAttenDomain.getTime() + timeOut);
                                } else {
                                    rfidAttenDomain.setRfidAttenType(OpenDoorAttenType.in.getTypeNum());
                                    rfidAttenDomain.setTime(rfidAttenDomain.getTime() + timeIn);
                                }
                                uploadAtten.add(rfidAttenDomain);
                                isDataHadChange.set(true);
                                rfidLogs.completeRecorder(rfidAttenDomain);
                                ELog.i("PriorityQueue", "生成完整的记录 ："+rfidAttenDomain.toString());
                                ELog.i("PrioritPriorityQueueyQueue", "生成完整的记录 ："+rfidAttenDomain.toString());
                            } else {
                                ELog.i("PriorityQueue", "重复打卡 " + rfidAttenDomain.getCardNum());
                                rfidLogs.completeRecorderTimeOut(rfidAttenDomain);
                            }
                            // Whether sent or dropped as a repeat, a pair ends the card's wait.
                            // The two-argument remove deletes the mapping only if it still holds
                            // this queue.
                            priorityQueue.clear();
                            rFIDCardsMap.remove(cardNum, priorityQueue);
                        } else {
                            //丢弃
                            priorityQueue.clear();
                            // The reads are too far apart, so the earlier one is discarded and the
                            // later one stays as the card's new first read.
                            priorityQueue.add(poll);
                            ELog.i("PriorityQueue", "超过时长丢弃 ");
                            rfidLogs.timeOut(cardNum);
                            break;
                        }
                    }
                }
            } else {
                // First read for this card: a new queue ordered by read time, earliest first.
                PriorityBlockingQueue<RFIDAttenDomain> newPriorityQueue = new PriorityBlockingQueue<>(10, (o1, o2) -> (int) (o1.getTime() - o2.getTime()));
                newPriorityQueue.add(rfidAttenDomain);
                rFIDCardsMap.put(cardNum, newPriorityQueue);
                rfidLogs.firstRecorder(cardNum);
                ELog.i("PriorityQueue", "这个卡号第一次打卡 ："+cardNum);
                ELog.i("PrioritPriorityQueueyQueue", "这个卡号第一次打卡 ："+cardNum);

            }
        }
    }

    /**
     * Returns true for a repeat. A card's first record is always accepted and stored; a later one
     * is accepted, and replaces the stored record, only when isCanCheck finds it past the reuse
     * interval.
     */
    private boolean checkReuse(RFIDAttenDomain rfidAttenDomain) {
        String cardNum = rfidAttenDomain.getCardNum();
        if (judge2OverTime.containsKey(cardNum)) {
            RFIDAttenDomain rfidAttenDomain1 = judge2OverTime.get(cardNum);
            if(isCanCheck(rfidAttenDomain,rfidAttenDomain1)){
                judge2OverTime.put(cardNum, rfidAttenDomain);
                return false;
            }else {
               return true;
            }
        } else {
            judge2OverTime.put(cardNum, rfidAttenDomain);
            return false;
        }
    }

    /**
     * Sending thread: delivers accepted records to the listener, and after a quiet spell prunes
     * stale single reads from rFIDCardsMap.
     */
    private class SendAttenRecorder implements Runnable {

        private OnGetRFIDCardNumListener onGetRFIDCardNumListener;
        private LinkedBlockingQueue<RFIDAttenDomain> uploadAtten;
        private ConcurrentHashMap<String, PriorityBlockingQueue<RFIDAttenDomain>> rFIDCardsMap;

        SendAttenRecorder(OnGetRFIDCardNumListener onGetRFIDCardNumListener, LinkedBlockingQueue<RFIDAttenDomain> uploadAtten,
                          ConcurrentHashMap<String, PriorityBlockingQueue<RFIDAttenDomain>> rFIDCardsMap) {
            this.onGetRFIDCardNumListener = onGetRFIDCardNumListener;
            this.uploadAtten = uploadAtten;
            this.rFIDCardsMap = rFIDCardsMap;
        }


        @Override
        public void run() {
            while (mRun) {
                RFIDAttenDomain data = uploadAtten.poll();
                if (data == null) {
                    // A set change flag means records were added since the last check, so the
                    // queue is polled again at once instead of waiting.
                    if (isDataHadChange.getAndSet(false)) {
                        continue;
                    }
                    // Waits up to 50 sleeps of 100 ms, about 5 seconds, and stops early if a
                    // record is queued or the thread is stopped.
                    int countWait = 50;
                    while (mRun && !isDataHadChange.get()) {
                        if (countWait-- <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 等待时间用完仍无新数据时清理
                    if (countWait < 0) {
                        // countWait drops below zero only after all 50 sleeps pass, because the
                        // check that breaks out also decrements it; an early exit leaves it at
                        // zero or above.
                        clearDate();
                    }
                } else {
                    // With card checking on, records for cards with no roster entry are dropped
                    // without notice; a match also fills in the user name.
                    if(checkCardNum){
                        Rosters rosterInfoByCardNum = MyApplication.machine.getRosterInfoByCardNum(data.getCardNum());
                        if (rosterInfoByCardNum != null) {
                            data.setUserName(rosterInfoByCardNum.getName());
                            onGetRFIDCardNumListener.getNewRFIDCardNum(data);
                        }
                    }else {
                        onGetRFIDCardNumListener.getNewRFIDCardNum(data);
                    }
                    // Cleared after each delivery; a record queued in the meantime sets it again.
                    isDataHadChange.set(false);
                }

            }
        }

        /**
         * 清理队列里面超时未打卡成功的卡号
         */
        private void clearDate() {
            // Bounded by the map size at the start: each visited entry uses one count, so a pass
            // that removes nothing ends the loop.
            int countClear = rFIDCardsMap.size();
            ELog.i("PriorityQueue", "开始清理数据");
            while (countClear > 0 && !rFIDCardsMap.isEmpty()) {
                Set<Map.Entry<String, PriorityBlockingQueue<RFIDAttenDomain>>> entries = rFIDCardsMap.entrySet();
                for (Map.Entry<String, PriorityBlockingQueue<RFIDAttenDomain>> entry : entries) {
                    countClear--;
                    PriorityBlockingQueue<RFIDAttenDomain> clearQueue = entry.getValue();
                    if (clearQueue.size() == 1) {
                        RFIDAttenDomain peek = clearQueue.peek();
                        if (peek == null) {
                            continue;
                        }
                        long clear1Time = peek.getTime();
                        String key = entry.getKey();
                        // A lone read is stale after twice the pairing window, e.g. 240000 ms for
                        // a 120000 ms window.
                        if ((clear1Time + timeTwoCollect*2) < System.currentTimeMillis()) {
                            clearQueue.clear();
                            rFIDCardsMap.remove(key, entry.getValue());
                            ELog.i("PriorityQueue", "超时清理 卡号：" + key );
                            // After a removal, the outer loop restarts iteration over a fresh
                            // entry set.
                            break;
                        }else {
                            ELog.i("PriorityQueue", "未超时不清理 卡号：" + key);
                        }
                    }
                }
            }
            ELog.i("PriorityQueue", "结束清理数据");
        }
    }

    /**
     * Parsing thread: judges raw reads in arrival order. When the queue is empty it sleeps about 1
     * second in 100 ms steps before polling again.
     */
    private class GetParseRFID2Complete implements Runnable {
        private LinkedBlockingQueue<RFIDAttenDomain> justParseRFIDAttenDomain;

        GetParseRFID2Complete(LinkedBlockingQueue<RFIDAttenDomain> justParseRFIDAttenDomain) {
            this.justParseRFIDAttenDomain = justParseRFIDAttenDomain;
        }

        @Override
        public void run() {
            while (mRun) {
                RFIDAttenDomain poll = justParseRFIDAttenDomain.poll();
                if (poll != null) {
                    //设备序号用于后面判断进出方向
                    poll.setIndex(getIndexByIdentification(poll.getIdentification()));
                    judgeCardsIsOut(poll.getCardNum(), poll);
                } else {
                    int countWait = 10;
                    while (mRun) {
                        if (countWait-- <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the index of the first device with this identification, or -1 if none matches;
     * identification must not be null.
     */
    private int getIndexByIdentification(String identification) {
        for (RFIDDevDomain rfidDevDomain : rfidDevDomains) {
            if (identification.equals(rfidDevDomain.getIdentification())) {
                return rfidDevDomain.getIndex();
            }
        }
        return -1;
    }


    /**
     * Lets the network side reject datagrams from readers not in the device list.
     */
    public boolean judgeIdentification(String identification) {
        for (RFIDDevDomain rfidDevDomain : rfidDevDomains) {
            if (identification.equals(rfidDevDomain.getIdentification())) {
                return true;
            }
        }
        return false;
    }

    public void stopWorkThread() {
        mRun = false;
    }

    /**
     * May be called from the network thread; the read is judged later on the parsing thread.
     */
    public void addParseRFIDAttenDomain(RFIDAttenDomain rfidAttenDomain) {
        justParseRFIDAttenDomain.add(rfidAttenDomain);
    }

    /**
     * True only when r2 is more than timeUploadRecorder after r1. With 30000 ms and r1 at 100000,
     * r2 at 130000 is a repeat and r2 at 130001 is not.
     */
    private boolean isCanCheck(RFIDAttenDomain r2,RFIDAttenDomain r1){
        long timeR1 = r1.getTime();
        long timeR2 = r2.getTime();
        if(timeR2>(timeR1+timeUploadRecorder)){
            return true;
        }else {
            return false;
        }

    }


}
