/*
 * Builds an AndroidRequestPurchase from a loosely typed map; a missing skus list becomes empty,
 * each sku must be a String, and only a true isOfferPersonalized counts.
 */
package purchase

import app.billing2.AndroidRequestPurchase

object AndroidPurchaseParser {
    @JvmStatic
    fun parseAndroidPurchase(map: Map<*, *>) = AndroidRequestPurchase(
        (map["skus"] as? List<*>).orEmpty().map { it as String },
        map["obfuscatedAccountIdAndroid"] as String?,
        map["obfuscatedProfileIdAndroid"] as String?,
        map["isOfferPersonalized"] == true,
    )
}
