/*
 * Wraps one BillingClient that the constructor creates and connects; this object is both the
 * purchase listener and the connection listener. After a good connection it tells the callbacks it
 * is connected, asks them to load products, and then queries owned purchases of both types into
 * one shared list, which it reports when the subscription query answers. querySkuDetails fills an
 * in-memory map from product id to ProductDetails. launchPurchaseFlow has to find an entry there,
 * so details must be loaded before any purchase can start. A completed purchase reaches the
 * callbacks twice: once as an update and once as a success.
 */
package lib.billing.core.service;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the billing client for the purchase controller: connects, loads product details,
 * restores purchases and launches purchase flows, reporting through BillingCallbacks.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface BillingCallbacks {
        void onPurchasesUpdated(List<Purchase> purchases);

        void loadSkus();

        void onPurchasesHistoryUpdated(List<Purchase> purchases);

        void onBillingUnavailable();

        void onBillingConnected();

        void onPurchasesSuccessful(List<Purchase> purchases);
    }

    private final BillingClient billingClient;
    private final BillingCallbacks callbacks;
    private final Map<String, ProductDetails> productDetails = new HashMap<>();

    public BillingManager(Context appContext, BillingCallbacks callbacks) {
        this.callbacks = callbacks;
        // Pending purchases are enabled at build time; such purchases come back in a state other
        // than PURCHASED.
        billingClient = BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any setup result other than OK goes to onBillingUnavailable, and nothing else is
        // queried.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callbacks.onBillingUnavailable();
            return;
        }
        callbacks.onBillingConnected();
        // loadSkus is the callbacks' hook for calling querySkuDetails, so product details are
        // requested only once the client is connected.
        callbacks.loadSkus();
        // Both query callbacks add to this one list, but only the SUBS callback hands it over, so
        // it holds whatever the in-app query had added by that time.
        List<Purchase> restored = new ArrayList<>();
        String[] types = {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};
        for (String type : types) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    (result, purchases) -> {
                        restored.addAll(purchases);
                        if (type.equals(BillingClient.ProductType.SUBS)) {
                            callbacks.onPurchasesHistoryUpdated(restored);
                        }
                    });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        callbacks.onBillingUnavailable();
    }

    /** Loads the details of these products of one type, which a purchase flow needs. */
    public void querySkuDetails(List<String> skus, String type) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    for (ProductDetails details : detailsList) {
                        // A later result for the same product id overwrites the earlier details.
                        productDetails.put(details.getProductId(), details);
                    }
                });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String type) {
        ProductDetails details = productDetails.get(sku);
        // Missing details, for example while querySkuDetails has not answered yet, are reported as
        // billing unavailable rather than thrown.
        if (activity == null || details == null) {
            callbacks.onBillingUnavailable();
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error result or a null list produces no callback at all.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            callbacks.onPurchasesUpdated(purchases);
            callbacks.onPurchasesSuccessful(purchases);
        }
    }
}
