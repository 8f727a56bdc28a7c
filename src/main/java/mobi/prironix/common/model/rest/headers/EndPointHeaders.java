/*
 * Defines header names for per-service endpoints plus a reset header. A static helper returns the
 * service endpoint names as one read-only list.
 */
package mobi.prironix.common.model.rest.headers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Header names of client endpoints to the different service components.
 */

public interface EndPointHeaders {

    /**
     * Not included in getEndpointHeaderNames, so code that iterates that list never sees this
     * header.
     */
    String ResetAllEndpoints = "Reset-All-Endpoints";

    String ParamsServiceEndpoint = "Params-Service-Endpoint";
    String MediaServiceEndpoint = "Media-Service-Endpoint";
    String WorkServiceEndpoint = "Work-Service-Endpoint";
    String RatingServiceEndpoint = "Rating-Service-Endpoint";
    String SettingsServiceEndpoint = "Settings-Service-Endpoint";
    String HistoryServiceEndpoint = "History-Service-Endpoint";
    String PaymentServiceEndpoint = "Payment-Service-Endpoint";
    String CommunicationServiceEndpoint = "Communication-Service-Endpoint";
    String LocationServiceEndpoint = "Location-Service-Endpoint";
    String LikeServiceEndpoint = "Like-Service-Endpoint";

    /**
     * Builds a new list of all ten service endpoint header names on each call, in the order
     * written here. The unmodifiable wrapper makes add, remove and set throw
     * UnsupportedOperationException. A service constant added above but not here is skipped by
     * callers that iterate this list.
     */
    static List<String> getEndpointHeaderNames() {
        return Collections.unmodifiableList(Arrays.asList(
                SettingsServiceEndpoint,
                ParamsServiceEndpoint, PaymentServiceEndpoint,
                HistoryServiceEndpoint, WorkServiceEndpoint,
                LocationServiceEndpoint, CommunicationServiceEndpoint,
                LikeServiceEndpoint, MediaServiceEndpoint,
                RatingServiceEndpoint
        ));
    }
}
