/*
 * Hosts one screen picked by the caller from a set of reports, maps, document preview and editing,
 * client contacts, drivers and client rating. Each static launcher writes an integer code from
 * Type under TYPE, adds any argument that screen needs under its own key, and passes the bundle to
 * the base class's startActivity helper; the rate comparison and document editor launchers use
 * startActivityForResult. On first creation only, onCreate reads the code, pulls the matching
 * argument back out of the intent with the same type it was written with, and installs the
 * fragment. Every screen except the preview gets a title resource.
 */
package mobi.prironix.driver.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.ChangeRatesReport;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.report.ReportPaymentHistoryFragment;
import mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment;
import mobi.prironix.driver.ui.fragment.tool.DocumentEditorFragment;
import mobi.prironix.driver.ui.fragment.tool.DocumentPreviewFragment;
import mobi.prironix.driver.ui.fragment.tool.MyLocationDescriptionFragment;
import mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment;
import mobi.prironix.driver.ui.fragment.tool.PreviewCurrentDataFragment;
import mobi.prironix.driver.ui.fragment.tool.map.MyCityMapFragment;
import mobi.prironix.driver.ui.fragment.tool.map.RouteOnMapFragment;
import mobi.prironix.driver.ui.fragment.work.CompareRatesReportFragment;
import mobi.prironix.driver.ui.fragment.work.DriversConcurrentFragment;
import mobi.prironix.driver.ui.fragment.work.order.CallToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.SetClientRatingFragment;
import mobi.prironix.driver.ui.fragment.work.report.TotalCostDetailsFragment;

public class ShowDataActivity extends BaseToolbarActivity {

    /**
     * Key for the screen code. Every launcher writes it, and onCreate reads it first to choose a
     * branch.
     */
    private static final String TYPE = "a";
    private static final String TOTAL_COST_MODEL = "b";
    private static final String ORDER_HISTORY_DETAILS = "c";
    /**
     * DATA is shared by three screens with different value types: a Uri for the document editor, a
     * String path for document preview, and a long order id for client rating. onCreate must call
     * the getter that matches the type the launcher for that screen wrote.
     */
    private static final String DATA = "d";
    private static final String CHANGE_RATE_REPORT = "crr";
    private static final String POSTPONE_PRESSED = "t";
    /**
     * The codes must be distinct and must never include -1, which onCreate uses as the default
     * when TYPE is missing.
     */
    private static final class Type{
        private static final int preview = 1;
        private static final int cost_details = 2;
        private static final int work_result = 3;
        private static final int order_history = 4;
        private static final int route_on_map = 5;
        private static final int city_map = 6;
        private static final int location_out = 7;
        private static final int call_to_client = 8;
        private static final int payment_history = 9;
        private static final int drivers_concurrent = 10;
        private static final int compare_rates_report = 11;
        private static final int document_preview = 12;
        private static final int document_editor = 13;
        private static final int set_client_rating = 14;
    }

    public static void showPreviewAllData(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.preview);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    /**
     * The cost goes into the bundle as a Parcelable under TOTAL_COST_MODEL and is read back with
     * getParcelableExtra in the cost_details branch.
     */
    public static void showTotalCostDetails(@NonNull Fragment startFragment, @Nullable View origin, @NonNull CurrentCost cost){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.cost_details);
        bundle.putParcelable(TOTAL_COST_MODEL, cost);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showWorkResultReport(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.work_result);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showPaymentHistoryReport(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.payment_history);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showOrderHistoryDetailsReport(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.order_history);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    /**
     * Selects the route_on_map code, so onCreate shows RouteOnMapFragment built from the parcel
     * stored under ORDER_HISTORY_DETAILS.
     */
    public static void showLocationOnMap(@NonNull Fragment startFragment, @Nullable View origin,
                                                @NonNull OrderHistoryDetails orderHistoryDetails){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.route_on_map);
        bundle.putParcelable(ORDER_HISTORY_DETAILS, orderHistoryDetails);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showMyCurrentCityMap(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.city_map);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    /**
     * Selects the location_out code, which onCreate maps to MyLocationDescriptionFragment.
     */
    public static void showMyLocationDescription(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.location_out);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showCallToClientContacts(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.call_to_client);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    public static void showDriversConcurrent(@NonNull Fragment startFragment, @Nullable View origin){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.drivers_concurrent);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    /**
     * Unlike the other launchers, this one takes the report before origin. It forwards requestCode
     * to startActivityForResult, and the report travels as a Parcelable under CHANGE_RATE_REPORT.
     */
    public static void showCompareRatesReport(@NonNull Fragment startFragment, @NonNull ChangeRatesReport report,
                                              @Nullable View origin, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.compare_rates_report);
        bundle.putParcelable(CHANGE_RATE_REPORT, report);

        startActivityForResult(startFragment, ShowDataActivity.class, origin, bundle, requestCode);
    }

    /**
     * The Uri is stored under DATA as a Parcelable, and onCreate reads it with getParcelableExtra.
     * Reading DATA with getStringExtra instead would return null, because Bundle yields the
     * default on a type mismatch.
     */
    public static void editDocument(@NonNull Fragment startFragment,
                                    @NonNull View origin,
                                    @NonNull Uri data,
                                    int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.document_editor);
        bundle.putParcelable(DATA, data);

        startActivityForResult(startFragment, ShowDataActivity.class, origin, bundle, requestCode);
    }

    /**
     * The file path goes under DATA as a String, the same key the editor uses for its Uri. Only
     * the type code tells onCreate which getter to use.
     */
    public static void previewDocument(@NonNull Fragment startFragment,
                                    @NonNull View origin,
                                    @NonNull String filePath){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.document_preview);
        bundle.putString(DATA, filePath);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    /**
     * orderId is stored as a long under DATA and postponePressed under POSTPONE_PRESSED. onCreate reads both
     * back with the same types.
     */
    public static void showSetClientRating(@NonNull Fragment startFragment,
                                           @NonNull View origin,
                                           long orderId,
                                           boolean postponePressed){
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, Type.set_client_rating);
        bundle.putLong(DATA, orderId);
        bundle.putBoolean(POSTPONE_PRESSED, postponePressed);

        startActivity(startFragment, ShowDataActivity.class, origin, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so the intent extras are read and a fragment is created only when
        // the activity starts fresh.
        if (savedInstanceState == null){
            final int type = getIntent().getIntExtra(TYPE, -1);
            if (type == Type.preview){
                // The preview is the only screen installed with setCurrentFragment instead of
                // setTitledFragment, so no title resource is supplied for it.
                setCurrentFragment(PreviewCurrentDataFragment.newInstance());
            }else if (type == Type.work_result){
                setTitledFragment(ReportWorkResultFragment.newInstance(false), R.string.tv_result_work_header);
            }else if (type == Type.order_history){
                setTitledFragment(OrderHistoryFragment.newInstance(), R.string.tv_order_history_per_work);
            }else if (type == Type.payment_history){
                setTitledFragment(ReportPaymentHistoryFragment.newInstance(), R.string.tv_payment_history);
            }else if (type == Type.cost_details){
                // getParcelableExtra returns null when the extra is absent, so an intent carrying
                // this code without TOTAL_COST_MODEL would hand null to the fragment.
                CurrentCost totalCost = getIntent().getParcelableExtra(TOTAL_COST_MODEL);
                setTitledFragment(TotalCostDetailsFragment.newInstance(totalCost), R.string.activity_total_cost_details_title);
            }else if (type == Type.route_on_map){
                OrderHistoryDetails orderHistoryDetails = getIntent().getParcelableExtra(ORDER_HISTORY_DETAILS);
                setTitledFragment(RouteOnMapFragment.newInstance(orderHistoryDetails), R.string.route_on_map_activity_title);
            }else if (type == Type.city_map){
                setTitledFragment(MyCityMapFragment.newInstance(), R.string.settings_my_city_location);
            }else if (type == Type.location_out){
                setTitledFragment(MyLocationDescriptionFragment.newInstance(), R.string.activity_title_2_location);
            }else if (type == Type.call_to_client){
                setTitledFragment(CallToClientFragment.newInstance(), R.string.activity_call_to_client_title);
            }else if (type == Type.drivers_concurrent){
                setTitledFragment(DriversConcurrentFragment.newInstance(), R.string.activity_drivers_concurrent);
            }else if (type == Type.compare_rates_report){
                final ChangeRatesReport report = getIntent().getParcelableExtra(CHANGE_RATE_REPORT);
                setTitledFragment(CompareRatesReportFragment.newInstance(report), R.string.activity_drivers_concurrent);
            }else if (type == Type.document_editor){
                // Read as a Parcelable to match editDocument, which stored a Uri under DATA.
                final Uri data = getIntent().getParcelableExtra(DATA);
                setTitledFragment(DocumentEditorFragment.newInstance(data), R.string.documents_preview_title);
            }else if (type == Type.document_preview){
                final String filePath = getIntent().getStringExtra(DATA);
                setTitledFragment(DocumentPreviewFragment.newInstance(filePath), R.string.documents_preview_title);
            }else if (type == Type.set_client_rating){
                // The order id falls back to -1 when DATA is missing, and postponePressed falls
                // back to false.
                final long orderId = getIntent().getLongExtra(DATA, -1);
                final boolean postponePressed = getIntent().getBooleanExtra(POSTPONE_PRESSED, false);
                setTitledFragment(SetClientRatingFragment.newInstance(orderId, postponePressed), R.string.activity_set_client_rating);
            }else{
                // Any code not matched above ends here, including -1 for a missing TYPE, which
                // gives "Unsupported type: -1".
                throw new UnsupportedOperationException("Unsupported type: " + type);
            }
        }
    }

    @Override
    protected boolean isUsingBackSwipeGesture() {
        return true;
    }
}
