/*
 * Fetches purchase-history records for the given SKUs from the session's client and reports them
 * as a JSON array string. Fetch and serialization failures are each reported as a billing error,
 * and a missing client as not-prepared.
 */
package app.billing

import app.billing2.BillingError

import org.json.JSONArray
import org.json.JSONObject

class PurchaseHistoryCoroutine(
    private val billing: BillingSession,
    private val result: MethodResult,
    private val skus: List<String>,
) {
    suspend fun run() {
        val records = try {
            val client = billing.client ?: run {
                result.error("not-prepared", "Billing client not ready", "IAP module not initialized.")
                return
            }
            client.historyFetcher.fetch(skus)
        } catch (e: Exception) {
            result.error(BillingError.errorName, "Billing error", e.message)
            return
        }
        try {
            val arr = JSONArray()
            // Each record's JSON text is parsed again so the array holds objects, not quoted
            // strings.
            for (r in records) arr.put(JSONObject(r.toJsonString()))
            result.success(arr.toString())
        } catch (e: Exception) {
            result.error(BillingError.errorName, "Billing error", e.message)
        }
    }
}
