package picker;

/**
 * The picker screen's state, logged when a selection is submitted.
 */
public final class PickerState {
}
