/*
 * Android purchase params plus a chosen offer per sku, which PurchaseExecutor matches against
 * product ids.
 */
package app.billing2

class SubscriptionAndroidParams(
    skus: List<String>,
    obfuscatedAccountId: String?,
    obfuscatedProfileId: String?,
    isOfferPersonalized: Boolean,
    val subscriptionOffers: List<SubscriptionOffer>,
) : AndroidRequestPurchase(skus, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized)
