package measurement

import android.net.Uri
import android.view.InputEvent

/**
 * The suspend calls that the deep-link jobs make; MeasurementApi implements them over the
 * platform MeasurementManager.
 */
abstract class MeasurementClient {
    abstract suspend fun registerSource(uri: Uri, inputEvent: InputEvent?)

    abstract suspend fun registerTrigger(uri: Uri)

    abstract suspend fun getMeasurementApiStatus(): Int
}
