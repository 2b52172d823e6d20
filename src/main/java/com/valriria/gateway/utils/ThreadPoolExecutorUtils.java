/*
 * Holds two process-wide executors created once when the class loads: an unbounded cached pool for
 * ad hoc tasks and a scheduled pool with 100 core threads. Every caller shares these same
 * instances.
 */
package com.valriria.gateway.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPoolExecutorUtils {

    private static final ExecutorService cacheExecutorService;

    private static final ScheduledExecutorService scheduleExecutorService;

    static {
        cacheExecutorService = Executors.newCachedThreadPool();
        scheduleExecutorService = Executors.newScheduledThreadPool(100);
    }

    public static ExecutorService getCacheExecutorService() {
        return cacheExecutorService;
    }

    public static ScheduledExecutorService getScheduledExecutorService() {
        return scheduleExecutorService;
    }
}
