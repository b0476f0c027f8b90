/*
 * Lazily creates one shared manager that owns a fixed pool of 8 worker threads and hands runnables
 * to it. sharedManager uses double-checked locking, so only one instance is built across threads.
 * start submits work and returns its Future. stop shuts the pool down, after which the same shared
 * instance rejects any further submit.
 */
package com.dorvafen.xsanguo.voice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 简介： 文件线程池管理类
 *
 */
public class ThreadPoolManager {

    private static final int MAX_POOL_SIZE = 8;
    private static final int SLEEP_TIME = 200;

    private ExecutorService threadPool = Executors.newFixedThreadPool(MAX_POOL_SIZE);

    /**
     * volatile makes other threads see a fully built instance on the unlocked first check.
     */
    private static volatile ThreadPoolManager sharedManagerInstance;


    public static ThreadPoolManager sharedManager() {
        if (null == sharedManagerInstance) {
            synchronized (ThreadPoolManager.class) {
                if (null == sharedManagerInstance) {
                    sharedManagerInstance = new ThreadPoolManager();
                }
            }
        }

        return sharedManagerInstance;
    }

    public Future<?> start(final Runnable runnable) {
        if (null == runnable) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return threadPool.submit(runnable);
    }

    public void stop() {
        threadPool.shutdown();
    }

}
