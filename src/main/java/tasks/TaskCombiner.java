package tasks;

import C0.CompletionListener;

import R3.h_2;
import R3.i;
import R3.l_2;
import R3.p;

import I0.DirectExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import Y4.CancellationSource;

public abstract class TaskCombiner {
    public static final DirectExecutor DIRECT_EXECUTOR = new DirectExecutor(1);

    /**
     * Both tasks report to one listener, which shares the same completion source, AtomicBoolean
     * and cancellation source; the caller gets the completion source's task.
     */
    public static p raceTasks(h_2 firstTask, h_2 secondTask) {
        CancellationSource cancellationSource = new CancellationSource(25);
        i completionSource = new i((l_2) cancellationSource.token);
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        CompletionListener listener = new CompletionListener(completionSource, atomicBoolean, cancellationSource, 6);
        DirectExecutor directExecutor = DIRECT_EXECUTOR;
        // The same executor and listener go to both tasks, so whichever completes reaches the same
        // shared state.
        firstTask.c(directExecutor, listener);
        secondTask.c(directExecutor, listener);
        return completionSource.a;
    }
}
