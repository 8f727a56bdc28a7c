/*
 * Kinds of icon available for a service; constant names are lowercase.
 */
package mobi.prironix.driver.model.local;

public enum ServiceIconType {
    wifi, card, insured;
}
