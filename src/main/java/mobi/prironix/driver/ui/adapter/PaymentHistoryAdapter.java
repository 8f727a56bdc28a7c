/*
 * Renders a driver's payment history as a RecyclerView list in which every row inflates one layout
 * holding three containers: a top current-balance strip, a main transaction block and a bottom
 * start-of-work strip. onBindViewHolder picks the container by comparing the item against the
 * CURRENT_BALANCE and START_WORK sentinels. For other items it fills in the date and the old and
 * new balances, then hands off to displayTopUpItem or displayExpensesItem. Those two switch on the
 * entry type, and each listed case shows one of four detail groups in the ViewHolder and hides the
 * others, because holders are reused across rows of different kinds. Currency, date patterns and
 * the start of today are fixed when the adapter is built.
 */
package mobi.prironix.driver.ui.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.view.IconnableTextView;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.local.PaymentHistoryItem;
import mobi.prironix.driver.model.rest.response.payment.ExpensesDailyCommissionDetails;
import mobi.prironix.driver.model.rest.response.payment.ExpensesDailyPaymentDetails;
import mobi.prironix.driver.model.rest.response.payment.ExpensesHistoryItem;
import mobi.prironix.driver.model.rest.response.payment.ExpensesOrderDetails;
import mobi.prironix.driver.model.rest.response.payment.InterkassaDetails;
import mobi.prironix.driver.model.rest.response.payment.InviteBonusDetails;
import mobi.prironix.driver.model.rest.response.payment.RefundDailyPaymentDetails;
import mobi.prironix.driver.model.rest.response.payment.RefundOrderDetails;
import mobi.prironix.driver.model.rest.response.payment.TopUpHistoryItem;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.utils.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    private final List<PaymentHistoryItem> items;
    private final PrironixApplication prironixApplication;
    private final LayoutInflater layoutInflater;
    /**
     * Source of the current balance; it is read only when a holder is created, in
     * onCreateViewHolder.
     */
    private final WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
    private final CurrencyUnit currency;
    private final String createdDatePattern;
    private final String createdTimePattern;
    private final String endSessionPattern;
    /**
     * Midnight of the day the adapter was constructed, in the zone from DateTimeUtils.getTimeZone;
     * the today and yesterday labels are measured against it, so they do not roll over if the
     * adapter outlives that day.
     */
    private final DateTime startOfToday;

    /**
     * The fragment must be attached to an activity when this runs, since the application is taken
     * from getActivity(); a detached fragment returns null there and the chained call throws
     * NullPointerException. The inflater is built from the application context, not from the
     * fragment.
     */
    public PaymentHistoryAdapter(@NonNull BaseFragment baseFragment, @NonNull List<PaymentHistoryItem> items) {

        this.items = items;
        this.prironixApplication = (PrironixApplication) baseFragment.getActivity().getApplication();
        this.layoutInflater = LayoutInflater.from(prironixApplication);
        // The national currency is read once and used for every amount on every row.
        currency = LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency();

        // Resource patterns are looked up once here instead of on each bind.
        createdDatePattern = prironixApplication.getString(R.string.pattern_medium_date);
        createdTimePattern = prironixApplication.getString(R.string.pattern_medium_time);
        endSessionPattern = prironixApplication.getString(R.string.pattern_medium_end_session);

        startOfToday = DateTime.now().withZone(DateTimeZone.forTimeZone(DateTimeUtils.getTimeZone(prironixApplication))).withTimeAtStartOfDay();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to
        // parent.
        final View view = layoutInflater.inflate(R.layout.row_payment_history_item, parent, false);

        ViewHolder result = new ViewHolder(view, this.prironixApplication);

        // The balance is written when the holder is built, not in onBindViewHolder, so a holder
        // keeps the value from its creation time even when it is rebound later.
        result.uvCurrentBalance.setValue(workLocalStore.getBalance(), currency);

        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Each branch sets all three containers explicitly, because a recycled holder may last
        // have shown a row of another kind.
        final PaymentHistoryItem item = items.get(position);

        // Sentinel rows are matched by reference with ==, so only the CURRENT_BALANCE and
        // START_WORK instances themselves count; an equal copy falls through to the transaction
        // branch.
        if (item == PaymentHistoryItem.CURRENT_BALANCE) {
            holder.vgTopContainer.setVisibility(View.VISIBLE);
            holder.vgMainContainer.setVisibility(View.GONE);
            holder.vgBottomContainer.setVisibility(View.GONE);
        }
        else if (item == PaymentHistoryItem.START_WORK) {
            holder.vgTopContainer.setVisibility(View.GONE);
            holder.vgMainContainer.setVisibility(View.GONE);
            holder.vgBottomContainer.setVisibility(View.VISIBLE);
        }
        else {
            holder.vgTopContainer.setVisibility(View.GONE);
            holder.vgMainContainer.setVisibility(View.VISIBLE);
            holder.vgBottomContainer.setVisibility(View.GONE);

            // Both sides are cut to the start of their day and compared as instants with isEqual.
            // Example: an entry created at 23:40 on the day before the adapter was built truncates
            // to midnight of that day, equals startOfToday.minusDays(1) and gets the yesterday
            // label; anything older gets the full date from createdDatePattern.
            DateTime itemTime = item.getCreated().toDateTime().withTimeAtStartOfDay();
            String dateTimeMessage = null;
            if (itemTime.isEqual(startOfToday)) {
                dateTimeMessage = prironixApplication.getString(R.string.pattern_date_today);
            }
            else if (itemTime.isEqual(startOfToday.minusDays(1))) {
                dateTimeMessage = prironixApplication.getString(R.string.pattern_date_yesterday);
            }
            else {
                dateTimeMessage = item.getCreated().toString(createdDatePattern);
            }
            // The cell shows two lines: the time first, then the day label or date.
            holder.tvDateTime.setText(String.format("%s\n%s", item.getCreated().toString(createdTimePattern), dateTimeMessage));

            holder.uvOldBalance.setValue(item.getOldBalance(), currency);
            holder.uvNewBalance.setValue(item.getNewBalance(), currency);

            // Any entry without a top-up part goes down the expenses path.
            if (item.isTopUpHistoryItemPresent()) {
                displayTopUpItem(holder, item);
            }
            else {
                displayExpensesItem(holder, item);
            }
        }
    }

    /**
     * Fills the main block for a balance increase: plus icon, the type's caption, then the detail
     * group chosen by type. A type with no case below leaves the four detail groups as the
     * previous bind set them.
     */
    private void displayTopUpItem(@NonNull ViewHolder holder, PaymentHistoryItem item) {
        final TopUpHistoryItem topUpHistoryItem = item.getTopUpHistoryItem();

        holder.ivType.setImageResource(R.drawable.ic_time_line_plus_dark);
        holder.tvCaption.setText(topUpHistoryItem.getType().getCaption());

        switch (topUpHistoryItem.getType()) {
            case interkassa: {
                holder.vgDailyPayment.setVisibility(View.GONE);
                holder.vgOrderPayment.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.VISIBLE);

                // Interkassa rows show the invoice, the transaction, the amount and the caption of
                // the payment's own subtype.
                final InterkassaDetails interkassa = topUpHistoryItem.getInterkassa();
                holder.tvInvoice.setText(interkassa.getInvoice());
                holder.tvTransaction.setText(interkassa.getTransaction());
                holder.uvTopUpAmount.setValue(topUpHistoryItem.getAmount(), currency);
                holder.tvInterkassaType.setText(interkassa.getType().getCaption());
            }
            break;

            case refund_daily: {
                holder.vgOrderPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgDailyPayment.setVisibility(View.VISIBLE);

                final RefundDailyPaymentDetails refundDaily = topUpHistoryItem.getRefundDaily();
                // Session start and end are converted by DateTimeUtils.toDateTime, both formatted
                // with endSessionPattern and joined by a hyphen as start-end.
                final LocalDateTime start = DateTimeUtils.toDateTime(refundDaily.getStart());
                final LocalDateTime end = DateTimeUtils.toDateTime(refundDaily.getEnd());

                holder.uvDailyPayment.setValue(topUpHistoryItem.getAmount(), currency);
                holder.tvWorkSession.setText(String.format("%s-%s", start.toString(endSessionPattern), end.toString(endSessionPattern)));
            }
            break;

            case refund_order: {
                holder.vgDailyPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgOrderPayment.setVisibility(View.VISIBLE);
                // recycled holders may still show daily commission rows
                holder.vgDailyResidueContainer.setVisibility(View.GONE);
                holder.vgDailyEndSessionContainer.setVisibility(View.GONE);

                final RefundOrderDetails refundOrder = topUpHistoryItem.getRefundOrder();
                // The route needs at least one entry, since get(0) on an empty list throws
                // IndexOutOfBoundsException. The destination is its last entry; a one-entry route
                // shows the order_by_taximeter string instead. Example: [A, B, C] gives A to C,
                // and [A] gives A to that string.
                final String from = refundOrder.getRoute().get(0);
                final String to = (refundOrder.getRoute().size() > 1) ? refundOrder.getRoute().get(refundOrder.getRoute().size() - 1) : (prironixApplication.getString(R.string.order_by_taximeter));

                holder.tvFrom.setText(from);
                holder.tvTo.setText(to);
                holder.uvOrderCommission.setValue(topUpHistoryItem.getAmount(), currency);
            }
            break;

            case invite_bonus: {
                holder.vgDailyPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgOrderPayment.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.VISIBLE);

                // Invite bonus rows show the phone and the type caption from InviteBonusDetails;
                // no amount is set in this group.
                final InviteBonusDetails inviteBonus = topUpHistoryItem.getInviteBonus();
                holder.tvAccountPhone.setText(inviteBonus.getPhone());
                holder.tvAccountType.setText(inviteBonus.getType().getCaption());
            }
            break;
        }
    }

    /**
     * Counterpart of displayTopUpItem for balance decreases, with the minus icon. order_commission
     * and daily_commission share the order group and differ only in the residue and end-of-session
     * rows.
     */
    private void displayExpensesItem(@NonNull ViewHolder holder, PaymentHistoryItem item) {
        final ExpensesHistoryItem expensesHistoryItem = item.getExpensesHistoryItem();

        holder.ivType.setImageResource(R.drawable.ic_time_line_minus_dark);
        holder.tvCaption.setText(expensesHistoryItem.getType().getCaption());

        switch (expensesHistoryItem.getType()) {
            case daily_payment: {
                holder.vgOrderPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgDailyPayment.setVisibility(View.VISIBLE);

                // Builds the same start-end session text as a daily refund, here from
                // ExpensesDailyPaymentDetails.
                final ExpensesDailyPaymentDetails dailyPayment = expensesHistoryItem.getDailyPayment();
                final LocalDateTime start = DateTimeUtils.toDateTime(dailyPayment.getStart());
                final LocalDateTime end = DateTimeUtils.toDateTime(dailyPayment.getEnd());

                holder.uvDailyPayment.setValue(expensesHistoryItem.getAmount(), currency);
                holder.tvWorkSession.setText(String.format("%s-%s", start.toString(endSessionPattern), end.toString(endSessionPattern)));
            }
            break;

            case order_commission: {
                holder.vgDailyPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgOrderPayment.setVisibility(View.VISIBLE);
                // These two rows are shown only for daily_commission; hiding them here stops a
                // recycled holder from carrying them over.
                holder.vgDailyResidueContainer.setVisibility(View.GONE);
                holder.vgDailyEndSessionContainer.setVisibility(View.GONE);

                final ExpensesOrderDetails orderCommission = expensesHistoryItem.getOrderCommission();
                final String from = orderCommission.getRoute().get(0);
                // Same route rule as a refunded order: first entry to last, or to the
                // order_by_taximeter string when only one entry exists.
                final String to = (orderCommission.getRoute().size() > 1) ? orderCommission.getRoute().get(orderCommission.getRoute().size() - 1) : (prironixApplication.getString(R.string.order_by_taximeter));

                holder.tvFrom.setText(from);
                holder.tvTo.setText(to);
                holder.uvOrderCommission.setValue(expensesHistoryItem.getAmount(), currency);
            }
            break;

            case daily_commission: {
                holder.vgDailyPayment.setVisibility(View.GONE);
                holder.vgInterkassa.setVisibility(View.GONE);
                holder.vgInviteBonus.setVisibility(View.GONE);
                holder.vgOrderPayment.setVisibility(View.VISIBLE);
                // daily_commission reuses the order group and also reveals the residue and
                // end-of-session rows.
                holder.vgDailyResidueContainer.setVisibility(View.VISIBLE);
                holder.vgDailyEndSessionContainer.setVisibility(View.VISIBLE);

                final ExpensesDailyCommissionDetails dailyCommission = expensesHistoryItem.getDailyCommission();
                final String from = dailyCommission.getRoute().get(0);
                final String to = (dailyCommission.getRoute().size() > 1) ? dailyCommission.getRoute().get(dailyCommission.getRoute().size() - 1) : (prironixApplication.getString(R.string.order_by_taximeter));

                holder.tvFrom.setText(from);
                holder.tvTo.setText(to);
                holder.uvOrderCommission.setValue(expensesHistoryItem.getAmount(), currency);
                // The residue row shows the details' getDailyPayment value next to the commission
                // amount.
                holder.uvResidue.setValue(dailyCommission.getDailyPayment(), currency);
                LocalDateTime end = DateTimeUtils.toDateTime(dailyCommission.getEnd());
                // Only the session end is shown here, formatted with endSessionPattern.
                holder.tvWorkEndSession.setText(end.toString(endSessionPattern));
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds every view of the shared row layout, found once per inflation so that binds do no
     * lookups. The fields follow the layout: top balance strip, main block with its four detail
     * groups, and bottom strip.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup vgTopContainer;
        public final UnitView uvCurrentBalance;
        private final ViewGroup vgMainContainer;
        private final ViewGroup vgBottomContainer;

        public final TextView tvDateTime;
        public final ImageView ivType;
        public final UnitView uvOldBalance;
        public final UnitView uvNewBalance;
        public final TextView tvCaption;

        private final ViewGroup vgInterkassa;
        private final TextView tvInvoice;
        private final TextView tvTransaction;
        private final TextView tvInterkassaType;
        private final UnitView uvTopUpAmount;

        private final ViewGroup vgDailyPayment;
        private final UnitView uvDailyPayment;
        private final TextView tvWorkSession;

        private final ViewGroup vgOrderPayment;
        private final IconnableTextView tvFrom;
        private final IconnableTextView tvTo;
        private final UnitView uvOrderCommission;
        private final ViewGroup vgDailyResidueContainer;
        private final UnitView uvResidue;
        private final ViewGroup vgDailyEndSessionContainer;
        private final TextView tvWorkEndSession;

        private final ViewGroup vgInviteBonus;
        private final TextView tvAccountPhone;
        private final TextView tvAccountType;

        /**
         * Every id must exist in row_payment_history_item with the cast type; a missing id leaves
         * the field null. Only the current balance gets the bold Oswald typeface, through
         * AppUtils.
         */
        public ViewHolder(View itemView, PrironixApplication prironixApplication) {
            super(itemView);

            vgTopContainer = (ViewGroup) itemView.findViewById(R.id.vg_top_container);
            uvCurrentBalance = (UnitView) itemView.findViewById(R.id.uv_current_balance);

            vgMainContainer = (ViewGroup) itemView.findViewById(R.id.vg_main_container);

            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            ivType = (ImageView) itemView.findViewById(R.id.iv_type);
            uvOldBalance = (UnitView) itemView.findViewById(R.id.uv_old_balance);
            uvNewBalance = (UnitView) itemView.findViewById(R.id.uv_new_balance);
            tvCaption = (TextView) itemView.findViewById(R.id.tv_caption);

            vgInterkassa = (ViewGroup) itemView.findViewById(R.id.vg_interkassa);
            tvInvoice = (TextView) itemView.findViewById(R.id.tv_invoice);
            tvTransaction = (TextView) itemView.findViewById(R.id.tv_transaction);
            uvTopUpAmount = (UnitView) itemView.findViewById(R.id.uv_top_up_amount);
            tvInterkassaType = (TextView) itemView.findViewById(R.id.tv_interkassa_type);

            vgDailyPayment = (ViewGroup) itemView.findViewById(R.id.vg_daily_payment);
            uvDailyPayment = (UnitView) itemView.findViewById(R.id.uv_daily_payment);
            tvWorkSession = (TextView) itemView.findViewById(R.id.tv_work_session);

            vgOrderPayment = (ViewGroup) itemView.findViewById(R.id.vg_order_payment);
            uvOrderCommission = (UnitView) itemView.findViewById(R.id.uv_order_commission);
            tvFrom = (IconnableTextView) itemView.findViewById(R.id.tv_from);
            tvTo = (IconnableTextView) itemView.findViewById(R.id.tv_to);
            vgDailyResidueContainer = (ViewGroup) itemView.findViewById(R.id.vg_daily_residue_container);
            uvResidue = (UnitView) itemView.findViewById(R.id.uv_residue);
            vgDailyEndSessionContainer = (ViewGroup) itemView.findViewById(R.id.vg_daily_end_session_container);
            tvWorkEndSession = (TextView) itemView.findViewById(R.id.tv_work_end_session);

            vgInviteBonus = (ViewGroup) itemView.findViewById(R.id.vg_invite_bonus);
            tvAccountPhone = (TextView) itemView.findViewById(R.id.tv_account_phone);
            tvAccountType = (TextView) itemView.findViewById(R.id.tv_account_type);

            vgBottomContainer = (ViewGroup) itemView.findViewById(R.id.vg_bottom_container);

            AppUtils.setOswaldTypeface(uvCurrentBalance, prironixApplication, Typeface.BOLD);
        }

        /**
         * Returns the visible detail group, checked in the order interkassa, daily payment, order
         * payment, invite bonus, or the main container if none is visible. Because the display
         * methods set visibility, the result reflects this holder's last bind.
         */
        public ViewGroup getDetailsContainer() {
            if (vgInterkassa.getVisibility() == View.VISIBLE) {
                return vgInterkassa;
            }
            else if (vgDailyPayment.getVisibility() == View.VISIBLE) {
                return vgDailyPayment;
            }
            else if (vgOrderPayment.getVisibility() == View.VISIBLE) {
                return vgOrderPayment;
            }
            else if (vgInviteBonus.getVisibility() == View.VISIBLE) {
                return vgInviteBonus;
            }
            else return vgMainContainer;
        }
    }
}
