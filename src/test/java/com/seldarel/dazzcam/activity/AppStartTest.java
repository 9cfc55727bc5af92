/*
 * Checks how the app starts through SplashActivity and the purchase screen. Billing is provided by
 * BillingStandIn, whose state is set through static calls during a test and reset after it. Each
 * test builds an activity, often from a MAIN/LAUNCHER intent, and reads back the intents it
 * started from its shadow, which returns the newest first.
 */
package com.seldarel.dazzcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;
import com.seldarel.dazzcam.landing.LandingPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.billing2.BillingRepository;
import config.BillingConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Uses the same action and category as a launcher start.
     */
    private final Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        // BillingStandIn is driven through static calls, so reset keeps owned products and product
        // details from leaking into the next test.
        BillingStandIn.reset();
    }

    private BillingRepository billing() {
        // Reads the billing data source held by the application object.
        return ((DazzCamApplication) RuntimeEnvironment.getApplication()).billing.getBillingDatasource();
    }

    @Test
    public void splashHandsOverToLandingWithPurchaseScreenOnTopWhileUnpaid() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent).setup().get();

        ShadowActivity shadow = shadowOf(splash);
        // Newest first: the purchase screen was started after the landing page, which puts it on
        // top.
        Intent purchase = shadow.getNextStartedActivity();
        Intent landing = shadow.getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Because the default is true, a missing extra would fail this check; the extra must be
        // present and false.
        assertFalse(purchase.getBooleanExtra(PurchaseActivity.EXTRA_OPEN_MINIMIZED, true));
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ownedProductIsKnownAndSkipsThePurchaseScreen() {
        assertFalse(billing().hasPurchases());
        BillingStandIn.markOwned(BillingConfig.INAPP_SKUS[0]);
        // Ownership is recorded off the calling thread, so the test polls instead of checking
        // once.
        assertTrue("the owned product is recorded", TestHost.waitFor(() -> billing().hasPurchases()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent).setup().get();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), started.getComponent().getClassName());
        // No second start: the purchase screen is skipped.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launcherOverARunningTaskOnlyFinishes() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent);
        // Marked as not the task root before create, as when the app's task is already running.
        shadowOf(controller.get()).setIsTaskRoot(false);
        // A finish() in onCreate skips onStart on a device; Robolectric's setup() would not.
        controller.create();

        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void purchaseScreenListsEachProductWithItsPrice() {
        String sku = BillingConfig.INAPP_SKUS[0];
        // 4,990,000 micros is 4.99 in the currency, which should appear as USD 4.99.
        BillingStandIn.giveProductDetails(new ProductDetails(sku, "inapp",
                new ProductDetails.OneTimePurchaseOfferDetails(4_990_000, "USD"), null));
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout products = purchase.findViewById(R.id.product_list);
        // One row per configured product, in-app and subscription together, whether or not details
        // arrived for it.
        assertEquals(BillingConfig.INAPP_SKUS.length + BillingConfig.SUBSCRIPTION_SKUS.length, products.getChildCount());
        TextView price = products.getChildAt(0).findViewById(R.id.product_price);
        // The price text is filled in after the details arrive, so it is polled.
        assertTrue(TestHost.waitFor(() -> price.getText().toString().equals("USD 4.99")));
        // The second row got no details, so it shows the unavailable text.
        TextView unavailable = products.getChildAt(1).findViewById(R.id.product_price);
        assertEquals(purchase.getString(R.string.price_unavailable), unavailable.getText().toString());
    }
}
