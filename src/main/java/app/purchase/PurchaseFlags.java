/*
 * Plain static fields, both false until some screen sets them.
 */
package app.purchase;

/**
 * Purchase-screen state shared between screens: flag is reset by the splash, active by the landing
 * page when it is destroyed.
 */
public final class PurchaseFlags {
    public static boolean flag;
    public static boolean active;

    private PurchaseFlags() {
    }
}
