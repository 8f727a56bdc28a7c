/*
 * Declares an empty class with no fields or methods.
 */
package mobi.prironix.driver.model.repository;

public class OrderActiveItem {
}
