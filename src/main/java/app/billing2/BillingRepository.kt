/*
 * A thin pass-through over the billing data source, used by PurchaseViewModel. Every property is a
 * getter, so each read returns whatever the data source exposes at that moment rather than a value
 * stored here. The data source itself serves as the lifecycle observer, so attaching it to a
 * screen's lifecycle lets it react to that screen. Price and trial lookups first fetch the sku's
 * details, then read from those details.
 */
package app.billing2

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import app.billing.BillingState
import catalog.ProductCatalog
import com.cyvitix.billing.api.datasource.GooglePlayBillingDataSource
import kotlinx.coroutines.flow.Flow

/**
 * What the screens know of billing, through the data source: the products, their prices, the
 * purchases and the state of the billing flow.
 */
class BillingRepository(
        private val dataSource: GooglePlayBillingDataSource,
        private val catalog: ProductCatalog
) {
    val lifecycleObserver: LifecycleObserver get() = dataSource

    val newPurchases: Flow<List<String>> get() = dataSource.newPurchaseFlow

    val billingFlow: Flow<BillingState> get() = dataSource.billingFlow

    fun hasPurchases(): Boolean = dataSource.hasPurchases()

    fun getPrice(sku: String): Flow<String> = dataSource.getSkuPrice(dataSource.getSkuDetails(sku), 0)

    fun getTrialDays(sku: String): Flow<String> = dataSource.getSkuTrialDay(dataSource.getSkuDetails(sku), 0)

    fun buy(activity: Activity, sku: String): Boolean = dataSource.launchBillingFlow(activity, sku)
}
