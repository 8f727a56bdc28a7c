/*
 * Declares Retrofit PUT calls that send driver settings changes. Each call takes one body object
 * and returns an unexecuted Call whose response type is EmptyBodyResponse. All seven methods carry
 * the same four header names in @SetHeaders, and the caller decides whether to run each Call
 * synchronously or enqueue it.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.update.UpdateCarRequest;
import mobi.prironix.driver.model.rest.request.update.UpdateCarUsageFuelRequest;
import mobi.prironix.driver.model.rest.request.update.UpdateContactsRequest;
import mobi.prironix.driver.model.rest.request.update.UpdateDocumentLinksRequest;
import mobi.prironix.driver.model.rest.request.update.UpdateServicesRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

@ServiceEndpoint(domain = "settings.ua.prironix.mobi", headerName = "Settings-Service-Endpoint")
public interface SettingsRestService {

    /**
     * Retrofit serializes the argument with the converter configured on its Retrofit instance and
     * sends it as the PUT body. Nothing is sent until the returned Call is executed or enqueued,
     * and a Call can run only once, so clone it to retry.
     */
    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/car")
    Call<EmptyBodyResponse> updateCar(@Body UpdateCarRequest request);

    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/car/usage-fuel")
    Call<EmptyBodyResponse> updateCarUsageFuel(@Body UpdateCarUsageFuelRequest request);


    /**
     * Unlike the request-specific methods, this one sends the shared RadiusSelector model directly
     * as the body. updateRate sends Rate the same way.
     */
    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/selector")
    Call<EmptyBodyResponse> updateRadiusSelector(@Body RadiusSelector selector);


    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/rate")
    Call<EmptyBodyResponse> updateRate(@Body Rate rate);


    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/services")
    Call<EmptyBodyResponse> updateServices(@Body UpdateServicesRequest request);


    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/contacts")
    Call<EmptyBodyResponse> updateContacts(@Body UpdateContactsRequest request);


    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/settings/document-links")
    Call<EmptyBodyResponse> updateDocumentLinks(@Body UpdateDocumentLinksRequest request);
}
