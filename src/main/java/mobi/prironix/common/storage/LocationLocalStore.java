/*
 * Persists the account's location: coordinates as decimal strings, plus a hierarchy of country,
 * state, city and locality, each with an id and a display label. Levels that are absent are
 * removed, so the getters can fall back from the most specific stored level to the broadest. A
 * full AccountLocation round-trips through updateSettings and getAccountLocation. The
 * LocationPoint overload replaces only the coordinates and leaves the region data as it was.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.DataScale;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.location.LocationPoint;

public class LocationLocalStore extends AbstractLocalStore {
    protected static final String STORE_NAME = "loc_store";

    protected static final String PREF_LOCALE = "locale";
    protected static final String PREF_LNG = "lng";
    protected static final String PREF_LAT = "lat";
    protected static final String PREF_COUNTRY = "country";
    protected static final String PREF_COUNTRY_LABEL = "country-label";
    protected static final String PREF_STATE = "state";
    protected static final String PREF_STATE_LABEL = "state-label";
    protected static final String PREF_CITY = "city";
    protected static final String PREF_CITY_LABEL = "city-label";
    protected static final String PREF_LOCALITY = "locality";
    protected static final String PREF_LOCALITY_LABEL = "locality-label";

    public LocationLocalStore(Context context) {
        super(context);
    }

    @Override
    public @NonNull
    String getStoreName() {
        return STORE_NAME;
    }

    public boolean hasAccountLocation() {
        // Both coordinates are required; getAccountLocationPoint and getAccountLocation throw
        // without them.
        return prefs.contains(PREF_LNG) && prefs.contains(PREF_LAT);
    }

    public boolean hasCity() {
        return prefs.contains(PREF_CITY);
    }

    public @Nullable String getCity() {
        return prefs.getString(PREF_CITY, null);
    }

    public @Nullable String getCountry() {
        return prefs.getString(PREF_COUNTRY, null);
    }

    public @Nullable String getCurrentLocality() {
        // Falls back to the city id when no locality is stored.
        String locality = prefs.getString(PREF_LOCALITY, null);
        if (locality != null) return locality;
        return prefs.getString(PREF_CITY, null);
    }

    public @Nullable String getCurrentLocationName() {
        // Labels are tried from most to least specific: locality, city, state, country. For
        // example, with only state and country stored, the state label is returned.
        String locality = prefs.getString(PREF_LOCALITY_LABEL, null);
        if (locality != null) return locality;

        String city = prefs.getString(PREF_CITY_LABEL, null);
        if (city != null) return city;

        String state = prefs.getString(PREF_STATE_LABEL, null);
        if (state != null) return state;

        return prefs.getString(PREF_COUNTRY_LABEL, null);
    }

    public @Nullable String getLocationRegionId() {
        // Uses the same order as the label lookup, but with ids.
        String regionId = prefs.getString(PREF_LOCALITY, null);
        if (regionId != null) return regionId;
        regionId = prefs.getString(PREF_CITY, null);
        if (regionId != null) return regionId;
        regionId = prefs.getString(PREF_STATE, null);
        if (regionId != null) return regionId;
        return prefs.getString(PREF_COUNTRY, null);
    }

    public boolean hasLocality() {
        return prefs.contains(PREF_LOCALITY);
    }

    public LocationPoint getAccountLocationPoint() {
        if (!hasAccountLocation()) throw new IllegalStateException("AccountLocation not found");
        // Coordinates are passed as the stored strings, longitude first.
        return new LocationPoint(prefs.getString(PREF_LNG, null), prefs.getString(PREF_LAT, null));
    }

    public @Nullable String getCityLabel() {
        return prefs.getString(PREF_CITY_LABEL, null);
    }

    public @Nullable
    String getLocalityLabel() {
        return prefs.getString(PREF_LOCALITY_LABEL, null);
    }

    public boolean isAccountLocality(@NonNull String localityId) {
        // Checks either level because getCurrentLocality falls back to the city. A missing stored
        // id never matches, since equals with null is false.
        return localityId.equals(prefs.getString(PREF_LOCALITY, null))
                || localityId.equals(prefs.getString(PREF_CITY, null));
    }

    public @NonNull
    AccountLocation getAccountLocation() {
        if (!hasAccountLocation()) throw new IllegalStateException("AccountLocation not found");

        AccountLocation location = new AccountLocation();
        // Coordinates are written with toPlainString, so the strings parse back to BigDecimal
        // without loss.
        location.setLng(new BigDecimal(prefs.getString(PREF_LNG, null)));
        location.setLat(new BigDecimal(prefs.getString(PREF_LAT, null)));

        location.setCountry(prefs.getString(PREF_COUNTRY, null));
        location.setCountryLabel(prefs.getString(PREF_COUNTRY_LABEL, null));
        location.setState(prefs.getString(PREF_STATE, null));
        location.setStateLabel(prefs.getString(PREF_STATE_LABEL, null));
        location.setCity(prefs.getString(PREF_CITY, null));
        location.setCityLabel(prefs.getString(PREF_CITY_LABEL, null));
        location.setLocality(prefs.getString(PREF_LOCALITY, null));
        location.setLocalityLabel(prefs.getString(PREF_LOCALITY_LABEL, null));

        location.setLocale(prefs.getString(PREF_LOCALE, null));

        return location;
    }

    public void updateSettings(@NonNull AccountLocation location) {
        SharedPreferences.Editor editor = prefs.edit();
        // Locale, coordinates and country are always written, and a null country or label removes
        // its key. The coordinates must be non-null, since toPlainString is called on them.
        editor.putString(PREF_LOCALE, location.getLocale())
                .putString(PREF_LNG, location.getLng().toPlainString())
                .putString(PREF_LAT, location.getLat().toPlainString())
                .putString(PREF_COUNTRY, location.getCountry())
                .putString(PREF_COUNTRY_LABEL, location.getCountryLabel());

        // Removing absent levels keeps a previous location's state, city or locality out of the
        // fallback getters. For example, moving from a city to a country-only location would
        // otherwise still report the old city.
        if (location.hasState()) {
            editor.putString(PREF_STATE, location.getState())
                    .putString(PREF_STATE_LABEL, location.getStateLabel());
        } else {
            editor.remove(PREF_STATE).remove(PREF_STATE_LABEL);
        }

        if (location.hasCity()) {
            editor.putString(PREF_CITY, location.getCity())
                    .putString(PREF_CITY_LABEL, location.getCityLabel());
        } else {
            editor.remove(PREF_CITY).remove(PREF_CITY_LABEL);
        }

        if (location.hasLocality()) {
            editor.putString(PREF_LOCALITY, location.getLocality())
                    .putString(PREF_LOCALITY_LABEL, location.getLocalityLabel());
        } else {
            editor.remove(PREF_LOCALITY).remove(PREF_LOCALITY_LABEL);
        }

        editor.apply();
    }

    public void updateSettings(@NonNull LocationPoint location) {
        // Each double is rounded HALF_UP to COORDINATE_SCALE decimal places through its
        // Double.toString form; at a scale of 4, 30.52345 becomes 30.5235. Region ids and labels
        // are left as they were.
        prefs.edit()
                .putString(PREF_LNG, BigDecimal.valueOf(location.getLng()).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP).toPlainString())
                .putString(PREF_LAT, BigDecimal.valueOf(location.getLat()).setScale(DataScale.COORDINATE_SCALE, RoundingMode.HALF_UP).toPlainString())
                .apply();
    }
}
