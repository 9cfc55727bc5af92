/*
 * Compares the usable bytes of the app's internal files directory with a fixed floor; a null
 * context counts as no room.
 */
package util;

import android.content.Context;

/**
 * Whether there is room to save a photo: at least 20 MB free where the app writes.
 */
public final class StorageUtils {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, worked out as a long so it compares directly with
     * getUsableSpace.
     */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

    private StorageUtils() {
    }

    public static boolean hasEnoughStorage(Context context) {
        return context != null && context.getFilesDir().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
