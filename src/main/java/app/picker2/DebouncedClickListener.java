/*
 * Drops clicks that arrive within 1500 ms of the last accepted one and passes the rest to
 * onDebouncedClick.
 */
package app.picker2;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private static long debounceIntervalMs = 1500L;
    private long lastClickTime = 0L;

    @Override
    public final void onClick(View view) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < debounceIntervalMs) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        onDebouncedClick(view);
    }

    public abstract void onDebouncedClick(View v);
}
