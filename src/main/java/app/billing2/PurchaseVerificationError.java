/*
 * Billing error for a failed purchase verification, whose message appends the provider's error
 * text to a fixed prefix.
 */
package app.billing2;

public final class PurchaseVerificationError extends BillingError {
    public final String errorCode;
    public final String message;

    public PurchaseVerificationError(String providerError) {
        super();
        this.errorCode = "purchase-verification-failed";
        // String.concat throws NullPointerException if providerError is null.
        this.message = "Purchase verification failed: ".concat(providerError);
    }

    @Override
    public final String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
