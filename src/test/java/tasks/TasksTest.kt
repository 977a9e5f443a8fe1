/*
 * Tests SerialExecutor and TaskCombiner.raceTasks with Play services tasks, driving completion by
 * hand. Cancellation is routed through the main looper, so the race checks idle it after each
 * cancel before asserting.
 */
package tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    @Test
    fun serialExecutorRunsWorkInCallOrder() {
        // The pool could run jobs at once, yet their order must still follow the enqueue order.
        val executor = SerialExecutor(Executors.newFixedThreadPool(4))
        val order = Collections.synchronizedList(ArrayList<Int>())
        val done = CountDownLatch(20)
        // Earlier jobs sleep longer (job 0 for 20 ms, job 19 for 1 ms), so any overlap would put
        // later numbers first.
        for (i in 0 until 20) executor.enqueue { Thread.sleep((20 - i).toLong()); order += i; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals((0 until 20).toList(), order)
    }

    /** Token cancellation reaches its task through the main looper. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Cancelling the returned source cancels the paired task through its token.
     */
    private fun cancellable() = CancellationTokenSource().let { it to TaskCompletionSource<Any>(it.token) }

    @Test
    fun raceTakesTheFirstOutcomeAndCancelsWhenBothDo() {
        val first = TaskCompletionSource<Any>()
        val second = TaskCompletionSource<Any>()
        val won = TaskCombiner.raceTasks(first.task, second.task)
        // The second task finishes first, so its result wins and the later first result is
        // ignored.
        second.setResult("second")
        first.setResult("first")
        assertEquals("second", won.result)

        val failing = TaskCompletionSource<Any>()
        val failed = TaskCombiner.raceTasks(failing.task, TaskCompletionSource<Any>().task)
        val error = IllegalStateException("lost")
        failing.setException(error)
        // The first failure wins, and the race keeps the same exception object.
        assertSame(error, failed.exception)

        val (cancelA, a) = cancellable()
        val (cancelB, b) = cancellable()
        val cancelled = TaskCombiner.raceTasks(a.task, b.task)
        cancelA.cancel()
        idle()
        // One cancelled entrant does not settle the race; only both being cancelled does.
        assertFalse(cancelled.isComplete)
        cancelB.cancel()
        idle()
        assertTrue(cancelled.isCanceled)

        val (cancelC, c) = cancellable()
        val d = TaskCompletionSource<Any>()
        val mixed = TaskCombiner.raceTasks(c.task, d.task)
        cancelC.cancel()
        idle()
        // A cancelled entrant is skipped, and the other's later result wins.
        d.setResult("d")
        assertEquals("d", mixed.result)
    }
}
