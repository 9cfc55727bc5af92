/*
 * Connects to Google Play Billing, loads product details for the known in-app and subscription
 * SKUs, and mirrors ownership of each SKU into a Preferences DataStore as a boolean keyed by the
 * SKU id. Building the object starts the connection. onBillingSetupFinished then queries details
 * and refreshes purchases, and onStateChanged repeats the refresh on every resume once the client
 * is ready. Results of a purchase screen arrive through onPurchasesUpdated, which writes ownership
 * and passes each purchase on. billingFlow holds whichever connection or purchase state was set
 * last, while per-SKU StateFlows hold details and state, and the private Flow classes turn details
 * into price and trial-period strings.
 */
package com.cyvitix.billing.api.datasource

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.BillingState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale
import kotlin.jvm.internal.Ref

@Suppress("EXPERIMENTAL_API_USAGE")
class GooglePlayBillingDataSource(
        private val dataStore: DataStore<Preferences>,
        private val defaultScope: CoroutineScope,
        private val application: Application,
        private val knownInappSkus: Array<String>,
        private val knownSubscriptionSkus: Array<String>,
        autoConsumeSkus: Array<String>
) : LifecycleEventObserver, PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        const val TAG = "GooglePlayBilling"

        @Volatile
        private var instance: GooglePlayBillingDataSource? = null

        /**
         * One data source per application. The public key is kept by BillingConfig for signature
         * checks; purchases are not verified against it here.
         */
        @JvmStatic
        fun getInstance(
                application: Application,
                scope: CoroutineScope,
                knownInappSkus: Array<String>,
                knownSubscriptionSkus: Array<String>,
                autoConsumeSkus: Array<String>,
                base64PublicKey: String
        ): GooglePlayBillingDataSource = synchronized(this) {
            // A cached instance is reused only when it was built for the very same Application
            // object (identity check), and then the scope and SKU arrays passed now are ignored.
            // Otherwise a new instance, backed by the "billing" preferences file, replaces the
            // cache.
            instance?.takeIf { it.application === application }
                    ?: GooglePlayBillingDataSource(
                            PreferenceDataStoreFactory.create { application.preferencesDataStoreFile("billing") },
                            scope, application, knownInappSkus, knownSubscriptionSkus, autoConsumeSkus
                    ).also { instance = it }
        }
    }

    /**
     * Deduplicated copy of autoConsumeSkus; it is only held here.
     */
    internal val consumableSkus: Set<String> = autoConsumeSkus.toSet()

    /**
     * This object is registered as the purchase listener, and pending purchases are enabled so
     * purchases in the pending state are delivered too.
     */
    internal val billingClient: BillingClient = BillingClient.newBuilder(application)
            .setListener(this).enablePendingPurchases().build()

    // Emits the products of each purchase that has just been processed
    internal val newPurchaseFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)

    // Connection, purchase flow and SKU states, newest last
    val billingFlow = MutableStateFlow(BillingState.BILLING_NOT_STARTED)

    /**
     * One flow per known SKU across both arrays; a SKU listed in both gets a single entry. SKUs
     * outside the arrays have no entry, so setSkuState skips their own flow.
     */
    private val skuStateMap = (knownInappSkus + knownSubscriptionSkus)
            .associateWith { MutableStateFlow(BillingState.SKU_STATE_UNPURCHASED) }
    /**
     * Each value stays null until queryProductDetails returns details for that SKU, and stays null
     * if Play returns none.
     */
    private val skuDetailsMap = (knownInappSkus + knownSubscriptionSkus)
            .associateWith { MutableStateFlow<ProductDetails?>(null) }

    /**
     * Runs after the field initializers above, so billingClient and both maps exist before any
     * connection callback can use them.
     */
    init {
        billingFlow.value = BillingState.BILLING_SETUP_STARTED
        billingClient.startConnection(this)
    }

    fun getContext(): Context = application

    /**
     * Returns the constructor's DataStore whatever context is passed.
     */
    fun dataStore(context: Context): DataStore<Preferences> = dataStore

    /**
     * The SKU's own flow is set only for a known SKU, but billingFlow always takes the state, even
     * for an unknown one.
     */
    fun setSkuState(sku: String, state: BillingState) {
        skuStateMap[sku]?.value = state
        billingFlow.value = state
    }

    /**
     * getValue throws NoSuchElementException for a SKU outside the known arrays.
     */
    fun getSkuDetails(sku: String): Flow<ProductDetails?> = skuDetailsMap.getValue(sku)

    /** True when the store holds any known SKU as owned; read at once from the DataStore. */
    fun hasPurchases(): Boolean = runBlocking {
        // Blocks the calling thread until the first DataStore snapshot is read; a missing key
        // counts as not owned.
        val preferences = dataStore.data.first()
        skuStateMap.keys.any { preferences[booleanPreferencesKey(it)] == true }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            billingFlow.value = BillingState.BILLING_UNAVAILABLE
            return
        }
        billingFlow.value = BillingState.BILLING_SETUP_FINISHED
        // Both detail queries and the purchase refresh are asynchronous, so their callbacks may
        // finish in any order.
        queryProductDetails(BillingClient.ProductType.INAPP, knownInappSkus)
        queryProductDetails(BillingClient.ProductType.SUBS, knownSubscriptionSkus)
        refreshPurchases()
    }

    override fun onBillingServiceDisconnected() {
        // Returns billingFlow to its pre-setup state; isReady is what gates the refresh on resume.
        billingFlow.value = BillingState.BILLING_NOT_STARTED
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Refreshing on every resume picks up purchases made or refunded while the app was in the
        // background.
        if (event == Lifecycle.Event.ON_RESUME && billingClient.isReady) {
            refreshPurchases()
        }
    }

    private fun queryProductDetails(productType: String, skus: Array<String>) {
        // An empty array sends no query at all. The callback below ignores the BillingResult, and
        // details whose product id is not known are dropped.
        if (skus.isEmpty()) return
        val products = skus.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
        ) { _, productDetailsList ->
            productDetailsList.forEach { skuDetailsMap[it.productId]?.value = it }
        }
    }

    private fun refreshPurchases() {
        billingFlow.value = BillingState.PURCHASE_RESTORE_STARTED
        // One query per product type, each callback handling only its own type; PURCHASE_RESTORED
        // can therefore be set twice, once per successful query.
        for (productType in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(productType).build()
            ) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    processPurchaseHistoryList(purchases)
                    // A known SKU the store no longer reports is no longer owned
                    val reported = purchases.flatMap { it.products }
                    val skus = if (productType == BillingClient.ProductType.INAPP) knownInappSkus else knownSubscriptionSkus
                    skus.filterNot { it in reported }.forEach { sku ->
                        defaultScope.launch { dataStore.edit { it.updatePurchaseState(sku) } }
                    }
                    billingFlow.value = BillingState.PURCHASE_RESTORED
                }
            }
        }
    }

    /** Starts the store's purchase screen for the SKU; false when billing has no details for it. */
    fun launchBillingFlow(activity: Activity, sku: String): Boolean {
        // Details exist only after queryProductDetails has succeeded for this SKU.
        val productDetails = skuDetailsMap[sku]?.value
        if (productDetails == null) {
            Log.e(TAG, "No product details for $sku")
            billingFlow.value = BillingState.BILLING_UNAVAILABLE
            return false
        }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        )).build()
        val billingResult = billingClient.launchBillingFlow(activity, params)
        // On a failed launch, billingFlow keeps its previous value.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return false
        billingFlow.value = BillingState.PURCHASE_FLOW_STARTED
        return true
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // processPurchaseList writes ownership and forwards unacknowledged purchases. Each
            // purchase then also goes, in its own coroutine, to the Purchase extension
            // processPurchaseList with a fresh BooleanRef.
            processPurchaseList(purchases)
            purchases.forEach { purchase ->
                defaultScope.launch { purchase.processPurchaseList(this@GooglePlayBillingDataSource, Ref.BooleanRef()) }
            }
        } else {
            Log.d(TAG, "Purchase flow ended: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
        // Set for success, cancellation and error alike.
        billingFlow.value = BillingState.PURCHASE_FLOW_FINISHED
    }

    // Receives the product ids of every consumed purchase
    private val consumedProductsFlow = MutableSharedFlow<List<String>>()

    /**
     * Stores for each purchase whether its product is currently owned.
     */
    private fun processPurchaseHistoryList(purchases: List<Purchase>?) {
        // A null list does nothing. Only the last product id of a purchase is used as the key, so
        // a multi-product purchase records only that one. Any state other than PURCHASED, such as
        // pending, stores false.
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
        // Unlike processPurchaseHistoryList, this writes only true; a purchase that is not
        // PURCHASED leaves its stored value untouched.
        purchases?.forEach { purchase ->
            val sku = purchase.products[purchase.products.size - 1]

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                defaultScope.launch {
                    dataStore.edit { it[booleanPreferencesKey(sku)] = true }
                }
            }

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                // consumePurchase only publishes the product ids on consumedProductsFlow.
                consumePurchase(purchase)
            }
        }
    }

    internal fun consumePurchase(purchase: Purchase) {
        // The flow has no buffer, so emit can suspend until subscribers take the value; launching
        // keeps the caller from waiting.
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

        // Example: a subscription whose last phase is 4_990_000 micros in "USD" emits "USD 4.99".
        // Locale.ENGLISH keeps the dot as decimal separator. A null value, missing one-time
        // details, or any exception, such as an index with no offer, emits "". So exactly one
        // string is emitted per upstream value.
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

        /**
         * Example: the phases [P1W free, P1M paid] emit "P1W", the ISO 8601 period of the first
         * phase, while a single-phase offer or a non-subscription emits "". Unlike SkuPriceFlow,
         * errors are not caught here, so a null offer list or an out-of-range index throws into
         * the collector.
         */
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


    /**
     * Maps every upstream count to count > 0, so 3 gives true and 0 or a negative count gives
     * false. It emits once per upstream value, repeats included.
     */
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
