package mobi.prironix.common.rest;

import android.content.Context;

import mobi.prironix.common.utils.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp parts shared by every client the app builds (REST services, partner order status,
 * Picasso), so all of them log alike.
 */
public final class RestComponentFactory {

    /**
     * BODY logs full headers and bodies in debug builds and on emulators; NONE logs nothing.
     */
    public static HttpLoggingInterceptor buildLoggingInterceptor(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (LogUtils.shouldBeDebugEnabled(context)) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        return logging;
    }

    private RestComponentFactory() {
    }
}
