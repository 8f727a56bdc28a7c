/*
 * Immutable Gson body holding a primary phone and a list of phones; the list reference is stored
 * as given, not copied.
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidatePhonesRequest {

    @SerializedName("primary")
    private final String primary;

    @SerializedName("phones")
    private final List<String> phones;

    public ValidatePhonesRequest(String primary, List<String> phones) {
        this.primary = primary;
        this.phones = phones;
    }
}
