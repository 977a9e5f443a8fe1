/*
 * Checks how parseProductQuery turns a request map into a typed query. It covers which type
 * strings are accepted, how a missing type is chosen from the request given, and which mismatches
 * are rejected.
 */
package operations

import app.billing2.ProductQueryType
import app.billing2.RequestSubscriptionProps
import app.billing2.SubscriptionAndroidParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ParseProductQueryTest {
    /**
     * linkedMapOf keeps the pairs in the order written.
     */
    private fun parse(vararg pairs: Pair<String, Any?>) = MethodResultWrapper.parseProductQuery(linkedMapOf(*pairs))

    private val purchase = mapOf("android" to mapOf("skus" to listOf("coins"), "obfuscatedAccountIdAndroid" to "a1"), "apple" to mapOf("sku" to "coins"))
    /**
     * Subscription platform params sit under google here, while purchase ones sit under android.
     */
    private val subscription = mapOf("google" to mapOf("skus" to listOf("pro"), "subscriptionOffers" to listOf(mapOf("sku" to "pro", "offerToken" to "t"))))

    @Test
    fun acceptsTheSixSpellings() {
        for (type in listOf("in-app", "InApp")) assertEquals(ProductQueryType.InApp, parse("type" to type, "requestPurchase" to purchase).type)
        for (type in listOf("subs", "Subs")) assertEquals(ProductQueryType.Subs, parse("type" to type, "requestSubscription" to subscription).type)
        // all and All are known types yet fail the purchase check. Upper-case ALL is not a known
        // spelling, so its message differs.
        for (type in listOf("all", "All")) {
            val error = assertThrows(IllegalArgumentException::class.java) { parse("type" to type, "requestPurchase" to purchase) }
            assertEquals("type must be IN_APP when requestPurchase is provided", error.message)
        }
        val unknown = assertThrows(IllegalArgumentException::class.java) { parse("type" to "ALL", "requestPurchase" to purchase) }
        assertEquals("Unknown ProductQueryType value: ALL", unknown.message)
    }

    @Test
    fun defaultsFollowTheRequestPresent() {
        // With both requests and no type, InApp is chosen and the purchase request becomes props.
        val bought = parse("requestPurchase" to purchase, "requestSubscription" to subscription, "useAlternativeBilling" to true)
        assertEquals(ProductQueryType.InApp, bought.type)
        assertTrue(bought.useAlternativeBilling!!)
        assertEquals(listOf("coins"), bought.props.request.android!!.skus)
        // The Android-suffixed account key is read into the plain account id field.
        assertEquals("a1", bought.props.request.android!!.obfuscatedAccountId)
        assertEquals("coins", bought.props.request.apple!!.sku)
        val subscribed = parse("requestSubscription" to subscription)
        assertEquals(ProductQueryType.Subs, subscribed.type)
        assertTrue(subscribed.props is RequestSubscriptionProps)
        val google = subscribed.props.request.google as SubscriptionAndroidParams
        assertEquals("t", google.subscriptionOffers[0].offerToken)
        // An offer with no personalized flag gives false.
        assertFalse(google.isOfferPersonalized)
    }

    @Test
    fun rejectsMismatchedOrMissingRequests() {
        val purchaseAsSubs = assertThrows(IllegalArgumentException::class.java) { parse("type" to "subs", "requestPurchase" to purchase) }
        assertEquals("type must be IN_APP when requestPurchase is provided", purchaseAsSubs.message)
        // Type all is refused with a subscription request, just as it is with a purchase one.
        val subsAsAll = assertThrows(IllegalArgumentException::class.java) { parse("type" to "all", "requestSubscription" to subscription) }
        assertEquals("type must be SUBS when requestSubscription is provided", subsAsAll.message)
        // A type alone, with neither request, is rejected.
        val none = assertThrows(IllegalArgumentException::class.java) { parse("type" to "in-app") }
        assertEquals("RequestPurchaseProps requires requestPurchase or requestSubscription", none.message)
    }
}
