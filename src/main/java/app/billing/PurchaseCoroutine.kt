/*
 * Starts a purchase for the given SKUs and reports the outcome once through the method result.
 * Under the session mutex it initializes the session, applies the billing mode to the client and
 * checks readiness. Then, outside the lock, it turns the subscription offers in the parameter map
 * into typed offers, builds a purchase request and hands it to the client's purchase executor. Any
 * exception from that point is reported as a purchase error.
 */
package app.billing

import app.billing2.BillingError
import app.billing2.PurchaseError
import app.billing2.SubscriptionOffer

import kotlinx.coroutines.sync.withLock

class PurchaseCoroutine(
    private val billing: BillingSession,
    private val result: MethodResult,
    private val params: Map<*, *>,
    private val productType: String,
    private val skus: java.util.ArrayList<String>,
    private val accountId: String,
    private val obfuscatedId: String,
    private val personalized: Boolean,
    private val profileId: String,
    private val quantity: Int?,
) {
    suspend fun run() {
        // Holding the lock keeps initialization and the readiness check from interleaving with
        // other code that locks the same session mutex; an early return here also releases it.
        billing.mutex.withLock {
            try {
                billing.ensureInitialized()
                billing.client?.applyBillingMode(billing.billingMode)
                if (!billing.ready) {
                    result.error(
                        "not-prepared",
                        "Billing client not ready",
                        "Connection not ready. Call initConnection() first with the desired billing mode."
                    ); return
                }
            } catch (e: Exception) {
                result.error(BillingError.errorName, "Billing error", e.message); return
            }
        }
        try {
            val client =
                billing.client ?: run {
                    result.error(
                        "not-prepared",
                        "Billing client not ready",
                        "IAP module not initialized."
                    ); return
                }
            // Entries that are not maps, or that lack a string sku or offerToken, are dropped; a
            // missing or non-list value yields no offers.
            val subscriptionOffers: List<SubscriptionOffer> =
                (params["subscriptionOffers"] as? List<*>)?.mapNotNull { o ->
                    val m = o as? Map<*, *> ?: return@mapNotNull null
                    val sku = m["sku"] as? String ?: return@mapNotNull null
                    val token = m["offerToken"] as? String ?: return@mapNotNull null
                    SubscriptionOffer(offerToken = token, sku = sku)
                } ?: emptyList()
            val txType = BillingSession.productType(productType)
            val request = BillingSession.buildPurchaseRequest(
                billing, txType, skus, accountId, obfuscatedId,
                personalized, subscriptionOffers, profileId, quantity,
            )
            client.purchaseExecutor.execute(request)
            // Success is reported with null as soon as execute returns without throwing.
            result.success(null)
        } catch (e: Exception) {
            result.error(PurchaseError.code, "Purchase failed", e.message)
        }
    }
}
