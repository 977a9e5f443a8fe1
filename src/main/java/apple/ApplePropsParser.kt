package apple

import app.billing2.ApplePurchaseProps

/** Parses both the purchase and the subscription Apple maps. */
object ApplePropsParser {
    @JvmStatic
    fun parseApple(map: Map<*, *>) = ApplePurchaseProps(map["sku"] as String?)
}
