/*
 * Sets the boolean preference keyed by the SKU string to false, the reverse of the true written
 * once a purchase is acknowledged.
 */
package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal suspend fun MutablePreferences.updatePurchaseState(sku: String) {
    this[booleanPreferencesKey(sku)] = false
}
