/*
 * Reads endpoint values from the headers of every HTTP response and saves them to the endpoints
 * local store. The request first proceeds down the chain. The interceptor then collects each
 * configured header name that the response carries, together with a boolean reset flag, and writes
 * them in a single store call. The response itself is returned unchanged, so later interceptors
 * and callers see it as the server sent it.
 */
package mobi.prironix.common.config.okhttp3;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.rest.headers.EndPointHeaders;
import mobi.prironix.common.storage.EndPointsLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.LogUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import static mobi.prironix.common.utils.LogUtils.LOGI;

public class ExtractEndpointsFromResponseInterceptor implements Interceptor {
    private static final String TAG = LogUtils.makeLogTag(ExtractEndpointsFromResponseInterceptor.class);

    private final List<String> endpointHeaderNames;
    private final EndPointsLocalStore endPointsLocalStore;

    public ExtractEndpointsFromResponseInterceptor() {
        endpointHeaderNames = EndPointHeaders.getEndpointHeaderNames();
        endPointsLocalStore = LocalStoreFactory.getLocalStore(EndPointsLocalStore.class);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        return extractEndpointsHeaders(response);
    }

    private Response extractEndpointsHeaders(Response response) {
        // Boolean.parseBoolean gives false for a missing (null) header and for any value other
        // than a case-insensitive "true".
        String resetAllEndpointsStr = response.header("Reset-All-Endpoints");
        boolean resetAllEndpoints = Boolean.parseBoolean(resetAllEndpointsStr);

        Map<String, String> headers = new HashMap<>();
        for (String endpointName : endpointHeaderNames) {
            String endpoint = response.header(endpointName);
            // Names absent from this response are left out of the map rather than stored as null.
            if (endpoint != null) {
                headers.put(endpointName, endpoint);
            }
        }

        // The store is touched only when there is something to save or a reset is asked for. A
        // reset with no endpoint headers still calls setEndPoints, with an empty map.
        if (!headers.isEmpty() || resetAllEndpoints) {
            endPointsLocalStore.setEndPoints(headers, resetAllEndpoints);

            LOGI(TAG, "Saved %s headers (clearOldValues = %s)", headers.size(), resetAllEndpoints);
        }

        return response;
    }
}
