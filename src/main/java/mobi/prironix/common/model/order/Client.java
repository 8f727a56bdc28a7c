/*
 * Order customer with a name, phone numbers and an optional viber list, read from JSON by Gson
 * names and passed as a Parcel. Getters go through DataUtils.require, so callers use isNamePresent
 * and isVibersPresent before reading the optional parts.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import static mobi.prironix.common.utils.DataUtils.require;

public class Client implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("phones")
    private List<String> phones;

    @SerializedName("vibers")
    private List<String> vibers;

    public Client() {
    }

    /**
     * Name and phones are required; vibers may be null.
     */
    public Client(@NonNull String name, @NonNull List<String> phones, @Nullable List<String> vibers) {
        this.name = require(name);
        this.phones = require(phones);
        this.vibers = vibers;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A list written as null comes back as
     * null, so the absent cases survive the round trip.
     */
    private Client(Parcel in) {
        name = in.readString();
        phones = in.createStringArrayList();
        vibers = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    public boolean isNamePresent() {
        return name != null;
    }

    @NonNull
    public String getName() {
        return require(name);
    }

    /**
     * An empty viber list counts as absent, even though getVibers would return it.
     */
    public boolean isVibersPresent() {
        return vibers != null && !vibers.isEmpty();
    }

    @NonNull
    public List<String> getPhones() {
        return require(phones);
    }

    @NonNull
    public List<String> getVibers() {
        return require(vibers);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeStringList(this.phones);
        dest.writeStringList(this.vibers);
    }
}
