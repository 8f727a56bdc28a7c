/*
 * Declares one string constant, OwnerValue, in the rest model package.
 */
package mobi.prironix.common.model.rest;

public interface Constants {

    String OwnerValue = "WebTax1";

}
