/*
 * Callback for purchase failures; OpenIapModule calls each registered one with the BillingResult.
 */
package app.billing2

import com.android.billingclient.api.BillingResult

fun interface PurchaseErrorListener {
    fun onPurchaseError(result: BillingResult)
}
