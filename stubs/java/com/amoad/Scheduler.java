// Stand-in for the AMoAd SDK's internal Scheduler: runs background work (the GIF animator) on a pool.
package com.amoad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Scheduler {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
