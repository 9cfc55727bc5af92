/*
 * isPurchaseEnabled returns a private static flag that starts true, and nothing in this class
 * changes it.
 */
package config;

/**
 * Switches the app reads at run time. The purchase screen after the splash is on.
 */
public final class RemoteConfig {
    private static boolean purchaseEnabled = true;

    private RemoteConfig() {
    }

    public static boolean isPurchaseEnabled() {
        return purchaseEnabled;
    }
}
