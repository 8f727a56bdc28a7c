/*
 * Base for single-line text input screens. On creation it shows the notes, the hint, the stored
 * current value and an optional restriction line, then focuses the field and opens the keyboard.
 * The OK button runs BaseFragment.validate, which checks the @NotEmpty field. On success the
 * subclass check isDynaValidationSucceeded runs, and only when it passes is the result written to
 * the RESULT extra and the activity finished with RESULT_OK. Subclasses adjust behaviour through
 * setInputType, getTextRestrictions, isDynaValidationSucceeded and putResult.
 */
package mobi.prironix.common.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;

public abstract class AbstractInputTextFragment extends AbstractInputFragment implements ValidationListener {

    /**
     * trim = true makes input made only of spaces fail as empty.
     */
    @NotEmpty(messageResId = R.string.validation_empty, trim = true)
    private EditText etText;
    private Button btnOk;
    private TextInputLayout etTextWrapper;
    private TextView tvRestrictions;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_text;
    }

    @Override
    protected void findViews(View parent) {
        super.findViews(parent);

        etTextWrapper = (TextInputLayout) parent.findViewById(R.id.et_text_wrapper);
        etText = (EditText) parent.findViewById(R.id.et_text);
        tvRestrictions = (TextView) parent.findViewById(R.id.tv_restrictions);
        btnOk = (Button) parent.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(savedInstanceStateExists, savedInstanceState);
        // validate gets the button itself and keeps it unclickable until the validator answers.
        btnOk.setOnClickListener(this::validate);
        UiUtils.bindErrorView(etText, etTextWrapper);

        InputValueParams valueParams = getInputValueParams();
        setNotes(valueParams);
        etTextWrapper.setHint(valueParams.getInputHint(getContext()));
        setInputType();

        // Null when no current value was passed to buildBundle, which leaves the field empty.
        String text = getCurrentValue();
        if (text != null) {
            etText.setText(text);
        }

        etText.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
        // Called after setNotes and setInputType. Subclasses that build this text from
        // restrictions must load them before calling super.customizeFragment.
        String restrictions = getTextRestrictions();
        if (restrictions != null) {
            tvRestrictions.setText(restrictions);
        } else {
            tvRestrictions.setVisibility(View.GONE);
        }
    }

    protected final String getCurrentValue() {
        return getArguments().getString(CURRENT_VALUE);
    }

    protected void setInputType() {
    }

    @Nullable
    protected String getTextRestrictions() {
        return null;
    }

    /**
     * Extra check run after the annotation rules pass. Returning false keeps the screen open, so
     * overrides set their own error on the field wrapper.
     */
    protected boolean isDynaValidationSucceeded() {
        return true;
    }

    @Override
    public void onValidationSucceeded() {
        // The keyboard is hidden before finishing, and the activity closes with the extras that
        // putResult wrote.
        if (isDynaValidationSucceeded()) {
            KeyboardUtils.hideKeyboard(getActivity());
            Intent intentResult = new Intent();
            putResult(intentResult);
            getActivity().setResult(Activity.RESULT_OK, intentResult);
            getActivity().finish();
        }
    }

    protected void putResult(Intent intentResult) {
        // Default result is the text as typed, untrimmed.
        intentResult.putExtra(BaseFragment.RESULT, etText.getText().toString());
    }

    protected TextInputLayout getEtTextWrapper() {
        return etTextWrapper;
    }

    protected EditText getEtText() {
        return etText;
    }

    protected Button getActionButton() {
        return btnOk;
    }
}
