/*
 * The answer is simply the negation of isFinishing(); no other activity state is checked.
 */
package lib.picker.core;

import android.app.Activity;

/**
 * Whether a picker activity may set up its screen: not when it is already closing.
 */
public final class PickerChecks {

    private PickerChecks() {
    }

    public static boolean canStart(Activity activity) {
        return !activity.isFinishing();
    }
}
