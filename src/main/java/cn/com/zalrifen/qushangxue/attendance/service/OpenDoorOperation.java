/*
 * Runs door-open commands in the background: each addNewOpenCmd submits a task to a cached thread
 * pool that calls OpenDoor on the shared MenJinControl_WeiGeng, so commands can run concurrently.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinControl_WeiGeng;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统一管理开门指令
 * 1.所有的开门指令都有这里执行
 */
public class OpenDoorOperation {
    private final MenJinControl_WeiGeng menJinControl_weiGeng;
    private final ExecutorService executorService;
    public OpenDoorOperation(MenJinControl_WeiGeng menJinControl_weiGeng) {
        this.menJinControl_weiGeng=menJinControl_weiGeng;
        executorService= Executors.newCachedThreadPool();
    }
    public void addNewOpenCmd(OpenDoorInfo openDoorInfo) {
        executorService.submit(() -> {
            // 开门失败时重试，最多尝试2次；出现异常则不再重试
            int retry = 2;

            // retry-- tests 2, then 1, then 0, so a false result leads to one more call at most.
            while (retry-- > 0) {
                try {
                    final boolean success = menJinControl_weiGeng.OpenDoor(openDoorInfo.getDevSn(), openDoorInfo.getIp(), openDoorInfo.getDoorid());
                    if (!success) {
                        continue;
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        });
    }
    /**
     * Later submits are rejected with RejectedExecutionException, while tasks already submitted
     * still run.
     */
    public void shotDown() {
        executorService.shutdown();
    }
}
