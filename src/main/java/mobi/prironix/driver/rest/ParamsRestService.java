/*
 * Retrofit interface for reference data from the params service. It covers location parameters,
 * the driver service list, car parameters and usage, rate and radius presets, standard car photo
 * links and a payment id. Every call is a GET with no body. Car-specific results are narrowed by
 * category and class query parameters. Most calls name the semicolon-joined location header group
 * alongside Terminal, Version and Locale.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.rest.common.LocationParamsResponse;
import mobi.prironix.driver.model.rest.response.CarParamResponse;
import mobi.prironix.driver.model.rest.response.CarUsageResponse;
import mobi.prironix.driver.model.rest.response.RadiusSelectorPresetResponse;
import mobi.prironix.driver.model.rest.response.RatePresetResponse;
import mobi.prironix.driver.model.rest.response.ServiceListResponse;
import mobi.prironix.driver.model.rest.response.StandardCarPhotoResponse;
import mobi.prironix.driver.model.rest.response.payment.PaymentIdResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

@ServiceEndpoint(headerName = "Params-Service-Endpoint", domain = "params.static.rideapp.example")
public interface ParamsRestService {

    /**
     * This is the only call here under the common path prefix rather than the driver one, and it
     * names neither Terminal nor Version.
     */
    @SetHeaders({"Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/common/v2.0/params")
    Call<LocationParamsResponse> locationParams();

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/services")
    Call<ServiceListResponse> driverParams();

    /**
     * This is the only call here that does not name the location header group. It filters by
     * car-code and color as well as by category and class, and passes the enum values as query
     * parameters.
     */
    @SetHeaders({"Terminal", "Version", "Locale"})
    @GET("/driver/v2.0/params/car/standard-photo/links")
    Call<StandardCarPhotoResponse> standardCarPhotoLinks(@Query("category") Category category,
                                                         @Query("class") CarClass carClass,
                                                         @Query("car-code") String carCode,
                                                         @Query("color") CarColor color);

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/car")
    Call<CarParamResponse> carParams();

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/car/usage")
    Call<CarUsageResponse> carUsageParams(@Query("category") Category category,
                                          @Query("class") CarClass carClass);

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/rates")
    Call<RatePresetResponse> ratePreset(@Query("category") Category category,
                                        @Query("class") CarClass carClass);

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/radiuses")
    Call<RadiusSelectorPresetResponse> radiusSelectorPreset(@Query("category") Category category,
                                                            @Query("class") CarClass carClass);

    /**
     * This is the only call here that names Id-Driver, and it leaves out Terminal and Version.
     */
    @SetHeaders({"Id-Driver", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/params/payment/id")
    Call<PaymentIdResponse> getPaymentId();

}
