/*
 * Shows where the driver is: the current account location label, and either the working city with
 * a button to its borders map, or a note used when no working city is set. All values are read
 * from local stores in customizeFragment, and nothing here refreshes them later.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

public class MyLocationDescriptionFragment extends BaseDataLoaderFragment implements MainActivityFragment {

    private TextView tvCurrentLocation;
    private TextView tvNotesOutCity;
    private LinearLayout cityContainer;
    private TextView tvCurrentCity;
    private Button btnCityBorders;

    public static MyLocationDescriptionFragment newInstance() {
        return new MyLocationDescriptionFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_location_description;
    }

    @Override
    protected void findViews(View view) {
        tvCurrentLocation = (TextView) view.findViewById(R.id.tv_current_location);
        tvNotesOutCity = (TextView) view.findViewById(R.id.tv_notes_out_city);

        cityContainer = (LinearLayout) view.findViewById(R.id.city_container);
        tvCurrentCity = (TextView) view.findViewById(R.id.tv_current_city);
        btnCityBorders = (Button) view.findViewById(R.id.btn_city_borders);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedState) {
        // Opens the map of the current city, passing this fragment and the button to
        // ShowDataActivity.
        btnCityBorders.setOnClickListener(view -> ShowDataActivity.showMyCurrentCityMap(this, btnCityBorders));

        tvCurrentLocation.setText(getLocalStore(LocationLocalStore.class)
                .getAccountLocation().getLocationLabel());

        WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
        // Exactly one of the out-of-city note and the city block is visible: the note when no
        // working city is set, and otherwise the city block with the working city's label.
        if (workLocalStore.hasWorkingCity()) {
            tvNotesOutCity.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);

            tvCurrentCity.setText(workLocalStore.getWorkingCity().getLocationLabel());
        } else {
            tvNotesOutCity.setVisibility(View.VISIBLE);
            cityContainer.setVisibility(View.GONE);
        }
    }
}
