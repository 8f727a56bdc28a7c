/*
 * Retrofit interface for multipart uploads to the media service: a driver document, and a car
 * photo tagged with category, car code and color. Plain fields go as RequestBody parts named in
 * @Part. The file part carries its own name and content type, so callers must build it as a
 * MultipartBody.Part.
 */
package mobi.prironix.driver.rest;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.driver.model.rest.response.UploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

@ServiceEndpoint(headerName = "Media-Service-Endpoint", domain = "media.static.rideapp.example")
public interface MediaRestService {

    @Multipart
    @POST("/common/v2.0/document/upload")
    Call<UploadResponse> uploadDocument(@Part("idDriver") RequestBody idDriver,
                                        @Part MultipartBody.Part file);

    @Multipart
    @POST("/common/v2.0/car-photo/upload")
    Call<UploadResponse> uploadCarPhoto(@Part("category") RequestBody category,
                                        @Part("car-code") RequestBody carCode,
                                        @Part("color") RequestBody color,
                                        @Part MultipartBody.Part file);

}
