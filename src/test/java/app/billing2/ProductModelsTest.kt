/*
 * Checks the billing model classes: the toMap output carries __typename at each nesting level, and
 * equals, hashCode and toString follow field values. An offer builder varies only the billing
 * period so that field's effect can be isolated.
 */
package app.billing2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductModelsTest {
    /**
     * Only the billing period varies, so two offers differ in nothing else.
     */
    private fun offer(period: String) = ProductSubscriptionAndroidOfferDetails(
        "monthly", null, listOf("intro"), "offer-1",
        PricingPhases(arrayListOf(PricingPhase(0, period, "$4.99", 4990000, "USD", 1))),
    )

    @Test
    fun offerMapCarriesTypenamesAtEveryLevel() {
        val map = offer("P1M").toMap()
        assertEquals("ProductSubscriptionAndroidOfferDetails", map["__typename"])
        assertEquals(listOf("intro"), map["offerTags"])
        val phases = map["pricingPhases"] as Map<*, *>
        assertEquals("PricingPhasesAndroid", phases["__typename"])
        val phase = (phases["pricingPhaseList"] as List<*>)[0] as Map<*, *>
        assertEquals("PricingPhaseAndroid", phase["__typename"])
        assertEquals("P1M", phase["billingPeriod"])
        // A phase map has 7 entries: the six constructor values plus __typename.
        assertEquals(7, phase.size)
    }

    @Test
    fun equalityFollowsTheFields() {
        assertEquals(offer("P1M"), offer("P1M"))
        assertEquals(offer("P1M").hashCode(), offer("P1M").hashCode())
        // Changing only the nested period from P1M to P1Y breaks equality, so nested phase lists
        // take part in equals.
        assertNotEquals(offer("P1M"), offer("P1Y"))
        assertEquals(ProductRequest(listOf("a"), ProductQueryType.Subs), ProductRequest(listOf("a"), ProductQueryType.Subs))
        assertNotEquals(ProductRequest(listOf("a"), ProductQueryType.Subs), ProductRequest(listOf("a"), ProductQueryType.InApp))
        val product = ProductSubscriptionAndroid("USD", null, "d", "Pro", "$4.99", "pro", "Pro", null, 4.99, arrayListOf(offer("P1M")), "Pro")
        val same = ProductSubscriptionAndroid("USD", null, "d", "Pro", "$4.99", "pro", "Pro", null, 4.99, arrayListOf(offer("P1M")), "Pro")
        assertEquals(product, same)
        assertEquals(product.hashCode(), same.hashCode())
        val text = product.toString()
        // The expected text lists fields in name order, and includes platform=Android and
        // type=Subs, which none of the constructor arguments give.
        assertTrue(text, text.startsWith("ProductSubscriptionAndroid(currency=USD, debugDescription=null, description=d, displayName=Pro, displayPrice=$4.99, id=pro"))
        assertTrue(text, text.contains("platform=Android") && text.endsWith("title=Pro, type=Subs)"))
    }
}
