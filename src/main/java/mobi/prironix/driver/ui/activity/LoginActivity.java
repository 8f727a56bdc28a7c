/*
 * Opens the full-screen login flow and passes an optional SMS code from start to LoginFragment.
 * start(Context) passes null, which is stored as a null extra and reaches the fragment as null.
 */
package mobi.prironix.driver.ui.activity;

import android.content.Context;
import android.content.Intent;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.ui.base.BaseFullScreenActivity;
import mobi.prironix.driver.ui.fragment.LoginFragment;

public class LoginActivity extends BaseFullScreenActivity {

	private static final String SMS_CODE = "a";

	public static void start(Context context) {
		start(context, null);
	}

	public static void start(Context context, String smsCode) {
		Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
		intent.putExtra(SMS_CODE, smsCode);
		context.startActivity(intent);
	}

	@Override
	protected BaseFragment getStartFragment() {
		return LoginFragment.newInstance(getIntent().getStringExtra(SMS_CODE));
	}
}
