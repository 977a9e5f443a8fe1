/*
 * Runs as a suspend block that queries product details for each requested product type and replies
 * with one JSON array string through the MethodResult. When both types are asked for, in-app
 * products are queried first and then subscriptions, so the array keeps that order. Each
 * ProductDetails becomes a JSONObject with base fields, price fields when a one-time offer exists,
 * and a list of subscription offers built through the ProductSubscriptionAndroidOfferDetails map.
 * Any exception, including a missing client, becomes a single QueryProductError reply.
 */
package requests

import app.billing.BillingSession
import app.billing.MethodResult
import app.billing2.OpenIapErrors
import app.billing2.PricingPhase
import app.billing2.PricingPhases
import app.billing2.ProductRequest
import app.billing2.ProductQueryType
import app.billing2.ProductSubscriptionAndroidOfferDetails
import app.billing2.QueryProductError
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import org.json.JSONArray
import org.json.JSONObject

/** Fetches the products of a ProductRequest and replies them as a JSON array. */
class FlowRequest(
    private val billing: BillingSession,
    private val result: MethodResult,
    skus: List<String>,
    type: ProductQueryType,
) : suspend () -> Unit {
    private val request = ProductRequest(skus, type)

    override suspend fun invoke() {
        try {
            // A null client means no connection; the thrown error is caught below and reported
            // like any other failure.
            val module = billing.client ?: throw OpenIapErrors.notConnected
            // Any type other than InApp or Subs queries both lists, in-app first.
            val types = when (request.type) {
                ProductQueryType.InApp -> listOf(ProductType.INAPP)
                ProductQueryType.Subs -> listOf(ProductType.SUBS)
                else -> listOf(ProductType.INAPP, ProductType.SUBS)
            }
            val products = JSONArray()
            @Suppress("UNCHECKED_CAST")
            for (type in types) for (details in module.queryProductDetails(request.skus as List<String>, type)) {
                products.put(toJson(details))
            }
            // The reply is JSON text, not a structured list, so callers parse it back into an
            // array.
            result.success(products.toString())
        } catch (e: Exception) {
            result.error(QueryProductError.code, QueryProductError.message, e.message)
        }
    }

    /**
     * Base fields are always written; the price and offer blocks are added only when the platform
     * details carry them.
     */
    private fun toJson(details: ProductDetails): JSONObject {
        val json = JSONObject().put("id", details.productId).put("title", details.title)
            .put("description", details.description).put("displayName", details.name).put("type", details.productType)
        // Micros are millionths of the currency unit, so priceAmountMicros 990000 becomes price
        // 0.99.
        details.oneTimePurchaseOfferDetails?.let {
            json.put("displayPrice", it.formattedPrice).put("currency", it.priceCurrencyCode)
                .put("price", it.priceAmountMicros / 1_000_000.0)
        }
        details.subscriptionOfferDetails?.let { offers ->
            json.put("subscriptionOfferDetailsAndroid", JSONArray(offers.map { offer ->
                val phases = offer.pricingPhases.pricingPhaseList.mapTo(ArrayList()) {
                    // Each platform pricing phase is copied field by field into a PricingPhase,
                    // keeping list order.
                    PricingPhase(it.billingCycleCount, it.billingPeriod, it.formattedPrice, it.priceAmountMicros,
                        it.priceCurrencyCode, it.recurrenceMode)
                }
                // Going through toMap gives each offer the same keys and __typename entries as the
                // model map, with pricingPhases nested as its own object.
                JSONObject(ProductSubscriptionAndroidOfferDetails(offer.basePlanId, offer.offerId, offer.offerTags,
                    offer.offerToken, PricingPhases(phases)).toMap())
            }))
        }
        return json
    }
}
