/*
 * Builds SubscriptionAndroidParams by reusing the shared purchase parsing for skus, account and
 * profile ids and personalization, then adding the subscription offers.
 */
package subscription

import app.billing2.SubscriptionAndroidParams
import app.billing2.SubscriptionOffer
import purchase.AndroidPurchaseParser

object SubscriptionPropsParser {
    @JvmStatic
    fun parseSubscriptionAndroid(map: Map<*, *>): SubscriptionAndroidParams {
        val base = AndroidPurchaseParser.parseAndroidPurchase(map)
        // A missing offer list becomes empty; each entry must be a map with String offerToken and
        // sku, or the cast throws.
        val offers = (map["subscriptionOffers"] as? List<*>).orEmpty().map {
            val offer = it as Map<*, *>
            SubscriptionOffer(offerToken = offer["offerToken"] as String, sku = offer["sku"] as String)
        }
        return SubscriptionAndroidParams(
            base.skus, base.obfuscatedAccountId, base.obfuscatedProfileId, base.isOfferPersonalized, offers,
        )
    }
}
