/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package mobi.prironix.common.utils;

public class ConvertUtils {
}
