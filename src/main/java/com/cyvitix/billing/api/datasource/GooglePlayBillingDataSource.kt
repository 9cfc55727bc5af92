package com.cyvitix.billing.api.datasource

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.Locale

@Suppress("EXPERIMENTAL_API_USAGE")
class GooglePlayBillingDataSource(
        private val dataStore: DataStore<Preferences>,
        private val defaultScope: CoroutineScope
) {

    // Receives the product ids of every consumed purchase
    private val consumedProductsFlow = MutableSharedFlow<List<String>>()

    /**
     * Stores for each purchase whether its product is currently owned.
     */
    private fun processPurchaseHistoryList(purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            val purchaseSku = purchase.products[purchase.products.size - 1]

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                defaultScope.launch {
                    dataStore.edit { it[booleanPreferencesKey(purchaseSku)] = true }
                }
            } else {
                defaultScope.launch {
                    dataStore.edit { it[booleanPreferencesKey(purchaseSku)] = false }
                }
            }
        }
    }

    private fun processPurchaseList(purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            val sku = purchase.products[purchase.products.size - 1]

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                defaultScope.launch {
                    dataStore.edit { it[booleanPreferencesKey(sku)] = true }
                }
            }

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                consumePurchase(purchase)
            }
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        defaultScope.launch {
            consumedProductsFlow.emit(purchase.products)
        }
    }

    fun addSkuFlows(countFlow: Flow<Int>): Flow<Boolean> =
        PositiveCountFlow(upstream = countFlow)

    fun getSkuTrialDay(skuDetails: Flow<ProductDetails?>, index: Int): Flow<String>
        = SkuTrialDayFlow(upstream = skuDetails, index = index)

    fun getSkuPrice(skuDetails: Flow<ProductDetails?>, index: Int): Flow<String>
        = SkuPriceFlow(upstream = skuDetails, index = index)

    /**
     * Emits the formatted price ("<currency> <amount>") of the given offer; the last
     * pricing phase is used for subscriptions.
     */
    private class SkuPriceFlow(
            private val upstream: Flow<ProductDetails?>,
            private val index: Int
    ): Flow<String> {

        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(collector = object : FlowCollector<ProductDetails?> {
                override suspend fun emit(value: ProductDetails?) {
                    value.run {
                        var contentRegPrice : String? = ""
                        try {
                            contentRegPrice = if(value?.productType == "subs") {
                                Log.d("purchase_test", "getSkuPrice: ${value.subscriptionOfferDetails!![index].pricingPhases.pricingPhaseList.last().priceAmountMicros}")
                                String.format(Locale.ENGLISH, "%.2f", value.subscriptionOfferDetails!![index].pricingPhases.pricingPhaseList.last().priceAmountMicros/ 1_000_000f).let {
                                    "${value.subscriptionOfferDetails!![index].pricingPhases.pricingPhaseList.last().priceCurrencyCode} $it"
                                }.apply {
                                    Log.d("purchase_test", "getSkuPrice: $this")
                                }
                            } else {
                                (value?.oneTimePurchaseOfferDetails?.let { offerDetails ->
                                    val priceOfRegPrice = offerDetails.priceAmountMicros
                                    Log.d("purchase_test", "getSkuPrice: $priceOfRegPrice")

                                    String.format(Locale.ENGLISH, "%.2f", priceOfRegPrice/ 1_000_000f).let {
                                        "${value.oneTimePurchaseOfferDetails?.priceCurrencyCode} $it"
                                    }
                                } ?: "").apply {
                                    Log.d("purchase_test", "getSkuPrice: $this")
                                }
                            }

                        } catch (e: Exception) {
                            contentRegPrice = ""
                        }


                        contentRegPrice
                    }?.let {
                        collector.emit(value = it)
                    }
                }
            })
        }
    }

    /**
     * Emits the billing period of the first pricing phase when the offer has more
     * than one phase, otherwise an empty string.
     */
    private class SkuTrialDayFlow(
            private val upstream: Flow<ProductDetails?>,
            private val index: Int
    ): Flow<String> {

        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(collector = object : FlowCollector<ProductDetails?> {
                override suspend fun emit(value: ProductDetails?) {
                    value.run {
                        val trialDay : String? = if(value?.productType == "subs") {
                            if (value.subscriptionOfferDetails!![index].pricingPhases.pricingPhaseList.size > 1) {
                                value.subscriptionOfferDetails!![index].pricingPhases.pricingPhaseList.first().billingPeriod
                            } else {
                                ""
                            }
                        } else {
                            ""
                        }
                        trialDay
                    }?.let {
                        collector.emit(value = it)
                    }
                }
            })
        }
    }


    private class PositiveCountFlow(
            private val upstream: Flow<Int>
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {

            upstream.collect(collector = object : FlowCollector<Int> {
                override suspend fun emit(value: Int) {
                    collector.emit(value = value > 0)
                }
            })
        }

    }

}
