/*
 * Computes a User-Agent string once at construction. It holds OkHttp's own agent, the device
 * maker, model and Android release in brackets, and the locale language. It ends with the app
 * versionCode and the install and last-update instants in ISO form without millis, for example
 * okhttp/x [Maker;Model;Android 9] en, v42 {install / update}.
 */
package mobi.prironix.common.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import mobi.prironix.common.utils.AndroidUtils;

import okhttp3.internal.Version;

import org.joda.time.Instant;
import org.joda.time.format.ISODateTimeFormat;

public final class UserAgentBuilder {
    private final String userAgent;

    public UserAgentBuilder(Context context) {
        this.userAgent = buildUserAgent(context, Version.userAgent());
    }

    private String buildUserAgent(Context context, String okUserAgent) {
        PackageInfo pi = AndroidUtils.getAppPackageInfo(context);
        return String.format("%s [%s;%s;Android %s] %s, v%s {%s / %s}",
                okUserAgent, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, AndroidUtils.getLocale(context).getLanguage(),
                String.valueOf(pi.versionCode), new Instant(pi.firstInstallTime).toString(ISODateTimeFormat.dateTimeNoMillis()),
                new Instant(pi.lastUpdateTime).toString(ISODateTimeFormat.dateTimeNoMillis()));
    }

    public String getUserAgent() {
        return userAgent;
    }
}
