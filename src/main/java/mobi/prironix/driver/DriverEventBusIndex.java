/*
 * Holds a fixed table that tells greenrobot EventBus which handler methods each subscriber class
 * has, so the bus can look them up instead of scanning the class's methods. The static initializer
 * builds one SimpleSubscriberInfo per subscriber class and stores it through putIndex, keyed by
 * that class. Each entry lists the handler's method name, the event class it takes and the
 * ThreadMode the bus uses to deliver it. When a subscriber registers, the bus calls
 * getSubscriberInfo with that class and gets either the listed handlers or null. The table is
 * filled once while the class initializes and is only read after that. Any onEvent method that is
 * added, removed or changed in a subscriber class must be mirrored here so the table and the class
 * stay in step.
 */
package mobi.prironix.driver;

import java.util.HashMap;
import java.util.Map;

import mobi.prironix.common.CommonApplication;
import mobi.prironix.common.service.PushRegistrationService;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.impl.DefaultCitySectorMapLoader;
import mobi.prironix.driver.component.impl.DefaultCitySectorsMapBuilder;
import mobi.prironix.driver.component.impl.DefaultDriverLocationResolver;
import mobi.prironix.driver.component.taximeter.impl.AbstractTaximeter;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer;
import mobi.prironix.driver.event.ClientLikedEvent;
import mobi.prironix.driver.event.LowBalanceEvent;
import mobi.prironix.driver.event.NewRegionDetectedEvent;
import mobi.prironix.driver.event.StopWorkDemoEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.WorkStartedEvent;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.event.order.ShowOrdersActiveListFragmentEvent;
import mobi.prironix.driver.event.order.state.ActiveOrderShouldBeCanceledEvent;
import mobi.prironix.driver.event.order.state.CancelClientOrderEvent;
import mobi.prironix.driver.event.order.state.CancelPaymentOrderEvent;
import mobi.prironix.driver.event.order.state.ClientOrderReceivedEvent;
import mobi.prironix.driver.event.order.state.OfferAcceptedEvent;
import mobi.prironix.driver.event.order.state.OfferRejectedEvent;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderCanceledEvent;
import mobi.prironix.driver.event.order.state.OrderClientRepliedEvent;
import mobi.prironix.driver.event.order.state.OrderCompletedEvent;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderNotActualEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.OrderTripToDestinationEvent;
import mobi.prironix.driver.event.order.state.OrderWaitingForClientEvent;
import mobi.prironix.driver.event.order.state.PaymentOrderReceivedEvent;
import mobi.prironix.driver.event.order.state.internal.OrderRemovedFromDBEvent;
import mobi.prironix.driver.event.payment.InviteBonusReceivedEvent;
import mobi.prironix.driver.event.payment.RefuseOrderConfirmationEvent;
import mobi.prironix.driver.event.payment.TopUpBalanceConfirmationEvent;
import mobi.prironix.driver.event.taximeter.AutoChangeOrderStatusEvent;
import mobi.prironix.driver.event.taximeter.CalculatedTaxometerStartedEvent;
import mobi.prironix.driver.event.taximeter.ToClientTripDelayWarningEvent;
import mobi.prironix.driver.event.taximeter.ToCreateCalculatedTaxometerEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.service.AsyncThreadCoordinator;
import mobi.prironix.driver.service.MainThreadCoordinator;
import mobi.prironix.driver.service.OrderManagerService;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.LoginFragment;
import mobi.prironix.driver.ui.fragment.Start1DetectLocationFragment;
import mobi.prironix.driver.ui.fragment.Start2RetrieveParamsFragment;
import mobi.prironix.driver.ui.fragment.Start3InputPhoneNumberFragment;
import mobi.prironix.driver.ui.fragment.communication.FeedbackFragment;
import mobi.prironix.driver.ui.fragment.communication.ServiceMessagesFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractCarDataFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractCarPhotoFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractCarUsageFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractRadiusSelectorFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractRatesFragment;
import mobi.prironix.driver.ui.fragment.input.AbstractServicesFragment;
import mobi.prironix.driver.ui.fragment.report.ReportPaymentHistoryFragment;
import mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp1PersonalFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp9VerifyPhoneFragment;
import mobi.prironix.driver.ui.fragment.tool.DocumentEditorFragment;
import mobi.prironix.driver.ui.fragment.tool.MyDocumentsFragment;
import mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment;
import mobi.prironix.driver.ui.fragment.tool.WorkMapExampleFragment;
import mobi.prironix.driver.ui.fragment.tool.map.MyCityMapFragment;
import mobi.prironix.driver.ui.fragment.tool.map.RouteOnMapFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarDataFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarPhotoFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarUsageFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateContactsFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateRadiusSelectorFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateRatesFragment;
import mobi.prironix.driver.ui.fragment.tool.settings.UpdateServicesFragment;
import mobi.prironix.driver.ui.fragment.tool.top_up.TopUpBalanceFragment;
import mobi.prironix.driver.ui.fragment.work.AbstractWorkStartFragment;
import mobi.prironix.driver.ui.fragment.work.DriversConcurrentFragment;
import mobi.prironix.driver.ui.fragment.work.ShowBalanceFragment;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.driver.ui.fragment.work.order.CallToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.SetClientRatingFragment;
import mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment;
import mobi.prironix.driver.ui.fragment.work.order.State2OrderBeforeAcceptFragment;
import mobi.prironix.driver.ui.fragment.work.order.State3OrderWaitingForClientAcceptFragment;
import mobi.prironix.driver.ui.fragment.work.order.State4OrderAcceptedFragment;
import mobi.prironix.driver.ui.fragment.work.order.State5OrderTripToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State6OrderWaitingClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State8OrderResultFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderAcceptRejectFragment;
import mobi.prironix.driver.ui.view.ClientRateView;
import mobi.prironix.driver.ui.view.WorkWidget;

import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * An instance has an effect only after it is passed to an EventBus builder's addIndex. Instances
 * hold no state of their own: every instance reads the one static map, so creating more than one
 * adds nothing.
 */
public class DriverEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keys are exact Class objects, not class hierarchies. A subclass is not found under its
     * parent's key. The bus walks up the superclass chain and queries the index once per class, so
     * an entry keyed by an abstract base is reached only when that base class is visited in the
     * walk.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Written only inside this static block. The JVM finishes class initialization before any
        // other thread can use the class, and after that the map is only read through get.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every entry follows this pattern: the subscriber class, true for the library's
        // shouldCheckSuperclass argument, and an array of SubscriberMethodInfo. The three-argument
        // SubscriberMethodInfo sets priority 0 and non-sticky delivery. Each listed method must
        // exist on that exact class as onEvent with one parameter of the given event class,
        // because the library resolves it by name and parameter type when the subscriber
        // registers. MAIN_ORDERED always queues the call on the Android main thread, so post
        // returns before the handler runs, even when post is called from the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.signup.SignUp1PersonalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignUp1PersonalFragment.ValidatePhonesResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // All three handlers use ASYNC, so each call runs on a thread from the bus's executor,
        // never on the posting thread or the main thread. Two of these events posted close
        // together can therefore run at the same time on the same resolver instance.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.component.impl.DefaultDriverLocationResolver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DefaultDriverLocationResolver.StartResolveEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", DefaultDriverLocationResolver.ResolveLocationResponseEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", DefaultDriverLocationResolver.UpdateCurrentLocationEvent.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateContactsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateContactsFragment.UpdateContactsResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // OrderClientRepliedEvent is also listed for MainThreadCoordinator with the same mode and
        // default priority. Both handlers run on the main thread, one after the other. Nothing in
        // this table sets which of the two runs first. ClientReplyWaitingTimeoutEvent is nested in
        // this timer, but the timer's entry has no handler for it; only MainThreadCoordinator
        // lists one.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.component.timer.ClientReplyWaitingTimer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ClientReplyWaitingTimer.ClientReplyWaitingStartEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ClientReplyWaitingTimer.ClientReplyWaitingStopEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderClientRepliedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarPhotoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateCarPhotoFragment.UpdateCarResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Only ConvertResultEvent is delivered off the main thread. Work in that handler does not
        // hold up the UI, while PaymentHistoryResponseEvent and ShowResultsEvent run on the main
        // thread in the order they were posted.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.report.ReportPaymentHistoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ReportPaymentHistoryFragment.PaymentHistoryResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ReportPaymentHistoryFragment.ConvertResultEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ReportPaymentHistoryFragment.ShowResultsEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract class. Its three handlers reach a concrete fragment only when the
        // bus walks from that fragment's class up to this one. OrderAcceptedEvent is also listed
        // for MainThreadCoordinator and State3OrderWaitingForClientAcceptFragment, so one post can
        // reach several subscribers, each on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderAcceptRejectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractOrderAcceptRejectFragment.OrderResultResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", AbstractOrderAcceptRejectFragment.NewOfferResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderAcceptedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // OrderRemovedFromDBEvent is listed here and for State1OrdersActiveListFragment and
        // State3OrderWaitingForClientAcceptFragment. Every one of those that is registered when
        // the event is posted gets its own main-thread call.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State2OrderBeforeAcceptFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", OrderRemovedFromDBEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.ShowBalanceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowBalanceFragment.BalanceResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // The parameter type is the class nested in DefaultCitySectorsMapBuilder, not the class
        // with the same simple name nested in MyCityMapFragment. The bus routes by event class, so
        // posting one of them does not reach a handler written for the other unless one class
        // extends the other. This handler runs on a background thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.component.impl.DefaultCitySectorsMapBuilder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DefaultCitySectorsMapBuilder.LoadCurrentCityMapEvent.class, ThreadMode.ASYNC),
        }));

        // Keyed by an abstract base, like the other Abstract* entries. A subclass receives
        // ServiceListResponseEvent through the superclass walk.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractServicesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractServicesFragment.ServiceListResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // OrderNotActualEvent also has an ASYNC handler in AsyncThreadCoordinator. One post
        // therefore produces a main-thread call here and a background call there, and the two
        // calls are not ordered with respect to each other.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", OrderNotActualEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ShowOrdersActiveListFragmentEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderRemovedFromDBEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // The second SubscriberMethodInfo has no ThreadMode argument. The library's two-argument
        // constructor uses ThreadMode.POSTING, so CitySectorItemsResponseEvent is handled on
        // whatever thread posts it, while StartLoadEvent always moves to a background thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.component.impl.DefaultCitySectorMapLoader.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DefaultCitySectorMapLoader.StartLoadEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", DefaultCitySectorMapLoader.CitySectorItemsResponseEvent.class),
        }));

        // StartQueueProcessingEvent and OrderResponseEvent run on background threads.
        // StopServiceEvent is queued to the main thread. A stop call can therefore start while an
        // earlier ASYNC handler on the same service instance is still running.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.service.OrderManagerService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", OrderManagerService.StartQueueProcessingEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderManagerService.OrderResponseEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderManagerService.StopServiceEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateRadiusSelectorFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateRadiusSelectorFragment.UpdateRadiusSelectorResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // NoSubscriberEvent is posted by the bus itself when an event reaches no subscriber (the
        // builder's sendNoSubscriberEvent is on by default). This handler therefore receives every
        // event type that ends up with no handler, for example one whose only subscriber is not
        // registered at that moment. Both handlers run on background threads.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.common.CommonApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", CommonApplication.InitTimeSyncEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", NoSubscriberEvent.class, ThreadMode.ASYNC),
        }));

        // The token request runs on a background thread. The PushTokenRetrievedEvent handler runs
        // on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.common.service.PushRegistrationService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PushRegistrationService.RetrievePushTokenEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", PushRegistrationService.PushTokenRetrievedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // WorkStartedEvent, WorkStoppedEvent, NetworkStateChangedEvent and GPSStateEvent are also
        // listed for MainThreadCoordinator. All of these handlers share the single main-thread
        // queue, so they run one at a time and never overlap. OrderCanceledEvent also reaches
        // AsyncThreadCoordinator and WorkStartedForegroundService on background threads.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateNavigationDrawerHeaderEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkStartedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkStoppedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", CalculatedTaxometerStartedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", NetworkStateMonitorChecker.NetworkStateChangedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LocationTracker.GPSStateEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderCanceledEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", StopWorkDemoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. A subclass gets CarParamResponseEvent through the
        // superclass walk.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractCarDataFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractCarDataFragment.CarParamResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // All nine handlers are ASYNC. WorkStoppedEvent, CancelPaymentOrderEvent,
        // CancelClientOrderEvent, OrderRejectedEvent and OrderMissingEvent are also listed as
        // MAIN_ORDERED for MainThreadCoordinator. A single post of any of these gives one
        // background call here and one main-thread call there, with no set order between them. Two
        // events posted back to back can also be handled at the same time here.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.service.AsyncThreadCoordinator.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WorkStoppedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", CancelPaymentOrderEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", CancelClientOrderEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderNotActualEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderCanceledEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ActiveOrderShouldBeCanceledEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderRejectedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderMissingEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OfferAcceptedEvent.class, ThreadMode.ASYNC),
        }));

        // ParseMarkdownEvent is the only one of the three that runs off the main thread.
        // DriverUpdateDescriptionItemsResponseEvent and RenderServiceMessagesEvent run on it.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.communication.ServiceMessagesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceMessagesFragment.DriverUpdateDescriptionItemsResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ServiceMessagesFragment.ParseMarkdownEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ServiceMessagesFragment.RenderServiceMessagesEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractCarUsageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractCarUsageFragment.CarUsageResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // ToCreateCalculatedTaxometerEvent and ToCreateOrderTaxometerEvent are also ASYNC handlers
        // in WorkStartedForegroundService. OrderCompletedEvent also reaches
        // State8OrderResultFragment and that service. The main-thread calls here are not ordered
        // against the background calls there.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.view.WorkWidget.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ToCreateCalculatedTaxometerEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ToCreateOrderTaxometerEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderCompletedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // CheckLoginResponseEvent is nested in this fragment and is handled on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.Start3InputPhoneNumberFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", Start3InputPhoneNumberFragment.CheckLoginResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // BuildResultReportEvent runs on a background thread. DisplayResultReportEvent runs on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ReportWorkResultFragment.BuildResultReportEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ReportWorkResultFragment.DisplayResultReportEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // CreateTestOrdersEvent runs off the main thread. PaymentOrderReceivedEvent is also listed
        // for MainThreadCoordinator, so while both are registered, each post reaches both of them
        // on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.WorkMapExampleFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WorkMapExampleFragment.CreateTestOrdersEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", PaymentOrderReceivedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // SendSmsResponseEvent here is the class nested in this fragment. LoginFragment declares
        // its own class with that simple name, and the two are separate entries in the index.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.signup.SignUp9VerifyPhoneFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignUp9VerifyPhoneFragment.SendSmsResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", SignUp9VerifyPhoneFragment.SignUpResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // LocationTrackEvent is delivered here on the main thread. The same event is ASYNC for
        // WorkStartedForegroundService and AbstractTaximeter, so one location post can lead to up
        // to three calls, two of them on background threads. UpdateNavigationDrawerHeaderEvent is
        // shared with MainActivity.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.WorkMapFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", NewRegionDetectedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkMapFragment.WorkStartResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LocationTracker.LocationTrackEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkMapFragment.WorkStopResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", UpdateNavigationDrawerHeaderEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.MyDocumentsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MyDocumentsFragment.UpdateDocumentLinksResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // This LocationResponseEvent is nested in Start1DetectLocationFragment and is a different
        // class from LoginFragment.LocationResponseEvent.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.Start1DetectLocationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", Start1DetectLocationFragment.LocationResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // The only handler runs ASYNC. ToCreateOrderTaxometerEvent is also handled by
        // WorkStartedForegroundService (ASYNC) and WorkWidget (MAIN_ORDERED), so every registered
        // one of the three receives each post.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.service.WorkDemoForegroundService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ToCreateOrderTaxometerEvent.class, ThreadMode.ASYNC),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.view.ClientRateView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ClientRateView.DriverPersonalRatingResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // This entry lists twenty-two handlers, more than any other, and all of them are
        // MAIN_ORDERED. The main thread works through its queue one item at a time, so these calls
        // never overlap each other or the other main-thread handlers, and each event waits behind
        // those posted before it. ClientReplyWaitingTimeoutEvent is nested in
        // ClientReplyWaitingTimer, but the timer's own entry does not list it.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.service.MainThreadCoordinator.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PaymentOrderReceivedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ClientOrderReceivedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderAcceptedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderRejectedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderMissingEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ToClientTripDelayWarningEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderWaitingForClientEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderTripToDestinationEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkStartedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", WorkStoppedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LowBalanceEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", NetworkStateMonitorChecker.NetworkStateChangedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LocationTracker.GPSStateEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ShowOrdersActiveListFragmentEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", TopUpBalanceConfirmationEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", InviteBonusReceivedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", RefuseOrderConfirmationEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", CancelClientOrderEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", CancelPaymentOrderEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderClientRepliedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ClientLikedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", ClientReplyWaitingTimer.ClientReplyWaitingTimeoutEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.DocumentEditorFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DocumentEditorFragment.UploadResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // PersistOrderHistoryOnLocalDbEvent runs off the main thread. The other three run on it.
        // OrderCompletedEvent is shared with WorkWidget (main thread) and
        // WorkStartedForegroundService (background thread).
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State8OrderResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", State8OrderResultFragment.OrderResultResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", State8OrderResultFragment.NewHistoryOrderCreatedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", State8OrderResultFragment.PersistOrderHistoryOnLocalDbEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderCompletedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // LoadCurrentCityMapEvent here is this fragment's own nested class and runs off the main
        // thread. CitySectorsBuildCompletedEvent runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.map.MyCityMapFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MyCityMapFragment.LoadCurrentCityMapEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", MyCityMapFragment.CitySectorsBuildCompletedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.communication.FeedbackFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FeedbackFragment.FeedbackResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateRatesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateRatesFragment.UpdateRateResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.Start2RetrieveParamsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", Start2RetrieveParamsFragment.LocationParamsResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateServicesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateServicesFragment.UpdateServicesResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.DriversConcurrentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DriversConcurrentFragment.DriversConcurrentResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // All three event types are nested in LoginFragment. The bus tells them apart from the
        // same-named classes in SignUp9VerifyPhoneFragment and Start1DetectLocationFragment by
        // class.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginFragment.SendSmsResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LoginFragment.LoginResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", LoginFragment.LocationResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // AutoChangeOrderStatusEvent is also listed for State6OrderWaitingClientFragment.
        // OrderChangeStatusResponseEvent is this fragment's own nested class, one of four classes
        // that share that simple name.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State4OrderAcceptedFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AutoChangeOrderStatusEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", State4OrderAcceptedFragment.OrderChangeStatusResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractRatesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractRatesFragment.RatePresetResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // OrderChangeStatusResponseEvent is nested in this fragment. State4OrderAcceptedFragment,
        // State6OrderWaitingClientFragment and CallToClientFragment each declare their own class
        // with that name, so each handler is bound to its own fragment's type.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State5OrderTripToClientFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", State5OrderTripToClientFragment.OrderChangeStatusResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Five main-thread handlers. OrderRemovedFromDBEvent and OrderAcceptedEvent are also
        // delivered to other fragments and to MainThreadCoordinator.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State3OrderWaitingForClientAcceptFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", State3OrderWaitingForClientAcceptFragment.CancelOfferResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderRemovedFromDBEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", State3OrderWaitingForClientAcceptFragment.OfferStatusResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OfferRejectedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderAcceptedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Nine handlers are ASYNC, but WorkStoppedEvent is MAIN_ORDERED. The stop handler can run
        // while earlier background handlers on this same service are still running.
        // DriverLocationResolveCompletedEvent and CitySectorsLoadCompletedEvent are nested here
        // and are different classes from the same-named ones in AbstractWorkStartFragment.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.service.WorkStartedForegroundService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ToCreateOrderTaxometerEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", ToCreateCalculatedTaxometerEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderCompletedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderCanceledEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", CancelPaymentOrderEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", CancelClientOrderEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", LocationTracker.LocationTrackEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", WorkStartedForegroundService.DriverLocationResolveCompletedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", WorkStartedForegroundService.CitySectorsLoadCompletedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", WorkStoppedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // UpdateCarResponseEvent here is nested in UpdateCarDataFragment and is a different class
        // from UpdateCarPhotoFragment's.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarDataFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateCarDataFragment.UpdateCarResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Handles its own nested OrderChangeStatusResponseEvent on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.CallToClientFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", CallToClientFragment.OrderChangeStatusResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. Both handlers run on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractCarPhotoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractCarPhotoFragment.StandardCarPhotoResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", AbstractCarPhotoFragment.CarPhotoUploadResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // All three are ASYNC, so network, GPS and location events for one taximeter instance can
        // be handled at the same time on separate pool threads. Any fields that these handlers
        // share are accessed concurrently.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.component.taximeter.impl.AbstractTaximeter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", NetworkStateMonitorChecker.NetworkStateChangedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", LocationTracker.GPSStateEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", LocationTracker.LocationTrackEvent.class, ThreadMode.ASYNC),
        }));

        // All three payment responses run on the main thread, in the order they were posted.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.top_up.TopUpBalanceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TopUpBalanceFragment.InitPaymentResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", TopUpBalanceFragment.PaymentIdResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", TopUpBalanceFragment.PaymentEncodeResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. The completion events are this class's own nested
        // types, and they are handled on the main thread, not on the background threads used by
        // WorkStartedForegroundService's like-named classes.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.AbstractWorkStartFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractWorkStartFragment.DriverLocationResolveCompletedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", AbstractWorkStartFragment.CitySectorsLoadCompletedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Keyed by an abstract base class. Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.input.AbstractRadiusSelectorFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AbstractRadiusSelectorFragment.RadiusSelectorPresetResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.SetClientRatingFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SetClientRatingFragment.DriverPersonalRatingSetRequestEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // LoadDataFromDBEvent and RemoveOrderHistoryDetailsEvent run on background threads and may
        // overlap each other. DisplayResultsEvent runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", OrderHistoryFragment.LoadDataFromDBEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", OrderHistoryFragment.DisplayResultsEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", OrderHistoryFragment.RemoveOrderHistoryDetailsEvent.class, ThreadMode.ASYNC),
        }));

        // Its only handler runs on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.settings.UpdateCarUsageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateCarUsageFragment.UpdateCarUsageFuelResponseEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // AutoChangeOrderStatusEvent is shared with State4OrderAcceptedFragment. Both handlers
        // here run on the main thread.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.work.order.State6OrderWaitingClientFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", State6OrderWaitingClientFragment.OrderChangeStatusResponseEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onEvent", AutoChangeOrderStatusEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // CitySectorsBuildCompletedEvent is ASYNC here, while MyCityMapFragment handles its own
        // like-named class on the main thread. Only DisplayDataOnMapEvent runs on the main thread
        // in this entry.
        putIndex(new SimpleSubscriberInfo(mobi.prironix.driver.ui.fragment.tool.map.RouteOnMapFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RouteOnMapFragment.LoadDataEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", RouteOnMapFragment.CitySectorsBuildCompletedEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onEvent", RouteOnMapFragment.DisplayDataOnMapEvent.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    /**
     * Called only from the static initializer. HashMap.put replaces any earlier value for the same
     * key, so a second entry for a class that is already listed would silently drop the first
     * entry's handlers.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by the bus once for each class in a subscriber's hierarchy. The result is the stored
     * entry for that exact class, or null if the class is not listed (a null argument also returns
     * null, because HashMap allows a null key). When the result is null, the bus moves on to other
     * indexes or to reflection for that class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
