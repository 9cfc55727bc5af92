/*
 * Process-wide holder for one picker callback, stored by setPickerCallback and read back by
 * getPickerCallback.
 */
package app.picker2;

import com.lantanor.kgspicker.builder.PickerCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PickerCallbackHolder {
    public static final PickerCallbackHolder INSTANCE = new PickerCallbackHolder();
    private static PickerCallback pickerCallback;

    private PickerCallbackHolder() {
    }

    /**
     * Throws NullPointerException if read before any callback is set, so set must come first.
     */
    public final PickerCallback getPickerCallback() {
        PickerCallback callback = pickerCallback;
        Intrinsics.checkNotNull(callback);
        return callback;
    }

    public final void setPickerCallback(PickerCallback pcallback) {
        Intrinsics.checkNotNullParameter(pcallback, "pickercallback");
        pickerCallback = pcallback;
    }
}
