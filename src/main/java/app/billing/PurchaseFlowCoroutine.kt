/*
 * Has the session run a flow request for the given SKUs and product type, with flag true.
 */
package app.billing

import app.billing2.ProductQueryType

import requests.FlowRequest

class PurchaseFlowCoroutine(
    private val billing: BillingSession,
    private val result: MethodResult,
    private val skus: List<String>,
    private val productType: ProductQueryType,
) {
    suspend fun run() {
        billing.runRequest(result, true, FlowRequest(billing, result, skus, productType))
    }
}
