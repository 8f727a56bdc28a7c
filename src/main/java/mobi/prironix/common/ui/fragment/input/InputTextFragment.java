/*
 * Single-line text input whose only restriction is optional capitalisation. The restrictions are
 * read into a field when customizeFragment starts. setInputType and putResult both consult that
 * field, and when it is null they treat the input as plain text.
 */
package mobi.prironix.common.ui.fragment.input;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;

import mobi.prironix.common.model.restriction.StringRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;

public class InputTextFragment extends AbstractInputTextFragment {

    private StringRestrictions stringRestrictions;

    public static InputTextFragment newInstance(@NonNull InputValueParams inputValueParams, @Nullable String currentValue, @Nullable StringRestrictions restrictions) {
        InputTextFragment fragment = new InputTextFragment();
        fragment.setArguments(buildBundle(inputValueParams, currentValue, restrictions));
        return fragment;
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle state) {
        // Read before delegating, so the field is already set while super.customizeFragment runs.
        stringRestrictions = getRestrictions();
        super.customizeFragment(savedInstanceStateExists, state);

    }

    @Override
    protected void setInputType() {
        if(stringRestrictions != null && stringRestrictions.isCapitalize()) {
            // The caps flag only asks the keyboard for capitals; it does not stop lower-case
            // input.
            getEtText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            getEtText().setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    protected void putResult(Intent data) {
        if(stringRestrictions != null && stringRestrictions.isCapitalize()) {
            // Upper-cases the text here so the returned value is capitalised even if lower-case
            // letters were typed.
            data.putExtra(RESULT, getEtText().getText().toString().toUpperCase());
        } else {
            data.putExtra(RESULT, getEtText().getText().toString());
        }
    }

}
