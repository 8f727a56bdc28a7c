/*
 * Fills each outgoing request with the headers the server expects before passing it down the
 * chain. Every request gets a user agent, the device token and the owner value. Further header
 * names are chosen per endpoint: the request is reduced to a key of upper-case method plus path,
 * and that key picks a list from the map given to the constructor. Each listed name is then filled
 * from device info, the account store or the location store, in most cases only when the caller
 * has not already set it. A name that setHeader does not handle throws IllegalStateException.
 */
package mobi.prironix.common.config.okhttp3;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.rest.Constants;
import mobi.prironix.common.model.rest.UrlKey;
import mobi.prironix.common.model.rest.headers.CommonHeaders;
import mobi.prironix.common.model.rest.headers.LocationHeaders;
import mobi.prironix.common.rest.UserAgentBuilder;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.EncodeUtils;
import mobi.prironix.common.utils.LogUtils;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import static mobi.prironix.common.utils.LogUtils.LOGD;

public class SetRequiredRequestHeadersInterceptor implements Interceptor {

    private static final String TAG = LogUtils.makeLogTag(SetRequiredRequestHeadersInterceptor.class);

    private final Context application;
    private final UserAgentBuilder userAgentBuilder;
    /**
     * Keys come from getUniqueUrl. A request whose key is not in the map gets no extra headers.
     */
    private final Map<UrlKey, List<String>> requiredRestHeaderMap;

    private final AccountLocalStore accountLocalStore;
    private final LocationLocalStore locationLocalStore;

    public SetRequiredRequestHeadersInterceptor(Context application, Map<UrlKey, List<String>> requiredRestHeaderMap) {
        this.application = application;
        this.requiredRestHeaderMap = requiredRestHeaderMap;
        this.userAgentBuilder = new UserAgentBuilder(application);
        this.accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
        this.locationLocalStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = createRequestWithRequiredHeaders(chain.request());

        return chain.proceed(request);
    }

    private Request createRequestWithRequiredHeaders(Request request) {
        String originUrl = getUniqueUrl(request);
        List<String> requiredHeaderNames = getRequiredHeaders(originUrl);

        Request.Builder requestBuilder = request.newBuilder();

        Headers oldHeaders = request.headers();

        // header() replaces any existing value, so these three always override what the caller
        // set, unlike most per-endpoint headers below.
        requestBuilder.header("User-Agent", userAgentBuilder.getUserAgent());
        requestBuilder.header(CommonHeaders.Token, accountLocalStore.getDeviceToken());
        requestBuilder.header(CommonHeaders.Owner, Constants.OwnerValue);
        // Presence checks use oldHeaders, the request's original headers, not what the builder has
        // gathered so far. For this reason the list order can matter when two names write the same
        // header.
        for (String headerName : requiredHeaderNames) {
            setHeader(requestBuilder, oldHeaders, headerName);
        }

        return requestBuilder.build();
    }

    @NonNull
    private List<String> getRequiredHeaders(String originUrl) {
        List<String> requiredHeaderNames = requiredRestHeaderMap.get(new UrlKey(originUrl));

        // An unknown endpoint is logged at debug level and treated as needing no extra headers, so
        // the request still goes out with the three common ones.
        if (requiredHeaderNames == null) {
            LOGD(TAG, "Url %s does not contain any headers: storage=%s", originUrl, requiredRestHeaderMap);

            requiredHeaderNames = Collections.emptyList();
        }
        return requiredHeaderNames;
    }

    private String getUniqueUrl(Request request) {
        StringBuilder b = new StringBuilder(request.method().toUpperCase());
        b.append(' ');

        HttpUrl url = request.url();
        for (int i = 0; i < url.pathSize(); ++i) {
            b.append('/').append(url.pathSegments().get(i));
        }

        return b.toString();
    }

    /**
     * Each branch fills one header name and most skip it when the caller already set it, so a
     * per-request value wins. The CityLabel and LocalityLabel branches always write when a value
     * exists.
     */
    private void setHeader(Request.Builder requestBuilder, Headers oldHeaders, String headerName) {
        if (CommonHeaders.TimeZone.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.TimeZone) == null) {
                requestBuilder.header(headerName, DateTimeUtils.getCurrentTimeZone(application));
            }
        } else if (CommonHeaders.Os.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.Os) == null) {
                requestBuilder.header(headerName, Build.VERSION.RELEASE);
            }
        } else if (CommonHeaders.Model.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.Model) == null) {
                // Manufacturer and model are joined by a semicolon, for example manufacturer "X"
                // and model "Y" give "X;Y".
                requestBuilder.header(headerName, Build.MANUFACTURER + ";" + Build.MODEL);
            }
        } else if (CommonHeaders.Terminal.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.Terminal) == null) {
                requestBuilder.header(headerName, "android");
            }
        } else if (CommonHeaders.Version.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.Version) == null) {
                requestBuilder.header(headerName, String.valueOf(AndroidUtils.getAppPackageInfo(application).versionCode));
            }
        } else if (CommonHeaders.Locale.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.Locale) == null) {
                requestBuilder.header(headerName, AndroidUtils.getLocale(application).getLanguage());
            }
        } else if (CommonHeaders.IdDriver.equals(headerName)) {
            // The driver and client ids both take the same account id. The header is omitted
            // entirely while no account is registered.
            if (oldHeaders.get(CommonHeaders.IdDriver) == null) {
                if (accountLocalStore.isAccountRegistered()) {
                    requestBuilder.header(headerName, String.valueOf(accountLocalStore.getIdAccount()));
                }
            }
        } else if (CommonHeaders.IdClient.equals(headerName)) {
            if (oldHeaders.get(CommonHeaders.IdClient) == null) {
                if (accountLocalStore.isAccountRegistered()) {
                    requestBuilder.header(headerName, String.valueOf(accountLocalStore.getIdAccount()));
                }
            }
        } else if (LocationHeaders.Region.equals(headerName)) {
            if (oldHeaders.get(LocationHeaders.Region) == null) {
                String locationRegionId = locationLocalStore.getLocationRegionId();
                // With no stored region the header is left off rather than sent empty.
                if (locationRegionId != null) {
                    requestBuilder.header(headerName, locationRegionId);
                }
            }
        } else if (LocationHeaders.LocationKeyHeaders.equals(headerName)
                || LocationHeaders.LocationKeyLabelHeaders.equals(headerName)) {
            // Both location key names go through one method; only the label variant adds label
            // headers. Nothing is written when no account location is stored.
            if (locationLocalStore.hasAccountLocation()) {
                setLocationHeaders(requestBuilder, oldHeaders, headerName);
            }
        } else if (LocationHeaders.CityLabel.equals(headerName)) {
            // These labels come from the store's own city label, are URL-encoded and replace any
            // caller value; the header is skipped when the encoded result is null.
            String cityLabel = EncodeUtils.encodeURL(locationLocalStore.getCityLabel());

            if (cityLabel != null) {
                requestBuilder.header(LocationHeaders.CityLabel, cityLabel);
            }
        } else if (LocationHeaders.LocalityLabel.equals(headerName)) {
            String localityLabel = EncodeUtils.encodeURL(locationLocalStore.getLocalityLabel());

            if (localityLabel != null) {
                requestBuilder.header(LocationHeaders.LocalityLabel, localityLabel);
            }

        } else {
            // A name in the configured map with no branch here fails the request. Any header name
            // added to the map needs a matching branch.
            throw new IllegalStateException("Unsupported header: " + headerName);
        }
    }

    /**
     * Only reached after hasAccountLocation returned true, so the stored location is read without
     * a null check.
     */
    private void setLocationHeaders(Request.Builder requestBuilder, Headers oldHeaders, String headerName) {
        AccountLocation accountLocation = locationLocalStore.getAccountLocation();

        if (accountLocation.hasCoordinates()) {
            // Lat and Lng are written as a pair, and only when the caller set neither of them.
            if (oldHeaders.get(LocationHeaders.Lat) == null) {
                if (oldHeaders.get(LocationHeaders.Lng) == null) {
                    requestBuilder.header(LocationHeaders.Lng, accountLocation.getLng().toPlainString());
                    requestBuilder.header(LocationHeaders.Lat, accountLocation.getLat().toPlainString());
                }
            }
        }

        if (accountLocation.hasCountry() && oldHeaders.get(LocationHeaders.Country) == null) {
            requestBuilder.header(LocationHeaders.Country, accountLocation.getCountry());
        }

        if (accountLocation.hasState() && oldHeaders.get(LocationHeaders.State) == null) {
            requestBuilder.header(LocationHeaders.State, accountLocation.getState());
        }

        if (accountLocation.hasCity() && oldHeaders.get(LocationHeaders.City) == null) {
            requestBuilder.header(LocationHeaders.City, accountLocation.getCity());
        }

        if (accountLocation.hasLocality() && oldHeaders.get(LocationHeaders.Locality) == null) {
            requestBuilder.header(LocationHeaders.Locality, accountLocation.getLocality());
        }

        // Label headers are added only for the label key. Each is gated on the matching has-check
        // and a caller-set value, and is URL-encoded. If the list also names CityLabel or
        // LocalityLabel, whichever branch runs later in list order decides the final value,
        // because both check only the original headers.
        if (LocationHeaders.LocationKeyLabelHeaders.equals(headerName)) {
            if (accountLocation.hasCountry() && oldHeaders.get(LocationHeaders.CountryLabel) == null) {
                String countryLabel = EncodeUtils.encodeURL(accountLocation.getCountryLabel());

                if (countryLabel != null) {
                    requestBuilder.header(LocationHeaders.CountryLabel, countryLabel);
                }
            }

            if (accountLocation.hasState() && oldHeaders.get(LocationHeaders.StateLabel) == null) {
                String stateLabel = EncodeUtils.encodeURL(accountLocation.getStateLabel());

                if (stateLabel != null) {
                    requestBuilder.header(LocationHeaders.StateLabel, stateLabel);
                }
            }

            if (accountLocation.hasCity() && oldHeaders.get(LocationHeaders.CityLabel) == null) {
                String cityLabel = EncodeUtils.encodeURL(accountLocation.getCityLabel());

                if (cityLabel != null) {
                    requestBuilder.header(LocationHeaders.CityLabel, cityLabel);
                }
            }

            if (accountLocation.hasLocality() && oldHeaders.get(LocationHeaders.LocalityLabel) == null) {
                String localityLabel = EncodeUtils.encodeURL(accountLocation.getLocalityLabel());

                if (localityLabel != null) {
                    requestBuilder.header(LocationHeaders.LocalityLabel, localityLabel);
                }
            }
        }
    }
}
