/*
 * Final class with no fields or methods; its instances carry no data.
 */
package mobi.prironix.common.model.rest.common;

public final class EmptyBodyResponse {
}
