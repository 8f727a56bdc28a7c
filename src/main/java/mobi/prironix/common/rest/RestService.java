/*
 * Builds Retrofit service proxies that share one OkHttp client, and collects per-endpoint header
 * lists for that client's header interceptor. init must run first, because it creates the client
 * and the endpoint store that getBaseUrl reads. On the first getService for a class, each declared
 * method's verb and path become a key in a shared map that holds its SetHeaders values or an empty
 * list. The interceptor receives that same map object, so keys added later reach it. clear empties
 * the map and the processed set and drops the client, so init is needed again before getService.
 */
package mobi.prironix.common.rest;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import mobi.prironix.common.annotation.ServiceEndpoint;
import mobi.prironix.common.annotation.SetHeaders;
import mobi.prironix.common.config.okhttp3.ExtractEndpointsFromResponseInterceptor;
import mobi.prironix.common.config.okhttp3.SetRequiredRequestHeadersInterceptor;
import mobi.prironix.common.config.retrofit.BigDecimalConverterFactory;
import mobi.prironix.common.model.rest.UrlKey;
import mobi.prironix.common.storage.EndPointsLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.GsonUtils;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class RestService {
    /**
     * UrlKey must be Comparable, since this skip-list map is created without a comparator.
     */
    private static final Map<UrlKey, List<String>> requiredRestHeaderMap = new ConcurrentSkipListMap<>();
    /**
     * Service classes already scanned, so each class's annotations are read only once until clear.
     */
    private static final Set<Class<?>> processedHeaderAnnotationsServiceClasses = new HashSet<>();
    private static final Converter.Factory jsonConverterFactory = GsonConverterFactory.create(GsonUtils.createCustomBuilder().create());
    private static final Converter.Factory bigDecimalConverterFactory = new BigDecimalConverterFactory();

    private static OkHttpClient okHttpClient;
    private static EndPointsLocalStore endPointsLocalStore;

    public static void init(Context context) {
        okHttpClient = build(context);
        endPointsLocalStore = LocalStoreFactory.getLocalStore(EndPointsLocalStore.class);
    }

    public static void clear() {
        requiredRestHeaderMap.clear();
        okHttpClient = null;
        processedHeaderAnnotationsServiceClasses.clear();
    }

    public static <T> T getService(Class<T> service) {
        String baseUrl = getBaseUrl(service);
        // getBaseUrl runs first, so a class without ServiceEndpoint fails before any scan. A scan
        // that throws leaves the class unmarked, and it is scanned again next time.
        if (!processedHeaderAnnotationsServiceClasses.contains(service)) {
            populateRequiredHeaders(service);
            processedHeaderAnnotationsServiceClasses.add(service);
        }
        // A new Retrofit instance and proxy are built on every call; nothing is cached here.
        return getService(service, baseUrl);
    }

    public static <T> String getBaseUrl(Class<T> service) {
        ServiceEndpoint endpointSpec = DataUtils.require(service.getAnnotation(ServiceEndpoint.class),
                "Missing required endpoint specification for class: " + service);
        String baseUrl = endPointsLocalStore.getEndPointUrl(endpointSpec.headerName());
        if (baseUrl == null) {
            String scheme = endpointSpec.isHttps() ? "https://" : "http://";
            baseUrl = scheme + endpointSpec.domain() + ":" + endpointSpec.port();
        }
        return baseUrl;
    }

    private static <T> void populateRequiredHeaders(Class<T> service) {
        for (Method serviceMethod : service.getDeclaredMethods()) {
            String restUrl = getRestUrl(serviceMethod);
            SetHeaders setHeadersAnnotation = serviceMethod.getAnnotation(SetHeaders.class);
            if (setHeadersAnnotation != null) {
                List<String> headers = Collections.unmodifiableList(Arrays.asList(setHeadersAnnotation.value()));
                // Keys are the verb and path, such as GET users/{id}; the same key from another
                // service overwrites the earlier entry.
                requiredRestHeaderMap.put(new UrlKey(restUrl), headers);
            } else {
                requiredRestHeaderMap.put(new UrlKey(restUrl), Collections.emptyList());
            }
        }
    }

    private static String getRestUrl(Method serviceMethod) {
        String restUrl;
        // Annotations are tested in the order GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS. The
        // first one present decides, and a method with none throws, failing the whole scan.
        GET restGetMethod = serviceMethod.getAnnotation(GET.class);
        if (restGetMethod != null) {
            restUrl = "GET " + restGetMethod.value();
        } else {
            POST restPostMethod = serviceMethod.getAnnotation(POST.class);
            if (restPostMethod != null) {
                restUrl = "POST " + restPostMethod.value();
            } else {
                PUT restPutMethod = serviceMethod.getAnnotation(PUT.class);
                if (restPutMethod != null) {
                    restUrl = "PUT " + restPutMethod.value();
                } else {
                    DELETE restDeleteMethod = serviceMethod.getAnnotation(DELETE.class);
                    if (restDeleteMethod != null) {
                        restUrl = "DELETE " + restDeleteMethod.value();
                    } else {
                        PATCH restPatchMethod = serviceMethod.getAnnotation(PATCH.class);
                        if (restPatchMethod != null) {
                            restUrl = "PATCH " + restPatchMethod.value();
                        } else {
                            HEAD restHeadMethod = serviceMethod.getAnnotation(HEAD.class);
                            if (restHeadMethod != null) {
                                restUrl = "HEAD " + restHeadMethod.value();
                            } else {
                                OPTIONS restOptionsMethod = serviceMethod.getAnnotation(OPTIONS.class);
                                if (restOptionsMethod != null) {
                                    restUrl = "OPTIONS " + restOptionsMethod.value();
                                } else {
                                    throw new IllegalStateException("Missing annotation for method: " + serviceMethod);
                                }
                            }
                        }
                    }
                }
            }
        }
        return restUrl;
    }

    private static <T> T getService(Class<T> service, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(jsonConverterFactory)
                .addConverterFactory(bigDecimalConverterFactory)
                .build();
        return retrofit.create(service);
    }

    private static OkHttpClient build(Context context) {
        // Every service shares 10-second connect, read and write timeouts. The application
        // interceptors set required headers first, then handle endpoints found in responses.
        // Logging is a network interceptor, so it sees requests as actually sent.
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new SetRequiredRequestHeadersInterceptor(context, requiredRestHeaderMap))
                .addInterceptor(new ExtractEndpointsFromResponseInterceptor())
                .addNetworkInterceptor(RestComponentFactory.buildLoggingInterceptor(context))
                .build();
    }

    private RestService() {
    }
}
