/*
 * Decimal number input screen built on the text input base. It loads optional min, max and scale
 * rules from the arguments and shows min and max as a restriction line. It rejects text that does
 * not parse or lies outside the bounds. On success it returns the value, rounded to the configured
 * scale when one is set.
 */
package mobi.prironix.common.ui.fragment.input;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;

public class InputDecimalFragment extends AbstractInputTextFragment {

    private DecimalRestrictions restrictions;

    public static InputDecimalFragment newInstance(@NonNull InputValueParams valueParams, @Nullable String currentValue,
                                                   @Nullable DecimalRestrictions restrictions) {
        InputDecimalFragment fragment = new InputDecimalFragment();
        fragment.setArguments(buildBundle(valueParams, currentValue, restrictions));
        return fragment;
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
        // Assigned before super.customizeFragment because that call invokes getTextRestrictions,
        // which reads this field; in the other order the restriction line would always be hidden.
        this.restrictions = getRestrictions();
        super.customizeFragment(savedInstanceStateExists, savedInstanceState);
    }

    @Override
    protected void setInputType() {
        // Numeric keyboard with a decimal separator; no signed flag is set.
        getEtText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Nullable
    @Override
    protected String getTextRestrictions() {
        // Example: min 1.5 and max 10 give "Min: 1.5, Max: 10", and max 10 alone gives "Max: 10".
        // With neither bound the method returns null and the line is hidden. toPlainString shows a
        // value such as 1E+3 as 1000.
        if (restrictions == null) {
            return null;
        }
        BigDecimal min = restrictions.getMin();
        BigDecimal max = restrictions.getMax();
        if (min == null && max == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (min != null) {
            builder.append("Min: ").append(min.toPlainString());
        }
        if (max != null) {
            // True only once a min part was appended, so the separator goes between the two parts.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append("Max: ").append(max.toPlainString());
        }
        return builder.toString();
    }

    @Override
    protected boolean isDynaValidationSucceeded() {
        try {
            // Text that fails to parse throws NumberFormatException and is reported as not a
            // decimal.
            BigDecimal value = FormatUtils.parseUserInputDecimal(getEtText().getText().toString(), getContext());
            if (restrictions != null) {
                // Bounds are compared as doubles, with the minimum checked first, and only the
                // first bound broken sets its error. Example: min 0 and input -1 give the min
                // error.
                if (restrictions.getMin() != null && restrictions.getMin().doubleValue() > value.doubleValue()) {
                    getEtTextWrapper().setError(getString(R.string.validation_min,
                            String.valueOf(restrictions.getMin())));
                    return false;
                } else if (restrictions.getMax() != null && restrictions.getMax().doubleValue() < value.doubleValue()) {
                    getEtTextWrapper().setError(getString(R.string.validation_max,
                            String.valueOf(restrictions.getMax())));
                    return false;
                } else {
                    // With restrictions present and the value in bounds, the result is true
                    // without consulting super.
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            getEtTextWrapper().setError(getString(R.string.validation_not_decimal));
            return false;
        }
        return super.isDynaValidationSucceeded();
    }

    @Override
    protected void putResult(Intent intentResult) {
        // Example: with scale 2, input 2.005 rounds HALF_UP to 2.01; with trim on, 2.50 becomes
        // 2.5 before formatting. Without restrictions or a scale, super returns the raw text.
        if (this.restrictions != null && restrictions.getScale() != null) {
            BigDecimal decimal = FormatUtils.parseDecimal(getEtText().getText().toString(), getContext())
                    .setScale(restrictions.getScale(), RoundingMode.HALF_UP);
            if (restrictions.isTrim()) {
                decimal = decimal.stripTrailingZeros();
            }
            intentResult.putExtra(BaseFragment.RESULT, FormatUtils.format(decimal, getContext()));
        } else {
            super.putResult(intentResult);
        }
    }
}
