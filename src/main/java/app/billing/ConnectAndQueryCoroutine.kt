/*
 * Has the session run a request with flag false, passing a purchase-history lookup over the given
 * SKUs.
 */
package app.billing

class ConnectAndQueryCoroutine(
    private val billing: BillingSession,
    private val result: MethodResult,
    private val skus: List<String>,
) {
    suspend fun run() {
        billing.runRequest(
            result,
            false,
            PurchaseHistoryCoroutine(billing, result, skus)::run
        )
    }
}
