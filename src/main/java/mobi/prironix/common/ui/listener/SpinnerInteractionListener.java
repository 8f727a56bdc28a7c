package mobi.prironix.common.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Tells user-made spinner selections apart from programmatic ones. The same instance must be set
 * as both the spinner's touch listener and its item-selected listener. A touch raises the flag,
 * and the next selection then reaches onItemUserSelected.
 */
public abstract class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private boolean userSelect = false;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        // Returning false lets the spinner still handle the touch and open its dropdown.
        return false;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections with no touch before them, such as setSelection calls or the adapter's
        // initial selection, are ignored. Clearing the flag means each touch authorises only one
        // callback.
        if (userSelect) {
            onItemUserSelected(parent, view, pos, id);
            userSelect = false;
        }
    }

    public void onItemUserSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
