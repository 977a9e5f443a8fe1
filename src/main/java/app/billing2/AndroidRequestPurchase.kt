package app.billing2

/** What the purchase flow takes from a request's Android part. */
open class AndroidRequestPurchase(
    val skus: List<String>,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
    val isOfferPersonalized: Boolean,
)
