/*
 * Subscription props whose request carries the narrowed subscription params.
 */
package app.billing2

class RequestSubscriptionProps(override val request: RequestSubscriptionAndroidParams) : RequestPurchaseProps(request)
