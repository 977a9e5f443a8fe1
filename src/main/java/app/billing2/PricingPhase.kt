/*
 * One pricing phase of a subscription offer: cycle count, period, price in micros, currency and
 * recurrence mode.
 */
package app.billing2

data class PricingPhase(
    @JvmField val billingCycleCount: Int,
    @JvmField val billingPeriod: String,
    @JvmField val formattedPrice: String,
    @JvmField val priceAmountMicros: Long,
    @JvmField val priceCurrencyCode: String,
    @JvmField val recurrenceMode: Int,
)
