/*
 * Hosts a single input fragment for editing one value and is launched for a result from a caller
 * fragment. Each public start method writes a Type code, InputValueParams, optional restrictions
 * and a current value into a Bundle under shared keys. getStartFragment reads the Type code back
 * and builds the matching fragment from the same keys, and onCreate sets the toolbar title from
 * the params. A new kind of input needs a Type constant, a start method that stores it and a
 * branch in getStartFragment; without the branch, the activity throws on launch.
 */
package mobi.prironix.driver.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.View;

import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.restriction.IntegerRestrictions;
import mobi.prironix.common.model.restriction.StringRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.fragment.input.InputCheckBoxFragment;
import mobi.prironix.common.ui.fragment.input.InputDecimalFragment;
import mobi.prironix.common.ui.fragment.input.InputIntegerFragment;
import mobi.prironix.common.ui.fragment.input.InputSelectFragment;
import mobi.prironix.common.ui.fragment.input.InputTextFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.restriction.RadiusSelectorRestrictions;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.input.CarBrandModelAutoCompleteInputFragment;
import mobi.prironix.driver.ui.fragment.input.InputPriceChangeFragment;
import mobi.prironix.driver.ui.fragment.input.InputRadiusSelectorFragment;

public class InputValueActivity extends BaseToolbarActivity {

	/**
	 * Codes stored under TYPE to choose the fragment. Each must stay distinct, and none may be -1,
	 * which getStartFragment uses as the default when TYPE is absent.
	 */
	private final static class Type {
		private final static int text = 1,
				decimal = 2,
				integer = 3,
				spinner = 4,
				checkbox = 5,
				car_brand_model = 6,
				price_change = 7,
				radius_extra_selector = 8;
	}

	/**
	 * Bundle keys shared by the start methods and getStartFragment. Depending on the type,
	 * CURRENT_VALUE holds a String, boolean, PriceChange or RadiusExtraSelector, so each branch
	 * must read it with the getter that matches its writer.
	 */
	private final static String TYPE = "a",
			INPUT_VALUE_PARAMS = "b",
			RESTRICTIONS = "c",
			CURRENT_VALUE = "d",
			CATEGORY = "e";

	/**
	 * Restrictions and the current value may be null; a null Parcelable or String is stored as
	 * null and read back as null by getStartFragment.
	 */
	@UiThread
	public static void startInputText(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable String currentValue, @Nullable StringRestrictions restrictions,
	              @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.text);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putString(CURRENT_VALUE, currentValue);

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startInputInteger(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable String currentValue, @Nullable IntegerRestrictions restrictions,
	              @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.integer);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putString(CURRENT_VALUE, currentValue);

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startInputDecimal(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable String currentValue, @Nullable DecimalRestrictions restrictions,
	              @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.decimal);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putString(CURRENT_VALUE, currentValue);

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startSelectFromSpinner(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable String currentValue, @Nullable AllowedValuesRestrictions restrictions,
	              @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.spinner);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putString(CURRENT_VALUE, currentValue);

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startCheckFromCheckbox(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
											   @Nullable Boolean currentValue, @Nullable AllowedValuesRestrictions restrictions,
											   @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.checkbox);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		// A null currentValue is not stored, so getStartFragment falls back to the false default
		// of getBooleanExtra. A null value therefore reaches the checkbox fragment as unchecked.
		if (currentValue != null) {
			args.putBoolean(CURRENT_VALUE, currentValue);
		}

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	/**
	 * Takes no params from the caller and builds InputValueParams with a fixed title, because
	 * onCreate calls getTitle on the params for every type and would fail if they were absent.
	 */
	@UiThread
	public static void startCarBrandModelInput(@NonNull Fragment callerFragment,
	                                        @NonNull Category category,
	                                        @NonNull View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.car_brand_model);
		args.putParcelable(INPUT_VALUE_PARAMS, new InputValueParams().setTitleResource(R.string.tv_car_brand_model));
		// The category travels as its ordinal and is turned back into a constant with
		// Category.values(). For example, the third constant is stored as 2 and read back as
		// values()[2].
		args.putInt(CATEGORY, category.ordinal());

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startPriceChangeInput(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable PriceChange change, @Nullable DecimalRestrictions restrictions,
	              @Nullable View fromView, int requestCode) {
		// Delegates with a null requestData, which InputPriceChangeFragment then receives as null.
		startPriceChangeInput(callerFragment, params, change, restrictions, fromView, requestCode, null);
	}

	@UiThread
	public static void startPriceChangeInput(@NonNull Fragment callerFragment, @NonNull InputValueParams params,
	              @Nullable PriceChange change, @Nullable DecimalRestrictions restrictions,
	              @Nullable View fromView, int requestCode, @Nullable Bundle requestData) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.price_change);
		args.putParcelable(INPUT_VALUE_PARAMS, params);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putParcelable(CURRENT_VALUE, change);
		// requestData goes under the literal key ab, which getStartFragment reads with the same
		// literal, so both must change together.
		args.putParcelable("ab", requestData);

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@UiThread
	public static void startInputRadiusExtraSelector(@NonNull Fragment callerFragment,
	                                                 @Nullable RadiusExtraSelector currentValue,
	                                                 @Nullable RadiusSelectorRestrictions restrictions,
	                                                 @Nullable View fromView, int requestCode) {
		Bundle args = new Bundle();
		args.putInt(TYPE, Type.radius_extra_selector);
		args.putParcelable(RESTRICTIONS, restrictions);
		args.putParcelable(CURRENT_VALUE, currentValue);
		// As with the car brand input, the title is fixed here. The radius fragment itself
		// receives only the current value and the restrictions.
		args.putParcelable(INPUT_VALUE_PARAMS,
				new InputValueParams()
						.setTitleResource(R.string.tv_rate_radius_visibility));

		startActivityForResult(callerFragment, InputValueActivity.class, fromView, args, requestCode);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every start method stores INPUT_VALUE_PARAMS, so params is non-null when the activity is
		// started through them.
		InputValueParams params = getIntent().getParcelableExtra(INPUT_VALUE_PARAMS);
		getToolbar().setToolbarTitle(params.getTitle(this));
	}

	@Nullable
	@Override
	protected BaseFragment getStartFragment() {
		// When TYPE is missing, type is -1 and, like any code without a branch, ends in
		// UnsupportedOperationException.
		int type = getIntent().getIntExtra(TYPE, -1);
		if (type == Type.text) {
			return InputTextFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getStringExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS)
			);
		} else if (type == Type.decimal) {
			return InputDecimalFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getStringExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS)
			);
		} else if (type == Type.integer) {
			return InputIntegerFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getStringExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS)
			);
		} else if (type == Type.spinner) {
			return InputSelectFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getStringExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS)
			);
		} else if (type == Type.checkbox) {
			return InputCheckBoxFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getBooleanExtra(CURRENT_VALUE, false),
					getIntent().getParcelableExtra(RESTRICTIONS)
			);
		} else if (type == Type.price_change) {
			return InputPriceChangeFragment.newInstance(
					getIntent().getParcelableExtra(INPUT_VALUE_PARAMS),
					getIntent().getParcelableExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS),
					getIntent().getParcelableExtra("ab")
			);
		} else if (type == Type.radius_extra_selector) {
			return InputRadiusSelectorFragment.newInstance(
					getIntent().getParcelableExtra(CURRENT_VALUE),
					getIntent().getParcelableExtra(RESTRICTIONS));
		} else if (type == Type.car_brand_model) {
			// startCarBrandModelInput always stores CATEGORY with this type, so the -1 default is
			// not reached on that path.
			return CarBrandModelAutoCompleteInputFragment
					.newInstance(Category.values()[getIntent().getIntExtra(CATEGORY, -1)]);
		} else {
			throw new UnsupportedOperationException("Unsupported type: " + type);
		}
	}

	@Override
	protected boolean isUsingBackSwipeGesture() {
		return true;
	}

}
