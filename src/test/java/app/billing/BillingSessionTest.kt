/*
 * Drives BillingSession through its onMethodCall entry point inside a Robolectric MainActivity,
 * with a PlayStore installed as the session's billing client. Each call passes a method name and
 * argument map and blocks on a Reply for either a value or an error code. Setup seeds the store
 * with two catalog products parsed from JSON. The tests check connecting and ending, fetching
 * products per type, purchase flows that end cancelled, handling of an owned purchase, and
 * delivery of listener updates to a waiting caller.
 */
package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.naivideo.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.PlayStore
import testutil.Reply

@RunWith(RobolectricTestRunner::class)
class BillingSessionTest {
    private lateinit var session: BillingSession
    private lateinit var store: PlayStore

    @Before
    fun setUp() {
        session = Robolectric.buildActivity(MainActivity::class.java).setup().get().billingSession
        // Runs before the client is read, since the next lines dereference it with !! and would
        // throw on null.
        session.ensureInitialized()
        store = PlayStore(session.client!!)
        // Replacing billingClient routes the session's billing calls through the store, so
        // products and owned purchases come from what the test adds.
        session.client!!.billingClient = store
        store.addProduct(COINS)
        store.addProduct(PRO)
    }

    /**
     * await blocks until the session answers, so each call reads as synchronous from the test.
     */
    private fun call(method: String, args: Map<String, Any?>? = null) = Reply().also { session.onMethodCall(method, args, it) }.await()

    /**
     * Product and purchase replies arrive as JSON array text and are parsed back here.
     */
    private fun array(reply: Reply) = JSONArray(reply.value as String)

    /** Starts a call that waits for the next listener event, giving it time to register. */
    private fun waitFor(method: String) = Reply().also { session.onMethodCall(method, null, it); Thread.sleep(300) }

    @Test
    fun connectsAndEnds() {
        // The store is ready only after initConnection; endConnection also sets the client's
        // billingClient to null.
        assertEquals(true, call("initConnection").value)
        assertTrue(store.isReady)
        assertEquals(true, call("endConnection").value)
        assertFalse(store.isReady)
        assertNull(session.client!!.billingClient)
    }

    @Test
    fun fetchesProductsOfEachType() {
        call("initConnection")
        val skus = listOf("coins", "pro")
        // With type in-app only coins matches, giving one element whose displayPrice is the $0.99
        // set in COINS.
        val inApp = array(call("fetchProducts", mapOf("skus" to skus, "type" to "in-app")))
        assertEquals(1, inApp.length())
        assertEquals("$0.99", inApp.getJSONObject(0).getString("displayPrice"))
        val subs = array(call("fetchProducts", mapOf("skus" to skus, "type" to "subs"))).getJSONObject(0)
        val offer = subs.getJSONArray("subscriptionOfferDetailsAndroid").getJSONObject(0)
        // The offer token offer-1 comes from the offerIdToken key in PRO's JSON.
        assertEquals("offer-1", offer.getString("offerToken"))
        val phase = offer.getJSONObject("pricingPhases").getJSONArray("pricingPhaseList").getJSONObject(0)
        assertEquals("P1M", phase.getString("billingPeriod"))
        // The all request queries both types, so the result has 2 entries: coins and pro.
        assertEquals(2, array(call("fetchProducts", mapOf("skus" to skus, "type" to "all"))).length())
    }

    @Test
    fun purchaseIsNeverPaid() {
        // Before initConnection the purchase is refused with not-prepared.
        assertEquals("not-prepared", call("requestPurchase", mapOf("skus" to listOf("coins"))).code)
        call("initConnection")
        // The waiter is registered before the purchase starts, so the cancellation event that
        // follows reaches it.
        val error = waitFor("purchaseError")
        // Launching the flow returns no error code; the outcome arrives separately as
        // USER_CANCELED through the purchaseError waiter.
        assertNull(call("requestPurchase", mapOf("skus" to listOf("coins"), "obfuscatedAccountIdAndroid" to "a1")).code)
        assertEquals(BillingResponseCode.USER_CANCELED, JSONObject(error.await().value as String).getInt("responseCode"))
        // gems is not in the store, so the request fails with purchase-error.
        assertEquals("purchase-error", call("requestPurchase", mapOf("skus" to listOf("gems"))).code)
        val offers = listOf(mapOf("sku" to "pro", "offerToken" to "offer-1"))
        assertNull(call("requestPurchase", mapOf("skus" to listOf("pro"), "type" to "subs", "subscriptionOffers" to offers)).code)
        // No purchase completed, so both the available list and the history are empty.
        assertEquals("[]", call("getAvailablePurchases").value)
        assertEquals("[]", call("getPurchaseHistory").value)
    }

    @Test
    fun ownedPurchaseIsListedAcknowledgedAndConsumed() {
        // Acknowledging before connecting is refused with not-prepared.
        assertEquals("not-prepared", call("acknowledgePurchase", mapOf("purchaseToken" to "tok-1")).code)
        call("initConnection")
        // Adds PURCHASE, token tok-1, as an owned in-app purchase.
        store.addOwnedPurchase("inapp", PURCHASE)
        assertEquals("tok-1", array(call("getAvailablePurchases")).getJSONObject(0).getString("purchaseToken"))
        // The history filter keeps purchases whose productId is in skus: coins matches PURCHASE,
        // pro does not.
        assertEquals(1, array(call("getPurchaseHistory", mapOf("skus" to listOf("coins")))).length())
        assertEquals(0, array(call("getPurchaseHistory", mapOf("skus" to listOf("pro")))).length())
        assertEquals(true, call("acknowledgePurchase", mapOf("purchaseToken" to "tok-1")).value)
        // tok-2 is unknown to the store, so acknowledgement fails with billing-error.
        assertEquals("billing-error", call("acknowledgePurchase", mapOf("purchaseToken" to "tok-2")).code)
        assertEquals(true, call("consumePurchase", mapOf("purchaseToken" to "tok-1")).value)
        // The first consume removed tok-1, so a second consume of it fails.
        assertEquals("billing-error", call("consumePurchase", mapOf("purchaseToken" to "tok-1")).code)
    }

    @Test
    fun nextUpdateReachesTheWaitingCaller() {
        call("initConnection")
        val update = waitFor("purchaseUpdated")
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // Hands the client's listener an OK result with one purchase; the waiting purchaseUpdated
        // call receives it as a JSON array.
        session.client!!.onPurchasesUpdated(ok, listOf(Purchase(PURCHASE, "")))
        assertEquals("tok-1", JSONArray(update.await().value as String).getJSONObject(0).getString("purchaseToken"))
    }

    companion object {
        /**
         * priceAmountMicros 990000 is the micros form of 0.99 USD.
         */
        const val COINS = """{"productId":"coins","type":"inapp","title":"Coins","name":"Coins","description":"100 coins",
            "oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"USD","formattedPrice":"$0.99"}}"""
        /**
         * One subscription with one offer and a single monthly pricing phase of 4.99 USD.
         */
        const val PRO = """{"productId":"pro","type":"subs","title":"Pro","name":"Pro","description":"Monthly",
            "subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"offer-1","offerTags":["intro"],
            "pricingPhases":[{"priceAmountMicros":4990000,"priceCurrencyCode":"USD","formattedPrice":"$4.99",
            "billingPeriod":"P1M","recurrenceMode":1,"billingCycleCount":0}]}]}"""
        /**
         * An unacknowledged coins purchase with token tok-1, used by the owned-purchase and update
         * tests.
         */
        const val PURCHASE = """{"orderId":"GPA.1","packageName":"com.naivideo","productId":"coins","purchaseTime":1,
            "purchaseState":0,"purchaseToken":"tok-1","acknowledged":false}"""
    }
}
