package measurement

import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** URIs to register as sources for one input event, each in its own child of the scope. */
class ScopeRequest(val uris: List<Uri>, val inputEvent: InputEvent?) {
    fun launchIn(scope: CoroutineScope, client: MeasurementClient) {
        for (uri in uris) scope.launch { client.registerSource(uri, inputEvent) }
    }
}
