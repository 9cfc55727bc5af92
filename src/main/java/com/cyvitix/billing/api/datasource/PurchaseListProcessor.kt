/*
 * Decides from a purchase's product IDs whether to consume it or acknowledge it. The caller-owned
 * flag holds that choice when the loop ends. After a successful acknowledgement, each SKU is
 * marked purchased and stored as true in DataStore. The products are then emitted on
 * newPurchaseFlow.
 */
package com.cyvitix.billing.api.datasource

import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import app.billing.BillingState
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import kotlin.jvm.internal.Ref

internal suspend fun Purchase.processPurchaseList(ds: GooglePlayBillingDataSource, transactionFailed: Ref.BooleanRef) {
    for (sku in products) {
        when {
            ds.consumableSkus.contains(sku) -> {
                transactionFailed.element = true
            }
            // The flag is set here only after a consumable SKU, or if the caller passed it in as
            // true. Example: [consumable, plain] clears the flag and acknowledges, while [plain,
            // consumable] ends with the flag set and consumes.
            transactionFailed.element -> {
                Log.e(
                    GooglePlayBillingDataSource.TAG,
                    "Purchase cannot contain a mixture of consumable" + "and non-consumable items: $products"
                )
                transactionFailed.element = false
                break
            }
        }
    }
    if (!transactionFailed.element) {
        when (isAcknowledged) {
            // Nothing further to do for these
            true -> return
            // Acknowledge the purchase, then mark its SKUs
            false -> {

                val acknowledgePurchaseResult = ds.billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                )
                // Zero is the Play Billing OK code; any other code leaves the SKU states and
                // stored flags unchanged.
                if (acknowledgePurchaseResult.responseCode != 0) {
                    Log.e(GooglePlayBillingDataSource.TAG, "Error acknowledging purchase: $products")
                } else {
                    products.forEach { sku ->
                        ds.setSkuState(sku, BillingState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED)
                        ds.dataStore(ds.getContext()).edit { preferences ->
                            preferences[booleanPreferencesKey(sku)] = true
                        }
                    }
                }

                // This runs whether or not the acknowledgement succeeded. An already acknowledged
                // purchase returned earlier and emits nothing.
                Log.d(GooglePlayBillingDataSource.TAG, "processPurchaseList: $products")
                ds.newPurchaseFlow.tryEmit(products)
            }
        }
    } else {
        ds.consumePurchase(this)
        ds.newPurchaseFlow.tryEmit(products)
    }
}
