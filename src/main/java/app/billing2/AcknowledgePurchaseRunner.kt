/*
 * Runs the acknowledge job on the IO dispatcher, so callers on any thread can await it.
 */
package app.billing2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AcknowledgePurchaseRunner(private val client: OpenIapModule) {
    suspend operator fun invoke(purchaseToken: String?): Any? = withContext(Dispatchers.IO) {
        AcknowledgePurchaseJob(client, purchaseToken).invoke()
    }
}
