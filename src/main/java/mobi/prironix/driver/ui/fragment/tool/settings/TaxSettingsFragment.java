/*
 * Lets the user choose a tax scheme (a percent, a fixed monthly amount with working days, or no
 * tax), edit its value and save it to WorkSettingsLocalStore. onActivityCreated reads the stored
 * tax, selects its type in the spinner and fills the fields through updateUI; a user change in the
 * spinner calls updateTaxView, which refills them with defaults. Tapping the value opens
 * InputValueActivity, and its result comes back through onActivityResult. Tapping the working days
 * opens a multi-choice dialog that onOkClicked reads into selectedDays, which is also kept in the
 * saved state. The action button runs validation, and onValidationSucceeded builds the Tax from
 * the selected type and stores it.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.adapter.SimpleEnumItemSpinnerAdapter;
import mobi.prironix.common.ui.dialog.MultiChoiceEnumDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.SpinnerInteractionListener;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxType;
import mobi.prironix.driver.model.logic.taxes.WorkingDay;
import mobi.prironix.driver.model.logic.taxes.impl.FixedTax;
import mobi.prironix.driver.model.logic.taxes.impl.NoTax;
import mobi.prironix.driver.model.logic.taxes.impl.PercentTax;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.HelpActivity;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.utils.AppUtils;

public class TaxSettingsFragment
        extends BaseDataLoaderFragment
        implements ValidationListener,
                   MultiChoiceEnumDialog.MultiChoiceEnumDialogClickListener {
    /**
     * Tag passed when the working-day dialog is shown; onOkClicked compares against it so that
     * results from other dialogs are ignored.
     */
    private static final String MULTI_CHOICE_WORKING_DAY_DIALOG_ID = TaxSettingsFragment.class.getSimpleName() + "1";

    /**
     * Matched in onActivityResult to pick up the value typed in InputValueActivity; any other
     * request code goes to the superclass.
     */
    private static final int VALUE_REQUEST_CODE = 128;

    /**
     * Bundle key under which selectedDays is written in onSaveInstanceState and read back in
     * customizeFragment.
     */
    private static final String SELECTED_DAYS = "a";

    /**
     * Both stores are fetched in field initializers, so they are already set when any lifecycle
     * method runs.
     */
    private final UnitsLocalStore      unitsLocalStore      = getLocalStore (UnitsLocalStore     .class);
    private final WorkSettingsLocalStore workSettingsLocalStore = getLocalStore(WorkSettingsLocalStore.class);

    private TextView   tvMainDesc;
    private Spinner    spTaxType;
    private TextView   valueHeader;
    private ViewGroup  valueContainer;
    /**
     * Checked by validate(view) in onBtnActionClicked; for types that hide this field,
     * onBtnActionClicked writes a single space into it first.
     */
    @NotEmpty (messageResId = R.string.validation_empty, trim = true)
    private TextView   tvValue;
    private TextView   tvValueError;
    private ViewGroup  workingDaysContainer;
    @NotEmpty (messageResId = R.string.validation_empty, trim = true)
    private TextView   tvWorkingDays;
    private TextView   tvWorkingDaysError;
    private ViewGroup  vgBottomControl;
    private Button     btAction;

    /**
     * Working days in WorkingDay.serialize form. updateUI sets it for a fixed tax and onOkClicked
     * sets it after the dialog; it is read when the dialog opens and when a fixed tax is saved.
     * The displayed text of tvWorkingDays is never parsed back.
     */
    private String selectedDays;

    public static TaxSettingsFragment newInstance() {
        return new TaxSettingsFragment();
    }

    @Override
    protected void findViews(View view) {
        tvMainDesc          = (TextView)view.findViewById (R.id.tv_main_desc);
        spTaxType           = (Spinner)view.findViewById  (R.id.sp_tax_type);
        valueHeader         = (TextView)view.findViewById (R.id.value_header);
        valueContainer      = (ViewGroup)view.findViewById(R.id.value_container);
        tvValue             = (TextView)view.findViewById (R.id.tv_value);
        tvValueError        = (TextView)view.findViewById (R.id.tv_value_error);
        workingDaysContainer= (ViewGroup)view.findViewById(R.id.working_days_container);
        tvWorkingDays       = (TextView)view.findViewById (R.id.tv_working_days);
        tvWorkingDaysError  = (TextView)view.findViewById (R.id.tv_working_days_error);
        vgBottomControl     = (ViewGroup)view.findViewById(R.id.vg_bottom_control);
        btAction            = (Button)view.findViewById   (R.id.btn_action);
    }

    @Override
    protected void customizeFragment(final boolean reloadFromState, @NonNull final Bundle state) {
        addFloatActionButtonBehaviour(vgBottomControl);
        UiUtils.bindErrorView  (tvValue, tvValueError);
        UiUtils.bindErrorView  (tvWorkingDays, tvWorkingDaysError);
        setHelpLink();
        // The spinner lists TaxType.values() in enum order, the same list onActivityCreated passes
        // when selecting the stored type, so positions line up.
        spTaxType.setAdapter(new SimpleEnumItemSpinnerAdapter(getContext(), TaxType.values()));
        // One listener is registered for both touches and item selection; its onItemUserSelected
        // callback, declared at the end of the class, resets the form for the new type.
        spTaxType.setOnTouchListener(spinnerInteractionListener);
        spTaxType.setOnItemSelectedListener(spinnerInteractionListener);
        tvWorkingDays   .setOnClickListener(view -> onWorkingDaysClicked());
        tvValue         .setOnClickListener(view -> onTvValueClicked());
        btAction        .setOnClickListener(view -> TaxSettingsFragment.this.onBtnActionClicked(view));
        // Only selectedDays comes from the bundle here; the other fields are filled from the store
        // in onActivityCreated.
        if (reloadFromState) {
            selectedDays = state.getString(SELECTED_DAYS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_DAYS, selectedDays);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_settings_tax;
    }

    private void setHelpLink() {
        String description = getString(R.string.tv_select_tax_system);
        String readMore = getString(R.string.tv_read_more);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                HelpActivity.showHelp(TaxSettingsFragment.this, R.string.settings_tax, R.raw.html_text_settings_tax, tvMainDesc);
            }
        };
        // The newline joins the description and the read-more text, so the read-more text always
        // starts on its own line.
        SpannableString spannable = new SpannableString(description + '\n' + readMore);
        // The span starts one character past the description, skipping the newline, and ends at
        // the end of the text. For example, with a 20-character description the span covers index
        // 21 to the end, so only the read-more line is clickable.
        spannable.setSpan(span, description.length() + 1, spannable.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMainDesc.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the help screen would never open.
        tvMainDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tax tax = workSettingsLocalStore.getCurrentTax();
        // The spinner and the fields are filled from the same stored tax, so the visible type
        // matches the values shown.
        UiUtils.setSpinnerSelectedValue(spTaxType, Arrays.asList(TaxType.values()), tax.getTaxType(), TaxType.percent);
        updateUI(tax);
    }

    /**
     * The casts assume that a percent type is a PercentTax and a fixed type is a FixedTax; any
     * other type throws. For no_tax the fields are only hidden, and their old text stays in place.
     */
    private void updateUI(Tax tax) {
        if (tax.getTaxType() == TaxType.percent) {
            PercentTax percentTax = (PercentTax)tax;
            valueContainer      .setVisibility(View.VISIBLE);
            valueHeader         .setVisibility(View.VISIBLE);
            tvValue             .setText(FormatUtils.format(percentTax.getPercentValue(), getContext()));
            valueHeader         .setText(R.string.tv_percent_value);
            // Percent uses only the value field. tvWorkingDays keeps whatever text it had, which
            // onBtnActionClicked overwrites before validation.
            workingDaysContainer.setVisibility(View.GONE);
        } else if (tax.getTaxType() == TaxType.fixed) {
            FixedTax fixedTax = (FixedTax)tax;
            // The header includes the national currency's abbreviation, the same label that is
            // later used as the input hint for the fixed amount.
            valueHeader         .setText(getString(R.string.tv_fixed_value, unitsLocalStore.getNationalCurrency().getAbbreviation(getContext())));
            // A fixed tax without an amount, such as the default built in updateTaxView, leaves
            // the field empty, so the empty-value check asks the user for one.
            if (fixedTax.getFixedValuePerMonth() != null) {
                tvValue.setText(FormatUtils.format(fixedTax.getFixedValuePerMonth(), getContext()));
            }
            else {
                tvValue.setText("");
            }
            tvWorkingDays       .setText(AppUtils.getWeekDaysInterval (getContext(), fixedTax.getWorkingDays()));
            // Keeps selectedDays in step with the displayed days, so the dialog opens with them
            // checked and saving uses them.
            selectedDays        = WorkingDay.serialize(fixedTax.getWorkingDays());
            valueContainer      .setVisibility(View.VISIBLE);
            valueHeader         .setVisibility(View.VISIBLE);
            workingDaysContainer.setVisibility(View.VISIBLE);
        } else if (tax.getTaxType() == TaxType.no_tax) {
            valueContainer      .setVisibility(View.GONE);
            valueHeader         .setVisibility(View.GONE);
            workingDaysContainer.setVisibility(View.GONE);
        } else {
            throw new IllegalArgumentException("Unsupported type:" + tax.getTaxType());
        }
    }

    /**
     * Called only after the user changes the spinner. Values entered earlier are discarded:
     * percent gets the default percent, fixed gets no amount and the default working days, and
     * no_tax hides the fields.
     */
    private void updateTaxView(TaxType taxType) {
        if (taxType == TaxType.percent) {
            updateUI(new PercentTax(PercentTax.getDefaultPercent()));
        } else if (taxType == TaxType.fixed) {
            updateUI(new FixedTax(null, FixedTax.getDefaultWorkingDays()));
        } else {
            updateUI(new NoTax());
        }
    }

    /**
     * Opens the decimal input with the current text as its start value. Percent input is limited
     * to 2 decimals in the range 0 to 100; fixed input is limited to 2 decimals with a minimum of
     * 0 and no maximum. The entered value arrives in onActivityResult.
     */
    private void onTvValueClicked() {
        TaxType taxType = (TaxType)spTaxType.getSelectedItem();
        if (taxType == TaxType.percent) {
            InputValueActivity.startInputDecimal(
                    this,
                    new InputValueParams()
                            .setTitleResource(R.string.tax_type_percent)
                            .setInputHintResource(R.string.tv_percent_value)
                            .setNotesResource(R.string.tv_percent_value_notes),
                    tvValue.getText().toString(),
                    new DecimalRestrictions()
                            .setScale(2)
                            .setTrim()
                            .setMin(new BigDecimal("0"))
                            .setMax(new BigDecimal("100")),
                    tvValue,
                    VALUE_REQUEST_CODE);
        } else if (taxType == TaxType.fixed) {
            String fixedValueLabel = getString(R.string.tv_fixed_value, unitsLocalStore.getNationalCurrency().getAbbreviation(getContext()));
            InputValueActivity.startInputDecimal(
                    this,
                    new InputValueParams()
                            .setTitleResource(R.string.tax_type_fixed)
                            .setInputHintString(fixedValueLabel)
                            .setNotesResource(R.string.tv_fixed_value_notes),
                    tvValue.getText().toString(),
                    new DecimalRestrictions()
                            .setScale(2)
                            .setTrim()
                            .setMin(new BigDecimal("0")),
                    tvValue,
                    VALUE_REQUEST_CODE);
        } else {
            throw new IllegalArgumentException("Unsupported type:" + taxType);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == VALUE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned text replaces the value as-is; on any other result
                // code the field keeps its previous text.
                tvValue.setText(data.getStringExtra(RESULT));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onWorkingDaysClicked() {
        // One checked flag per WorkingDay in values() order, which is the same order onOkClicked
        // uses to map the flags back to days.
        Set<WorkingDay> selectedDaysSet = WorkingDay.deserialize(selectedDays);
        WorkingDay[] values = WorkingDay.values();
        boolean[] checkedItems = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checkedItems[i] = selectedDaysSet.contains(values[i]);
        }
        MultiChoiceEnumDialog.show(this, MULTI_CHOICE_WORKING_DAY_DIALOG_ID,
                                   getString(R.string.tv_working_day_select),
                                   WorkingDay.class, checkedItems);
    }

    @Override
    public void onOkClicked(@NonNull String tag, boolean[] checkedItems) {
        if (MULTI_CHOICE_WORKING_DAY_DIALOG_ID.equals(tag)) {
            Set<WorkingDay> checkedItemsSet = new LinkedHashSet<>();
            WorkingDay[] values = WorkingDay.values();
            // checkedItems is indexed in WorkingDay.values() order, matching the array built in
            // onWorkingDaysClicked. The LinkedHashSet keeps that order for serialization and
            // display.
            for (int i = 0; i < values.length; i++) {
                if (checkedItems[i]) {
                    checkedItemsSet.add(values[i]);
                }
            }
            selectedDays = WorkingDay.serialize(checkedItemsSet);
            tvWorkingDays.setText(AppUtils.getWeekDaysInterval (getContext(), checkedItemsSet));
        }
    }

    /**
     * For percent the hidden working-days field, and for no_tax both hidden fields, get a single
     * space before validate(); a fixed tax leaves both fields for the user to fill.
     */
    private void onBtnActionClicked(View view) {
        TaxType taxType = (TaxType)spTaxType.getSelectedItem();
        if (taxType == TaxType.percent) {
            tvWorkingDays.setText(" "); // Bypass empty
        } else if (taxType == TaxType.no_tax) {
            tvValue.setText(" ");
            tvWorkingDays.setText(" "); // Bypass empty
        }
        // Runs the field checks; onValidationSucceeded is where the tax is actually built and
        // saved.
        validate(view);
    }

    @Override
    public void onValidationSucceeded() {
        TaxType taxType = (TaxType)spTaxType.getSelectedItem();
        Tax tax;
        if (taxType == TaxType.percent) {
            // The percent keeps the two decimals that input allows, rounded HALF_UP. For
            // example, 12.25 stays 12.25 and 12.5 becomes 12.50.
            BigDecimal value = FormatUtils.parseDecimal(tvValue.getText().toString(), getContext()).setScale(2, RoundingMode.HALF_UP);
            tax = new PercentTax (value);
        } else if (taxType == TaxType.fixed) {
            // Scaled to two decimals with HALF_UP, as for percent; for example 1500 becomes
            // 1500.00 and 99.999 becomes 100.00.
            BigDecimal fixedValue = FormatUtils.parseDecimal(tvValue.getText().toString(), getContext()).setScale(2, RoundingMode.HALF_UP);
            // The days come from selectedDays, which is set from the stored tax, the type's
            // defaults or the dialog.
            Set<WorkingDay> workingDays = WorkingDay.deserialize(selectedDays);
            tax = new FixedTax (fixedValue, workingDays);
        } else if (taxType == TaxType.no_tax) {
            tax = new NoTax();
        } else {
            throw new IllegalArgumentException("Unsupported type:" + taxType);
        }
        // The store is written only here, after validation passes, so leaving the screen earlier
        // keeps the previous tax.
        workSettingsLocalStore.setCurrentTax(tax);
        showSuccessResultMessage(
                finishCurrentActivity()
        );
    }

    /**
     * Instance fields are initialised at construction, so this listener already exists when
     * customizeFragment registers it, even though it is declared last.
     */
    private final SpinnerInteractionListener spinnerInteractionListener = new SpinnerInteractionListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the spinner's current item rather than the position argument and rebuilds the
            // form with defaults for that type.
            updateTaxView((TaxType) spTaxType.getSelectedItem());
        }
    };
}
