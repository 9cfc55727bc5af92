/*
 * Lets an action through at most once per minimum interval, timed by the shared clock from
 * AdServices; one lock guards both the interval and the last success time.
 */
package app.ads.network;

import app.ads.core.AdServices;

public final class RateLimiter {
    private final Object lock = new Object();
    private long minIntervalMillis;

    private long lastAcquiredMillis = Long.MIN_VALUE;

    public RateLimiter(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public final void setMinIntervalMillis(long minIntervalMillis) {
        synchronized (lock) {
            this.minIntervalMillis = minIntervalMillis;
        }
    }

    public final boolean tryAcquire() {
        synchronized (lock) {
            long now = AdServices.getClock().currentTimeMillis();
            // Example: last success at 1000 and interval 500, so a call at 1400 is refused, while
            // one at 1500 succeeds and records 1500.
            if (lastAcquiredMillis + minIntervalMillis > now) {
                return false;
            }
            lastAcquiredMillis = now;
            return true;
        }
    }
}
