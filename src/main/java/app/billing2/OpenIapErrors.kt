/*
 * Shared error instances; notConnected is thrown whenever no billing client is set.
 */
package app.billing2

object OpenIapErrors {
    val notConnected: BillingError = ServiceDisconnectedError.INSTANCE
}
