package mobi.prironix.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Short messages at the bottom of a fragment's container. Where a Runnable is given, it runs once
 * the snackbar is gone, whatever dismissed it, so callers can continue a flow after the message was
 * seen.
 */
public final class SnackbarUtils {

    /**
     * Between Snackbar's short (1.5 s) and long (2.75 s) durations, in milliseconds.
     */
    private static final int LENGTH_MEDIUM = 2000;

    public static void showShortSnackbar(@NonNull View view, @StringRes int messageId) {
        Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShortSnackbar(@NonNull View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShortSnackbar(@NonNull View view, @StringRes int messageId, @NonNull Runnable onDismissed) {
        show(Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT), onDismissed);
    }

    public static void showMediumSnackbar(@NonNull View view, @StringRes int messageId) {
        Snackbar.make(view, messageId, LENGTH_MEDIUM).show();
    }

    public static void showMediumSnackbar(@NonNull View view, String message) {
        Snackbar.make(view, message, LENGTH_MEDIUM).show();
    }

    public static void showMediumSnackbar(@NonNull View view, @StringRes int messageId, @NonNull Runnable onDismissed) {
        show(Snackbar.make(view, messageId, LENGTH_MEDIUM), onDismissed);
    }

    public static void showMediumSnackbar(@NonNull View view, String message, @NonNull Runnable onDismissed) {
        show(Snackbar.make(view, message, LENGTH_MEDIUM), onDismissed);
    }

    public static void showLongSnackbar(@NonNull View view, @StringRes int messageId) {
        Snackbar.make(view, messageId, Snackbar.LENGTH_LONG).show();
    }

    private static void show(Snackbar snackbar, Runnable onDismissed) {
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                onDismissed.run();
            }
        }).show();
    }

    private SnackbarUtils() {
    }
}
