package mobi.prironix.common.ui.listener;

import android.widget.AdapterView;

/**
 * Gives onNothingSelected an empty default, leaving onItemSelected as the only method to
 * implement.
 */
public interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener{
    @Override
    default void onNothingSelected(AdapterView<?> parent) {
        // empty body
    }
}
