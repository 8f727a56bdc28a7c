/*
 * Holds per-phone error items and joins their messages into one string.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.rest.response.items.PhoneErrorItem;

public class PhoneErrorResponse {

    @SerializedName(value = "phones")
    private List<PhoneErrorItem> phones;

    public List<PhoneErrorItem> getPhones() {
        return phones;
    }

    /**
     * Puts a newline between messages but none before the first. Messages A and B give "A\nB", and
     * an empty list gives "". The phones list must not be null.
     */
    public String getErrors(){
        StringBuilder sb = new StringBuilder();
        for (PhoneErrorItem item : phones){
            if(sb.length() > 0) sb.append('\n');
            sb.append(item.getMessage());
        }
        return sb.toString();
    }
}
