/*
 * An offer token chosen for one product id.
 */
package app.billing2

data class SubscriptionOffer(val offerToken: String, val sku: String)
