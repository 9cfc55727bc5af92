/*
 * Runnable that logs a debug line, asks its RollOverPolicy whether a roll over is due, and
 * performs one only then; an exception from either policy call is logged, not rethrown.
 */
package logfile;

import android.content.Context;

import logging.InternalLogger;

/**
 * A task for rolling over a log file according
 * to {@link RollOverPolicy}.
 */
public class RollOverTask implements Runnable {
    private final Context context;
    private final RollOverPolicy policy;

    public RollOverTask(Context context, RollOverPolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    @Override
    public void run() {
        try {
            InternalLogger.debug(context,"Performing time based file roll over.");
            if (policy.shouldRollOver()) {
                policy.rollOver();
            }
        } catch (Exception e) {
            InternalLogger.error(context, "Failed to roll over file", e);
        }
    }
}
