/*
 * Builds one row per configured product, in-app products first and then subscriptions, and binds
 * each row to LiveData from PurchaseViewModel. ViewModelProvider builds the view model through a
 * factory around the application's billing repository, so it outlives a rotation while the
 * activity does not. Its datasource owner is added as a lifecycle observer in onCreate and removed
 * in onDestroy, which ties billing work to this screen. Any non-empty list of purchased skus
 * finishes the activity.
 */
package com.seldarel.dazzcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.billing2.BillingRepository;
import app.purchase.PurchaseViewModel;

import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;

import config.BillingConfig;

/**
 * Lists the products of BillingConfig with the price billing gives for each, or "unavailable"
 * while it has none; each buy button runs the billing flow. A new purchase closes the screen.
 */
public class PurchaseActivity extends AppCompatActivity {

    public static final String EXTRA_OPEN_MINIMIZED = "open_minimized";

    private PurchaseViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        BillingRepository repository = ((DazzCamApplication) getApplication()).billing.getBillingDatasource();
        viewModel = new ViewModelProvider(this, new PurchaseViewModel.PurchaseViewModelFactory(repository))
                .get(PurchaseViewModel.class);
        getLifecycle().addObserver(viewModel.getDatasourceOwner());

        LinearLayout productList = findViewById(R.id.product_list);
        for (String[] skus : new String[][]{BillingConfig.INAPP_SKUS, BillingConfig.SUBSCRIPTION_SKUS}) {
            for (String sku : skus) {
                productList.addView(productRow(productList, sku));
            }
        }
        findViewById(R.id.close_button).setOnClickListener(v -> finish());
        viewModel.getPurchasedSkusLiveData().observe(this, skus -> {
            if (!skus.isEmpty()) {
                finish();
            }
        });
    }

    private View productRow(LinearLayout parent, String sku) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_product, parent, false);
        ((TextView) row.findViewById(R.id.product_name)).setText(sku);
        TextView price = row.findViewById(R.id.product_price);
        // The placeholder stays until the price LiveData emits a non-empty text; an empty emission
        // leaves it in place.
        price.setText(R.string.price_unavailable);
        viewModel.getPrice(sku).observe(this, text -> {
            if (!text.isEmpty()) {
                price.setText(text);
            }
        });
        viewModel.getTrialDays(sku).observe(this, period -> {
            if (!period.isEmpty()) {
                // The trial text is appended to whatever the price view holds at that moment. A
                // later setText from the price observer replaces both.
                price.append(" " + getString(R.string.trial_period, period));
            }
        });
        // The activity is passed along because a billing flow can only be launched from an
        // Activity.
        row.findViewById(R.id.buy_button).setOnClickListener(v -> viewModel.buy(this, sku));
        return row;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(viewModel.getDatasourceOwner());
    }
}
