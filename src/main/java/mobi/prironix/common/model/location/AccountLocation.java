/*
 * Holds an account's location as BigDecimal coordinates plus country, state, city and locality
 * ids, their display labels, and a locale string. Instances are built from a server resolve
 * response, from raw coordinates of several types rounded to COORDINATE_SCALE, or by copying
 * another instance, and the setters chain. writeToParcel and the Parcel constructor share one
 * field order, and equals and hashCode cover all eleven fields. getCurrentLocationName and
 * getLocationLabel turn the labels into display text.
 */
package mobi.prironix.common.model.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.common.utils.ToStringUtils;

import static mobi.prironix.common.model.DataScale.COORDINATE_SCALE;

public class AccountLocation implements Parcelable {

    /**
     * Coordinates may be null, as after the no-argument constructor, and hasCoordinates requires
     * both of them.
     */
    private BigDecimal lng;
    private BigDecimal lat;
    /**
     * Region ids; a null id means that level is absent, which the has methods test.
     */
    private String country;
    private String state;
    private String city;
    private String locality;

    /**
     * Display names paired with the ids above; locale records the string passed together with a
     * resolve response.
     */
    private String countryLabel;
    private String stateLabel;
    private String cityLabel;
    private String localityLabel;
    private String locale;

    public AccountLocation() {
    }

    /**
     * BigDecimal and String are immutable, so sharing the references still yields an independent
     * copy.
     */
    public AccountLocation(AccountLocation accountLocation) {
        this.lng = accountLocation.lng;
        this.lat = accountLocation.lat;
        this.country = accountLocation.country;
        this.state = accountLocation.state;
        this.city = accountLocation.city;
        this.locality = accountLocation.locality;

        this.countryLabel = accountLocation.countryLabel;
        this.stateLabel = accountLocation.stateLabel;
        this.cityLabel = accountLocation.cityLabel;
        this.localityLabel = accountLocation.localityLabel;

        this.locale = accountLocation.locale;
    }

    /**
     * The country is read without a presence check, while state, city and locality are copied only
     * when their presence flags are set; otherwise both the id and the label stay null.
     */
    public AccountLocation(LocationResolveResponse response, String locale) {
        this.lng = response.getLng();
        this.lat = response.getLat();

        this.country = response.getCountry().getId();
        this.countryLabel = response.getCountry().getName();

        if (response.isStatePresent()) {
            this.state = response.getState().getId();
            this.stateLabel = response.getState().getName();
        }

        if (response.isCityPresent()) {
            this.city = response.getCity().getId();
            this.cityLabel = response.getCity().getName();
        }

        if (response.isLocalityPresent()) {
            this.locality = response.getLocality().getId();
            this.localityLabel = response.getLocality().getName();
        }

        this.locale = locale;
    }

    /**
     * Keeps the given BigDecimals exactly, with no rescaling, unlike the constructors below.
     */
    public AccountLocation(BigDecimal lng, BigDecimal lat) {
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * Rounds HALF_UP to COORDINATE_SCALE decimal places; BigDecimal.valueOf works from the
     * double's shortest decimal text, so with a scale of 2, 12.345 would become 12.35.
     */
    public AccountLocation(LocationPoint point) {
        this.lng = BigDecimal.valueOf(point.getLng()).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
        this.lat = BigDecimal.valueOf(point.getLat()).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Applies the same rounding to an Android Location's longitude and latitude.
     */
    public AccountLocation(Location location) {
        this.lng = BigDecimal.valueOf(location.getLongitude()).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
        this.lat = BigDecimal.valueOf(location.getLatitude()).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Applies the same rounding to a Maps LatLng.
     */
    public AccountLocation(LatLng latLng) {
        this.lng = BigDecimal.valueOf(latLng.longitude).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
        this.lat = BigDecimal.valueOf(latLng.latitude).setScale(COORDINATE_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the coordinates travel as
     * Serializable, so null values survive the round trip.
     */
    private AccountLocation(Parcel in) {
        this.lng = (BigDecimal) in.readSerializable();
        this.lat = (BigDecimal) in.readSerializable();
        this.country = in.readString();
        this.state = in.readString();
        this.city = in.readString();
        this.locality = in.readString();
        this.countryLabel = in.readString();
        this.stateLabel = in.readString();
        this.cityLabel = in.readString();
        this.localityLabel = in.readString();
        this.locale = in.readString();
    }

    public static final Creator<AccountLocation> CREATOR = new Creator<AccountLocation>() {
        @Override
        public AccountLocation createFromParcel(Parcel source) {
            return new AccountLocation(source);
        }

        @Override
        public AccountLocation[] newArray(int size) {
            return new AccountLocation[size];
        }
    };

    public BigDecimal getLng() {
        return lng;
    }

    /**
     * Setters return this so calls can chain, e.g. new AccountLocation().setLng(x).setLat(y).
     */
    public AccountLocation setLng(BigDecimal lng) {
        this.lng = lng;
        return this;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public AccountLocation setLat(BigDecimal lat) {
        this.lat = lat;
        return this;
    }

    public String getCountry() {
        return country;

    }

    public AccountLocation setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getState() {
        return state;
    }

    public AccountLocation setState(String state) {
        this.state = state;
        return this;
    }

    public String getCity() {
        return city;
    }

    public AccountLocation setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public AccountLocation setCountryLabel(String countryLabel) {
        this.countryLabel = countryLabel;
        return this;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public AccountLocation setStateLabel(String stateLabel) {
        this.stateLabel = stateLabel;
        return this;
    }

    public String getCityLabel() {
        return cityLabel;
    }

    public AccountLocation setCityLabel(String cityLabel) {
        this.cityLabel = cityLabel;
        return this;
    }

    public String getLocality() {
        return locality;
    }

    public AccountLocation setLocality(String locality) {
        this.locality = locality;
        return this;
    }

    public String getLocalityLabel() {
        return localityLabel;
    }

    public AccountLocation setLocalityLabel(String localityLabel) {
        this.localityLabel = localityLabel;
        return this;
    }

    /**
     * Both coordinates must be non-null; having only one counts as having none.
     */
    public boolean hasCoordinates() {
        return lng != null && lat != null;
    }

    /**
     * Presence is judged by the id alone, so a label without an id still counts as absent.
     */
    public boolean hasCountry() {
        return country != null;
    }

    public boolean hasState() {
        return state != null;
    }

    public boolean hasCity() {
        return city != null;
    }

    public boolean hasLocality() {
        return locality != null;
    }

    public String getLocale() {
        return locale;
    }

    public AccountLocation setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Builds a new LocationPoint on every call from the stored BigDecimals.
     */
    public LocationPoint getLocationPoint() {
        return new LocationPoint(lng, lat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: two Serializable coordinates first, then nine
     * strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.lng);
        dest.writeSerializable(this.lat);
        dest.writeString(this.country);
        dest.writeString(this.state);
        dest.writeString(this.city);
        dest.writeString(this.locality);
        dest.writeString(this.countryLabel);
        dest.writeString(this.stateLabel);
        dest.writeString(this.cityLabel);
        dest.writeString(this.localityLabel);
        dest.writeString(this.locale);
    }

    /**
     * Labels and locale take part, so the same place resolved in another locale is not equal.
     * BigDecimal.equals also compares scale, so 1.5 and 1.50 differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountLocation)) return false;

        AccountLocation location = (AccountLocation) o;

        if (lng != null ? !lng.equals(location.lng) : location.lng != null) return false;
        if (lat != null ? !lat.equals(location.lat) : location.lat != null) return false;
        if (country != null ? !country.equals(location.country) : location.country != null)
            return false;
        if (state != null ? !state.equals(location.state) : location.state != null) return false;
        if (city != null ? !city.equals(location.city) : location.city != null) return false;
        if (locality != null ? !locality.equals(location.locality) : location.locality != null)
            return false;
        if (countryLabel != null ? !countryLabel.equals(location.countryLabel) : location.countryLabel != null)
            return false;
        if (stateLabel != null ? !stateLabel.equals(location.stateLabel) : location.stateLabel != null)
            return false;
        if (cityLabel != null ? !cityLabel.equals(location.cityLabel) : location.cityLabel != null)
            return false;
        if (localityLabel != null ? !localityLabel.equals(location.localityLabel) : location.localityLabel != null)
            return false;
        return locale != null ? locale.equals(location.locale) : location.locale == null;
    }

    /**
     * Folds the same eleven fields with the usual 31 multiplier, keeping hashCode consistent with
     * equals; null fields contribute 0.
     */
    @Override
    public int hashCode() {
        int result = lng != null ? lng.hashCode() : 0;
        result = 31 * result + (lat != null ? lat.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (countryLabel != null ? countryLabel.hashCode() : 0);
        result = 31 * result + (stateLabel != null ? stateLabel.hashCode() : 0);
        result = 31 * result + (cityLabel != null ? cityLabel.hashCode() : 0);
        result = 31 * result + (localityLabel != null ? localityLabel.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    /**
     * Picks the most specific label present, checking locality, then city, then state, and
     * otherwise returns the country label, which may itself be null.
     */
    public String getCurrentLocationName() {
        return localityLabel != null ?
                localityLabel : cityLabel != null ?
                cityLabel : stateLabel != null ?
                stateLabel : countryLabel;
    }

    /**
     * Starts from the country label, then appends the state, then the locality or, only if there
     * is none, the city; for example, country A, state B and city C with no locality give "A, B,
     * C". Inclusion is decided by the ids, not the labels.
     */
    public String getLocationLabel() {
        StringBuilder stringBuilder = new StringBuilder(getCountryLabel());
        if (hasState()) {
            stringBuilder.append(", ").append(getStateLabel());
        }
        if (hasLocality()) {
            stringBuilder.append(", ").append(getLocalityLabel());
        } else if (hasCity()) {
            stringBuilder.append(", ").append(getCityLabel());
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return ToStringUtils.toString(this);
    }
}
