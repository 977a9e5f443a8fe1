/*
 * Consumes one purchase token through the Play Billing client, wrapping the callback-based
 * consumeAsync call as a suspending call that the listener resumes.
 */
package app.billing2

import billingcallback.ConsumePurchaseCallback
import com.android.billingclient.api.ConsumeParams
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Consumes a purchase by its token.
 */
internal class ConsumePurchaseJob(
    private val client: OpenIapModule,
    private val token: String?,
) {
    suspend operator fun invoke(): Any? = with(client) {
        // Throws before any request is sent when the module has no billing client.
        val billingClient = this.billingClient ?: throw OpenIapErrors.notConnected

        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        suspendCancellableCoroutine { continuation ->
            val listener = ConsumePurchaseCallback(continuation)
            billingClient.consumeAsync(params, listener)
        }
    }
}
