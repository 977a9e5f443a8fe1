/*
 * Shared singleton error for a failed purchase: getErrorCode and getMessage return fixed static
 * strings, and code repeats the error code text.
 */
package app.billing2;

public final class PurchaseError extends BillingError {
    public static final String code = "purchase-error";
    public static final String errorCode = "purchase-error";
    public static final String message = "Purchase failed";
    public static final PurchaseError INSTANCE = new PurchaseError();

    @Override
    public final String getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
