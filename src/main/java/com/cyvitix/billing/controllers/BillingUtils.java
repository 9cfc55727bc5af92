/*
 * Static helpers around one private SharedPreferences file that holds the requested product id and
 * a string set of owned product ids, plus an in-memory billingState that setup, save and restore
 * calls move forward. startPurchase does not call billing itself: it maps the id through lookupSku
 * and posts a PurchaseRequestEvent on the default EventBus. savePurchases merges newly purchased
 * ids into the stored set, while savePurchaseHistory replaces the set with what a restore reports.
 * hasPurchasedItem and hasActiveSubscription answer only from that stored set.
 */
package com.cyvitix.billing.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.billing.BillingState;
import config.BillingConfig;
import lib.billing.core.events.PurchaseRequestEvent;
import lib.billing.core.service.BillingManager;
import lib.billing.core.service.SkuType;

import org.greenrobot.eventbus.EventBus;

/**
 * The purchase controller's store: the requested product and the owned ones, kept in
 * SharedPreferences, and the latest billing state.
 */
final class BillingUtils {

    private static final String PREFERENCES = "purchase_controller";
    private static final String REQUESTED_SKU = "requested_sku";
    private static final String OWNED_SKUS = "owned_skus";
    /**
     * Kept in memory only, so every new process starts at BILLING_NOT_STARTED whatever the
     * preferences hold.
     */
    private static BillingState billingState = BillingState.BILLING_NOT_STARTED;

    private BillingUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Any id not listed as a subscription, including an unknown id, is typed as an in-app product.
     */
    private static String typeOf(String sku) {
        return Arrays.asList(BillingConfig.SUBSCRIPTION_SKUS).contains(sku)
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    static void saveRequestedSku(String sku, Context context) {
        preferences(context).edit().putString(REQUESTED_SKU, sku).apply();
    }

    /** The product id for a known product, or the default product for any other. */
    static String lookupSku(String sku) {
        boolean known = Arrays.asList(BillingConfig.SUBSCRIPTION_SKUS).contains(sku)
                || Arrays.asList(BillingConfig.INAPP_SKUS).contains(sku);
        // Example: an id in neither list becomes SkuType.DEFAULT_SKU, the first subscription id,
        // so the request buys the subscription instead of failing.
        return known ? sku : SkuType.DEFAULT_SKU;
    }

    static void startPurchase(String sku, Activity activity) {
        String product = lookupSku(sku);
        // The type is taken from the mapped id, so an unknown request is always sent as a
        // subscription.
        EventBus.getDefault().post(new PurchaseRequestEvent(product, typeOf(product)));
    }

    static boolean hasActiveSubscription(String sku, Activity activity) {
        // Reads the same stored set as hasPurchasedItem; no expiry or renewal is checked here.
        return hasPurchasedItem(sku, activity);
    }

    static boolean hasPurchasedItem(String sku, Activity activity) {
        return preferences(activity).getStringSet(OWNED_SKUS, new HashSet<>()).contains(sku);
    }

    static void savePurchases(Context context, List<Purchase> purchases) {
        // The set is copied before it is changed, because the set returned by getStringSet must
        // not be modified, and editing it in place can leave the saved value unchanged.
        Set<String> owned = new HashSet<>(preferences(context).getStringSet(OWNED_SKUS, new HashSet<>()));
        owned.addAll(purchasedProducts(purchases));
        preferences(context).edit().putStringSet(OWNED_SKUS, owned).apply();
        billingState = BillingState.PURCHASE_FLOW_FINISHED;
    }

    static void savePurchaseHistory(Context context, List<Purchase> purchases) {
        // Replaces rather than merges: a product missing from the restored list drops out of the
        // owned set, and an empty list clears it.
        preferences(context).edit().putStringSet(OWNED_SKUS, purchasedProducts(purchases)).apply();
        billingState = BillingState.PURCHASE_RESTORED;
    }

    private static Set<String> purchasedProducts(List<Purchase> purchases) {
        Set<String> products = new HashSet<>();
        for (Purchase purchase : purchases) {
            // Pending purchases, or any other purchase not in the PURCHASED state, are skipped, so
            // they never count as owned.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                products.addAll(purchase.getProducts());
            }
        }
        return products;
    }

    static BillingState getBillingState() {
        return billingState;
    }

    static void loadSkus(BillingManager billingManager) {
        // There are two queries, one per product type, because querySkuDetails applies a single
        // type to every id it is given.
        billingManager.querySkuDetails(Arrays.asList(BillingConfig.INAPP_SKUS), BillingClient.ProductType.INAPP);
        billingManager.querySkuDetails(Arrays.asList(BillingConfig.SUBSCRIPTION_SKUS), BillingClient.ProductType.SUBS);
    }

    static void onBillingReady(Context context) {
        // This state is what getBillingState reports until a later save or restore replaces it.
        billingState = BillingState.BILLING_SETUP_FINISHED;
    }
}
