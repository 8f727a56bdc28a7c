package mobi.prironix.driver.ui.dialog;

/**
 * Static holder; the private constructor prevents instances.
 */
public final class DialogUtils {

    private DialogUtils() {
    }
}
