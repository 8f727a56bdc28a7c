/*
 * Chooses, for each order, the backend that receives the driver's status updates during a trip,
 * and returns one OrderStatusRestService either way. A partner order gets a new Retrofit client
 * aimed at the endpoint and API key stored for the order's creator, with an interceptor that adds
 * partner headers. Any other order goes through the shared RestService client for
 * ClientOrderStatusRestService. The two private proxies only forward calls, so callers need not
 * know which backend they hold. init must run first.
 */
package mobi.prironix.driver.rest;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mobi.prironix.common.config.retrofit.BigDecimalConverterFactory;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestComponentFactory;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;
import mobi.prironix.driver.storage.PartnersLocalStore;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class OrderStatusRestManager {

    /**
     * Built once and shared by every partner Retrofit instance, so the Gson settings from
     * GsonUtils apply to all partner request and response bodies.
     */
    private static final Converter.Factory jsonConverterFactory =
            GsonConverterFactory.create(GsonUtils.createCustomBuilder()
                    .create());

    private static final Converter.Factory bigDecimalConverterFactory = new BigDecimalConverterFactory();

    /**
     * This field and the two store fields stay null until init runs, and the partner path reads
     * all three.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor;

    private static AccountLocalStore accountLocalStore;

    private static PartnersLocalStore partnersLocalStore;

    /**
     * Call this with the application context before asking for any service. Calling it again
     * replaces the logging interceptor and both store references.
     */
    public static void init(Context applicationContext) {
        httpLoggingInterceptor = RestComponentFactory.buildLoggingInterceptor(applicationContext);
        accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
        partnersLocalStore = LocalStoreFactory.getLocalStore(PartnersLocalStore.class);
    }

    public static OrderStatusRestService getOrderStatusRestService(Order order) {
        // The branch depends only on the order's partner flag. The creator id is the key into the
        // partner store.
        if (order.isPartnerOrderType()) {
            long creator = order.getCreator();
            // If the creator has no stored partner entry, the method fails here with
            // IllegalArgumentException instead of building a client with no endpoint or key.
            if (!partnersLocalStore.hasPartner(creator)) {
                throw new IllegalArgumentException("Partner not registered: " + creator);
            }
            String endPoint = partnersLocalStore.getEndPoint(creator);
            String apiKey = partnersLocalStore.getApiKey(creator);

            // A new Retrofit and OkHttpClient are built on every partner call. resolve("/") keeps
            // only the scheme, host and port of the stored endpoint, so the absolute paths in
            // PartnerOrderStatusRestService start at the server root. HttpUrl.get throws
            // IllegalArgumentException for a malformed endpoint. Retrofit consults the converter
            // factories in the order they are added.
            PartnerOrderStatusRestService service = new Retrofit.Builder()
                    .client(build(apiKey))
                    .baseUrl(HttpUrl.get(endPoint).resolve("/"))
                    .addConverterFactory(jsonConverterFactory)
                    .addConverterFactory(bigDecimalConverterFactory)
                    .build()
                    .create(PartnerOrderStatusRestService.class);
            return new PartnerOrderStatusRestServiceProxy(service);
        } else {
            ClientOrderStatusRestService service = RestService.getService(ClientOrderStatusRestService.class);
            return new ClientOrderStatusRestServiceProxy(service);
        }
    }

    /**
     * Both timeouts are 15 seconds. The header interceptor is added before the logging one, so the
     * logging interceptor sees the request with the added headers.
     */
    private static OkHttpClient build(String apiKey) {
        return new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new PartnerHeadersInterceptor(apiKey))
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    private static class PartnerHeadersInterceptor implements Interceptor {

        private final String apiKey;

        private PartnerHeadersInterceptor(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(createRequestWithRequiredHeaders(chain.request()));
        }

        /**
         * Owner is always set and replaces any value already present, while Id-Driver and Api-Key
         * are added only when the request lacks them. The driver id is read from the account store
         * each time a request is sent.
         */
        private Request createRequestWithRequiredHeaders(Request originalRequest) {
            Request.Builder requestWithHeadersBuilder = originalRequest.newBuilder();
            Headers headers = originalRequest.headers();
            requestWithHeadersBuilder.header("Owner", "RideApp");
            if (headers.get("Id-Driver") == null) {
                requestWithHeadersBuilder.header("Id-Driver", String.valueOf(accountLocalStore.getIdAccount()));
            }
            if (headers.get("Api-Key") == null) {
                requestWithHeadersBuilder.header("Api-Key", apiKey);
            }
            return requestWithHeadersBuilder.build();
        }

    }

    /**
     * Forwards each status call unchanged to the partner Retrofit service so that it fits the
     * shared OrderStatusRestService type.
     */
    private static final class PartnerOrderStatusRestServiceProxy implements OrderStatusRestService {

        private final PartnerOrderStatusRestService service;

        private PartnerOrderStatusRestServiceProxy(PartnerOrderStatusRestService service) {
            this.service = service;
        }

        @Override
        public Call<EmptyBodyResponse> leftToClient(OrderStateRequest orderStateRequest) {
            return service.leftToClient(orderStateRequest);
        }

        @Override
        public Call<EmptyBodyResponse> waitingClient(OrderStateRequest orderStateRequest) {
            return service.waitingClient(orderStateRequest);
        }

        @Override
        public Call<EmptyBodyResponse> wentToDestination(OrderStateRequest orderStateRequest) {
            return service.wentToDestination(orderStateRequest);
        }

    }

    /**
     * Does the same forwarding for the regular work-service interface.
     */
    private static final class ClientOrderStatusRestServiceProxy implements OrderStatusRestService {

        private final ClientOrderStatusRestService service;

        private ClientOrderStatusRestServiceProxy(ClientOrderStatusRestService service) {
            this.service = service;
        }

        @Override
        public Call<EmptyBodyResponse> leftToClient(OrderStateRequest orderStateRequest) {
            return service.leftToClient(orderStateRequest);
        }

        @Override
        public Call<EmptyBodyResponse> waitingClient(OrderStateRequest orderStateRequest) {
            return service.waitingClient(orderStateRequest);
        }

        @Override
        public Call<EmptyBodyResponse> wentToDestination(OrderStateRequest orderStateRequest) {
            return service.wentToDestination(orderStateRequest);
        }

    }

}
