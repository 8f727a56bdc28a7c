/*
 * Declares one operation that turns a brand string into a code string.
 */
package mobi.prironix.driver.component;

public interface CarBrandConverter {
    String generateCode(String brand);
}
