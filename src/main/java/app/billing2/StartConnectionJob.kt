/*
 * Starts the module's billing connection and suspends until the store's setup callback arrives,
 * turning it into a Boolean.
 */
package app.billing2

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Connects the module's billing client, building the Play one when none is set; true when ready. */
internal class StartConnectionJob(private val module: OpenIapModule) {
    suspend operator fun invoke(): Boolean {
        // A newly built client gets the module as purchase listener and pending one-time
        // purchases. It gets alternative-only billing only when billingMode is exactly
        // "alternative-only". It is stored back on the module so later calls reuse it.
        val client = module.billingClient ?: BillingClient.newBuilder(module.context)
            .setListener(module)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .apply { if (module.billingMode == "alternative-only") enableAlternativeBillingOnly() }
            .build()
            .also { module.billingClient = it }
        return suspendCancellableCoroutine { continuation ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // isActive stops a later callback, such as a disconnect after setup, from
                    // resuming a continuation already resumed or cancelled.
                    if (continuation.isActive) continuation.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
                }

                override fun onBillingServiceDisconnected() {
                    // A disconnect before setup finishes counts as not ready.
                    if (continuation.isActive) continuation.resume(false)
                }
            })
        }
    }
}
