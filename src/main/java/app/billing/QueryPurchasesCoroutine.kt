/*
 * Has the session run a purchase query request with flag true.
 */
package app.billing

import requests.QueryRequest

class QueryPurchasesCoroutine(
    private val billing: BillingSession,
    private val result: MethodResult,
) {
    suspend fun run() {
        billing.runRequest(result, true, QueryRequest(billing, result))
    }
}
