/*
 * Whole-number input screen built on the text input base. The keyboard allows signed numbers, text
 * that does not parse is rejected, and optional min and max bounds are enforced with an error on
 * the field. getTextRestrictions is not overridden, so no restriction line is shown, and the
 * result is the raw text from the base putResult.
 */
package mobi.prironix.common.ui.fragment.input;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;

import mobi.prironix.common.model.restriction.IntegerRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;

public class InputIntegerFragment extends AbstractInputTextFragment {

    private IntegerRestrictions restrictions;

    public static InputIntegerFragment newInstance(@NonNull InputValueParams valueParams, @Nullable String currentValue,
                                                   @Nullable IntegerRestrictions restrictions) {
        InputIntegerFragment fragment = new InputIntegerFragment();
        fragment.setArguments(buildBundle(valueParams, currentValue, restrictions));
        return fragment;
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
        // Loaded from the arguments before the base setup runs; isDynaValidationSucceeded reads it
        // when OK is pressed.
        this.restrictions = getRestrictions();
        super.customizeFragment(savedInstanceStateExists, savedInstanceState);
    }

    @Override
    protected void setInputType() {
        getEtText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    @Override
    protected boolean isDynaValidationSucceeded() {
        try {
            // Example: min 1, max 5 and input 7 give the max error, and input abc throws
            // NumberFormatException and gives the not-integer error. Min is checked before max,
            // and with no restrictions the result comes from super.
            int value = FormatUtils.parseUserInputInt(getEtText().getText().toString(), getContext());
            if (restrictions != null) {
                if (restrictions.getMin() != null && restrictions.getMin() > value) {
                    getEtTextWrapper().setError(getString(R.string.validation_min, String.valueOf(restrictions.getMin())));
                    return false;
                } else if (restrictions.getMax() != null && restrictions.getMax() < value) {
                    getEtTextWrapper().setError(getString(R.string.validation_max, String.valueOf(restrictions.getMax())));
                    return false;
                } else {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            getEtTextWrapper().setError(getString(R.string.validation_not_integer));
            return false;
        }
        return super.isDynaValidationSucceeded();
    }
}
