/*
 * Logs unexpected throwables at error level under the ErrorReporter tag.
 */
package errors;

import android.util.Log;

public final class ErrorReporter {
    public static void report(Throwable t) {
        Log.e("ErrorReporter", "Unexpected error", t);
    }
}
