/*
 * Header name constants for location fields, plus semicolon-joined strings that list which headers
 * form a location lookup key.
 */
package mobi.prironix.common.model.rest.headers;

public interface LocationHeaders {

    /**
     * Semicolon separated list of header names used as key to find location information
     */
    String LocationKeyHeaders = "Lng;Lat;Country;State;City;Locality";

    String Lng = "Lng";
    String Lat = "Lat";
    String Country = "Country";
    String CountryLabel = Country + "-Label";
    String State = "State";
    String StateLabel = State + "-Label";
    String Region = "Region";
    String City = "City";
    String CityLabel = City + "-Label";
    String Locality = "Locality";
    String LocalityLabel = Locality + "-Label";

    /**
     * Same as LocationKeyHeaders, except Country, State, City and Locality are each followed by
     * their -Label header; Region is in neither list.
     */
    String LocationKeyLabelHeaders = Lng + ";" + Lat + ";" + Country + ";" + CountryLabel + ";" + State + ";" + StateLabel + ";" + City + ";" + CityLabel + ";" + Locality + ";" + LocalityLabel;
}
