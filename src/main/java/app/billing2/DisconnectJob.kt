package app.billing2

/** Ends the billing connection and clears the client. */
internal class DisconnectJob(private val module: OpenIapModule) {
    operator fun invoke(): Boolean {
        module.billingClient?.endConnection()
        module.billingClient = null
        return true
    }
}
