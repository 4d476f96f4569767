/*
 * Runs database work on a shared cached thread pool, so submitted tasks may run concurrently.
 */
package com.fenviza.inrestoc.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseThread {
    private static ExecutorService service = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        service.execute(runnable);
    }
}
