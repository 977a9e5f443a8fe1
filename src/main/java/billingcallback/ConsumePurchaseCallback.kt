/*
 * Bridges the Play consume callback to a suspended coroutine that awaits the outcome.
 */
package billingcallback

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Resumes with true when the store consumed the purchase, else with its failure. */
class ConsumePurchaseCallback(private val continuation: CancellableContinuation<Any?>) : ConsumeResponseListener {
    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        // The purchaseToken argument is ignored. Non-OK codes surface as IllegalStateException
        // "<responseCode>: <debugMessage>".
        if (result.responseCode == BillingResponseCode.OK) continuation.resume(true)
        else continuation.resumeWithException(IllegalStateException("${result.responseCode}: ${result.debugMessage}"))
    }
}
