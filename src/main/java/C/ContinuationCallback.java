package C;

import android.os.OutcomeReceiver;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/** Resumes the continuation with the platform call's result or its error. */
public final class ContinuationCallback implements OutcomeReceiver {
    public final Continuation continuation;

    public ContinuationCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onResult(Object result) {
        continuation.resumeWith(result);
    }

    @Override
    public final void onError(Throwable error) {
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
