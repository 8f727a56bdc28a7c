/*
 * Immutable city record with its id and its city, state and country labels. getLocationLabel joins
 * the labels into one display string.
 */
package mobi.prironix.driver.model.local;

public class WorkingCity {

    private final String idCity;

    private final String cityLabel;

    private final String stateLabel;

    private final String countryLabel;

    public WorkingCity(final String idCity, final String cityLabel, final String stateLabel, final String countryLabel) {
        this.idCity = idCity;
        this.cityLabel = cityLabel;
        this.stateLabel = stateLabel;
        this.countryLabel = countryLabel;
    }

    public String getIdCity() {
        return idCity;
    }

    public String getCityLabel() {
        return cityLabel;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    /**
     * Joins country, then state only if it is non-null, then city, separated by commas. Canada,
     * Ontario, Toronto gives "Canada, Ontario, Toronto", and with no state it gives "Canada,
     * Toronto". A null country label makes the StringBuilder constructor throw.
     */
    public String getLocationLabel() {
        final StringBuilder builder = new StringBuilder(getCountryLabel());
        if (stateLabel != null) {
            builder
                    .append(", ")
                    .append(getStateLabel())
            ;
        }
        return builder
                .append(", ")
                .append(getCityLabel()).toString();
    }
}
