package measurement;

import A3.ExceptionLogger;

import D6.CoroutineScope;

import h6.Unit;

import k6.Continuation;

import m6.SuspendLambda;

import t6.Function2;

/**
 * Suspend lambda of arity 2, matching the two arguments invoke takes: a CoroutineScope and a
 * Continuation.
 */
public final class MeasurementSuspendLambda extends SuspendLambda implements Function2 {
    public Object value;
    public final MeasurementApi owner;

    public MeasurementSuspendLambda(MeasurementApi measurementApi, Continuation continuation) {
        super(2, continuation);
        this.owner = measurementApi;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MeasurementSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets a fresh instance that keeps the received scope in value, so runs never
        // share state; invoke then starts it with Unit.
        MeasurementSuspendLambda measurementSuspendLambda = new MeasurementSuspendLambda(this.owner, continuation);
        measurementSuspendLambda.value = obj;
        return measurementSuspendLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ExceptionLogger.checkResult(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        throw null;
    }
}
