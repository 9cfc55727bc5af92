// Stand-in for Google Play Billing (not served by the registry): the store behind BillingClient.
// It answers unpaid: nothing is owned and no product has details, unless a test's own call says so.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
    static final List<String> owned = new ArrayList<>();
    static final List<ProductDetails> details = new ArrayList<>();
    static final List<String> acknowledged = new ArrayList<>();

    private BillingStandIn() {
    }

    /** For tests only: the store reports a purchase of this product. */
    public static void markOwned(String productId) {
        owned.add(productId);
    }

    /** For tests only: the store answers product queries with these details. */
    public static void giveProductDetails(ProductDetails productDetails) {
        details.add(productDetails);
    }

    /** For tests only: back to unpaid, with no product details. */
    public static void reset() {
        owned.clear();
        details.clear();
        acknowledged.clear();
    }
}
