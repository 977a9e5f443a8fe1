/*
 * Per-store purchase params. PurchaseExecutor uses android, falls back to google, and ignores
 * apple and ios.
 */
package app.billing2

open class RequestPurchaseAndroidParams(
    open val android: AndroidRequestPurchase?,
    val apple: ApplePurchaseProps?,
    open val google: AndroidRequestPurchase?,
    val ios: ApplePurchaseProps?,
)
