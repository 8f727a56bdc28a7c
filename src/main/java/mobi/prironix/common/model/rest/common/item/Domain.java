package mobi.prironix.common.model.rest.common.item;

import com.google.gson.annotations.SerializedName;

/**
 * An administrative area (country, state, city or locality) as the server names it: the id is
 * what later requests send back, the name is what the screens show.
 */
public class Domain {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
