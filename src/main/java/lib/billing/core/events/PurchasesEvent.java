/*
 * Keeps the list reference it is given without copying it; only the field is final.
 */
package lib.billing.core.events;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Purchases that have just been made.
 */
public final class PurchasesEvent {
    public final List<Purchase> purchases;

    public PurchasesEvent(List<Purchase> purchases) {
        this.purchases = purchases;
    }
}
