/*
 * Callback for successful updates, receiving the purchase list the store reported.
 */
package app.billing2

import com.android.billingclient.api.Purchase

fun interface PurchaseUpdateListener {
    fun onPurchaseUpdated(purchases: List<Purchase>)
}
