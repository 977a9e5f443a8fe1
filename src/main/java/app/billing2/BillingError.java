package app.billing2;

/** Base of the billing errors; errorName is the code replied for any of them. */
public abstract class BillingError extends Exception {
    public static final String errorName = "billing-error";

    public abstract String getErrorCode();
}
