/*
 * Unchecked exception that carries no message or state of its own.
 */
package mobi.prironix.common.model.exception;

public final class CountryMismatchLocationException extends RuntimeException {
    // Marker exception
}
