/*
 * The repository's flows become LiveData that collect only while a screen observes them, and the
 * plain calls pass straight through. The factory passes the repository in, because the default
 * provider cannot build a ViewModel that takes constructor arguments.
 */
package app.purchase

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.billing.BillingState
import app.billing2.BillingRepository

/**
 * Billing as a screen sees it. The data source owner follows the screen's lifecycle, so purchases
 * are refreshed when the screen resumes.
 */
class PurchaseViewModel(private val repository: BillingRepository) : ViewModel() {

    val datasourceOwner: LifecycleObserver = repository.lifecycleObserver

    val purchasedSkusLiveData: LiveData<List<String>> = repository.newPurchases.asLiveData()

    val purchaseFlow: LiveData<BillingState> = repository.billingFlow.asLiveData()

    fun hasPurchases(): Boolean = repository.hasPurchases()

    /**
     * Each call builds a new LiveData, so observe the result once rather than calling again for
     * each update.
     */
    fun getPrice(sku: String): LiveData<String> = repository.getPrice(sku).asLiveData()

    fun getTrialDays(sku: String): LiveData<String> = repository.getTrialDays(sku).asLiveData()

    fun buy(activity: Activity, sku: String): Boolean = repository.buy(activity, sku)

    class PurchaseViewModelFactory(private val repository: BillingRepository) : ViewModelProvider.Factory {
        // Ignores the requested class and always builds a PurchaseViewModel; the cast is
        // unchecked, so asking for another class fails in the caller.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PurchaseViewModel(repository) as T
    }
}
