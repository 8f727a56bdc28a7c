/*
 * Launches the start screen as the root of a fresh task. Its first fragment depends on whether
 * units are already stored: if they are, the flow goes straight to phone-number input, and if not
 * it begins with location detection.
 */
package mobi.prironix.driver.ui.activity;

import android.content.Context;
import android.content.Intent;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.ui.base.BaseFullScreenActivity;
import mobi.prironix.driver.ui.fragment.Start1DetectLocationFragment;
import mobi.prironix.driver.ui.fragment.Start3InputPhoneNumberFragment;

public class StartActivity extends BaseFullScreenActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), StartActivity.class);
		// NEW_TASK lets a non-activity context start it, and with CLEAR_TASK every activity
		// already in the task is dropped, so Back cannot return to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	@Override
	protected BaseFragment getStartFragment() {
		if (LocalStoreFactory.getLocalStore(UnitsLocalStore.class).isUnitsDefined()) {
			return Start3InputPhoneNumberFragment.newInstance();
		} else {
			return Start1DetectLocationFragment.newInstance();
		}
	}
}
