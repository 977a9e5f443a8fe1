/*
 * Runs submitted work on an ExecutorService; enqueue chains each runnable after the task from the
 * previous enqueue, so queued work keeps submission order.
 */
package tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {
    public final ExecutorService executorService;
    public final Object lock = new Object();
    /**
     * Starts as an already-finished task, so the first enqueue is not held back.
     */
    public Task lastTask = Tasks.forResult(null);

    public SerialExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public final Task enqueue(Runnable runnable) {
        // The lock makes reading and replacing lastTask a single step, so two threads cannot chain
        // onto the same task.
        synchronized (this.lock) {
            this.lastTask = this.lastTask.continueWithTask(this.executorService, new RunnableContinuation(12, runnable));
            return this.lastTask;
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Bypasses the chain, so work given here is not ordered against enqueued work.
        this.executorService.execute(runnable);
    }
}
