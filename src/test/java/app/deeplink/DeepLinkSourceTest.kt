/*
 * Exercises DeepLinkSource and its MeasurementApi against a MeasurementService on the Robolectric
 * application, which records each request it receives in received. The future-returning jobs are
 * awaited with a 5-second limit, and a failure set on the service reaches the caller as the cause
 * of an ExecutionException. Web registrations and scoped source launches are checked by comparing
 * the platform request objects that arrive at the service.
 */
package app.deeplink

import adservices.MeasurementService
import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.adservices.measurement.WebSourceRegistrationRequest
import android.adservices.measurement.WebTriggerRegistrationRequest
import android.net.Uri
import android.view.MotionEvent
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import measurement.MeasurementApi
import measurement.ScopeRequest
import measurement.WebRedirectParams
import measurement.WebSourceParams
import measurement.WebTriggerParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.adservices.measurement.WebSourceParams as PlatformWebSource
import android.adservices.measurement.WebTriggerParams as PlatformWebTrigger

@RunWith(RobolectricTestRunner::class)
class DeepLinkSourceTest {
    private val service = MeasurementService(RuntimeEnvironment.getApplication())
    private val source = DeepLinkSource.from(service)
    private val uri = Uri.parse("https://ads.example/source")
    private val trigger = Uri.parse("https://ads.example/trigger")
    private val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0)

    @Test
    fun jobsRegisterSourceAndTriggerAndReadStatus() {
        // Each get waits up to 5 seconds and the jobs run one after another, so received keeps
        // their order.
        source.registerSourceAsync(uri, event).get(5, TimeUnit.SECONDS)
        source.registerTriggerAsync(trigger).get(5, TimeUnit.SECONDS)
        val status = source.getMeasurementApiStatusAsync().get(5, TimeUnit.SECONDS)
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, status)
        // Expected entries: a (uri, event) pair for the source, the bare trigger URI, and null for
        // the status read.
        assertEquals(listOf(uri to event, trigger, null), service.received)
    }

    @Test
    fun managerErrorReachesTheCaller() {
        // Calls after this point fail with the given exception.
        service.failure = SecurityException("caller not allowed")
        val error = assertThrows(ExecutionException::class.java) { source.registerTriggerAsync(trigger).get(5, TimeUnit.SECONDS) }
        // get wraps the failure, so its type and message are checked on the cause.
        assertEquals(SecurityException::class.java, error.cause!!.javaClass)
        assertEquals("caller not allowed", error.cause!!.message)
    }

    @Test
    fun webCallsAndScopedSourcesReachThePlatform() = runBlocking {
        // The cast exposes MeasurementApi's web and scope methods.
        val api = source.measurementApi as MeasurementApi
        val web = WebSourceRegistrationRequest.Builder(listOf(PlatformWebSource.Builder(uri).build()), trigger).build()
        val webTrigger = WebTriggerRegistrationRequest.Builder(listOf(PlatformWebTrigger.Builder(trigger).build()), uri).build()
        val deletion = DeletionRequest.Builder().build()
        // Each wrapper's request reaches the service as the same object, so received holds them in
        // call order.
        api.registerWebSource(WebSourceParams(web))
        api.registerWebTrigger(WebTriggerParams(webTrigger))
        api.registerWebRedirect(WebRedirectParams(deletion))
        assertEquals(listOf(web, webTrigger, deletion), service.received)
        service.received.clear()
        // One child coroutine is launched per URI, and they may finish in either order, so the
        // check compares sets.
        api.runWithCoroutineScope(ScopeRequest(listOf(uri, trigger), event))
        assertEquals(setOf(uri to event, trigger to event), service.received.toSet())
    }
}
