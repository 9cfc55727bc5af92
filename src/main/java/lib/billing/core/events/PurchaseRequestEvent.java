/*
 * An immutable pair of product id and type; BillingUtils.startPurchase posts it with the id
 * already mapped.
 */
package lib.billing.core.events;

/**
 * Asks the purchase controller to start the billing flow for a product of a type ("inapp", "subs").
 */
public final class PurchaseRequestEvent {
    public final String sku;
    public final String type;

    public PurchaseRequestEvent(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
