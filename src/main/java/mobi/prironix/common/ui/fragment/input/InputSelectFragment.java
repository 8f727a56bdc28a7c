/*
 * Lets the user pick one entry from a fixed list of allowed items in a spinner, then hands the
 * chosen item's code back to the hosting activity. newInstance packs the input parameters, current
 * value and restrictions into the arguments bundle. Both getRestrictions and getCurrentValue read
 * from that bundle. customizeFragment needs findViews to have run first, because it wires the
 * spinner and OK button that findViews looks up. It fills the spinner, preselects the current
 * value and shows an item's description as notes. Pressing OK returns the selected code with
 * RESULT_OK and finishes the activity.
 */
package mobi.prironix.common.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import mobi.prironix.common.model.item.impl.AllowedValueTextItem;
import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.adapter.SimpleTextSpinnerAdapter;
import mobi.prironix.common.ui.listener.OnItemSelectedListener;
import mobi.prironix.driver.R;

public class InputSelectFragment extends AbstractInputFragment {

    private Spinner spSelect;
    private Button btnOk;

    public static InputSelectFragment newInstance(@NonNull InputValueParams inputValueParams, @Nullable String currentValue, @Nullable AllowedValuesRestrictions restrictions) {
        InputSelectFragment fragment = new InputSelectFragment();
        fragment.setArguments(buildBundle(inputValueParams, currentValue, restrictions));
        return fragment;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        spSelect = view.findViewById(R.id.sp_select);
        btnOk = view.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle state) {
        super.customizeFragment(savedInstanceStateExists, state);
        btnOk.setOnClickListener(v -> onBtnActionClick());
        final InputValueParams valueParams = getInputValueParams();
        setNotes(valueParams);
        // The same list feeds the adapter and setSelected, so list indexes match spinner
        // positions.
        List<AllowedValueTextItem> list = getRestrictions().getItems();
        spSelect.setAdapter(new SimpleTextSpinnerAdapter(getActivity(), list.toArray(new AllowedValueTextItem[0])));
        spSelect.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AllowedValueTextItem selected = (AllowedValueTextItem) spSelect.getSelectedItem();
                // An item with a null description leaves whatever the notes view already shows.
                if (selected.getDesc() != null) {
                    getTvNotes().setText(selected.getDesc());
                    getTvNotes().setVisibility(View.VISIBLE);
                }
            }
        });
        String currentValue = getCurrentValue();
        if (currentValue != null) {
            setSelected(list, currentValue);
        }
    }

    /**
     * Linear search by code, where the first match wins and no match falls back to position 0. For
     * codes [A, B, C], current value "B" selects position 1, and "Z" selects position 0.
     */
    private void setSelected(List<AllowedValueTextItem> items, String currentValue) {
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getCode().equals(currentValue)){
                spSelect.setSelection(i);
                return;
            }
        }
        spSelect.setSelection(0);
    }

    @Override
    protected AllowedValuesRestrictions getRestrictions() {
        return getArguments().getParcelable(RESTRICTIONS);
    }

    protected final String getCurrentValue() {
        return getArguments().getString(CURRENT_VALUE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_select;
    }

    private void onBtnActionClick() {
        Intent data = new Intent();
        // Returns the item's code, not its displayed text.
        data.putExtra(RESULT, ((AllowedValueTextItem) spSelect.getSelectedItem()).getCode());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
