/*
 * Combines two Play services tasks into one task backed by a TaskCompletionSource, which a shared
 * CompletionListener settles from the outcomes of both inputs.
 */
package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCombiner {
    public static final DirectExecutor DIRECT_EXECUTOR = new DirectExecutor(1);

    public static Task raceTasks(Task firstTask, Task secondTask) {
        CancellationTokenSource cancellationSource = new CancellationTokenSource();
        // The source is tied to cancellationSource's token, so cancelling that source cancels the
        // returned task if it has not yet completed.
        TaskCompletionSource completionSource = new TaskCompletionSource(cancellationSource.getToken());
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        CompletionListener listener = new CompletionListener(completionSource, atomicBoolean, cancellationSource, 6);
        firstTask.continueWithTask(DIRECT_EXECUTOR, listener);
        secondTask.continueWithTask(DIRECT_EXECUTOR, listener);
        return completionSource.getTask();
    }
}
