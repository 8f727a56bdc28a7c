/*
 * Menu of report screens with two buttons, each opening its report through ShowDataActivity. The
 * fragment itself is the click listener for both and tells them apart by view id in onClick.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

public class MyReportsFragment extends BaseFragment implements MainActivityFragment, View.OnClickListener {

    private Button btnReportWorkResultsTotal;
    private Button btnReportPaymentHistory;

    public static MyReportsFragment newInstance() {
        return new MyReportsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_my_reports;
    }

    @Override
    protected void findViews(View view) {
        btnReportWorkResultsTotal = (Button) view.findViewById(R.id.btn_report_work_results_total);
        btnReportPaymentHistory = (Button) view.findViewById(R.id.btn_report_payment_history);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedState) {
        // Because the listener is shared, a new button needs both a listener here and a case in
        // onClick.
        btnReportWorkResultsTotal.setOnClickListener(this);
        btnReportPaymentHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case passes the tapped button along with this fragment; an id other than these two
        // is ignored.
        switch (view.getId()) {
            case R.id.btn_report_payment_history:
                ShowDataActivity.showPaymentHistoryReport(this, btnReportPaymentHistory);
                break;

            case R.id.btn_report_work_results_total:
                ShowDataActivity.showWorkResultReport(this, btnReportWorkResultsTotal);
                break;
        }
    }
}
