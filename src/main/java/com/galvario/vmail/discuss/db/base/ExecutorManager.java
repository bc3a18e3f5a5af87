/*
 * Process-wide thread pool, created eagerly in a static initializer, onto which callers submit
 * background work through runTask. Instance() returns the one shared manager.
 */
package com.galvario.vmail.discuss.db.base;

import com.tencent.mars.xlog.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {

    private static final String TAG = ExecutorManager.class.getSimpleName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 CPUs gives min(7, 4) = 4 core threads. 2 CPUs gives min(1, 4) = 1, which is
     * raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE + 10;
    /**
     * Interpreted in milliseconds, as passed to the executor below.
     */
    private static final int KEEP_ALIVE_TIME = 50;

    /**
     * The queue is unbounded, so once core threads are busy, execute queues new tasks instead of
     * adding threads. Threads beyond CORE_POOL_SIZE are therefore not created.
     */
    final BlockingQueue<Runnable> WorkQueue = new LinkedBlockingQueue<Runnable>();
    private final ThreadPoolExecutor threadPoolExecutor;

    private static ExecutorManager managerInstance = null;

    static {
        managerInstance = new ExecutorManager();
    }

    private ExecutorManager() {
        Log.i(TAG, ">>>> create threadPoolExecutor with core size %d and max size %d", CORE_POOL_SIZE, MAX_POOL_SIZE);
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, WorkQueue);
    }

    public void runTask(Runnable r) {
        threadPoolExecutor.execute(r);
    }

    public static ExecutorManager Instance() {
        return managerInstance;
    }

}
