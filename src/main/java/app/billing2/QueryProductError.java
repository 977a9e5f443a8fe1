/*
 * Shared singleton error for a failed product query; both accessors return fixed static strings,
 * and code holds the same text as errorCode.
 */
package app.billing2;

public final class QueryProductError extends BillingError {
    public static final String code = "query-product";
    public static final String errorCode = "query-product";
    public static final String message = "Failed to query product";
    public static final QueryProductError INSTANCE = new QueryProductError();

    @Override
    public final String getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
