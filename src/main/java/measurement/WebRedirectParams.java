/*
 * Wraps one platform DeletionRequest in a public final field for the web-redirect call.
 */
package measurement;

import android.adservices.measurement.DeletionRequest;

public final class WebRedirectParams {
    public final DeletionRequest request;

    public WebRedirectParams(DeletionRequest request) {
        this.request = request;
    }
}
