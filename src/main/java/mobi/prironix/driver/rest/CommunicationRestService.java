/*
 * Retrofit interface for the communication service. It has one GET that fetches descriptions of
 * driver app updates and one POST that submits driver feedback.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.FeedbackRequest;
import mobi.prironix.driver.model.rest.response.DriverUpdateDescriptionItemsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

@ServiceEndpoint(headerName = "Communication-Service-Endpoint", domain = "communication.ua.rideapp.example")
public interface CommunicationRestService {

    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @GET("/common/v2.0/communication/driver/update-descriptions")
    Call<DriverUpdateDescriptionItemsResponse> getUpdateDescriptions();

    /**
     * Feedback names the widest header set in this interface: it adds Os, Model and the
     * semicolon-joined location group to the headers the update call names. The server answers
     * with an empty body.
     */
    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale", "Os", "Model", "Lng;Lat;Country;State;City;Locality"})
    @POST("/common/v2.0/communication/feedback/driver")
    Call<EmptyBodyResponse> sendFeedback(@Body FeedbackRequest feedbackRequest);

}
