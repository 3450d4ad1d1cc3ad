/*
 * Holds one shared thread pool that runs every queued HTTP task.
 */
package com.zalririx.launcher.theme.store.apppick;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求执行器
 *
 */
public final class RequestExecutor {
    private static int corePoolSize = 5;
    private static int maxPoolSize = 100;
    /**
     * With TimeUnit.SECONDS below, idle threads above the core five stay alive for 10000 seconds.
     */
    private static int keepAliveTime = 10000;

    /**
     * Holds at most 10 waiting tasks. Once five threads are busy and these slots are full, extra
     * threads are started, up to 100.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    /**
     * Names threads "myThreadPool thread:0", then 1 and so on, from one counter shared across the
     * pool.
     */
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "myThreadPool thread:" + counter.getAndIncrement());
        }
    };

    /**
     * Uses the default rejection policy, so a task that arrives when 100 threads are busy and the
     * queue is full makes execute throw RejectedExecutionException.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, 
            maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * Returns at once; the task runs later on a pool thread.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
