/*
 * Holds every request on the calling thread for three seconds before passing it on unchanged. If
 * the sleep is interrupted, the stack trace is printed and the request proceeds at once.
 */
package mobi.prironix.common.config.okhttp3;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TestNetworkDelayInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        try {
            TimeUnit.SECONDS.sleep(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return chain.proceed(request);
    }
}
