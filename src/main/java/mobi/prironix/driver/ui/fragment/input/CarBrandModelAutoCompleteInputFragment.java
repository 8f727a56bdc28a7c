/*
 * Runs a two-stage search in which the user first picks a car brand and then a model, and returns
 * the choice to the calling activity. Every edit to the text field queries CarBrandModelFinder
 * once the text has at least two characters, and the results fill the list. Picking an item that
 * is not complete stores it as selectedBrand, writes its name into the field and lists its models.
 * While selectedBrand is set, text that starts with the brand name is searched only within that
 * brand. Picking a complete item returns it as the result, and so does the action button after
 * validation; the button path builds a local model from the typed text and a generated code.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.listener.TextWatcherListener;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.CarBrandModelFinder;
import mobi.prironix.driver.model.local.car.CarItem;
import mobi.prironix.driver.model.local.car.CarLocalModelImpl;
import mobi.prironix.driver.model.local.car.CarModel;
import mobi.prironix.driver.ui.adapter.AutoCompleteCarItemListAdapter;

public class CarBrandModelAutoCompleteInputFragment extends BaseFragment implements ValidationListener {

    private static final String CATEGORY = "fa";
    private static final String SELECTED_BRAND = "fb";

    /**
     * Upper bound on the number of candidates each finder query returns, for free-text, in-brand
     * and all-models lists alike.
     */
    private static final int DEFAULT_ITEM_LIMIT = 20;

    private TextInputLayout etTextWrapper;
    private Button btAction;
    private ListView lvItems;
    @NotEmpty(trim = true, messageResId = R.string.validation_empty)
    private EditText etText;

    private Category category;
    /**
     * Brand picked from the list; while it is set, searches are limited to its models. It is
     * cleared whenever the text drops below two characters or no longer starts with the brand's
     * full name.
     */
    private CarItem selectedBrand;

    private AutoCompleteCarItemListAdapter autoCompleteCarItemListAdapter;
    private CarBrandModelFinder carBrandModelFinder;

    /**
     * Runs the search on every edit, including the edits made by setText in processListClick.
     */
    private final TextWatcherListener etTextWatchListener = new TextWatcherListener() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            findAutoComplete(s.toString());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_auto_complete;
    }

    /**
     * The category travels as its ordinal and is rebuilt through Category.values(), so the enum's
     * order must stay the same between writing and reading.
     */
    public static CarBrandModelAutoCompleteInputFragment newInstance(Category category) {
        CarBrandModelAutoCompleteInputFragment fragment = new CarBrandModelAutoCompleteInputFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY, category.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the picked brand so that a restored fragment keeps searching within it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CATEGORY, category.ordinal());
        outState.putParcelable(SELECTED_BRAND, selectedBrand);
    }

    @Override
    protected void findViews(View view) {
        etTextWrapper = (TextInputLayout) view.findViewById(R.id.et_text_wrapper);
        etText = (EditText) view.findViewById(R.id.et_text);
        lvItems = (ListView) view.findViewById(R.id.recycler_view);
        btAction = (Button) view.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(boolean isRestored, @NonNull final Bundle savedInstanceState) {
        UiUtils.bindErrorView(etText, etTextWrapper);
        etTextWrapper.setHint(getString(R.string.tv_car_brand_model));

        // The finder is created and given the car database before any listener that queries it is
        // attached.
        carBrandModelFinder = ComponentFactory.createCarBrandModelFinder();

        carBrandModelFinder.loadCarDb(getActivity());

        etText.addTextChangedListener(etTextWatchListener);
        // The clicked row is looked up in the adapter most recently set by updateListView, so
        // positions match the list on screen.
        lvItems.setOnItemClickListener((adapterView, view, i, l) -> {
            processListClick((CarItem) autoCompleteCarItemListAdapter.getItem(i));
        });
        btAction.setOnClickListener(v -> validate(v));

        // Both paths index Category.values() with the stored ordinal, so the key has to be
        // present; the default of -1 is not a valid index.
        if (isRestored) {
            category = Category.values()[savedInstanceState.getInt(CATEGORY, -1)];
            selectedBrand = savedInstanceState.getParcelable(SELECTED_BRAND);
        } else {
            category = Category.values()[getArguments().getInt(CATEGORY, -1)];
        }
    }

    /**
     * Example with brand "Audi" picked: "Audi A4" searches Audi's models for "A4". "Aud" no longer
     * starts with the brand, so the brand is dropped and a free search runs. "A" is below two
     * characters, so the brand is dropped and the list is emptied.
     */
    private void findAutoComplete(String s) {
        if (s.length() >= 2) {
            List<CarItem> candidates;
            if (selectedBrand == null) {
                candidates = carBrandModelFinder.bestCandidates(
                        s.toString(), DEFAULT_ITEM_LIMIT);
            } else {
                String brand = selectedBrand.getFullPrimaryName();
                if (s.startsWith(brand)) {
                    candidates = carBrandModelFinder.bestCandidates(
                            selectedBrand.getCode(), s.substring(brand.length()).trim(), DEFAULT_ITEM_LIMIT);
                } else {
                    selectedBrand = null;
                    candidates = carBrandModelFinder.bestCandidates(
                            s.toString(), DEFAULT_ITEM_LIMIT);
                }
            }
            updateListView(candidates);
        } else {
            selectedBrand = null;
            lvItems.setAdapter(null);
        }
    }

    private void updateListView(List<CarItem> candidates) {
        autoCompleteCarItemListAdapter = new AutoCompleteCarItemListAdapter(
                getActivity(), candidates);
        lvItems.setAdapter(autoCompleteCarItemListAdapter);
    }

    /**
     * A complete item is a finished choice and ends the screen; any other item is treated as a
     * brand that narrows the search.
     */
    private void processListClick(CarItem parent) {
        if (parent.isComplete()) {
            returnSelected((CarModel) parent.toModel());
        } else {
            // selectedBrand is set before setText because setText runs the text watcher at once.
            // With the brand already stored, the new text "Brand " takes the in-brand branch
            // instead of clearing the brand.
            selectedBrand = parent;

            String newString = parent.getFullPrimaryName() + " ";
            etText.setText(newString);
            etText.setSelection(newString.length());
            // Replaces the list the watcher just built from an empty in-brand query with the
            // brand's full model list.
            updateListView(carBrandModelFinder.allModels(parent.getCode(), DEFAULT_ITEM_LIMIT));
        }
    }

    /**
     * Called after the NotEmpty check on etText passes, for text that was typed without picking a
     * complete item; the code comes from the brand converter applied to the raw text.
     */
    @Override
    public void onValidationSucceeded() {
        final String carBrandValue = etText.getText().toString();
        final String carBrandCode = ComponentFactory.createCarBrandConverter(getActivity()).generateCode(carBrandValue);

        returnSelected(new CarLocalModelImpl(carBrandCode, carBrandValue));
    }

    /**
     * Hands the model back under RESULT with RESULT_OK and closes the host activity.
     */
    private void returnSelected(CarModel model) {
        KeyboardUtils.hideKeyboard(getActivity());
        Intent intent = new Intent();
        intent.putExtra(RESULT, model);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}
