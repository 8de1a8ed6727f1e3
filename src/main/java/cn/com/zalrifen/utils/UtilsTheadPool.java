package cn.com.zalrifen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池: 不限制线程数(有些任务永不结束, 固定大小的池会让后面的任务一直等待)
 */
public class UtilsTheadPool {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runThead(Runnable runnable) {
        POOL.execute(runnable);
    }
}
