/*
 * Acknowledges one purchase token through the Play Billing client, turning the callback-based
 * acknowledgePurchase call into a suspending call whose result comes from the listener.
 */
package app.billing2

import com.android.billingclient.api.AcknowledgePurchaseParams
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Acknowledges a purchase by its token.
 */
internal class AcknowledgePurchaseJob(
    private val client: OpenIapModule,
    private val token: String?,
) {
    suspend operator fun invoke(): Any? = with(client) {
        // Throws before any params are built when the module holds no billing client.
        val billingClient = this.billingClient ?: throw OpenIapErrors.notConnected

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        suspendCancellableCoroutine { continuation ->
            val listener = AcknowledgePurchaseCallback(continuation)
            billingClient.acknowledgePurchase(params, listener)
        }
    }
}
