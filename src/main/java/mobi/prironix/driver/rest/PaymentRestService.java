/*
 * Retrofit interface for the payment service. It encodes a payment for a given cost, pages through
 * payment history, and starts a payment between a national currency and a payment currency.
 */
package mobi.prironix.driver.rest;

import java.math.BigDecimal;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.driver.model.rest.response.InitPaymentResponse;
import mobi.prironix.driver.model.rest.response.PaymentHistoryResponse;
import mobi.prironix.driver.model.rest.response.payment.PaymentEncodeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

@ServiceEndpoint(headerName = "Payment-Service-Endpoint", domain = "payment.ua.rideapp.example")
public interface PaymentRestService {

    /**
     * The cost goes out as a BigDecimal query value.
     */
    @SetHeaders({"Terminal", "Version", "Id-Driver", "Locale"})
    @GET("/driver/v2.0/payment/encode")
    Call<PaymentEncodeResponse> encodePayment(@Query("cost") BigDecimal cost);

    /**
     * Paging is left to the caller, who passes offset and limit as query values on every request.
     */
    @SetHeaders({"Terminal", "Version", "Id-Driver", "Locale"})
    @GET("/driver/v2.0/payment/history")
    Call<PaymentHistoryResponse> getPaymentHistory(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Only the init call names the location header group, in addition to the four headers the
     * other payment calls share.
     */
    @SetHeaders({"Terminal", "Version", "Id-Driver", "Locale", "Lng;Lat;Country;State;City;Locality"})
    @GET("/driver/v2.0/payment/init")
    Call<InitPaymentResponse> initPayment(@Query("national") CurrencyUnit national, @Query("payment") CurrencyUnit payment);

}
