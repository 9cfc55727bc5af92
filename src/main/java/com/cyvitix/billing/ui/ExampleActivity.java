/*
 * Demonstrates the billing controller. onCreate builds it and adds it as a lifecycle observer, so
 * it joins the EventBus at ON_START. The free-trial button requests the subscription SKU with type
 * "subs".
 */
package com.cyvitix.billing.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.seldarel.dazzcam.R;
import lib.billing.core.service.SkuType;

import com.cyvitix.billing.controllers.AppPurchaseController;

public class ExampleActivity extends AppCompatActivity {

    private AppPurchaseController billingController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        setupBilling();
    }


    public void onFreeTrialCliked(View view) {
        billingController.handlePurchaseRequest(SkuType.SUBSCRIPTION_SKU, "subs");
    }

    /**
     * creates billing controller
     */
    void setupBilling() {
        billingController = new AppPurchaseController(this);
        // Without this observer the controller never registers for PurchaseRequestEvent.
        getLifecycle().addObserver(billingController);
    }


}
