package app.deeplink

import android.net.Uri
import android.view.InputEvent

/**
 * Registers an attribution source for the given input event.
 */
internal class DeepLinkEventJob(
    private val source: DeepLinkSource,
    private val uri: Uri,
    private val event: InputEvent,
) {
    /**
     * Exceptions from registerSource reach the caller; nothing is caught here.
     */
    suspend operator fun invoke() {
        source.measurementApi.registerSource(uri, event)
    }
}
