/*
 * Picks one of five setup actions by a numeric case, casting the receiver to the type that case
 * needs. Cases 0 and 3 run the disconnect or start-connection job on the IO dispatcher; 1 and 2
 * suspend until an error or update listener adapter resumes them; any other case runs the receiver
 * as a setup block.
 */
package app.billing2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import listeners.ErrorListenerAdapter
import listeners.UpdateListenerAdapter
import setup.SetupBlock

internal class ListenerSetupJob(private val caseId: Int, private val receiver: Any) {
    /**
     * A receiver of the wrong type for its case makes the cast throw.
     */
    suspend operator fun invoke(): Any? = when (caseId) {
        0 -> {
            val module = receiver as OpenIapModule
            withContext(Dispatchers.IO) { DisconnectJob(module).invoke() }
        }
        1 -> {
            val module = receiver as OpenIapModule
            suspendCancellableCoroutine { continuation ->
                val wrapped = ErrorListenerAdapter(module::removePurchaseErrorListener, continuation)

                module.addPurchaseErrorListener(wrapped)

                // Removes the adapter on cancellation so that a cancelled wait leaves no listener
                // registered with the module.
                continuation.invokeOnCancellation {
                    module.removePurchaseErrorListener(wrapped)
                }
            }
        }
        2 -> {
            val module = receiver as OpenIapModule
            suspendCancellableCoroutine { continuation ->
                val wrapped = UpdateListenerAdapter(module::removePurchaseUpdateListener, continuation)

                module.addPurchaseUpdateListener(wrapped)

                continuation.invokeOnCancellation {
                    module.removePurchaseUpdateListener(wrapped)
                }
            }
        }

        3 -> {
            val module = receiver as OpenIapModule
            withContext(Dispatchers.IO) { StartConnectionJob(module).invoke() }
        }
        else -> {
            val block = receiver as SetupBlock
            block()
        }
    }
}
