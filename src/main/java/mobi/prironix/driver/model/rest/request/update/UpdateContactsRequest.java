/*
 * Carries a viber flag and a phone list under "viber" and "phones". They start as false and an
 * empty list and are filled through the setters.
 */
package mobi.prironix.driver.model.rest.request.update;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import mobi.prironix.driver.model.rest.common.PhoneItem;

public class UpdateContactsRequest {

    @SerializedName(value = "viber")
    private boolean viber;

    @SerializedName(value = "phones")
    private List<PhoneItem> phones;

    /**
     * Starting with an empty list means an untouched request holds a phones array and not a null
     * field.
     */
    public UpdateContactsRequest() {
        phones = Collections.emptyList();
    }

    public void setViber(boolean viber) {
        this.viber = viber;
    }

    /**
     * Unlike the constructor, this stores a null argument as given.
     */
    public void setPhones(List<PhoneItem> phones) {
        this.phones = phones;
    }
}
