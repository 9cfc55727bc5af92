/*
 * Builds a Bundle holding two string pairs; if both keys are equal, the second value overwrites
 * the first.
 */
package app.analytics;

import android.os.Bundle;

/**
 * The parameters of one analytics event, as key and value pairs.
 */
public final class EventParams {

    private EventParams() {
    }

    public static Bundle of(String key1, String value1, String key2, String value2) {
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        return params;
    }
}
