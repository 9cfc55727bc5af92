/*
 * Three flash settings: on, off, or automatic.
 */
package app.picker2;

public enum FlashMode {
    ON, OFF, AUTO
}
