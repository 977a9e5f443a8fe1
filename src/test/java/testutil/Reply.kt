/*
 * Lets a test wait for a ResultCallback reply posted to the Robolectric main looper. On error, it
 * keeps the code and details but not the message.
 */
package testutil

import android.os.Looper
import channel.ResultCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/** Records one reply; await idles the main looper until it comes. */
class Reply : ResultCallback {
    @Volatile var value: Any? = null
    @Volatile var code: String? = null
    @Volatile var details: Any? = null
    /**
     * Counts one reply; later replies still overwrite the fields.
     */
    private val latch = CountDownLatch(1)

    override fun success(result: Any?) {
        value = result
        latch.countDown()
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        code = errorCode
        details = errorDetails
        latch.countDown()
    }

    fun await(): Reply {
        val end = System.currentTimeMillis() + 10_000
        // Idles the looper every 10 ms until a reply comes, failing with "no reply" after ten
        // seconds.
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "no reply" }
        }
        return this
    }
}
