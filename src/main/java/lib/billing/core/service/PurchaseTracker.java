/*
 * Logs one named event with the product id and this app's package name as parameters; nothing is
 * returned or stored.
 */
package lib.billing.core.service;

import android.content.Context;

import app.analytics.EventLogger;
import app.analytics.EventParams;

/**
 * Records purchase requests as analytics events.
 */
public final class PurchaseTracker {

    private PurchaseTracker() {
    }

    public static void trackPurchaseRequest(Context context, String sku) {
        EventLogger.logEvent("Purchase requested", EventParams.of("sku", sku, "package", context.getPackageName()));
    }
}
