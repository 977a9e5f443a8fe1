/*
 * Narrows android and google to SubscriptionAndroidParams, so PurchaseExecutor finds subscription
 * offers through a type check.
 */
package app.billing2

class RequestSubscriptionAndroidParams(
    override val android: SubscriptionAndroidParams?,
    apple: ApplePurchaseProps?,
    override val google: SubscriptionAndroidParams?,
    ios: ApplePurchaseProps?,
) : RequestPurchaseAndroidParams(android, apple, google, ios)
