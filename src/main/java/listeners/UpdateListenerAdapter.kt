package listeners

import app.billing2.PurchaseUpdateListener
import com.android.billingclient.api.Purchase
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Takes the first purchase update, removes itself and resumes with its purchases. */
class UpdateListenerAdapter(
    private val remove: (PurchaseUpdateListener) -> Unit,
    private val continuation: CancellableContinuation<Any?>,
) : PurchaseUpdateListener {
    override fun onPurchaseUpdated(purchases: List<Purchase>) {
        remove(this)
        if (continuation.isActive) continuation.resume(purchases)
    }
}
