/*
 * Runs each billing call in its own coroutine on a background scope and replies through the
 * MethodResult callback. Connection calls, acknowledge, consume, purchaseUpdated and purchaseError
 * go through runRequest. Under the shared mutex, runRequest creates the OpenIapModule on first use
 * and copies the last billingMode into it. Where asked, it also answers not-prepared until
 * initConnection has set ready. Product, purchase and history calls pass the session to their own
 * coroutine classes. buildPurchaseRequest turns flat purchase arguments into the nested request
 * shape that PurchaseExecutor.execute reads.
 */
package app.billing

import android.app.Activity
import app.billing2.AcknowledgePurchaseRunner
import app.billing2.AndroidRequestPurchase
import app.billing2.BillingError
import app.billing2.ConsumePurchaseRunner
import app.billing2.OpenIapModule
import app.billing2.ProductQueryType
import app.billing2.PurchaseRequest
import app.billing2.RequestPurchaseAndroidParams
import app.billing2.RequestPurchaseProps
import app.billing2.RequestSubscriptionAndroidParams
import app.billing2.RequestSubscriptionProps
import app.billing2.SubscriptionAndroidParams
import app.billing2.SubscriptionOffer
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** The in-app billing plug-in: the host hands each billing call to onMethodCall. */
class BillingSession(private val activity: Activity) {
    /**
     * Within runRequest this lock keeps two concurrent calls from each creating a module or
     * reading a half-updated mode.
     */
    val mutex = Mutex()
    /**
     * Created by ensureInitialized on first need and then kept for the life of the session.
     */
    var client: OpenIapModule? = null
    var billingMode: String? = null
    /**
     * Set from initConnection's result and cleared by endConnection. runRequest checks it only
     * when requireReady is true.
     */
    var ready = false
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Idempotent: a second call keeps the existing module, so the listeners registered on it
     * survive.
     */
    fun ensureInitialized() {
        if (client == null) client = OpenIapModule(activity)
    }

    /** Checks under the lock, then runs the block outside it, as PurchaseCoroutine does. */
    suspend fun runRequest(result: MethodResult, requireReady: Boolean, block: suspend () -> Unit) {
        mutex.withLock {
            try {
                ensureInitialized()
                client?.applyBillingMode(billingMode)
                // withLock is inline, so the return below exits runRequest itself and block never
                // runs.
                if (requireReady && !ready) {
                    result.error(
                        "not-prepared",
                        "Billing client not ready",
                        "Connection not ready. Call initConnection() first with the desired billing mode."
                    ); return
                }
            } catch (e: Exception) {
                // A failure while creating or configuring the module is replied as
                // BillingError.errorName with the exception message as details, and block is
                // skipped.
                result.error(BillingError.errorName, "Billing error", e.message); return
            }
        }
        // Any Exception thrown by block, whatever its type, is replied with BillingError.errorName
        // and its message.
        try {
            block()
        } catch (e: Exception) {
            result.error(BillingError.errorName, "Billing error", e.message)
        }
    }

    fun onMethodCall(method: String, arguments: Any?, result: MethodResult) {
        // A non-map argument counts as an empty map, so every lookup below yields null, an empty
        // list or its default.
        val args = arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
        // Absent skus give an empty list; each element is cast to String.
        val skus = (args["skus"] as? List<*>).orEmpty().map { it as String }
        val token = args["purchaseToken"] as? String
        // onMethodCall returns at once; the reply arrives later from a Dispatchers.Default thread.
        scope.launch {
            when (method) {
                "initConnection" -> {
                    // A call without billingMode keeps the previous mode, and runRequest pushes it
                    // into the module before block connects.
                    billingMode = args["billingMode"] as? String ?: billingMode
                    // requireReady is false because this call is what sets ready. The untyped
                    // result counts as ready only when it equals true.
                    runRequest(result, false) { ready = client!!.initConnection() == true; result.success(ready) }
                }
                "endConnection" -> runRequest(result, false) { ready = false; result.success(client!!.endConnection()) }
                "fetchProducts" -> PurchaseFlowCoroutine(this@BillingSession, result, skus, productType(args["type"] as? String)).run()
                "requestPurchase" -> PurchaseCoroutine(
                    this@BillingSession, result, args, args["type"] as? String ?: "in-app", ArrayList(skus),
                    args["obfuscatedAccountIdAndroid"] as? String ?: "", args["obfuscatedId"] as? String ?: "",
                    args["isOfferPersonalized"] == true, args["obfuscatedProfileIdAndroid"] as? String ?: "",
                    args["quantity"] as? Int,
                ).run()
                "getAvailablePurchases" -> QueryPurchasesCoroutine(this@BillingSession, result).run()
                "getPurchaseHistory" -> ConnectAndQueryCoroutine(this@BillingSession, result, skus).run()
                "acknowledgePurchase" -> runRequest(result, true) { result.success(AcknowledgePurchaseRunner(client!!)(token)) }
                "consumePurchase" -> runRequest(result, true) { result.success(ConsumePurchaseRunner(client!!)(token)) }
                "purchaseUpdated" -> runRequest(result, false) {
                    @Suppress("UNCHECKED_CAST")
                    val purchases = client!!.nextPurchaseUpdate() as List<Purchase>
                    // Each Purchase is re-parsed from its originalJson, and the list is replied as
                    // one JSON array string. For example, two purchases give "[{...},{...}]".
                    result.success(JSONArray(purchases.map { JSONObject(it.originalJson) }).toString())
                }
                "purchaseError" -> runRequest(result, false) {
                    // The reply is a JSON object string with the store's responseCode and
                    // debugMessage.
                    val error = client!!.nextPurchaseError() as BillingResult
                    result.success(JSONObject().put("responseCode", error.responseCode).put("debugMessage", error.debugMessage).toString())
                }
                else -> result.error("not-implemented", method, null)
            }
        }
    }

    companion object {
        /**
         * Only "subs" and "all" select other types; null or any other string falls back to InApp.
         */
        @JvmStatic
        fun productType(type: String?) = when (type) {
            "subs" -> ProductQueryType.Subs
            "all" -> ProductQueryType.All
            else -> ProductQueryType.InApp
        }

        /** Builds the same PurchaseRequest that parseProductQuery gives, for the purchase executor. */
        @JvmStatic
        fun buildPurchaseRequest(
            billing: BillingSession,
            type: ProductQueryType,
            skus: List<String>,
            accountId: String,
            obfuscatedId: String,
            personalized: Boolean,
            subscriptionOffers: List<SubscriptionOffer>,
            profileId: String,
            quantity: Int?,
        ): PurchaseRequest {
            // Empty ids become null, so PurchaseExecutor skips setting them on the billing flow.
            val account = accountId.ifEmpty { null }
            val profile = profileId.ifEmpty { null }
            // Only Subs builds subscription props that carry the offers. InApp and All build plain
            // purchase props and drop subscriptionOffers.
            val props = if (type == ProductQueryType.Subs) {
                val android = SubscriptionAndroidParams(skus, account, profile, personalized, subscriptionOffers)
                RequestSubscriptionProps(RequestSubscriptionAndroidParams(android, null, null, null))
            } else {
                RequestPurchaseProps(RequestPurchaseAndroidParams(AndroidRequestPurchase(skus, account, profile, personalized), null, null, null))
            }
            // Only the android slot is filled, with apple, google and ios null;
            // useAlternativeBilling stays null.
            return PurchaseRequest(props, type, null)
        }
    }
}
