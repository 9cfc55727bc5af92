/*
 * Static logger: calls made before init() are dropped, and after it each event is written at info
 * level as its name followed by the bundle's text.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Records the app's analytics events to the log once init has run.
 */
public final class EventLogger {

    private static final String TAG = "EventLogger";
    private static boolean initialized;

    private EventLogger() {
    }

    public static void init() {
        initialized = true;
    }

    public static void logEvent(String name, Bundle params) {
        if (initialized) {
            Log.i(TAG, name + " " + params);
        }
    }
}
