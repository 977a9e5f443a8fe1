/*
 * Price of a one-time offer: display text, amount in micros, currency code.
 */
package app.billing2

data class OneTimePurchaseOfferDetails(
    @JvmField val formattedPrice: String,
    @JvmField val priceAmountMicros: Long,
    @JvmField val priceCurrencyCode: String,
)
