package tasks;

import R3.p;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {
    public final ExecutorService executorService;
    public final Object lock = new Object();
    public p lastTask = c2.a_2.g(null);

    public SerialExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Each runnable is chained onto the previous task under the lock, so enqueued work runs on
     * executorService one after another, in call order.
     */
    public final p enqueue(Runnable runnable) {
        synchronized (this.lock) {
            this.lastTask = this.lastTask.c(this.executorService, new n0.RunnableContinuation(12, runnable));
            return this.lastTask;
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        this.executorService.execute(runnable);
    }
}
