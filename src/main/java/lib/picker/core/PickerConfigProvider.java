/*
 * Reads the config from the single PickerSession instance on every call, so it reflects whatever
 * was set last.
 */
package lib.picker.core;

import lib.picker.core.config.PickerConfig;
import lib.picker.session.PickerSession;

/**
 * The config of the picker session, or null when no picker was configured.
 */
public final class PickerConfigProvider {

    private PickerConfigProvider() {
    }

    public static PickerConfig getConfig() {
        return PickerSession.Companion.getInstance().getConfig();
    }
}
