/*
 * Wraps the Play BillingClient for the billing session. As the client's PurchasesUpdatedListener,
 * it fans purchase results out to the registered update or error listeners. Product-detail and
 * history queries suspend on the client's async callbacks, and PurchaseExecutor launches purchase
 * flows. initConnection, endConnection and the two next-purchase calls are delegated to
 * ListenerSetupJob. Every query and purchase needs billingClient set, or it throws the
 * not-connected error; launching a flow also casts context to Activity.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType as PlayProductType
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** A purchase history entry as the app replies it. */
class HistoryRecord(val record: PurchaseHistoryRecord) {
    /**
     * Replies the record's Play JSON unchanged, with no filtering of fields.
     */
    fun toJsonString(): String = record.originalJson
}

/**
 * Holds the Play billing client and its listeners. A billingClient set before initConnection is
 * used as it is; otherwise StartConnectionJob builds the real one.
 */
class OpenIapModule(val context: Context) : PurchasesUpdatedListener {
    /**
     * DisconnectJob sets this back to null, so the next StartConnectionJob builds a fresh client
     * using the billingMode current at that time.
     */
    var billingClient: BillingClient? = null
    var billingMode: String? = null
        /**
         * StartConnectionJob reads this only when it builds a client, so a mode change has no
         * effect on an existing client.
         */
        private set
    /**
     * Copy-on-write lists let a listener remove itself while onPurchasesUpdated iterates, as the
     * one-shot adapters do.
     */
    private val errorListeners = CopyOnWriteArrayList<PurchaseErrorListener>()
    private val updateListeners = CopyOnWriteArrayList<PurchaseUpdateListener>()
    val purchaseExecutor = PurchaseExecutor()
    val historyFetcher = HistoryFetcher()

    fun applyBillingMode(mode: String?) {
        billingMode = mode
    }

    fun addPurchaseErrorListener(listener: PurchaseErrorListener) {
        errorListeners.add(listener)
    }

    fun removePurchaseErrorListener(listener: PurchaseErrorListener) {
        errorListeners.remove(listener)
    }

    fun addPurchaseUpdateListener(listener: PurchaseUpdateListener) {
        updateListeners.add(listener)
    }

    fun removePurchaseUpdateListener(listener: PurchaseUpdateListener) {
        updateListeners.remove(listener)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // An OK code with a null list goes to the error listeners, as does every non-OK code.
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            for (listener in updateListeners) listener.onPurchaseUpdated(purchases)
        } else {
            for (listener in errorListeners) listener.onPurchaseError(result)
        }
    }

    /**
     * Each of these four calls delegates to ListenerSetupJob, chosen by an integer. The result is
     * untyped, which is why BillingSession compares or casts it.
     */
    suspend fun endConnection() = ListenerSetupJob(0, this)()

    suspend fun nextPurchaseError() = ListenerSetupJob(1, this)()

    suspend fun nextPurchaseUpdate() = ListenerSetupJob(2, this)()

    suspend fun initConnection() = ListenerSetupJob(3, this)()

    /** Product details of one Play product type for the given ids. */
    suspend fun queryProductDetails(skus: List<String>, productType: String): List<ProductDetails> {
        val client = billingClient ?: throw OpenIapErrors.notConnected
        // Every id is sent with the same Play type, so in-app and subscription ids need separate
        // queries.
        val params = QueryProductDetailsParams.newBuilder().setProductList(skus.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }).build()
        // The callback resumes with the details list on OK. Any other code becomes
        // QueryProductError.INSTANCE, without the store's code or message.
        return suspendCancellableCoroutine { continuation ->
            client.queryProductDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingResponseCode.OK) continuation.resume(details)
                else continuation.resumeWithException(QueryProductError.INSTANCE)
            }
        }
    }

    inner class PurchaseExecutor {
        suspend fun execute(request: PurchaseRequest) {
            val client = billingClient ?: throw OpenIapErrors.notConnected
            // The android slot wins over google. With both null the purchase fails with
            // PurchaseError.INSTANCE before any query.
            val params = request.props.request.let { it.android ?: it.google } ?: throw PurchaseError.INSTANCE
            // All is queried as INAPP here.
            val productType = if (request.type == ProductQueryType.Subs) PlayProductType.SUBS else PlayProductType.INAPP
            // Offers exist only on subscription params; plain purchase params give an empty list.
            val offers = (params as? SubscriptionAndroidParams)?.subscriptionOffers.orEmpty()
            // The token comes from the offer whose sku equals the productId, or else from the
            // product's first subscription offer. In-app products without offers get none.
            // Example: offers [tokA for premium] with products premium and basic give tokA for
            // premium and basic's first offer token.
            val products = queryProductDetails(params.skus, productType).map { details ->
                val offerToken = offers.firstOrNull { it.sku == details.productId }?.offerToken
                    ?: details.subscriptionOfferDetails?.firstOrNull()?.offerToken
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                    .apply { if (offerToken != null) setOfferToken(offerToken) }.build()
            }
            val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(products)
                .setIsOfferPersonalized(params.isOfferPersonalized)
            params.obfuscatedAccountId?.let { flow.setObfuscatedAccountId(it) }
            params.obfuscatedProfileId?.let { flow.setObfuscatedProfileId(it) }
            // Only the launch result is checked here. The purchase outcome arrives later through
            // onPurchasesUpdated.
            val result = client.launchBillingFlow(context as Activity, flow.build())
            // Any non-OK launch code becomes PurchaseError.INSTANCE.
            if (result.responseCode != BillingResponseCode.OK) throw PurchaseError.INSTANCE
        }
    }

    inner class HistoryFetcher {
        /** Purchase history of both product types; an empty sku list keeps every record. */
        suspend fun fetch(skus: List<String>): List<HistoryRecord> {
            val client = billingClient ?: throw OpenIapErrors.notConnected
            // INAPP is queried before SUBS and the results are concatenated. A failure in either
            // query throws and discards both. A record is kept when any of its products is in
            // skus.
            return listOf(PlayProductType.INAPP, PlayProductType.SUBS).flatMap { type ->
                suspendCancellableCoroutine<List<PurchaseHistoryRecord>> { continuation ->
                    val params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
                    // On OK, a null record list becomes an empty list.
                    client.queryPurchaseHistoryAsync(params) { result, records ->
                        if (result.responseCode == BillingResponseCode.OK) continuation.resume(records.orEmpty())
                        else continuation.resumeWithException(IllegalStateException(result.debugMessage))
                    }
                }
            }.filter { record -> skus.isEmpty() || record.products.any { it in skus } }.map(::HistoryRecord)
        }
    }
}
