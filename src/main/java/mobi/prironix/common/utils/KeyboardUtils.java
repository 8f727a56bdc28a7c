/*
 * Shows or hides the soft keyboard for the activity's currently focused view. Each method quietly
 * does nothing when the activity, the input method service or the focused view is null.
 */
package mobi.prironix.common.utils;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils
{
	public static void hideKeyboard(@Nullable Activity activity)
	{
		if (activity != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				View currentFocusedView = activity.getCurrentFocus();
				if (currentFocusedView != null)
				{
					// Flag 0 asks to hide the keyboard however it was opened.
					imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
				}
			}
		}
	}

	public static void showKeyboard(@Nullable Activity activity)
	{
		if (activity != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				View currentFocusedView = activity.getCurrentFocus();
				if (currentFocusedView != null)
				{
					// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
					imm.showSoftInput(currentFocusedView, InputMethodManager.SHOW_FORCED);
				}
			}
		}
	}

	private KeyboardUtils()
	{
	}
}
