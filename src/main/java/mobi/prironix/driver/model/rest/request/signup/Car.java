/*
 * Holds the car section of the sign-up form: category, class, carCode, carName, color, number and
 * photo. Gson maps it to JSON, and carClass goes out under the key "class". For Parcel transport
 * the three enum fields travel as ordinals, with -1 standing for null, and the strings travel as
 * they are. Equality and hashCode cover all seven fields, so two cars built from the same values
 * compare equal.
 */
package mobi.prironix.driver.model.rest.request.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;

public class Car implements Parcelable {

    /**
     * Rebuilds a Car from a Parcel through the protected constructor.
     */
    @SerializationExclude
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel parcel) {
            return new Car(parcel);
        }

        @Override
        public Car[] newArray(int i) {
            return new Car[i];
        }
    };

    @SerializedName("category")
    private Category category;

    @SerializedName("class")
    private CarClass carClass;

    @SerializedName("carCode")
    private String carCode;

    @SerializedName("carName")
    private String carName;

    @SerializedName("color")
    private CarColor color;

    @SerializedName("number")
    private String number;

    @SerializedName("photo")
    private String photo;

    public Car() {
    }

    /**
     * Reads in write order, turning each enum int back into a constant through values(). For
     * example, an ordinal of 2 picks the third declared constant, and -1 gives null. Enum
     * declaration order must match between writer and reader, because reordering constants changes
     * which one an ordinal selects.
     */
    protected Car(Parcel in) {
        int ordinal = in.readInt();
        category = ordinal == -1 ? null : Category.values()[ordinal];
        ordinal = in.readInt();
        carClass = ordinal == -1 ? null : CarClass.values()[ordinal];
        carCode = in.readString();
        carName = in.readString();
        ordinal = in.readInt();
        color = ordinal == -1 ? null : CarColor.values()[ordinal];
        number = in.readString();
        photo = in.readString();
    }

    public Category getCategory() {
        return category;
    }

    public Car setCategory(Category category) {
        this.category = category;
        return this;
    }

    public CarClass getCarClass() {
        return carClass;
    }

    public Car setCarClass(CarClass carClass) {
        this.carClass = carClass;
        return this;
    }

    public String getCarCode() {
        return carCode;
    }

    public Car setCarCode(String carCode) {
        this.carCode = carCode;
        return this;
    }

    public String getCarName() {
        return carName;
    }

    public Car setCarName(String carName) {
        this.carName = carName;
        return this;
    }

    public CarColor getColor() {
        return color;
    }

    public Car setColor(CarColor color) {
        this.color = color;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public Car setNumber(String number) {
        this.number = number;
        return this;
    }

    /**
     * Only null counts as absent, so even an empty photo string reports true.
     */
    public boolean hasPhoto() {
        return photo != null;
    }

    public String getPhoto() {
        return photo;
    }

    public Car setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    /**
     * Mirrors the constructor order: category ordinal, class ordinal, code, name, color ordinal,
     * number, photo; a null enum is written as -1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(category == null ? -1 : category.ordinal());
        parcel.writeInt(carClass == null ? -1 : carClass.ordinal());
        parcel.writeString(carCode);
        parcel.writeString(carName);
        parcel.writeInt(color == null ? -1 : color.ordinal());
        parcel.writeString(number);
        parcel.writeString(photo);
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The enums are compared by identity. Null string fields are handled on both sides.
     */
    @Override
    public boolean equals(Object o) {
        // A same-reference check returns early; the getClass test means an instance of a subclass
        // never equals a Car.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Car car = (Car) o;

        if (category != car.category) return false;
        if (carClass != car.carClass) return false;
        if (carCode != null ? !carCode.equals(car.carCode) : car.carCode != null) return false;
        if (carName != null ? !carName.equals(car.carName) : car.carName != null) return false;
        if (color != car.color) return false;
        if (number != null ? !number.equals(car.number) : car.number != null) return false;
        //noinspection SimplifiableIfStatement
        if (photo != null ? !photo.equals(car.photo) : car.photo != null) return false;

        return true;
    }

    /**
     * Combines fields with the usual multiply-by-31 step. For example, a result of 7 followed by a
     * field hash of 2 gives 31*7+2 = 219. A null field adds 0.
     */
    @Override
    public int hashCode() {
        // Stays consistent with equals because it reads the same seven fields with the same null
        // handling.
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (carClass != null ? carClass.hashCode() : 0);
        result = 31 * result + (carCode != null ? carCode.hashCode() : 0);
        result = 31 * result + (carName != null ? carName.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        return result;
    }
}
