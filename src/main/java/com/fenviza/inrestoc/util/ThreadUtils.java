/*
 * Runs work on one shared cached thread pool, which reuses idle threads and creates new ones when
 * needed.
 */
package com.fenviza.inrestoc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static ExecutorService service = Executors.newCachedThreadPool();

    public static void execute(Runnable pWorkOnOtherThread) {
        service.execute(pWorkOnOtherThread);
    }

}
