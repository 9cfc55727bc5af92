/*
 * Queues tasks on one shared single-thread executor, so they run in the order submitted and never
 * overlap.
 */
package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task after another.
 */
public final class ThreadUtils {

    /**
     * Created once per process; tasks wait in its unbounded queue while an earlier task runs.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }
}
