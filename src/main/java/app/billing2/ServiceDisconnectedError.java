/*
 * Shared singleton error for a disconnected Play Store service; getErrorCode and getMessage simply
 * return the two static constants.
 */
package app.billing2;

public final class ServiceDisconnectedError extends BillingError {
    public static final String errorCode = "service-disconnected";
    public static final String message = "Play Store service is not connected";
    public static final ServiceDisconnectedError INSTANCE = new ServiceDisconnectedError();

    @Override
    public final String getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
