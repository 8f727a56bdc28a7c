/*
 * Parcelable holder for a place hierarchy of country, optional state, city and locality, each as
 * an id plus a label, with a locale, built from an AccountLocation. After the AccountLocation
 * constructor, idLocality and locality hold the most specific level: the locality when one exists,
 * otherwise the city, with the city fields left null. createLocalitiesFromAccountLocation turns
 * one location into up to two such entries.
 */
package mobi.prironix.driver.model.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.location.AccountLocation;

public class Locality implements Parcelable {
    private String idLocality;
    private String locality;
    private String idCity;
    private String city;
    private String idState;
    private String state;
    private String idCountry;
    private String country;
    private String locale;

    /**
     * Returns an empty immutable list when neither city nor locality is present; otherwise up to
     * two entries, the most specific first.
     */
    public static List<Locality> createLocalitiesFromAccountLocation(AccountLocation from) {
        if (!from.hasCity() && !from.hasLocality()) {
            return Collections.emptyList();
        } else {
            List<Locality> localities = new ArrayList<>(2);
            if (from.hasLocality()) {
                localities.add(new Locality(from));
            }

            if (from.hasCity()) {
                // The second entry comes from a new AccountLocation built from the same source
                // with locality id and label set to null; if hasLocality then reports false, the
                // constructor stores the city in the locality fields. For city c1 and locality l1
                // the list is [idCity c1, idLocality l1] then [idCity null, idLocality c1].
                AccountLocation city = new AccountLocation(from);
                city.setLocality(null);
                city.setLocalityLabel(null);
                localities.add(new Locality(city));
            }

            return localities;
        }
    }

    /**
     * Leaves every field null; values come from the fluent setters.
     */
    public Locality() {
    }

    public Locality(AccountLocation from) {
        idCountry = from.getCountry();
        country = from.getCountryLabel();

        // State fields stay null when the source has none.
        if (from.hasState()) {
            idState = from.getState();
            state = from.getStateLabel();
        }

        if (from.hasLocality()) { // три уровня
            idCity = from.getCity();
            city = from.getCityLabel();
            idLocality = from.getLocality();
            locality = from.getLocalityLabel();
        } else { // два уровня
            // The city goes into the locality fields, so idLocality is filled in both branches.
            idLocality = from.getCity();
            locality = from.getCityLabel();
        }

        locale = from.getLocale();
    }

    public String getIdCity() {
        return idCity;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public Locality setIdCity(String idCity) {
        this.idCity = idCity;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Locality setCity(String city) {
        this.city = city;
        return this;
    }

    public String getIdState() {
        return idState;
    }

    public Locality setIdState(String idState) {
        this.idState = idState;
        return this;
    }

    public String getState() {
        return state;
    }

    public Locality setState(String state) {
        this.state = state;
        return this;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public Locality setIdCountry(String idCountry) {
        this.idCountry = idCountry;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public Locality setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getLocale() {
        return locale;
    }

    public Locality setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public String getIdLocality() {
        return idLocality;
    }

    public Locality setIdLocality(String idLocality) {
        this.idLocality = idLocality;
        return this;
    }

    public String getLocality() {
        return locality;
    }

    public Locality setLocality(String locality) {
        this.locality = locality;
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field must change both,
     * or values land in the wrong fields.
     */
    protected Locality(Parcel in) {
        idLocality = in.readString();
        locality = in.readString();
        idCity = in.readString();
        city = in.readString();
        idState = in.readString();
        state = in.readString();
        idCountry = in.readString();
        country = in.readString();
        locale = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idLocality);
        dest.writeString(locality);
        dest.writeString(idCity);
        dest.writeString(city);
        dest.writeString(idState);
        dest.writeString(state);
        dest.writeString(idCountry);
        dest.writeString(country);
        dest.writeString(locale);
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<Locality> CREATOR = new Creator<Locality>() {
        @Override
        public Locality createFromParcel(Parcel in) {
            return new Locality(in);
        }

        @Override
        public Locality[] newArray(int size) {
            return new Locality[size];
        }
    };
}
