/*
 * Gives all three TextWatcher methods empty defaults, so an implementer overrides only the text
 * events it needs, typically afterTextChanged.
 */
package mobi.prironix.common.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

public interface TextWatcherListener extends TextWatcher {
    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
        // empty body
    }

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty body
    }

    @Override
    default void afterTextChanged(Editable s) {
        // empty body
    }
}
