/*
 * Shows a breakdown of one order's current cost as a vertical stack of blocks, and closes the host
 * activity when OK is pressed. newInstance puts the CurrentCost into the fragment arguments.
 * customizeFragment reads it back, builds one block object per cost aspect, and inflates views
 * only for the blocks that accept the data. The blocks share the activity's inflater and the
 * application object, and two of them also get the national currency from UnitsLocalStore.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;

public class TotalCostDetailsFragment extends BaseFragment {
    /**
     * Bundle key used both by newInstance and by customizeFragment, so both sides must keep using
     * this same constant.
     */
    private static final String CURRENT_COST = "a";
    //Views
    private ViewGroup mainContainer;
    private Button btnOk;

    public static TotalCostDetailsFragment newInstance(CurrentCost currentCost) {
        TotalCostDetailsFragment fragment = new TotalCostDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(CURRENT_COST, currentCost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findViews(View v) {
        mainContainer = (ViewGroup) v.findViewById(R.id.main_container);
        btnOk = (Button) v.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        CurrencyUnit currencyUnit = getLocalStore(UnitsLocalStore.class).getNationalCurrency();
        // The order of this array is the order in which the shown blocks are stacked in
        // mainContainer.
        AbstractTotalCostDetailsBlock[] blocks = new AbstractTotalCostDetailsBlock[]{
                new InCityTotalCostDetailsBlock(inflater, (PrironixApplication) getApplication()),
                new OutCityTotalCostDetailsBlock(inflater, (PrironixApplication) getApplication()),
                new PriceChangeCityTotalCostDetailsBlock(inflater, (PrironixApplication) getApplication(), currencyUnit),
                new ToClientTotalCostDetailsBlock(inflater, (PrironixApplication) getApplication()),
                new ToPayTotalCostDetailsBlock(inflater, (PrironixApplication) getApplication(), currencyUnit)
        };

        // Reads back the cost that newInstance stored under CURRENT_COST.
        CurrentCost data = DataUtils.require(getArguments().getParcelable(CURRENT_COST));
        for (AbstractTotalCostDetailsBlock block : blocks) {
            // Each block decides for itself whether this cost needs it, so any number of the five
            // blocks may appear, from none to all.
            if (block.shouldBlockBeShown(data)) {
                mainContainer.addView(block.createBlockView(data));
            }
        }
        // OK finishes the whole host activity rather than only removing this fragment.
        btnOk.setOnClickListener(view -> getActivity().finish());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_total_cost_details;
    }
}
