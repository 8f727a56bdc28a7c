/*
 * Shows a table comparing ride costs at four distances for the current driver and competing
 * drivers, taken from a ChangeRatesReport passed in the fragment arguments. Distance and cost
 * lists that are not exactly four long are padded with zeros or cut to four before display. Each
 * driver gets one inflated table row, and the current driver's row is bold. The change-rates
 * button opens the rate settings screen. An OK result there finishes the host activity with
 * RESULT_OK.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.ChangeRatesReport;
import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

public class CompareRatesReportFragment extends BaseFragment {
  /**
   * Bundle key under which newInstance stores the report and customizeFragment reads it back.
   */
  private static final String CHANGE_RATE_REPORT = "ic";

  private TextView tvCompareRatesHeader;
  private TableLayout tlData;
  private TextView tvHeader1;
  private TextView tvHeader2;
  private TextView tvHeader3;
  private TextView tvHeader4;
  private Button btnChangeRates;

  /**
   * Storing the report as a Parcelable argument lets it be read again when the fragment is
   * recreated.
   */
  public static CompareRatesReportFragment newInstance(@NonNull ChangeRatesReport changeRatesReport) {
    final Bundle bundle = new Bundle();
    bundle.putParcelable(CHANGE_RATE_REPORT, changeRatesReport);
    CompareRatesReportFragment fragment = new CompareRatesReportFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  private static final int CHANGE_RATE_REQUEST_CODE = 34;

  private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

  @Override
  protected void findViews(View view) {
    tvCompareRatesHeader = view.findViewById(R.id.tv_compare_rates_header);
    tlData = view.findViewById(R.id.tl_data);
    tvHeader1 = view.findViewById(R.id.tv_header1);
    tvHeader2 = view.findViewById(R.id.tv_header2);
    tvHeader3 = view.findViewById(R.id.tv_header3);
    tvHeader4 = view.findViewById(R.id.tv_header4);
    btnChangeRates = view.findViewById(R.id.btn_change_rates);
  }

  @Override
  protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
    final ChangeRatesReport changeRatesReport = getArguments().getParcelable(CHANGE_RATE_REPORT);
    // setHeaderValues reads indexes 0 to 3, so any other length is normalized first.
    if (changeRatesReport.getDistances().size() == 4) {
      setHeaderValues(changeRatesReport.getDistances());
    } else {
      setHeaderValues(normalize(changeRatesReport.getDistances()));
    }
    setValues(changeRatesReport.getDrivers(), changeRatesReport.getIdCurrentDriver());

    // The header names either all drivers or the single competitor returned by getNotCurrent.
    if (changeRatesReport.isAllDrivers()) {
      tvCompareRatesHeader.setText(R.string.tv_compare_rates_all_header);
    } else {
      tvCompareRatesHeader.setText(
          getString(R.string.tv_compare_selected_rates_header, getCarCaption(changeRatesReport.getNotCurrent())));
    }
    btnChangeRates.setOnClickListener(view -> changeRates());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_report_compare_rates;
  }

  private void setHeaderValues(List<BigDecimal> distances) {
    // Each header is the plain distance and the unit abbreviation. For example, 5 with an
    // abbreviation of km shows "5 km". toPlainString also writes 1E+1 as "10".
    final String units = unitsLocalStore.getDistanceUnit().getAbbreviation(getContext());

    tvHeader1.setText(String.format("%s %s", distances.get(0).toPlainString(), units));
    tvHeader2.setText(String.format("%s %s", distances.get(1).toPlainString(), units));
    tvHeader3.setText(String.format("%s %s", distances.get(2).toPlainString(), units));
    tvHeader4.setText(String.format("%s %s", distances.get(3).toPlainString(), units));
  }

  private void setValues(List<ConcurrentDriverItem> drivers, long idCurrentDriver) {
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    for (ConcurrentDriverItem driver : drivers) {
      // Each driver gets its own TableRow, inflated without a parent and then added to tlData.
      final TableRow view = (TableRow) inflater.inflate(R.layout.block_report_compare_rates_value, null);
      // Same four-value rule as the headers, since the row fills exactly four cost cells.
      List<BigDecimal> costs = driver.getCosts().size() == 4 ? driver.getCosts() : normalize(driver.getCosts());
      // The current driver gets the generic current-driver label instead of a car caption, and
      // bold text.
      final boolean isCurrentDriver = idCurrentDriver == driver.getId();
      setTextAndStyle(view.findViewById(R.id.tv_caption), getDriverCaption(isCurrentDriver, driver), isCurrentDriver);
      setTextAndStyle(view.findViewById(R.id.tv_value1), String.format("%s", costs.get(0)), isCurrentDriver);
      setTextAndStyle(view.findViewById(R.id.tv_value2), String.format("%s", costs.get(1)), isCurrentDriver);
      setTextAndStyle(view.findViewById(R.id.tv_value3), String.format("%s", costs.get(2)), isCurrentDriver);
      setTextAndStyle(view.findViewById(R.id.tv_value4), String.format("%s", costs.get(3)), isCurrentDriver);
      tlData.addView(view);
    }
  }

  private void setTextAndStyle(TextView tv, String text, boolean isCurrentDriver) {
    tv.setText(text);
    if (isCurrentDriver) {
      tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }
  }

  private String getDriverCaption(boolean isCurrentDriver, ConcurrentDriverItem driver) {
    if (isCurrentDriver) {
      return getString(R.string.tv_compare_rates_current_driver_label);
    } else {
      return getCarCaption(driver);
    }
  }

  @NonNull
  private String getCarCaption(ConcurrentDriverItem driver) {
    return getString(R.string.tv_compare_rates_concurrent_driver_label_template,
        getString(driver.getColor().getCaption()),
        driver.getCarName(),
        getString(driver.getCarClass().getCaption()));
  }

  /**
   * Keeps at most the first four values and pads with zeros. For example, [3, 7] becomes [3, 7, 0,
   * 0], six values keep the first four, and an empty list gives four zeros.
   */
  private List<BigDecimal> normalize(List<BigDecimal> costs) {
    List<BigDecimal> result = new ArrayList<>(4);
    for (int i = 0; 4 > i && i < costs.size(); i++) {
      result.add(costs.get(i));
    }
    while (result.size() < 4) {
      result.add(BigDecimal.ZERO);
    }
    return result;
  }

  private void changeRates() {
    SettingsChangeActivity.changeRates(this, btnChangeRates, CHANGE_RATE_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from the rate change closes the screen and passes OK to the caller;
    // anything else goes to the superclass.
    if (requestCode == CHANGE_RATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

}
