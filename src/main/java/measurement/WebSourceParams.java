/*
 * Wraps one platform WebSourceRegistrationRequest in a public final field for web-source
 * registration.
 */
package measurement;

import android.adservices.measurement.WebSourceRegistrationRequest;

public final class WebSourceParams {
    public final WebSourceRegistrationRequest request;

    public WebSourceParams(WebSourceRegistrationRequest request) {
        this.request = request;
    }
}
