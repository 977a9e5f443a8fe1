package listeners

import app.billing2.PurchaseErrorListener
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Takes the first purchase error, removes itself and resumes with it. */
class ErrorListenerAdapter(
    private val remove: (PurchaseErrorListener) -> Unit,
    private val continuation: CancellableContinuation<Any?>,
) : PurchaseErrorListener {
    override fun onPurchaseError(result: BillingResult) {
        remove(this)
        if (continuation.isActive) continuation.resume(result)
    }
}
