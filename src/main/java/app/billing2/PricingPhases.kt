/*
 * Wraps a mutable list of PricingPhase entries for one offer.
 */
package app.billing2

data class PricingPhases(@JvmField val pricingPhaseList: ArrayList<PricingPhase>)
