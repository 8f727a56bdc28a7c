/*
 * MainActivity keeps one navigation drawer and one visible fragment, and it picks that fragment
 * from drawer taps, intent extras and event-bus events. An intent carries a NavigationDrawerItem
 * ordinal. selectItem turns it into a menu id, and the menu id goes through
 * onNavigationItemSelected, the same path as a user tap, so the drawer closes and the checked
 * entry updates. The work entry is resolved by defineWorkAreaFragment, which reads the work and
 * quick-help stores and the current taximeter's status. Event handlers keep the header, toolbar
 * and screen in step with work, network, GPS and order changes. Back presses are restricted while
 * an order or work shift is active.
 */
package mobi.prironix.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.listener.OnNavigationDrawerListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.StopWorkDemoEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.WorkStartedEvent;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.event.order.state.OrderCanceledEvent;
import mobi.prironix.driver.event.taximeter.CalculatedTaxometerStartedEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.model.local.ServiceIconType;
import mobi.prironix.driver.model.local.order.TaximeterStatus;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.storage.CommunicationLocalStore;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.communication.FeedbackFragment;
import mobi.prironix.driver.ui.fragment.communication.ServiceMessagesFragment;
import mobi.prironix.driver.ui.fragment.communication.ShareFragment;
import mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment;
import mobi.prironix.driver.ui.fragment.tool.MyDocumentsFragment;
import mobi.prironix.driver.ui.fragment.tool.MyReportsFragment;
import mobi.prironix.driver.ui.fragment.tool.MySettingsFragment;
import mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment;
import mobi.prironix.driver.ui.fragment.tool.TaximeterDescriptionFragment;
import mobi.prironix.driver.ui.fragment.tool.top_up.TopUpBalanceFragment;
import mobi.prironix.driver.ui.fragment.work.ShowBalanceFragment;
import mobi.prironix.driver.ui.fragment.work.WelcomeFragment;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.driver.ui.fragment.work.WorkStartFragment;
import mobi.prironix.driver.ui.fragment.work.order.OrderActiveWasCanceledFragment;
import mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment;
import mobi.prironix.driver.ui.fragment.work.order.State4OrderAcceptedFragment;
import mobi.prironix.driver.ui.fragment.work.order.State5OrderTripToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State6OrderWaitingClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State7OrderActiveFragment;
import mobi.prironix.driver.ui.fragment.work.order.State8OrderResultFragment;
import mobi.prironix.driver.ui.fragment.work.order.TaximeterLaunchFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderAcceptRejectFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.ui.listener.OnServiceIconClickListener;
import mobi.prironix.driver.ui.view.NavigationDrawerHeader;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides hosting the screen, the activity is the listener for drawer menu items and for the
 * service icons in the drawer header.
 */
public final class MainActivity extends BaseToolbarActivity implements NavigationView.OnNavigationItemSelectedListener, OnServiceIconClickListener {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String NAVIGATION_DRAWER_ITEM = "ndi";

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView unreadServiceMessagesCounter;
    private NavigationDrawerHeader navigationDrawerHeader;
    /**
     * The three stores are fetched once when the activity is built, and every decision below
     * queries them at call time.
     */
    private final WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
    private final QuickHelpLocalStore quickHelpLocalStore = LocalStoreFactory.getLocalStore(QuickHelpLocalStore.class);
    private final CommunicationLocalStore communicationLocalStore = LocalStoreFactory.getLocalStore(CommunicationLocalStore.class);

    /**
     * Clears the whole task, so a fresh MainActivity becomes its only activity; the new instance
     * reads the extra in onCreate because savedInstanceState is null. FLAG_ACTIVITY_NEW_TASK is
     * needed because the application context starts it.
     */
    public static void startNewTask(Context context, NavigationDrawerItem item) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(NAVIGATION_DRAWER_ITEM, item.ordinal());
        context.startActivity(intent);
    }

    /**
     * If the application reports MainActivity as the current activity, SINGLE_TOP hands the intent
     * to that instance's onNewIntent when it is at the top of its task, with no animation.
     * Otherwise it falls back to startNewTask, which rebuilds the task.
     */
    public static void restoreState(Context context, NavigationDrawerItem item) {
        if (((PrironixApplication) context.getApplicationContext()).getCurrentActivity() instanceof MainActivity) {
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(NAVIGATION_DRAWER_ITEM, item.ordinal());
            context.startActivity(intent);
        } else {
            startNewTask(context, item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Note: Here we crate Navigation drawer layout...
        eventBus.register(this);

        // The layout from getLayoutId must contain drawer_layout and nav_view, and each view below
        // is looked up after super.onCreate.
        drawer = findViewById(R.id.drawer_layout);

        // Opening the drawer hides the soft keyboard, and closing it collapses the header's
        // expandable part, so the header reopens collapsed.
        drawer.addDrawerListener(new OnNavigationDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                KeyboardUtils.hideKeyboard(MainActivity.this);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                navigationDrawerHeader.hideExpandable();
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The badge must exist before updateUnreadServiceMessageCounter runs at the end of
        // onCreate.
        unreadServiceMessagesCounter = getUnreadServiceMessagesCounter();

        // Assumes header view 0 of the NavigationView is a NavigationDrawerHeader; the cast throws
        // otherwise.
        navigationDrawerHeader = (NavigationDrawerHeader) navigationView.getHeaderView(0);
        navigationDrawerHeader.updateData();
        navigationDrawerHeader.setOnBalanceClickListener(v -> showCurrentBalance());
        navigationDrawerHeader.setOnServiceIconClickListener(MainActivity.this);

        // On recreation from saved state no item is selected here.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // An intent without the extra, such as a launcher intent, yields ordinal 0 and so the
            // first NavigationDrawerItem.
            if (intent != null) {
                //Show destination fragment if it is set in intent...
                selectItem(NavigationDrawerItem.values()[intent.getIntExtra(NAVIGATION_DRAWER_ITEM, 0)]);
            } else {
                //Open work fragment by default...
                selectItem(R.id.nav_work);
            }
        }
        // Runs on every creation, including recreation, so the badge reflects the stored unread
        // count.
        updateUnreadServiceMessageCounter();
    }

    /**
     * Builds the unread badge inside the action view of the service-messages menu item, which must
     * be a FrameLayout; the view gets 8 dp of horizontal padding.
     */
    private TextView getUnreadServiceMessagesCounter() {
        FrameLayout drawerMenuItemContainer = (FrameLayout) navigationView.getMenu().findItem(R.id.nav_service_messages).getActionView();
        TextView textView = new TextView(this);
        drawerMenuItemContainer.addView(textView);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        textView.setTextColor(getResources().getColor(R.color.accent_text));
        int padding = DimensionUtils.dpToPx(this, 8);
        textView.setPadding(padding, 0, padding, 0);

        // The params are read after addView because the FrameLayout generates
        // FrameLayout.LayoutParams at that point; the fields are changed on that object in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        return textView;
    }

    /**
     * Caps the badge text at one digit: 0 hides it, 5 shows "5", and 12 shows "9+". Any count of
     * zero or below also hides it.
     */
    public void updateUnreadServiceMessageCounter() {
        int unread = communicationLocalStore.getUnreadServiceMessages();
        if (unread > 0) {
            if (unread > 9) {
                unreadServiceMessagesCounter.setText("9+");
            } else {
                unreadServiceMessagesCounter.setText(String.valueOf(unread));
            }
            unreadServiceMessagesCounter.setVisibility(View.VISIBLE);
        } else {
            unreadServiceMessagesCounter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupToolbar() {
        // A running work shift gets the imaged toolbar; otherwise the toolbar shows a title and a
        // hamburger button that opens the drawer.
        if (workLocalStore.isWorkActive()) {
            getToolbar().setupImaged();
        } else {
            getToolbar().setupTitledWithHamburgerAction();
        }
    }

    /**
     * The balance screen has no drawer entry, so the checked menu item is cleared rather than set.
     */
    public void showCurrentBalance() {
        drawer.closeDrawer(GravityCompat.START);
        UiUtils.updateCheckedState(navigationView, null);
        setTitledFragment(ShowBalanceFragment.newInstance(), R.string.activity_balance_title);
    }

    public final void updateNavigationDrawerHeader() {
        navigationDrawerHeader.updateData();
    }

    /**
     * Two items have no menu entry and are shown directly; every other item is mapped to its menu
     * id and goes through the drawer dispatch.
     */
    private void selectItem(NavigationDrawerItem item) {
        if (item == NavigationDrawerItem.current_balance) {
            showCurrentBalance();
        } else if (item == NavigationDrawerItem.active_order_canceled) {
            showOrderWasCanceledNotification();
        } else {
            selectItem(item.getMenuId());
        }
    }

    /**
     * Like the balance screen, this notification has no menu entry, so no drawer item stays
     * checked.
     */
    public final void showOrderWasCanceledNotification() {
        UiUtils.updateCheckedState(navigationView, null);
        setTitledFragment(OrderActiveWasCanceledFragment.newInstance(), R.string.activity_title_notification);
    }

    /**
     * Routes through the public listener so programmatic selection behaves like a tap. The id must
     * exist in the drawer menu, or findItem returns null and getItemId throws.
     */
    private void selectItem(int menuItemId) {
        onNavigationItemSelected(navigationView.getMenu().findItem(menuItemId));
    }

    public void showWorkArea() {
        selectItem(R.id.nav_work);
    }

    public void showTopUpBalance() {
        selectItem(R.id.nav_top_up_balance);
    }

    @Override
    public void onHamburgerButtonClicked() {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Opens only when closed, and the caller chooses whether to animate.
     */
    public final void openDrawer(boolean animate) {
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START, animate);
        }
    }

    /**
     * Closes only when open, with the default animation.
     */
    public final void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The getters below expose views of the drawer header to callers outside the activity.
     */
    public final TextView getTvName() {
        return navigationDrawerHeader.getTvName();
    }

    public final UnitView getUvBalance() {
        return navigationDrawerHeader.getUvBalance();
    }

    /**
     * Returns the first visible indicator, checked in the order Wi-Fi, card, insured, or null when
     * all three are hidden.
     */
    @Nullable
    public final View getAnyIndicatorIcon() {
        View ivWiFi = navigationDrawerHeader.getIvWifi();
        if (ivWiFi.getVisibility() == View.VISIBLE) {
            return ivWiFi;
        }

        View ivCard = navigationDrawerHeader.getIvCard();
        if (ivCard.getVisibility() == View.VISIBLE) {
            return ivCard;
        }

        View ivInsured = navigationDrawerHeader.getIvInsured();
        if (ivInsured.getVisibility() == View.VISIBLE) {
            return ivInsured;
        }

        return null;
    }

    public final TextView getTvPrimaryPhone() {
        return navigationDrawerHeader.getTvPrimaryPhone();
    }

    /**
     * Back first closes an open drawer. During an order state fragment it only shows a snackbar.
     * With work active, the map screen shows a snackbar and any other screen returns to the work
     * area. With work inactive, only the welcome or work-start screen gets the default back
     * behaviour; any other screen returns to the work area. Example: with work active and settings
     * open, back shows the work area.
     */
    @Override
    protected void onBackPressedCustom() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof OrderStateFragment) {
                SnackbarUtils.showMediumSnackbar(currentFragment.getContainer(), R.string.error_close_during_active_order);
            } else {
                if (workLocalStore.isWorkActive()) {
                    if (currentFragment instanceof WorkMapFragment) {
                        SnackbarUtils.showMediumSnackbar(currentFragment.getContainer(), R.string.error_close_during_active_work);
                    } else {
                        showWorkArea();
                    }
                } else if (currentFragment instanceof WelcomeFragment || currentFragment instanceof WorkStartFragment) {
                    super.onBackPressedCustom();
                } else {
                    showWorkArea();
                }
            }
        }
    }

    /**
     * Results are forwarded to the current fragment first, then to the base class; with no
     * fragment only the base class sees them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            //noinspection deprecation
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tap closes the drawer and marks the tapped item checked before dispatching. False goes
     * back to the NavigationView for ids the dispatcher does not handle.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        drawer.closeDrawer(GravityCompat.START);
        UiUtils.updateCheckedState(navigationView, item);
        return onNavigationItemSelected(id);
    }

    /**
     * Maps each menu id to a titled or untitled fragment; unknown ids return false and leave the
     * screen as it is.
     */
    private boolean onNavigationItemSelected(int itemId) {
        if (itemId == R.id.nav_my_documents) {
            setTitledFragment(MyDocumentsFragment.newInstance(), R.string.nav_my_documents);
            return true;
        } else if (itemId == R.id.nav_work) {
            defineWorkAreaFragment();
            return true;
        } else if (itemId == R.id.nav_taximeter) {
            // With work active and a taximeter present, the work area shows the taximeter's state
            // screen, and after 400 ms the work item, not the taximeter item, becomes the checked
            // one. Without a taximeter the launch screen is shown. With no active work, a
            // description is shown instead.
            if (workLocalStore.isWorkActive()) {
                if (TaximeterFactory.isTaximeterExists()) {
                    defineWorkAreaFragment();
                    new Handler().postDelayed(this::markWorkStartAsChecked, 400);
                } else {
                    setCurrentFragment(TaximeterLaunchFragment.newInstance());
                }
            } else {
                setTitledFragment(TaximeterDescriptionFragment.newInstance(), R.string.nav_taximeter);
            }
            return true;
        } else if (itemId == R.id.nav_top_up_balance) {
            setTitledFragment(TopUpBalanceFragment.newInstance(), R.string.nav_top_up_balance);
            return true;
        } else if (itemId == R.id.nav_my_reports) {
            setTitledFragment(MyReportsFragment.newInstance(), R.string.nav_my_reports);
            return true;
        } else if (itemId == R.id.nav_my_orders) {
            setTitledFragment(OrderHistoryFragment.newInstance(), R.string.tv_order_history_per_work);
            return true;
        } else if (itemId == R.id.nav_my_settings) {
            setTitledFragment(MySettingsFragment.newInstance(), R.string.nav_my_settings);
            return true;
        } else if (itemId == R.id.nav_service_messages) {
            setTitledFragment(ServiceMessagesFragment.newInstance(), R.string.nav_service_messages);
            return true;
        } else if (itemId == R.id.nav_share) {
            setTitledFragment(ShareFragment.newInstance(), R.string.nav_share_application);
            return true;
        } else if (itemId == R.id.nav_feedback) {
            setTitledFragment(FeedbackFragment.newInstance(), R.string.nav_feedback);
            return true;
        }
        return false;
    }

    /**
     * Picks the work screen in priority order: the welcome screen if quick help still asks for it,
     * then a taximeter state screen, then the order list or map during work, and otherwise the
     * work-start screen.
     */
    private void defineWorkAreaFragment() {
        if (quickHelpLocalStore.shouldWelcomeScreenBeShown()) {
            setTitledFragment(WelcomeFragment.newInstance(), R.string.activity_welcome_title);
        } else {
            if (workLocalStore.isWorkActive()) {
                //Note: Checking if there is running or paused taximeter to show interactive taximeter states...
                if (TaximeterFactory.isTaximeterExists()) {
                    Taximeter taximeter = TaximeterFactory.getCurrentTaximeter();
                    // Status decides the screen: running shows State7, suspend State8 and idle
                    // State6. Prepared and pre_running map to State4 and State5 only when the
                    // taximeter was created from an order.
                    if (taximeter.getStatus() == TaximeterStatus.running) {
                        setCurrentFragment(State7OrderActiveFragment.newInstance());
                        return;
                    } else if (taximeter.getStatus() == TaximeterStatus.suspend) {
                        setCurrentFragment(State8OrderResultFragment.newInstance());
                        return;
                    } else if (taximeter.getStatus() == TaximeterStatus.idle) {
                        setCurrentFragment(State6OrderWaitingClientFragment.newInstance());
                        return;
                    } else if (taximeter.isCreatedFromOrder()) {
                        if (taximeter.getStatus() == TaximeterStatus.prepared) {
                            setCurrentFragment(State4OrderAcceptedFragment.newInstance());
                            return;
                        } else if (taximeter.getStatus() == TaximeterStatus.pre_running) {
                            //Note: Order is active, trip to client is started
                            setCurrentFragment(State5OrderTripToClientFragment.newInstance());
                            return;
                        }
                    }
                }

                // The current fragment is read before any taximeter release, so the checks below
                // see what is on screen now.
                BaseFragment currentFragment = getCurrentFragment();
                // A taximeter that reaches this point has a status with no matching screen, for
                // example prepared but not created from an order, so it is released.
                if(TaximeterFactory.isTaximeterExists()) {
                    TaximeterFactory.releaseTaximeter();
                }
                // Counts active orders using the maximum interval for waiting on a driver's
                // accept; any positive count leads to the order list.
                if (RepositoryFactory.createOrderRepository(this).countActiveOrders(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS) > 0) {
                    // An accept/reject screen already on show is left in place rather than
                    // replaced by the list.
                    if (currentFragment instanceof OrderAcceptRejectFragment) {
                        return;
                    }
                    setCurrentFragment(State1OrdersActiveListFragment.newInstance(false));
                } else {
                    // The map is not recreated if it is already the current fragment.
                    if (!(currentFragment instanceof WorkMapFragment)) {
                        //If current work fragment is not a Map, show it...
                        setCurrentFragment(WorkMapFragment.newInstance());
                    }
                }
            } else {
                setTitledFragment(WorkStartFragment.newInstance(), R.string.nav_work);
            }
        }
    }

    /**
     * Reached when restoreState reuses this instance; the header is refreshed first, then the same
     * item dispatch as onCreate runs on the new intent's extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Force to update navigation drawer...
        updateNavigationDrawerHeader();
        selectItem(NavigationDrawerItem.values()[intent.getIntExtra(NAVIGATION_DRAWER_ITEM, 0)]);
    }

    @Override
    public void onClick(ServiceIconType type) {
        if (type == ServiceIconType.wifi) {
            InfoDialog.show(this, getString(R.string.dialog_message_service_wifi), Gravity.CENTER);
        } else if (type == ServiceIconType.card) {
            InfoDialog.show(this, getString(R.string.dialog_message_service_card), Gravity.CENTER);
        } else if (type == ServiceIconType.insured) {
            InfoDialog.show(this, getString(R.string.dialog_message_service_insured), Gravity.CENTER);
        } else {
            throw new IllegalArgumentException("Unsupported type:" + type);
        }
    }

    /**
     * Behaves exactly like tapping the taximeter drawer item.
     */
    public void onLaunchTaxometerClicked() {
        selectItem(R.id.nav_taximeter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navigation;
    }

    /**
     * MAIN_ORDERED handlers run on the main thread and are queued, so posting never blocks the
     * poster even on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(UpdateNavigationDrawerHeaderEvent event) {
        updateNavigationDrawerHeader();
    }

    /**
     * Start of work switches to the imaged toolbar and checks the work item, matching what
     * setupToolbar chooses while work is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStartedEvent event) {
        updateNavigationDrawerHeader();
        getToolbar().setupImaged();
        markWorkStartAsChecked();
    }

    /**
     * Updates the checked state only when the work item is not already checked.
     */
    private void markWorkStartAsChecked() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_work);
        if (!item.isChecked()) {
            UiUtils.updateCheckedState(navigationView, item);
        }
    }

    /**
     * End of work restores the hamburger toolbar and shows the work result report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStoppedEvent event) {
        updateNavigationDrawerHeader();
        getToolbar().setupTitledWithHamburgerAction();
        setTitledFragment(ReportWorkResultFragment.newInstance(true), R.string.tv_result_work_header);
    }

    /**
     * A calculated taximeter start re-runs the work-area choice, which shows the screen for the
     * taximeter's status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CalculatedTaxometerStartedEvent event) {
        showWorkArea();
    }

    /**
     * The toolbar's offline banner follows the network state reported by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(NetworkStateMonitorChecker.NetworkStateChangedEvent event) {
        if (event.isOnline()) {
            getToolbar().hideNetworkOfflineError();
        } else {
            getToolbar().showNetworkOfflineError();
        }
    }

    /**
     * The GPS banner follows the same pattern, using the GPS state event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationTracker.GPSStateEvent event) {
        if (event.isOnline()) {
            getToolbar().hideGPSOfflineError();
        } else {
            getToolbar().showGPSOfflineError();
        }
    }

    /**
     * For a test order, cancelling posts StopWorkDemoEvent, which this same activity handles
     * below; a real order goes straight back to the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderCanceledEvent event) {
        if (TestUtils.isTestOrder(event.getOrder())) {
            eventBus.post(new StopWorkDemoEvent());
        } else {
            setCurrentFragment(WorkMapFragment.newInstance());
        }
    }

    /**
     * Stops the demo foreground service and shows the work-start screen built with the true flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(StopWorkDemoEvent event) {
        WorkDemoForegroundService.stopService(this);
        setTitledFragment(WorkStartFragment.newInstance(true), R.string.nav_work);
    }
}
