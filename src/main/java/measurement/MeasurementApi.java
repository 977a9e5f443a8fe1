/*
 * Turns the callback-based MeasurementManager calls into suspending calls. Each public method
 * hands off to a static helper that wraps the caller's continuation in a
 * CancellableContinuationImpl, passes the manager an OutcomeReceiver built from it, and returns
 * either COROUTINE_SUSPENDED or the finished value. The manager later resumes the coroutine
 * through that receiver, with the result on success or the error as an exception.
 * runWithCoroutineScope takes a different path and runs a ScopeRequest inside a new child scope
 * through MeasurementSuspendLambda.
 */
package measurement;

import kotlinx.coroutines.CancellableContinuationImpl;

import tasks.DirectExecutor;

import androidx.core.os.OutcomeReceiverKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

import android.adservices.measurement.MeasurementManager;
import android.net.Uri;
import android.view.InputEvent;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public abstract class MeasurementApi extends MeasurementClient {
    public final MeasurementManager measurementManager;

    /**
     * Every call goes through this manager; the class keeps no other state.
     */
    public MeasurementApi(MeasurementManager measurementManager) {
        this.measurementManager = measurementManager;
    }

    public static Object registerWebSourceInternal(MeasurementApi measurementApi, WebSourceParams webSourceParams, Continuation continuation) {
        // The continuation is intercepted first, so a later resume from the manager's callback
        // goes back through the caller's dispatcher instead of running the rest of the coroutine
        // on the callback thread.
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        // initCancellability must run before the continuation is handed out, because it links the
        // continuation to the caller's Job; cancelling the caller then resumes it with a
        // CancellationException.
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.registerWebSource(webSourceParams.request, new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        // getResult gives COROUTINE_SUSPENDED while the manager has not answered. If the receiver
        // has already fired, the returned value is swapped for Unit because the operation has no
        // result, and a reported error is thrown here instead.
        Object result = cancellableContinuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object runWithCoroutineScopeInternal(MeasurementApi measurementApi, ScopeRequest scopeRequest, Continuation continuation) {
        MeasurementSuspendLambda measurementSuspendLambda = new MeasurementSuspendLambda(measurementApi, scopeRequest, null);
        // ScopeCoroutine shares the caller's context and completes the caller's continuation, the
        // same setup coroutineScope uses, so this call finishes only after coroutines launched in
        // the scope have completed, and a failure among them is rethrown to the caller.
        ScopeCoroutine scopeCoroutine = new ScopeCoroutine(continuation.getContext(), continuation);
        // startUndispatchedOrReturn runs the lambda at once on the current thread up to its first
        // suspension instead of dispatching it.
        Object result = UndispatchedKt.startUndispatchedOrReturn(scopeCoroutine, scopeCoroutine, measurementSuspendLambda);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object registerSourceInternal(MeasurementApi measurementApi, Uri uri, InputEvent inputEvent, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.registerSource(uri, inputEvent, new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object registerWebTriggerInternal(MeasurementApi measurementApi, WebTriggerParams webTriggerParams, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.registerWebTrigger(webTriggerParams.request, new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object registerTriggerInternal(MeasurementApi measurementApi, Uri uri, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.registerTrigger(uri, new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object registerWebRedirectInternal(MeasurementApi measurementApi, WebRedirectParams webRedirectParams, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.deleteRegistrations(webRedirectParams.request, new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        Object result = cancellableContinuation.getResult();
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object fetchMeasurementApiStatus(MeasurementApi measurementApi, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        measurementApi.measurementManager.getMeasurementApiStatus(new DirectExecutor(1), OutcomeReceiverKt.asOutcomeReceiver(cancellableContinuation));
        // Unlike the other helpers, this one returns the value from getResult as it is, so a
        // status already reported at this point reaches the caller directly.
        return cancellableContinuation.getResult();
    }

    /**
     * Each public method passes this to its static helper, which does all the work.
     */
    public Object registerWebSource(WebSourceParams webSourceParams, Continuation continuation) {
        return registerWebSourceInternal(this, webSourceParams, continuation);
    }

    public Object runWithCoroutineScope(ScopeRequest scopeRequest, Continuation continuation) {
        return runWithCoroutineScopeInternal(this, scopeRequest, continuation);
    }

    public Object registerSource(Uri uri, InputEvent inputEvent, Continuation continuation) {
        return registerSourceInternal(this, uri, inputEvent, continuation);
    }

    public Object registerWebTrigger(WebTriggerParams webTriggerParams, Continuation continuation) {
        return registerWebTriggerInternal(this, webTriggerParams, continuation);
    }

    public Object registerTrigger(Uri uri, Continuation continuation) {
        return registerTriggerInternal(this, uri, continuation);
    }

    public Object registerWebRedirect(WebRedirectParams webRedirectParams, Continuation continuation) {
        return registerWebRedirectInternal(this, webRedirectParams, continuation);
    }

    public Object getMeasurementApiStatus(Continuation continuation) {
        return fetchMeasurementApiStatus(this, continuation);
    }
}
