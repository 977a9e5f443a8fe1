/*
 * Stand-in for the AdServices measurement service (stubs/, see README): a platform
 * MeasurementManager that keeps each request it is given and answers it through the receiver;
 * the API status is enabled. Set failure to make every call fail with it.
 */
package adservices

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.adservices.measurement.WebSourceRegistrationRequest
import android.adservices.measurement.WebTriggerRegistrationRequest
import android.content.Context
import android.net.Uri
import android.os.OutcomeReceiver
import android.view.InputEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class MeasurementService(context: Context) : MeasurementManager(context) {
    val received = CopyOnWriteArrayList<Any?>()
    @Volatile var failure: Exception? = null

    private fun <T> answer(request: Any?, value: T, executor: Executor, receiver: OutcomeReceiver<T, Exception>) {
        received += request
        val error = failure
        executor.execute { if (error != null) receiver.onError(error) else receiver.onResult(value) }
    }

    override fun registerSource(uri: Uri, event: InputEvent?, executor: Executor?, receiver: OutcomeReceiver<Any, Exception>?) =
        answer(uri to event, Any(), executor!!, receiver!!)

    override fun registerTrigger(uri: Uri, executor: Executor?, receiver: OutcomeReceiver<Any, Exception>?) =
        answer(uri, Any(), executor!!, receiver!!)

    override fun registerWebSource(request: WebSourceRegistrationRequest, executor: Executor?, receiver: OutcomeReceiver<Any, Exception>?) =
        answer(request, Any(), executor!!, receiver!!)

    override fun registerWebTrigger(request: WebTriggerRegistrationRequest, executor: Executor?, receiver: OutcomeReceiver<Any, Exception>?) =
        answer(request, Any(), executor!!, receiver!!)

    override fun deleteRegistrations(request: DeletionRequest, executor: Executor, receiver: OutcomeReceiver<Any, Exception>) =
        answer(request, Any(), executor, receiver)

    /**
     * A device can report MEASUREMENT_API_STATE_DISABLED, but unless failure is set this stub
     * never does.
     */
    override fun getMeasurementApiStatus(executor: Executor, receiver: OutcomeReceiver<Int, Exception>) =
        answer(null, MEASUREMENT_API_STATE_ENABLED, executor, receiver)
}
