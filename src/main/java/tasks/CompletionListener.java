package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared by two raced tasks: the first success sets the result, the first failure the exception.
 * done records the first cancellation, so the second one cancels the shared token.
 */
public final class CompletionListener implements Continuation {
    public final TaskCompletionSource source;
    public final AtomicBoolean done;
    public final CancellationTokenSource cancellation;
    public final int kind;

    public CompletionListener(TaskCompletionSource source, AtomicBoolean done, CancellationTokenSource cancellation, int kind) {
        this.source = source;
        this.done = done;
        this.cancellation = cancellation;
        this.kind = kind;
    }

    @Override
    public final Object then(Task task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        } else if (done.getAndSet(true)) {
            cancellation.cancel();
        }
        return Tasks.forResult(null);
    }
}
