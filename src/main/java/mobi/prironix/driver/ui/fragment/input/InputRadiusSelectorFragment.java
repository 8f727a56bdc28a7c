/*
 * Lets the user pick a radius from an allowed list and enter a price for it, within optional
 * minimum and maximum bounds. customizeFragment fills the spinner from the restrictions,
 * preselects the current value if one was passed, and shows the bounds as text or hides that line.
 * The OK button calls validate, and onValidationSucceeded then applies the number and bound check
 * in isDynaValidationSucceeded. Only when that passes does it return a RadiusExtraSelector under
 * RESULT with RESULT_OK and finish the activity.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import mobi.prironix.common.model.item.impl.AllowedValueTextItem;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.adapter.SimpleTextSpinnerAdapter;
import mobi.prironix.common.ui.fragment.input.AbstractInputFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.restriction.RadiusSelectorRestrictions;

public class InputRadiusSelectorFragment extends AbstractInputFragment implements ValidationListener {

    private Spinner spSelect;
    /**
     * The annotation only requires non-blank text; numeric form and bounds are checked separately
     * in isDynaValidationSucceeded.
     */
    @NotEmpty(trim = true, messageResId = R.string.validation_empty)
    private EditText etCost;
    private TextInputLayout etCostWrapper;
    private TextView tvRestrictions;
    private Button btnOk;

    /**
     * Cast from the inherited getRestrictions in customizeFragment; the spinner, the bounds text
     * and the bound check all read it.
     */
    private RadiusSelectorRestrictions restrictions;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_radius_select_item;
    }


    /**
     * restrictions is required because customizeFragment reads its radius list without a null
     * check.
     */
    public static InputRadiusSelectorFragment newInstance(@Nullable RadiusExtraSelector currentValue,
                                                          @NonNull RadiusSelectorRestrictions restrictions) {
        final InputValueParams params = new InputValueParams();
        final Bundle args = buildBundle(params, currentValue, restrictions);

        final InputRadiusSelectorFragment fragment = new InputRadiusSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        spSelect = (Spinner) view.findViewById(R.id.sp_select);
        etCostWrapper = (TextInputLayout) view.findViewById(R.id.et_cost_wrapper);
        etCost = (EditText) view.findViewById(R.id.et_cost);
        tvRestrictions = (TextView) view.findViewById(R.id.tv_restrictions);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(restored, savedInstanceState);
        UiUtils.bindErrorView(etCost, etCostWrapper);
        btnOk.setOnClickListener(v -> validate(v));

        setNotes(getInputValueParams());

        restrictions = (RadiusSelectorRestrictions) getRestrictions();
        spSelect.setAdapter(new SimpleTextSpinnerAdapter(getActivity(),
                restrictions.getRadiuses().toArray(new AllowedValueTextItem[0])));

        // When a current value was passed, its radius is preselected and its price is shown with
        // toPlainString, so a stored 1E+1 appears as "10".
        RadiusExtraSelector currentValue = getCurrentValue();
        if (currentValue != null) {
            // устанавливаем все значения сразу (если передали значения)
            setSelectedRadius(restrictions.getRadiuses(), currentValue);
            etCost.setText(currentValue.getPrice().toPlainString());
        }
        // The bounds line is hidden when neither bound is set.
        final String restrictionsText = getTextRestrictions();
        if (restrictionsText != null)
            tvRestrictions.setText(restrictionsText);
        else
            tvRestrictions.setVisibility(View.GONE);
    }

    /**
     * Example: min 5 and max 50 give "Min: 5, Max: 50". Only max 50 gives "Max: 50", because the
     * separator is added only after Min text. Neither bound gives null.
     */
    @Nullable
    protected String getTextRestrictions() {
        BigDecimal minPrice = restrictions.getMinPrice();
        BigDecimal maxPrice = restrictions.getMaxPrice();

        if (minPrice != null || maxPrice != null) {
            StringBuilder builder = new StringBuilder();
            if (minPrice != null) {
                builder.append("Min: ");
                builder.append(minPrice.toPlainString());
            }
            if (maxPrice != null) {
                if (builder.length() > 1)
                    builder.append(", ");
                builder.append("Max: ");
                builder.append(maxPrice.toPlainString());
            }
            return builder.toString();
        } else
            return null;
    }

    /**
     * Selects the first radius whose code equals the current radius; with no match, the first item
     * is selected.
     */
    private void setSelectedRadius(List<AllowedValueTextItem> radiuses, RadiusExtraSelector currentValue) {
        for (int i = 0; i < radiuses.size(); i++) {
            if (radiuses.get(i).getCode().equals(currentValue.getRadius())) {
                spSelect.setSelection(i);
                return;
            }
        }
        spSelect.setSelection(0);
    }

    /**
     * Returns the RadiusExtraSelector stored under CURRENT_VALUE in the arguments, or null when
     * none is there.
     */
    protected final RadiusExtraSelector getCurrentValue() {
        return getArguments().getParcelable(CURRENT_VALUE);
    }

    @Override
    public void onValidationSucceeded() {
        // Runs after the NotEmpty check. If the price is not a number or is out of bounds, the
        // error is already set on etCostWrapper and the screen stays open.
        if (isDynaValidationSucceeded()) {
            KeyboardUtils.hideKeyboard(getActivity());
            Intent returnIntent = new Intent();
            RadiusExtraSelector radiusExtraSelector = new RadiusExtraSelector();
            // The radius is rebuilt from the selected item's code, so the code must be a decimal
            // string; otherwise the BigDecimal constructor throws NumberFormatException.
            radiusExtraSelector.setRadius(new BigDecimal(((AllowedValueTextItem) spSelect.getSelectedItem()).getCode()));
            String etCostText = etCost.getText().toString();
            // The price is parsed with FormatUtils, as in validation, and rounded to two places. "12.5" gives 12.50
            // and then 12.5; "10" gives 10.00 and then 1E+1.
            radiusExtraSelector.setPrice(FormatUtils.parseUserInputDecimal(etCostText, getContext())
                    .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros());
            returnIntent.putExtra(RESULT, radiusExtraSelector);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }

    }

    /**
     * Bounds are compared as doubles, and the minimum is checked first, so only one error is shown
     * at a time. Example with min 5 and max 50: input 3 fails with the min message, 60 fails with
     * the max message and 20 passes. Without restrictions, any parsable number passes. A
     * NumberFormatException from parsing sets the not-decimal error.
     */
    protected boolean isDynaValidationSucceeded() {
        BigDecimal bigDecimal;
        try {
            String valueString = etCost.getText().toString();
            bigDecimal = FormatUtils.parseUserInputDecimal(valueString, getContext());
            if (restrictions != null) {
                if (restrictions.getMinPrice() != null && restrictions.getMinPrice().doubleValue() > bigDecimal.doubleValue()) {
                    etCostWrapper.setError(getString(R.string.validation_min, String.valueOf(restrictions.getMinPrice())));
                    return false;
                } else if (restrictions.getMaxPrice() != null && restrictions.getMaxPrice().doubleValue() < bigDecimal.doubleValue()) {
                    etCostWrapper.setError(getString(R.string.validation_max, String.valueOf(restrictions.getMaxPrice())));
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (NumberFormatException ex) {
            etCostWrapper.setError(getString(R.string.validation_not_decimal));
            return false;
        }
    }

}
