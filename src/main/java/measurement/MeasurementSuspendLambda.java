/*
 * Suspend block of arity 2 that runWithCoroutineScope starts in a new scope: create binds the
 * scope to a fresh copy, and invokeSuspend launches the held ScopeRequest in that scope for the
 * owning MeasurementApi.
 */
package measurement;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class MeasurementSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create, and read as a CoroutineScope in invokeSuspend.
     */
    public Object scope;
    public final MeasurementApi owner;
    public final ScopeRequest request;

    public MeasurementSuspendLambda(MeasurementApi measurementApi, ScopeRequest request, Continuation continuation) {
        super(2, continuation);
        this.owner = measurementApi;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((MeasurementSuspendLambda) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Each call gets a fresh instance that keeps the received scope, so runs never
        // share state; invoke then starts it with Unit.
        MeasurementSuspendLambda measurementSuspendLambda = new MeasurementSuspendLambda(this.owner, this.request, continuation);
        measurementSuspendLambda.scope = scope;
        return measurementSuspendLambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure. It then launches the request and
        // returns Unit without suspending, so any waiting comes from the enclosing scope and not
        // from this block.
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        request.launchIn(coroutineScope, owner);
        return Unit.INSTANCE;
    }
}
