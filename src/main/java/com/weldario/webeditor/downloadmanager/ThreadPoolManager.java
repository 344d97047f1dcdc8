/*
 * Provides one process-wide executor for download tasks through a lazily created, synchronized
 * singleton. It is fixed at three threads with an unbounded queue, so extra tasks wait their turn,
 * and cancel can drop only tasks still waiting.
 */
package com.weldario.webeditor.downloadmanager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务的线程池：同时下载的任务数有限，其余排队；还没开始的任务可以取消
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 3;
    private static ThreadPoolManager instance;
    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool never runs more
     * than three tasks at once.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void cancel(Runnable task) {
        if (task != null) {
            // remove succeeds only for a task still waiting in the queue; a task already running
            // keeps running.
            executor.remove(task);
        }
    }
}
