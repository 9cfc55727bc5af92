// Stand-in for Google Play Billing (not served by the registry): a purchase of one product that
// BillingStandIn reports as owned; it is acknowledged once acknowledgePurchase has run.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Always PURCHASED here; the library also reports PENDING or UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return BillingStandIn.acknowledged.contains(productId);
    }

    public String getPurchaseToken() {
        return "stand-in:" + productId;
    }
}
