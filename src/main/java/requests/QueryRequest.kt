/*
 * Collects owned purchases for in-app products and then subscriptions, suspending on each
 * callback-based Play Billing query, and replies with one JSON array string. Each purchase's
 * original JSON is copied into the array unchanged.
 */
package requests

import app.billing.BillingSession
import app.billing.MethodResult
import app.billing2.OpenIapErrors
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/** Replies the owned purchases of both product types as a JSON array. */
class QueryRequest(private val billing: BillingSession, private val result: MethodResult) : suspend () -> Unit {
    override suspend fun invoke() {
        // Nothing in this block catches exceptions, so a missing client or a failed query
        // propagates to whoever invokes it instead of reaching the result.
        val client = billing.client?.billingClient ?: throw OpenIapErrors.notConnected
        val purchases = JSONArray()
        for (type in listOf(ProductType.INAPP, ProductType.SUBS)) {
            // OK resumes with the purchase list; any other response code resumes with an
            // IllegalStateException carrying the debug message.
            val owned = suspendCancellableCoroutine<List<Purchase>> { continuation ->
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { r, list ->
                    if (r.responseCode == BillingResponseCode.OK) continuation.resume(list)
                    else continuation.resumeWithException(IllegalStateException(r.debugMessage))
                }
            }
            for (purchase in owned) purchases.put(JSONObject(purchase.originalJson))
        }
        result.success(purchases.toString())
    }
}
