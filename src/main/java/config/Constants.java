/*
 * These are compile-time constants, so code that uses them has the values inlined and must be
 * rebuilt after any change.
 */
package config;

/**
 * Limits of the video picker: videos larger than maxWidth by maxHeight (either orientation) or
 * shorter than minDuration milliseconds are not offered.
 */
public final class Constants {
    public static final int maxWidth = 1920;
    public static final int maxHeight = 1080;
    public static final int minDuration = 1000;

    private Constants() {
    }
}
