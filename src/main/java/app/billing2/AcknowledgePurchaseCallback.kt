/*
 * Bridges the Play acknowledge callback to a suspended coroutine that awaits the outcome.
 */
package app.billing2

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Resumes with true when the store acknowledged the purchase, else with its failure. */
class AcknowledgePurchaseCallback(private val continuation: CancellableContinuation<Any?>) :
    AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        // Non-OK codes surface as IllegalStateException with the message "<responseCode>:
        // <debugMessage>", code first.
        if (result.responseCode == BillingResponseCode.OK) continuation.resume(true)
        else continuation.resumeWithException(IllegalStateException("${result.responseCode}: ${result.debugMessage}"))
    }
}
