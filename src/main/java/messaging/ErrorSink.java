/*
 * Callback shape for reporting a failure as code, message and details.
 */
package messaging;

public interface ErrorSink {
    void error(String errorCode, String errorMessage, Object errorDetails);
}
