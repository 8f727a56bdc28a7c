/*
 * Yes/no input screen. The current value from the arguments sets the checkbox, and the hint from
 * the input parameters becomes its label. The OK button returns the checked state as a boolean
 * RESULT extra with RESULT_OK and finishes the activity, with no validation step.
 */
package mobi.prironix.common.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;

public class InputCheckBoxFragment extends AbstractInputFragment {

    private CheckBox cbChecked;
    private Button btnOk;

    /**
     * A null currentValue is not stored, so the box starts unchecked.
     */
    public static InputCheckBoxFragment newInstance(@NonNull InputValueParams valueParams, @Nullable Boolean currentValue,
                                                    @Nullable AllowedValuesRestrictions restrictions) {
        InputCheckBoxFragment fragment = new InputCheckBoxFragment();
        fragment.setArguments(buildBundle(valueParams, currentValue, restrictions));
        return fragment;
    }

    @Override
    protected void findViews(View parent) {
        super.findViews(parent);

        cbChecked = (CheckBox) parent.findViewById(R.id.cb_checked);
        btnOk = (Button) parent.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(savedInstanceStateExists, savedInstanceState);

        btnOk.setOnClickListener(v -> onBtnActionClick());
        InputValueParams valueParams = getInputValueParams();
        setNotes(valueParams);
        cbChecked.setText(valueParams.getInputHint(getContext()));
        cbChecked.setChecked(getCurrentValue());
    }

    protected final boolean getCurrentValue() {
        // Defaults to false when the argument is absent.
        return getArguments().getBoolean(CURRENT_VALUE, false);
    }

    /**
     * No check runs: whatever the checkbox state is gets returned.
     */
    private void onBtnActionClick() {
        Intent intent = new Intent();
        intent.putExtra(BaseFragment.RESULT, cbChecked.isChecked());

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_checkbox;
    }
}
