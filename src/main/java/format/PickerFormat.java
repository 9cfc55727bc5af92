package format;

import java.io.Serializable;

/**
 * The media format a picker is opened for; it travels in the picker's Intent, so it is
 * Serializable.
 */
public interface PickerFormat extends Serializable {
}
