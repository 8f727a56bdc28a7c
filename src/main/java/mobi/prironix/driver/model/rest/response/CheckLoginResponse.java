/*
 * Result of a login check: whether the login exists, a name, and the largest number of additional
 * contacts allowed.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

public class CheckLoginResponse {

    @SerializedName("name")
    private String name;

    /**
     * The boolean and int fields are primitives, so they read false and 0 when the JSON leaves
     * them out.
     */
    @SerializedName("exists")
    private boolean exists;

    @SerializedName("maxAdditionalContacts")
    private int maxAdditionalContacts;

    public String getName() {
        return name;
    }

    public boolean isExists() {
        return exists;
    }

    public int getMaxAdditionalContacts() {
        return maxAdditionalContacts;
    }
}
