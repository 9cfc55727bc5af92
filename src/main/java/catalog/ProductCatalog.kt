package catalog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application-wide scope in which the billing data source records purchases; it lives as
 * long as the process.
 */
object ProductCatalog : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
