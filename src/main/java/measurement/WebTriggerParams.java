/*
 * Wraps one platform WebTriggerRegistrationRequest in a public final field for web-trigger
 * registration.
 */
package measurement;

import android.adservices.measurement.WebTriggerRegistrationRequest;

public final class WebTriggerParams {
    public final WebTriggerRegistrationRequest request;

    public WebTriggerParams(WebTriggerRegistrationRequest request) {
        this.request = request;
    }
}
