/*
 * Holds one process-wide executor for background tasks; init must run before execute, which
 * otherwise drops tasks silently.
 */
package com.galbetia.cloudservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ACThreadPool {

    private static ExecutorService executor;

    public static void init() {
        init(10, 50);
    }

    public static void init(int corePoolSize, int maximumPoolSize) {
        // With an unbounded queue the pool never grows beyond corePoolSize; extra tasks wait in
        // the queue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static void execute(Runnable runnable) {
        if(null != executor) {
            executor.execute(runnable);
        }
    }
}
