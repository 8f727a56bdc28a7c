/*
 * Edits a surcharge or discount on a price, either as a fixed currency amount or as a percent, and
 * returns it to the calling activity. customizeFragment builds both spinners and fills them from
 * the passed PriceChange, or from a zero fixed surcharge when none is passed. It also keeps the
 * caption and the delete label in step with the chosen direction. The OK button parses the text
 * into a new PriceChange and the delete button returns null. Both results go back with RESULT_OK
 * under RESULT, together with the ARGS bundle from the arguments, and then the activity finishes.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.item.TextItem;
import mobi.prironix.common.model.item.impl.SimpleTextItem;
import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.adapter.SimpleTextSpinnerAdapter;
import mobi.prironix.common.ui.fragment.input.AbstractInputFragment;
import mobi.prironix.common.ui.listener.OnItemSelectedListener;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;

public class InputPriceChangeFragment extends AbstractInputFragment {

    /**
     * Supplies the national currency, whose abbreviation labels the fixed option and fills the
     * notes text.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

    private Spinner spPriceChangeType;
    private Spinner spVectorChangeType;
    private Button btAction;
    private Button btDelete;
    private EditText etText;
    private TextView tvCaption;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_price_change;
    }

    /**
     * Arguments are packed by the inherited buildBundle, and getCurrentValue later reads the
     * current value back from them.
     */
    public static InputPriceChangeFragment newInstance(@NonNull InputValueParams inputValueParams,
                                                      @Nullable PriceChange currentValue,
                                                      @Nullable DecimalRestrictions restrictions,
                                                      @Nullable Bundle additionalData) {
        Bundle args = buildBundle(inputValueParams, currentValue, restrictions, additionalData);

        InputPriceChangeFragment fragment = new InputPriceChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tvCaption = (TextView) view.findViewById(R.id.tv_caption);
        spVectorChangeType = (Spinner) view.findViewById(R.id.sp_vector_change_type);
        etText = (EditText) view.findViewById(R.id.et_text);
        spPriceChangeType = (Spinner) view.findViewById(R.id.sp_price_change_type);
        btDelete = (Button) view.findViewById(R.id.bt_delete);
        btAction = (Button) view.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(restored, savedInstanceState);

        // The spinner position is read as a VectorChangeType ordinal, so the caption and delete
        // label follow each new selection.
        spVectorChangeType.setOnItemSelectedListener((OnItemSelectedListener) (parent, view, position, id) ->
        updateCaption(getInputValueParams(),  VectorChangeType.values()[position]));

        btAction.setOnClickListener(v -> onBtnActionClick());
        btDelete.setOnClickListener(v -> onBtnDeleteClick());
        // The adapters must be in place before setupValues selects positions in them.
        setupSpinners();
        final InputValueParams inputValueParams = getInputValueParams();
        getTvNotes().setText(getString(R.string.tv_price_change_notes,
               unitsLocalStore.getNationalCurrency().getAbbreviation(getContext())));


        // Without a passed value, the form starts as a fixed surcharge of 0.00.
        PriceChange currentValue = getCurrentValue();
        if (currentValue == null) {
            currentValue = createDefault();
        }

        setupValues(currentValue);
        updateCaption(inputValueParams, currentValue.getVector());

    }

    private void updateCaption(InputValueParams inputValueParams, VectorChangeType vectorChangeType) {
        // The direction word is handed to the input hint; the result is capitalized and any line
        // break is turned into a space, which keeps the caption on one line.
        String hint = getString(vectorChangeType == VectorChangeType.surcharge ? R.string.tv_surcharge : R.string.tv_discount);
        tvCaption.setText(UiUtils.capitalize(inputValueParams.getInputHint(getContext(), hint).toString()).replace("\n", " "));
        btDelete.setText(vectorChangeType == VectorChangeType.surcharge ? R.string.btn_delete_surcharge : R.string.btn_delete_discount);
    }

    private PriceChange createDefault() {
        final PriceChange priceChange = new PriceChange();
        priceChange.setVector(VectorChangeType.surcharge);
        priceChange.setValue(new BigDecimal("0.00"));
        priceChange.setType(PriceChangeType.fixed);
        return priceChange;
    }

    /**
     * Selects spinner positions by enum ordinal, which relies on setupSpinners listing its items
     * in enum declaration order.
     */
    private void setupValues(PriceChange priceChange) {
        spVectorChangeType.setSelection(priceChange.getVector().ordinal());
        etText.setText(FormatUtils.format(priceChange.getValue(), getContext()));
        spPriceChangeType.setSelection(priceChange.getType().ordinal());
    }

    /**
     * Returns the PriceChange stored under CURRENT_VALUE in the arguments, or null when none is
     * there.
     */
    protected final PriceChange getCurrentValue() {
        return getArguments().getParcelable(CURRENT_VALUE);
    }


    private void setupSpinners() {

        // Item order must match VectorChangeType's declaration order, because setupValues and
        // createPriceChange treat a position and an ordinal as the same number.
        final TextItem vectorChangeTypeItems[] = {
                new SimpleTextItem<>(VectorChangeType.surcharge,
                UiUtils.capitalize(getString(R.string.tv_surcharge))),
                new SimpleTextItem<>(VectorChangeType.discount,
                UiUtils.capitalize(getString(R.string.tv_discount)))};
        spVectorChangeType.setAdapter(new SimpleTextSpinnerAdapter(getContext(), vectorChangeTypeItems));

        // The same position-equals-ordinal rule holds for PriceChangeType.
        final TextItem priceChangeTypeItems[] = {
                new SimpleTextItem<>(PriceChangeType.fixed,
                        unitsLocalStore.getNationalCurrency().getAbbreviation(getContext())),
                new SimpleTextItem<>(PriceChangeType.percent, "%")};
        spPriceChangeType.setAdapter(new SimpleTextSpinnerAdapter(getContext(), priceChangeTypeItems));

    }

    /**
     * There are three outcomes. A parsed value is returned. Empty text returns null, which clears
     * the value just as delete does. Unparsable text returns early, so the screen stays open and
     * nothing is sent back.
     */
    private void onBtnActionClick() {
        final PriceChange priceChange = createPriceChange();
        if (priceChange == null && !etText.getText().toString().trim().isEmpty()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RESULT, priceChange);
        // The ARGS bundle from the arguments is put into the result, so the caller gets back the
        // extra data it passed in.
        returnIntent.putExtra(ARGS, (Bundle) getArguments()
                .getParcelable(ARGS));
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Returns null for empty or unparsable text; only for empty text does the result carry null,
     * the same as delete. The sign is always dropped: "-15" becomes 15. Only a percent discount is capped at
     * 100, so a 150 percent discount becomes 100 while a 150 percent surcharge stays 150.
     * stripTrailingZeros keeps the value but changes its form: 12.50 becomes 12.5, and 100 becomes
     * 1E+2.
     */
    private PriceChange createPriceChange() {
        final String valueString = etText.getText().toString().trim();
        if(valueString.isEmpty()) {
            return null;
        }
        try {
            PriceChange priceChange = new PriceChange();
            // Direction and type come from spinner positions used as ordinals.
            priceChange.setVector(VectorChangeType.values()[spVectorChangeType.getSelectedItemPosition()]);
            priceChange.setType(PriceChangeType.values()[spPriceChangeType.getSelectedItemPosition()]);

            BigDecimal bigDecimal;
            if(priceChange.getType() == PriceChangeType.percent) {
                // The sign is dropped before the cap check, so a discount typed as "-150" becomes
                // 150 and is then capped at 100.
                bigDecimal = FormatUtils.parsePercentage(valueString, getContext()).abs();
                final BigDecimal maximumValue = new BigDecimal("100");
                if(priceChange.getVector() == VectorChangeType.discount &&
                        bigDecimal.compareTo(maximumValue) > 0) {
                    bigDecimal = maximumValue;
                }
            } else {
                bigDecimal = FormatUtils.parsePrice(valueString, getContext()).abs();
            }

            priceChange.setValue(bigDecimal.stripTrailingZeros().abs());
            return priceChange;
        } catch (RuntimeException e) {
            CrashlyticsUtils.logNonFatalException(
                    new PrironixException("Convert failed: [" + valueString + "]", e));
            return null;
        }


    }

    /**
     * Sends an explicit null RESULT with RESULT_OK, so the caller sees deletion as a successful
     * result that carries no value.
     */
    private void onBtnDeleteClick() {
        KeyboardUtils.hideKeyboard(getActivity());
        Intent returnIntent = new Intent();
        // The Parcelable cast picks one putExtra overload; a bare null would match several
        // overloads and not compile.
        returnIntent.putExtra(RESULT, (Parcelable) null);
        returnIntent.putExtra(ARGS, (Bundle) getArguments()
                .getParcelable(ARGS));
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }
}
