/*
 * Bridges the app's purchase UI and BillingManager. Each controller builds its own BillingManager
 * and hands it a listener. That listener saves purchase data through BillingUtils and rebroadcasts
 * billing results on the default EventBus. The controller joins the bus only between ON_START and
 * ON_STOP, so PurchaseRequestEvents are turned into purchase flows only while the owning screen is
 * started. The static helpers check ownership and start flows through BillingUtils without needing
 * an instance.
 */
package com.cyvitix.billing.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.Purchase;

import lib.billing.core.events.PurchaseRequestEvent;
import lib.billing.core.events.PurchasesEvent;
import lib.billing.core.events.BillingStateEvent;
import lib.billing.core.service.BillingManager;
import lib.billing.core.service.PurchaseTracker;
import lib.billing.core.service.SkuType;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppPurchaseController implements LifecycleObserver {
    /**
     * Each constructor call overwrites this. The static BillingListener reads it, so every
     * listener uses the application context of the most recently built controller.
     */
    static Context appContext;
    /**
     * Held softly so the controller does not pin the activity. get() can return null once it is
     * cleared, and that result goes straight to launchPurchaseFlow.
     */
    private SoftReference<Activity> activityRef;
    private BillingManager billingManager;

    private static final String LOG_TAG = AppPurchaseController.class.getName();

    public AppPurchaseController(Activity activity) {
        activityRef = new SoftReference<>(activity);
        appContext = activity.getApplicationContext();
        // The manager gets the application context, not the activity. It also gets a listener that
        // reaches back to this controller only through a weak reference.
        billingManager = new BillingManager(activity.getApplicationContext(), new BillingListener(this));
    }

    /**
     * Starts the purchase flow for the default SKU when billing is not available yet
     *
     * @param activity Current activity instance
     * @return always true
     */
    public static boolean checkBillingSupport(Activity activity) {
        // Both paths return true. The only effect is starting the DEFAULT_SKU flow when neither
        // the subscription nor the item is owned.
        if (!isBillingAvailable(activity)) {
            if (startPurchaseFlow(SkuType.DEFAULT_SKU, activity)) {
            }
            return true;
        }
        return true;
    }

    /**
     * Runs on the main thread, and only while registered, which is between ON_START and ON_STOP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseRequestEvent(PurchaseRequestEvent event) {
        handlePurchaseRequest(event.sku, event.type);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }


    public void handlePurchaseRequest(String sku, String type) {
        Log.d("dev_debug", "handlePurchaseRequest: ");

        // The requested SKU is stored first, then the flow is launched with the softly held
        // activity, then the request is tracked.
        BillingUtils.saveRequestedSku(sku, appContext);
        billingManager.launchPurchaseFlow(activityRef.get(), sku, type);
        PurchaseTracker.trackPurchaseRequest(appContext, sku);

    }

    public static String resolveSku(String sku) {
        return BillingUtils.lookupSku(sku);
    }

    /**
     * Start a purchase or subscription flow
     *
     * @param sku      ID of the product to be purchased
     * @param activity Current activity instance
     * @return always true
     */
    public static boolean startPurchaseFlow(final String sku, Activity activity) {

        BillingUtils.startPurchase(sku, activity);
        return true;
    }


    public static boolean isBillingAvailable(Activity activity) {
          // True if the subscription SKU is active or the one-time item is purchased. For example,
          // no subscription but an owned item still gives true.
          return (BillingUtils.hasActiveSubscription(SkuType.SUBSCRIPTION_SKU, activity)) ||(BillingUtils.hasPurchasedItem(SkuType.ITEM_SKU, activity)) ;

    }

    /**
     * Holds the controller weakly, so callbacks kept by BillingManager do not keep the controller
     * alive. It reaches the context through the static appContext.
     */
    private static class BillingListener implements BillingManager.BillingCallbacks {

        private WeakReference<AppPurchaseController> controllerRef;

        BillingListener(AppPurchaseController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            BillingUtils.savePurchases(appContext, purchases);
            // The state is read after the purchases are saved, so the posted event follows the new
            // data.
            EventBus.getDefault().post(new BillingStateEvent(BillingUtils.getBillingState()));
        }

        @Override
        public void loadSkus() {
            // Skips loading once the controller has been collected.
            if (controllerRef.get() != null) {
                Log.d(LOG_TAG, "billing manager will load skus");
                BillingUtils.loadSkus(controllerRef.get().billingManager);
            }
        }

        @Override
        public void onPurchasesHistoryUpdated(List<Purchase> historyPurchases) {
            BillingUtils.savePurchaseHistory(appContext, historyPurchases);
            EventBus.getDefault().post(new BillingStateEvent(BillingUtils.getBillingState()));
        }

        @Override
        public void onBillingUnavailable() {
            // Posts a plain String, so only subscribers whose parameter accepts a String receive
            // it.
            EventBus.getDefault().post("Billing is unavailable");
        }

        @Override
        public void onBillingConnected() {
            BillingUtils.onBillingReady(appContext);

        }

        @Override
        public void onPurchasesSuccessful(List<Purchase> purchases) {
            Log.d(LOG_TAG, "onPurchasesSuccessful callback received");
            EventBus.getDefault().post(new PurchasesEvent(purchases));
        }
    }
}
