/*
 * Queues every runnable onto one shared cached pool, which reuses idle threads and adds a new
 * thread when all are busy.
 */
package com.miui.cit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread. */
public class ThreadManager {
    private static final ExecutorService sAsyncExecutor = Executors.newCachedThreadPool();

    public static void executeOnAsyncThread(Runnable runnable) { sAsyncExecutor.execute(runnable); }
}
