package mobi.prironix.common.model;

/**
 * Indicates that no location information is available.
 */
public class LocationNotAvailableException extends RuntimeException {
}
