/*
 * Exposes three measurement operations as CompletableFutures for callers that cannot suspend. Each
 * call starts one job on a shared background scope and converts its Deferred into a future.
 */
package app.deeplink

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import measurement.MeasurementApi
import measurement.MeasurementClient

/** Starts the deep-link measurement jobs and hands their results back as futures. */
class DeepLinkSource(val measurementApi: MeasurementClient) {
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The future completes with the job's result or exception. Cancelling the future cancels the
     * job.
     */
    fun registerSourceAsync(uri: Uri, event: InputEvent): CompletableFuture<Unit> =
        scope.async { DeepLinkEventJob(this@DeepLinkSource, uri, event)() }.asCompletableFuture()

    fun registerTriggerAsync(uri: Uri): CompletableFuture<Unit> =
        scope.async { DeepLinkUriJob(this@DeepLinkSource, uri)() }.asCompletableFuture()

    fun getMeasurementApiStatusAsync(): CompletableFuture<Int> =
        scope.async { DeepLinkStartJob(this@DeepLinkSource)() }.asCompletableFuture()

    companion object {
        // Wraps a platform MeasurementManager in an anonymous MeasurementApi subclass, which
        // serves as the MeasurementClient.
        @JvmStatic
        fun from(manager: MeasurementManager) = DeepLinkSource(object : MeasurementApi(manager) {})
    }
}
