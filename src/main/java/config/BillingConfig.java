/*
 * Holds the product ids, one in-app and one subscription, that the purchase screen and the billing
 * helpers read.
 */
package config;

/**
 * The products that the purchase screen offers. The public key is a placeholder, not a key: no
 * signature can be verified against it.
 */
public final class BillingConfig {
    public static final String[] INAPP_SKUS = {"dazzcam_pro_lifetime"};
    public static final String[] SUBSCRIPTION_SKUS = {"dazzcam_pro_yearly"};
    public static final String BASE_64_ENCODED_PUBLIC_KEY = "PLACEHOLDER-NO-KEY";

    private BillingConfig() {
    }
}
