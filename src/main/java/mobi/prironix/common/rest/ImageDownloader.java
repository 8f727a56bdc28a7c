/*
 * Lazily builds one Picasso singleton and returns it on every call. It is backed by an OkHttp
 * client that logs traffic, retries failed connections, follows redirects and adds app headers for
 * one host. A shared tag object lets callers pause and resume tagged image requests as a group.
 */
package mobi.prironix.common.rest;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageDownloader {
    public static final Object DEFAULT_IMAGE_TAG = new Object();

    private static boolean init;

    public static Picasso getPicasso(Context context) {
        // Setup runs once per process and must happen before anything else calls Picasso.get(),
        // since Picasso refuses a singleton after one already exists.
        if (!init) {
            AccountLocalStore accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AddRequiredHeaderInterceptor(accountLocalStore))
                    .addNetworkInterceptor(RestComponentFactory.buildLoggingInterceptor(context))
                    .followRedirects(true)
                    .retryOnConnectionFailure(true)
                    .build();
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build());
            init = true;
        }
        return Picasso.get();
    }

    public static void pauseDownload(Context context) {
        // Affects only requests tagged with DEFAULT_IMAGE_TAG; others keep loading.
        getPicasso(context).pauseTag(DEFAULT_IMAGE_TAG);
    }

    public static void resumeDownload(Context context) {
        getPicasso(context).resumeTag(DEFAULT_IMAGE_TAG);
    }

    private static final class AddRequiredHeaderInterceptor implements Interceptor {
        private final AccountLocalStore localStore;

        private AddRequiredHeaderInterceptor(AccountLocalStore localStore) {
            this.localStore = localStore;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Headers are added only for this host and its subdomains; other image hosts get the
            // request unchanged.
            String host = request.url().host();
            // The leading dot keeps look-alike hosts out: img.cabapp.example matches,
            // mycabapp.example does not.
            if (host.equals("cabapp.example") || host.endsWith(".cabapp.example")) {
                Request.Builder builder = request.newBuilder()
                        .addHeader("Owner", "CabApp1")
                        .addHeader("Token", localStore.getDeviceToken());
                return chain.proceed(builder.build());
            }
            return chain.proceed(request);
        }
    }

    private ImageDownloader() {
    }
}
