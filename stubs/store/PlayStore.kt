/*
 * Stand-in for the Play Store's billing service (stubs/, see README): a store where nothing is
 * paid. Its products come from a catalogue that the caller fills, it owns no purchase unless a
 * test's own call adds one, and every purchase flow ends cancelled.
 */
package store

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import java.util.concurrent.CopyOnWriteArrayList

class PlayStore(private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val catalogue = CopyOnWriteArrayList<ProductDetails>()
    private val owned = CopyOnWriteArrayList<Pair<String, Purchase>>()
    @Volatile private var connected = false

    /** Adds a product, given as the store's product-details JSON. */
    fun addProduct(json: String) {
        catalogue += ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }.newInstance(json)
    }

    /** Only a test calls this: the store then owns the purchase, given as its JSON. */
    fun addOwnedPurchase(productType: String, json: String) {
        owned += productType to Purchase(json, "")
    }

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    private fun ownedOf(type: String) = owned.filter { it.first == type }.map { it.second }

    private fun find(token: String) = owned.firstOrNull { it.second.purchaseToken == token }

    /**
     * Reports OK at once on the calling thread, while the Play Billing Library binds to the Play
     * service and can fail or answer later.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    override fun endConnection() {
        connected = false
    }

    override fun isReady() = connected

    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val wanted = params.zza().map { (it as QueryProductDetailsParams.Product).let { p -> p.zza() to p.zzb() } }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), catalogue.filter { (it.productId to it.productType) in wanted })
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Nothing is paid in this store"), null)
        return result(BillingResponseCode.OK)
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), ownedOf(params.zza()))

    /**
     * History here holds only what is still owned, so a consumed purchase drops out, whereas the
     * real history keeps it.
     */
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK),
            ownedOf(params.zza()).map { PurchaseHistoryRecord(it.originalJson, it.signature) })

    /**
     * Nothing is marked acknowledged, so later queries show the purchase as its JSON gave it,
     * unlike the real store.
     */
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(
            result(if (find(params.purchaseToken) != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED))

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val purchase = find(params.purchaseToken)
        if (purchase != null) owned.remove(purchase)
        listener.onConsumeResponse(
            result(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("Not offered by this store stand-in")

    /**
     * Every feature is reported unsupported, even subscriptions, whereas the real client answers
     * OK for the features the device has.
     */
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unsupported()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unsupported()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unsupported()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = unsupported()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unsupported()
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unsupported()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unsupported()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unsupported()
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unsupported()
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unsupported()
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unsupported()
}
