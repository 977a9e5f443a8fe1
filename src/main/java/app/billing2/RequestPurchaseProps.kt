/*
 * Open wrapper around the per-store params, so subscription props can narrow their type.
 */
package app.billing2

open class RequestPurchaseProps(open val request: RequestPurchaseAndroidParams)
