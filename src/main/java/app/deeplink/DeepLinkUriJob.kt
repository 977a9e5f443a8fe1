/*
 * Registers a trigger for the given URI with the measurement API.
 */
package app.deeplink

import android.net.Uri

internal class DeepLinkUriJob(
    private val source: DeepLinkSource,
    private val uri: Uri,
) {
    suspend operator fun invoke() {
        source.measurementApi.registerTrigger(uri)
    }
}
