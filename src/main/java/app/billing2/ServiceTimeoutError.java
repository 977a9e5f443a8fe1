/*
 * Shared singleton error for a billing request that timed out before the service answered; both
 * accessors return the static constants.
 */
package app.billing2;

public final class ServiceTimeoutError extends BillingError {
    public static final String errorCode = "service-timeout";
    public static final String message = "The request has reached the maximum timeout before billing service responds";
    public static final ServiceTimeoutError INSTANCE = new ServiceTimeoutError();

    @Override
    public final String getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
