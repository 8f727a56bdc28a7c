/*
 * Retrofit interface for driver sign-up and sign-in on the settings service. It validates phones,
 * runs a login check, sends the registration SMS, creates the account and logs in. None of these
 * calls names Id-Driver.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.driver.model.rest.request.CheckLoginRequest;
import mobi.prironix.driver.model.rest.request.LoginRequest;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.request.ValidatePhonesRequest;
import mobi.prironix.driver.model.rest.response.CheckLoginResponse;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.model.rest.response.SignUpResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

@ServiceEndpoint(headerName = "Settings-Service-Endpoint", domain = "settings.ua.rideapp.example")
public interface RegistrationRestService {

    /**
     * Phone validation is a PUT that returns an empty body, while the other four calls are POSTs.
     */
    @SetHeaders({"Terminal", "Version", "Locale"})
    @PUT("/driver/v2.0/registration/validate/phones")
    Call<EmptyBodyResponse> validatePhones(@Body ValidatePhonesRequest validatePhonesRequest);

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @POST("/driver/v2.0/registration/check")
    Call<CheckLoginResponse> check(@Body CheckLoginRequest checkLoginRequest);

    @SetHeaders({"Terminal", "Version", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @POST("/driver/v2.0/registration/sendSms")
    Call<EmptyBodyResponse> sendSms(@Body SendRegistrationSmsRequest smsRequest);

    /**
     * Sign-up names the most headers in this interface, adding Os, Model and Time-Zone to
     * Terminal, Version, Locale and the location group. Login names the same set without the
     * location group.
     */
    @SetHeaders({"Terminal", "Version", "Os", "Model", "Locale", "Time-Zone", "Lng;Lat;Country;State;City;Locality"})
    @POST("/driver/v2.0/registration/signUp")
    Call<SignUpResponse> signUp(@Body SignUpRequest signUpParams);

    @SetHeaders({"Terminal", "Version", "Os", "Model", "Locale", "Time-Zone"})
    @POST("/driver/v2.0/registration/login")
    Call<LoginResponse> login(@Body LoginRequest loginParams);

}
