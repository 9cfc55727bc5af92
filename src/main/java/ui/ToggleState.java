/*
 * Mutable holder for one on/off flag, set at construction.
 */
package ui;

public class ToggleState {
    public boolean enabled;
    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
