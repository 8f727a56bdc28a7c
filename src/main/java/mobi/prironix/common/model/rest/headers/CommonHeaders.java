/*
 * Holds HTTP header names as interface constants, which Java makes public static final strings, so
 * callers share one spelling instead of repeating literals.
 */
package mobi.prironix.common.model.rest.headers;

public interface CommonHeaders {

    String IdClient = "Id-Client";
    String IdDriver = "Id-Driver";
    String Owner = "Owner";
    String Token = "Token";

    String Model = "Model";
    String Os = "Os";
    String Terminal = "Terminal";
    String Version = "Version";

    String TimeStamp = "Time-Stamp";

    /**
     * Header for locale identifier.
     */
    String Locale = "Locale";

    String TimeZone = "Time-Zone";
}
