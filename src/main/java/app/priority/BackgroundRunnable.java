/*
 * Wraps a task so it runs after the executing thread drops to Android's background priority.
 */
package app.priority;

import android.os.Process;

class BackgroundRunnable implements Runnable {

    private final PriorityThreadFactory factory;
    private final Runnable task;

    BackgroundRunnable(PriorityThreadFactory factory, Runnable runnable) {
        this.factory = factory;
        this.task = runnable;
    }

    @Override
    public void run() {
        // Priority is set on the running thread itself, before the task starts.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
