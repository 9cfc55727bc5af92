/*
 * Robolectric test that launches ExampleActivity, listens on the default EventBus for String
 * messages and taps the free-trial button. It expects the subscription SKU to be stored under
 * requested_sku in the purchase_controller preferences, and exactly one message reporting that
 * billing is unavailable.
 */
package com.cyvitix.billing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.seldarel.dazzcam.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.billing.core.service.SkuType;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * Filled by onMessage, which EventBus calls for each String posted while this test object is
     * registered.
     */
    public final List<String> messages = new ArrayList<>();

    @Subscribe
    public void onMessage(String message) {
        messages.add(message);
    }

    @Test
    public void freeTrialRequestsTheSubscriptionWhichTheUnpaidStoreCannotSell() {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Registers only after startup has been idled, so messages posted during launch are not
        // collected.
        EventBus.getDefault().register(this);

        example.findViewById(R.id.free_trial_button).performClick();
        // Drains the main looper so that posted events reach onMessage before the test
        // unregisters.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);

        assertEquals(SkuType.SUBSCRIPTION_SKU, example.getSharedPreferences("purchase_controller", Context.MODE_PRIVATE)
                .getString("requested_sku", null));
        assertEquals(List.of("Billing is unavailable"), messages);
    }
}
