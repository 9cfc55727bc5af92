/*
 * Each constant takes the first entry of its BillingConfig array, so an empty array fails class
 * initialization. DEFAULT_SKU is the subscription.
 */
package lib.billing.core.service;

import config.BillingConfig;

/**
 * The products the purchase controller knows, from BillingConfig.
 */
public final class SkuType {
    public static final String SUBSCRIPTION_SKU = BillingConfig.SUBSCRIPTION_SKUS[0];
    public static final String ITEM_SKU = BillingConfig.INAPP_SKUS[0];
    public static final String DEFAULT_SKU = SUBSCRIPTION_SKU;

    private SkuType() {
    }
}
