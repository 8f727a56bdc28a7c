/*
 * Declares Retrofit calls for a driver's work session: reading the balance, reporting position,
 * starting and stopping work, and querying concurrent drivers for given prices. Each method
 * returns an unexecuted Call for the caller to run. The @SetHeaders names are fixed per method and
 * differ between calls. Values given as @Header or @Query parameters are supplied by the caller on
 * each call.
 */
package mobi.prironix.driver.rest;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.work.WorkStopRequest;
import mobi.prironix.driver.model.rest.response.DriversConcurrentResponse;
import mobi.prironix.driver.model.rest.response.work.BalanceResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStartResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStopResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@ServiceEndpoint(domain = "work.ua.prironix.mobi", headerName = "Work-Service-Endpoint")
public interface WorkRestService {

    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/work/balance")
    Call<BalanceResponse> getBalance();

    /**
     * Time-Stamp, Lng and Lat are filled from the arguments. Retrofit writes each header value in
     * its string form, so a coordinate is sent as BigDecimal.toString renders it, for example
     * 0.0000001 becomes "1E-7".
     */
    @SetHeaders({"Id-Driver", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @PUT("/driver/v2.0/work/location")
    Call<EmptyBodyResponse> updateCurrentLocation(@Header("Time-Stamp") long timeStamp, @Header("Lng") @NonNull BigDecimal longitude, @Header("Lat") @NonNull BigDecimal latitude);

    /**
     * The installed argument is sent as the Installed header. Only startWork and stopWork also
     * list Time-Zone.
     */
    @SetHeaders({"Id-Driver", "Terminal", "Version", "Locale", "Time-Zone", "Lng;Lat;Country;State;City;Locality"})
    @PUT("/driver/v2.0/work/start")
    Call<WorkStartResponse> startWork(@Header("Installed") @NonNull String installed);

    @SetHeaders({"Id-Driver", "Locale", "Time-Zone", "Lng;Lat;Country;State;City;Locality"})
    @PUT("/driver/v2.0/work/stop")
    Call<WorkStopResponse> stopWork(@Body @NonNull WorkStopRequest request);

    @SetHeaders({"Id-Driver", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/work/concurrent-drivers")
    Call<DriversConcurrentResponse> getConcurrentDrivers(
            @Query("minCost") @NonNull BigDecimal minCost,
            @Query("kmInMinCost") @NonNull BigDecimal kmInMinCost,
            @Query("pricePerKmInCity") @NonNull BigDecimal pricePerKmInCity);
}
