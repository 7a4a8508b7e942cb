/*
 * Shows one connection in detail: a single header or a swipeable header pager, the section list,
 * realtime message lists, tariff views, legal notes and a quick action row for push alerts,
 * reminders, saving, sharing, calendar export, maps, navigation and sending to a watch. The
 * connection field is the shared state. setConnectionState replaces it and rebuilds the adapters,
 * tariff views, menu and map, and updateViews re-derives the visible state from it on the main
 * thread. A ConnectionLoader, when given, refreshes or pages through connections and reports back
 * through RequestCallback, which swaps in the update and can reopen a stop whose section had no
 * details yet. The view is inflated once and reused; listeners set in onCreateView and onStart are
 * cleared in onDestroyView and onStop, and the broadcast receiver is registered on resume and
 * unregistered on pause.
 */
package app.connection.overview;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.connection.details.ConnectionDetailsAdapter;
import app.adapter.HeaderAdapter;
import app.adapter.HeaderPagerAdapter;
import app.adapter.LegendAdapter;
import app.connection.details.StationBoardFooterData;
import app.ui.base.BaseFragment;
import app.export.CalendarExportDocument;
import app.common.HtmlUtils;
import app.common.TextStyle;
import app.common.ViewUtilsKt;
import app.tripplanner.search.ConnectionProvider;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.config.messages.MessageMapping;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.ContentItem;
import app.push.subscription.ContentType;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Leg;
import app.push.subscription.LineProduct;
import app.push.subscription.PushSubscription;
import app.push.subscription.Stopover;
import app.push.subscription.TransportSection;
import app.connection.json.JsonConnection;
import app.display.IndexRange;
import app.display.ResultEntry;
import app.display.ResultList;
import app.events.request.RequestError;
import app.connection.ConnectionListener.ConnectionAction;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.ConnectionItem;
import app.data.location.FilteredCache;
import app.datetime.JourneyDetailsScreen;
import app.datetime.NavigateOptionsDialog;
import app.datetime.ShareConnectionDialog;
import app.hci.util.HciUtils;
import app.fenlaza.StationTableOverviewFragment;
import app.fenlaza.MessageLevel;
import app.map.api.MapOptions;
import app.map.overlay2.MarkerLayer;
import app.core.ui.message.MessageClickListener;
import app.navigation.NavigationCallback;
import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.NavigationManager;
import app.navigation.ui.NavigationMapContent;
import app.navigation.ui.NavigationMapScreen;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.notification.NotificationHelper;
import app.pushservice.manager.ReminderManager;
import app.push3.PushStorage;
import app.push2.PushUpdateTask;
import app.pushservice.reminder.Reminder.ReminderType;
import app.push.reminder.PushIntervalScreen;
import app.push.reminder.PushMessageListScreen;
import app.push.reminder.PushSubscribeScreen;
import app.push.reminder.ReminderSettingsFragment;
import app.sot.DefaultSotHintHelper;
import app.sot.SotHintHelper;
import app.tariff.TariffBuilder;
import app.tariff.TariffInfoBoxClickHandler;
import app.tariff.TariffOverviewAdapter;
import app.tariff.TariffScreen;
import app.ticketing.TicketService;
import app.search.RequestType;
import app.search.SearchRequest;
import app.util.AppUtils;
import app.wear.CapabilityListener;
import app.wear.ConnectionSender;
import app.wear.NodeFailureListener;
import app.wear.NodeSuccessListener;
import app.wear.WearClient;
import app.wear.WearState;
import app.wear.WearSync;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.app.MainConfig;
import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.app.menu.actions.SimpleMenuAction;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes.ConnectionGisType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tariff.TariffUpdateTask;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CirclePageIndicator;
import de.talnolor.ui.view.ConnectionView;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ExpandView;
import de.talnolor.ui.view.ProductLineView;
import de.talnolor.ui.view.QuickactionView;


import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import app.core.TalnolorBaseActivity;

public class ConnectionDetailsFragment
		extends BaseFragment
		implements ConnectionProvider {

	/**
	 * Registered with the navigation manager inside onStart's service callback and removed in
	 * onStop; its manager field is the one that callback delivered.
	 */
	public NavigationStateListener navigationListener;
	public QuickactionState quickactionState;
	/**
	 * Last result of canNavigate; onMapPressed opens the navigation map instead of the inline map
	 * when it is true.
	 */
	public boolean navigateEnabled;
	public TariffUpdateTask tariffTask;
	public ConnectionChangeListener changeListener;
	public ViewGroup contentContainer;
	public BasicMapScreen mapScreen;
	public MarkerLayer mapLayer;
	/**
	 * True once the list has been hidden and the map child is showing: HideListAnimationListener
	 * sets it and ShowListAnimationListener clears it. updateMenuVisibility, allowsBackNavigation
	 * and onCreateView all branch on it.
	 */
	public boolean listVisible;
	/**
	 * Set while a list/map fade runs so onMapPressed and showListView ignore further taps; the
	 * animation listeners clear it 300 ms after the fade ends, and markPaused clears it at once.
	 */
	public volatile boolean transitioning;
	public View stickyContainer;
	public MarkerLayer previousMapData;
	public ViewGroup rootView;
	public SwipeRefreshLayout refreshLayout;
	public ConnectionView headerView;
	public ViewPager headerPager;
	public CirclePageIndicator pageIndicator;
	public TextView dateView;
	public CustomListView connectionList;
	public TextView noteView;
	public ProgressBar tariffProgress;
	public QuickactionView quickactionView;
	public TextView offlineView;
	public View alternativesButton;
	public CustomListView upperMessageList;
	public CustomListView lowerMessageList;
	public SotHintHelper sotHintHelper;
	public HeaderPagerAdapter headerAdapter;
	public boolean showBuyTicketButton = false;
	/**
	 * True only when the sticky variant of the external content button is configured and currently
	 * shown; the list/map switch then fades stickyContainer together with the content.
	 */
	public boolean stickyExternalContent = false;
	/**
	 * A tapped section that had no details yet, kept while a refresh runs so
	 * RequestCallback.onConnectionUpdate can find it in the new data; while it is non-null
	 * selectStopInfo starts no second refresh.
	 */
	public ExtendedSection pendingSection = null;
	/**
	 * Not a storage id: updateSubscriptionInfo fills it with the comma-joined section names shown
	 * in the subscription message, and the alert dialogs and showIndividualAlertSettings read that
	 * text from here. getSubscriptionId() is the separate lookup of the stored push id.
	 */
	public String subscriptionId = null;
	/**
	 * Set by updateSubscriptionInfo; while true the alert and reminder entry points only show a
	 * disabled dialog, and updateViews leaves the push button states alone.
	 */
	public boolean subscriptionDisabled = false;
	/**
	 * Makes isPinToWatchAvailable send the watch capability request at most once per fragment
	 * instance.
	 */
	public boolean wearDeviceQueried = false;
	public Connection connection;
	public ConnectionList routeConnections;
	public final ConnectionLoader loader;
	public PushSubscription routeItem;
	public boolean rtl;
	public boolean compactMode;
	/**
	 * Null unless the constructor got a connection list with sorting info; the push, navigation
	 * and tariff calls pass it on as it is.
	 */
	public final ConnectionRequest connectionRequest;
	public ConnectionDetailsAdapter connectionAdapter;
	public StationBoardFooterData<Connection> upperMessageAdapter;
	public StationBoardFooterData<Connection> lowerMessageAdapter;
	public RequestCallback requestListener;
	public TariffBuilder.TariffDetails tariffData;
	public List<TariffBuilder.TariffGroup> tariffInfoGroups;
	/**
	 * Start time stored with the connection when saving; it comes from the list's route, from the
	 * cache entry when opened from storage, or is reset to now after a live update.
	 */
	public TalnolorDateTime routeStart;
	/**
	 * Marks a connection opened from the stored-connections cache; updateViews shows the offline
	 * hint for it.
	 */
	public boolean fromStore;
	public ConnectionUpdateReceiver returnReceiver;
	public SimpleMenuAction mapMenuAction;
	public SimpleMenuAction listMenuAction;

	public ConnectionDetailsFragment(AppComponents appComponents, BaseFragment parent, Connection connection, ConnectionList routeConnections, ConnectionLoader loader, boolean compactMode) {
		this(appComponents, parent, connection, routeConnections, loader, compactMode, null);
	}

	public ConnectionDetailsFragment(AppComponents appComponents, BaseFragment parent, Connection connection, ConnectionList routeConnections, ConnectionLoader loader, boolean compactMode, PushSubscription routeItem) {
		super(appComponents);
		this.connection = connection;
		this.routeConnections = routeConnections;
		this.loader = loader;
		this.routeItem = routeItem;

		setTitleText(getContext().getString(R.string.haf_title_conn_details));

		rtl = app.common.AppUtils.isRtl(appComponents.getContext());

		this.compactMode = compactMode;
		connectionRequest = routeConnections != null && routeConnections.getSortingInfo() != null ? new ConnectionRequest(routeConnections.getSortingInfo()) : null;

		connectionAdapter = new ConnectionDetailsAdapter(talnolorContext, connection);

		final var messageMapping = MessageMapping.getInstance(getContext());
		upperMessageAdapter = new StationBoardFooterData<>(
			getContext(),
			messageMapping.containers.get("ConnectionDetailsHeader"),
			connection
		);
		lowerMessageAdapter = new StationBoardFooterData<>(
			getContext(),
			messageMapping.containers.get("ConnectionDetailsFooter"),
			connection
		);

		// Without a loader there is no request callback and no expand listener on the adapter, and
		// refreshConnection can only stop the spinner.
		if (loader != null) {
			requestListener = new RequestCallback();

			connectionAdapter.expandListener = loader::showConnection;
		}

		// Tariff details and info boxes are built here from the tariff the connection already
		// holds, so the views find them ready in onCreateView; refreshTariffData rebuilds both
		// later.
		tariffData = new TariffBuilder().buildDetails(
			talnolorContext.getContext(),
			talnolorContext.getNavigator(),
			connection.getTariff(),
			true,
			connection.getReconstructionKey()
		);

		tariffInfoGroups = new TariffBuilder().buildTariffInfoBoxes(
			talnolorContext.getContext(),
			talnolorContext.getNavigator(),
			connection.getTariff(),
			connection
		);

		// A live list's route takes precedence; only without a list is the cache consulted, and
		// then routeStart is the stored ConnectionItem's start time, or null for another entry
		// type.
		if (routeConnections != null) {
			routeStart = routeConnections.getRoute();
		}
		else if (CacheRegistry.isStored(connection)) {
			CacheEntry item = ((FilteredCache) CacheRegistry.getCache()).lookup(connection);

			routeStart = item instanceof ConnectionItem ? ((ConnectionItem) item).getStartTime() : null;
			fromStore = true;
		}

		returnReceiver = new ConnectionUpdateReceiver();

		// Back navigation shows the parent fragment passed to this constructor.
		backAction = () -> pushFragment(parent);

		requestMenuSetup();

		// The refresh menu entry needs all three: a hybrid or button refresh mode, detail refresh
		// being allowed, and a loader to carry it out.
		if (AppConfig.instance.isHybridOrButtonRefresh() && shouldRefreshDetails() && loader != null) {
			addMenuItem(new RefreshMenuAction(10, this::refreshConnection));
		}

		// With this flag export is a menu entry, and QuickactionState.isExportEnabled turns the
		// export quick action off, so it appears in one place only.
		if (AppConfig.instance.getBoolean("DETAILS_EXPORT_COMMAND", false)) {
			addSimpleMenuAction(R.string.haf_details_export, de.talnolor.android.R.drawable.haf_action_share, 5, this::showExportDialog);
		}

		// Both map and list actions are always added and updateMenuVisibility shows at most one;
		// it dereferences both fields, so it must run after both are assigned.
		mapMenuAction = addSimpleMenuAction(
			R.string.haf_show_map,
			de.talnolor.android.R.drawable.haf_action_map,
			5,
			this::onMapPressed
		);

		listMenuAction = addSimpleMenuAction(
			R.string.haf_show_list,
			de.talnolor.android.R.drawable.haf_action_connection,
			5,
			this::showListView
		);

		updateMenuVisibility();
	}

	public static boolean canNavigateConnection(ConnectionDetailsFragment fragment, NavigationManager manager) {
		return fragment.canNavigate(manager);
	}

	/**
	 * True when a push subscription is stored under the connection's checksum or a reminder exists
	 * for it; drives the push button's active state.
	 */
	public static boolean hasPushOrReminder(ConnectionDetailsFragment fragment) {
		boolean hasPush = PushStorage.findIdByChecksum(fragment.getContext(), fragment.connection) != null;
		boolean hasReminder = ReminderManager.getInstance(fragment.getContext()).hasReminder(fragment.connection);
		return hasPush || hasReminder;
	}

	/**
	 * Loading is switched off on the main thread whatever thread calls this; the toast appears
	 * only while the fragment is visible, so an error reported after leaving the screen stays
	 * silent.
	 */
	public static void showMessageAndRefresh(ConnectionDetailsFragment fragment, CharSequence message) {
		app.common.AppUtils.runOnMainThread(() -> fragment.setLoading(false));

		if (fragment.isVisible()) {
			ViewUtilsKt.showToastOnUiThread(fragment.getContext(), message, 0);
		}
	}

	/**
	 * Returns false without touching the watch when the config flag is off or the connection is
	 * walk, bike or car only. The first eligible call also starts an asynchronous capability
	 * request, so the returned value is WearState.deviceAvailable as it stands at call time, not
	 * the answer to that request.
	 */
	public static boolean isPinToWatchAvailable(ConnectionDetailsFragment fragment) {
		ConfigBase config = AppConfig.instance;
		boolean available = false;

		if (config.getBoolean("DETAILS_PIN_TO_WATCH_AVAILABLE", false) && !fragment.isOnlyIndividualTransport()) {
			if (!fragment.wearDeviceQueried && app.common.AppUtils.hasWear()) {
				fragment.wearDeviceQueried = true;

				Context context = fragment.getContext();
				WearDeviceCallback callback = new WearDeviceCallback(fragment);
				WearClient.getInstance(context).requestCapability("wear_device", new CapabilityListener(callback));
			}

			available = WearState.deviceAvailable;
		}

		return available;
	}

	/**
	 * An attached section opens journey details at its departure stop. An unattached one on a
	 * JsonConnection is remembered and a refresh started, and onConnectionUpdate calls back here
	 * with the matching section from the new data. A null section, or an unattached one while
	 * another is pending, does nothing.
	 */
	public static void selectStopInfo(ConnectionDetailsFragment fragment, ExtendedSection section) {
		if (section == null) {
			return;
		}

		if (!section.isAttached()) {
			if (fragment.connection instanceof JsonConnection && fragment.pendingSection == null) {
				fragment.pendingSection = section;
				fragment.refreshConnection();
			}
		}
		else {
			fragment.pendingSection = null;

			JourneyDetailsScreen screen = new JourneyDetailsScreen(fragment.talnolorContext, fragment, section, section.getDepartureStop());
			fragment.talnolorContext.getNavigator().navigateTo(screen, fragment, TalnolorBaseActivity.MODE_FORWARD);
		}
	}

	/**
	 * Reuses the current map screen only when no leg is given; a leg always gets a fresh screen. A
	 * leg also never enters the swipe-enabled NavigationMapScreen branch, so the BasicMapScreen
	 * branch has just set mapLayer before showFlyoutForItem reads it below.
	 */
	public final BasicMapScreen createMapScreen(Leg detailItem) {
		BasicMapScreen mapScreen;
		boolean createNewScreen = this.mapScreen == null || detailItem != null;

		if (!createNewScreen) {
			mapScreen = this.mapScreen;
		}
		else if (AppConfig.instance.getBoolean("DETAILS_MAP_SWIPE_ENABLED", false) && detailItem == null) {
			mapScreen = new NavigationMapScreen(talnolorContext, this, connection, false);
			((NavigationMapContent) mapScreen.mapContent).setRoute(connection);
			((NavigationMapContent) mapScreen.mapContent).updateMapData(true);
		}
		else {
			mapScreen = new BasicMapScreen(null, talnolorContext, this);
			mapLayer = mapScreen.addMapDataForItem(connection);

			// Without a leg the whole connection is zoomed into; with one the view is framed by
			// the flyout or by the leg's points below.
			if (detailItem == null) {
				mapScreen.zoomToMapDataWithItem(mapLayer, false, null);
			}
		}

		if (createNewScreen && detailItem != null) {
			if (MainConfig.instance.getBoolean("QUICK_WALK_DIRECTIONS_CONNECTION_DETAILS", false)) {
				mapScreen.showFlyoutForItem(connection, detailItem, mapLayer, false);
			}
			else {
				// Frames the leg's points, with the request's enabled flag set to false.
				var request = new MapOptions();

				request.enabled = Boolean.FALSE;
				request.points = AppUtils.getPointsForZoomInMap(detailItem);

				mapScreen.applyMapRequest(request);
			}
		}

		mapScreen.setTitleText(title);

		return mapScreen;
	}

	/**
	 * Tracks the removal, drops the reminder manager's entry for this connection, then refreshes
	 * the quick action states.
	 */
	public final void removeReminders() {
		AppUtils.trackReminder(4, ReminderType.CONNECTION_REMINDER);

		ReminderManager.getInstance(getContext()).remove(connection);

		updateViews();
	}

	/**
	 * With a route item the id comes from it directly; otherwise the stored push subscription is
	 * looked up by the connection's checksum, giving null when none is stored.
	 */
	public final String getSubscriptionId() {
		return routeItem == null ? PushStorage.findIdByChecksum(requireContext(), connection) : routeItem.getId();
	}

	/**
	 * When navigation is possible the map action is disabled before the navigation map opens, and
	 * onStart enables it again on return; otherwise the inline map fades in.
	 */
	public final void onMapPressed() {
		if (transitioning) {
			return;
		}

		Webbug.trackEvent("map-pressed");

		if (navigateEnabled) {
			mapMenuAction.setEnabled(false);

			talnolorContext.getNavigator().navigateTo(new NavigationMapScreen(talnolorContext, this), this, TalnolorBaseActivity.MODE_FORWARD);
		}
		else {
			showMapView(true);
		}
	}

	/**
	 * Rebuilds the subscription hint and the subscriptionId and subscriptionDisabled state from
	 * the connection's sections. It returns at once unless push flag Integer.MAX_VALUE is set, and
	 * also when subscription info is off for a connection with sections and a request.
	 */
	public final void updateSubscriptionInfo(Connection connection, View rootView, QuickactionView quickactionView) {
		if (!AppConfig.instance.hasPushFlag(Integer.MAX_VALUE)) {
			return;
		}

		boolean blacklist = AppConfig.instance.getPushFilterMode().equals(AppConfig.PushFilterMode.NEGATIVE);
		List<ExtendedSection> sectionsWithSubscription = new LinkedList<>();
		List<Integer> sectionsWithoutSubscription = new LinkedList<>();
		int sectionCount = 0;

		// Counts ExtendedSections, collects the non-cancelled ones for the blacklist text, and
		// outside blacklist mode collects every ExtendedSection index. Example: [Extended,
		// Transport, Extended cancelled] gives sectionCount 2, one non-cancelled section and
		// indices [0, 2].
		for (int i = 0; i < connection.getSectionCount(); i++) {
			if (connection.getSection(i) instanceof ExtendedSection) {
				sectionCount++;

				if (!blacklist) {
					sectionsWithoutSubscription.add(i);
				}

				if (!connection.getSection(i).isCancelled()) {
					sectionsWithSubscription.add((ExtendedSection) connection.getSection(i));
				}
			}
		}

		// Reset before the checks so a connection that no longer qualifies loses an earlier
		// disabled state.
		subscriptionDisabled = false;

		if (!AppConfig.instance.isSubscriptionInfoEnabled() && sectionCount > 0 && connectionRequest != null) {
			return;
		}

		// && binds tighter than ||: this branch runs when neither push flag 1 nor 2 is set, or
		// when a request exists and either push is hidden for individual transport or some
		// ExtendedSection is cancelled, making the two counts differ. Every other case disables
		// subscriptions.
		if (!AppConfig.instance.hasPushFlag(1) && !AppConfig.instance.hasPushFlag(2) || (hidePushForIv() || sectionCount != sectionsWithSubscription.size()) && connectionRequest != null) {
			// With no non-cancelled section no message is shown and subscriptionId keeps its
			// previous value.
			if (!sectionsWithSubscription.isEmpty()) {
				if (blacklist) {
					StringBuilder sectionNames = new StringBuilder();

					for (int i = 0; i < sectionsWithSubscription.size(); i++) {
						ExtendedSection section = sectionsWithSubscription.get(i);
						String destination = section.getSummary();
						// Each part is the section name plus a localized direction word and the
						// summary, or the name alone when the summary is empty.
						String directionText = !TextUtils.isEmpty(destination)
							? " " + getContext().getString(R.string.haf_title_stationlist_direction) + " " + destination
							: "";

						sectionNames.append(section.getName()).append(directionText).append(", ");
					}

					// Drops the trailing comma and space left by the loop: "A, B, " becomes "A,
					// B"; an empty builder is left as it is.
					if (sectionNames.length() >= 2) {
						sectionNames = new StringBuilder(sectionNames.subSequence(0, sectionNames.length() - 2));
					}

					showSubscriptionState(
						rootView,
						getContext().getString(R.string.haf_connection_subscription_sub_negative, sectionNames.toString()),
						de.talnolor.android.R.drawable.haf_subscription
					);

					subscriptionId = sectionNames.toString();
				}
				else {
					StringBuilder sectionNames = new StringBuilder();

					for (int i = 0; i < sectionsWithoutSubscription.size(); i++) {
						Leg section = connection.getSection(sectionsWithoutSubscription.get(i));

						// Here only cancelled sections are named, so the text can be empty even
						// though this branch runs.
						if (section instanceof ExtendedSection && section.isCancelled()) {
							sectionNames.append(section.getName()).append(", ");
						}
					}

					if (sectionNames.length() >= 2) {
						sectionNames = new StringBuilder(sectionNames.subSequence(0, sectionNames.length() - 2));
					}

					showSubscriptionState(
						rootView,
						rootView.getContext().getString(R.string.haf_connection_subscription_sub, sectionNames.toString()),
						de.talnolor.android.R.drawable.haf_subscription
					);

					subscriptionId = sectionNames.toString();
				}
			}
		}
		else {
			// The push quick action is marked unavailable here; updateViews clears that mark only
			// while subscriptionDisabled is false.
			subscriptionDisabled = true;

			showSubscriptionState(
				rootView,
				rootView.getContext().getString(R.string.haf_connection_subscription_disabled),
				de.talnolor.android.R.drawable.haf_subscription_disabled
			);

			quickactionView.setPushButtonUnavailable(true);
		}
	}

	/**
	 * Builds the arrival from the connection's day and the arrival stop's minutes, and counts it
	 * expired once CONNECTION_EXPIRATION_TIME minutes (default 120) have passed. Example: arrival
	 * getMinutes 600 and now 721 give 600 + 120 = 720 < 721, so expired; at 720 it is not.
	 */
	public final boolean isReminderExpired(Connection connection) {
		TalnolorDateTime arrival = new TalnolorDateTime(connection.getDate().daysSince1980(), HciUtils.getStopTimeMinutes(connection.getArrivalStop(), false));
		TalnolorDateTime currentTime = new TalnolorDateTime();

		int expiration = MainConfig.instance.preferences.getInt("CONNECTION_EXPIRATION_TIME", 120);

		return arrival.getMinutes() + expiration < currentTime.getMinutes();
	}

	/**
	 * Needs navigation enabled, the connection present in CacheRegistry and the manager started.
	 */
	public final boolean canNavigate(NavigationManager navigationManager) {
		return
			AppConfig.instance.isNavigationEnabled()
				&& CacheRegistry.getCache().lookup(connection) != null
				&& navigationManager.started
		;
	}

	/**
	 * Only these three gis types count; any other type returns false.
	 */
	public final boolean isOnlyIndividualTransport() {
		return
			connection.getGisType() == TalnolorDataTypes.ConnectionGisType.WALKONLY
				|| connection.getGisType() == TalnolorDataTypes.ConnectionGisType.BIKEONLY
				|| connection.getGisType() == TalnolorDataTypes.ConnectionGisType.CARONLY
			;
	}

	/**
	 * Push is hidden only when the config flag is set and the connection is purely individual
	 * transport.
	 */
	public final boolean hidePushForIv() {
		return AppConfig.instance.getBoolean("PUSH_HIDE_FOR_IV_CONNECTIONS", false) && isOnlyIndividualTransport();
	}

	/**
	 * Hybrid search with a filtered list; updateViews treats this like a stored connection and
	 * shows the offline hint, and detail refresh and the alternatives button are turned off for
	 * it.
	 */
	public final boolean isRealtimeHybrid() {
		return
			AppConfig.instance.getSearchMethod() == MainConfig.SearchMethod.HYBRID
				&& routeConnections != null
				&& routeConnections.isFiltered()
			;
	}

	/**
	 * Needs REFRESH_DETAIL_SCREEN_ENABLED, a search method other than OFFLINE and no
	 * realtime-hybrid list; it gates both the refresh menu entry and pull-to-refresh.
	 */
	public final boolean shouldRefreshDetails() {
		final var config = AppConfig.instance;

		return config.getBoolean("REFRESH_DETAIL_SCREEN_ENABLED", false)
				&& config.getSearchMethod() != MainConfig.SearchMethod.OFFLINE
				&& !isRealtimeHybrid()
			;
	}

	/**
	 * The connection's key in the list must be a known id; false without a list. Gates the
	 * commuter alert option in the push dialog.
	 */
	public final boolean isPartOfRealtimeTrip() {
		return routeConnections != null && routeConnections.hasId(routeConnections.getKey(connection));
	}

	/**
	 * which is the tapped row; choiceIds holds each row's string id in the same order as the
	 * labels built in PushClickListener, so the id picks the action. An id without a branch does
	 * nothing.
	 */
	public void onPushDialogChoice(Vector choiceIds, String subscriptionId, DialogInterface dialog, int which) {
		final int id = (Integer) choiceIds.elementAt(which);

		if (id == R.string.haf_pushdialog_delete_connection_alert) {
			deleteConnection();
		}
		else if (id == R.string.haf_pushdialog_set_connection_alert) {
			showSetConnectionAlert();
		}
		else if (id == R.string.haf_pushdialog_individual_alert_settings) {
			showIndividualAlertSettings(subscriptionId);
		}
		else if (id == R.string.haf_pushdialog_set_commuter_alert) {
			showCommuterAlertDialog();
		}
		else if (id == R.string.haf_pushdialog_show_messages) {
			showMessages(subscriptionId);
		}
		else if (id == R.string.haf_pushdialog_set_change_reminder) {
			showReminderDialog();
		}
		else if (id == R.string.haf_pushdialog_delete_reminders) {
			removeReminders();
		}
	}

	/**
	 * Every dismissal, including the one after a choice, refreshes the views so the push and
	 * reminder states show what the action changed.
	 */
	public void onPushDialogDismiss(DialogInterface dialog) {
		updateViews();
	}

	@Override
	public SearchRequest getTutorial() {
		return new SearchRequest(RequestType.CONNECTION_DETAILS);
	}

	/**
	 * rootView must already be inflated: the overlay lookup dereferences it, unlike the
	 * null-checked refresh layout.
	 */
	public void setLoading(boolean loading) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(loading);
		}

		ViewUtilsKt.setVisibleSimple(rootView.findViewById(R.id.overlay), loading);
	}

	/**
	 * Attaches this connection and request to the content item before its URL action is handled.
	 */
	public void onExternalContentClick(ContentItem hciContent, View view) {
		hciContent.stopInfo = connection;
		hciContent.routeInfo = connectionRequest;
		AppUtils.handleUrlAction(requireContext(), hciContent, getNavigator(), talnolorContext, "tariffcontent-pressed");
	}

	/**
	 * Runs directly or as the TariffUpdateTask completion; a detached fragment, with null context,
	 * skips the rebuild. Clearing tariffTask marks no update as running, then both tariff models
	 * are rebuilt from the connection's current tariff and shown.
	 */
	public final void loadTariffs() {
		Context context = getContext();
		if (context == null) return;

		tariffTask = null;

		tariffInfoGroups = new TariffBuilder().buildTariffInfoBoxes(
			context,
			getNavigator(),
			connection.getTariff(),
			connection
		);

		tariffData = new TariffBuilder().buildDetails(
			context,
			getNavigator(),
			connection.getTariff(),
			true,
			connection.getReconstructionKey()
		);

		updateTariffSections(false);
	}

	/**
	 * The manager is initialised with this connection and request before the navigation map opens,
	 * and the navigate button is shown as active.
	 */
	public final void startNavigation(NavigationManager manager) {
		manager.initialize(connection, connectionRequest, this);
		quickactionView.setNavigateButtonState(true);
		talnolorContext.getNavigator().navigateTo(new NavigationMapScreen(talnolorContext, this), this, TalnolorBaseActivity.MODE_FORWARD);

		Webbug.trackEvent("navigation-started");
	}

	/**
	 * Nothing happens when no subscription is stored for the connection. Cancelling the progress
	 * dialog cancels the HTTP requester given to the push client, and DeleteProgressCallback
	 * receives the dialog to handle the outcome.
	 */
	public final void deleteConnection() {
		final var subscriptionId = PushStorage.findIdByChecksum(getContext(), connection);

		if (subscriptionId == null) {
			return;
		}

		Context context = getContext();
		final Cancellable cancelable = new HttpRequester(context);
		final var dialog = new ProgressDialog(getContext());

		dialog.setOnCancelListener(dialog1 -> cancelable.cancel());
		PushUtils.createPushClient(getContext(), cancelable).updatePush(subscriptionId, new DeleteProgressCallback(this, dialog));
	}

	/**
	 * The new subscription carries the list's key for this connection when a list exists. A null
	 * subscription means missing data and shows an error. When the interval screen finishes,
	 * whatever its result, navigation returns to this fragment.
	 */
	public final void requestConnectionAlert() {
		final var extId = routeConnections == null ? null : routeConnections.getKey(connection);
		final var newSub = PushUtils.buildSubscription(getContext(), connection, connectionRequest, false, extId);

		if (newSub == null) {
			AppUtils.showMissingDataError(getContext(), false);
			return;
		}

		final var navigator = getNavigator();

		talnolorContext.getNavigator().navigateTo(
			new PushIntervalScreen(
				talnolorContext,
				newSub,
				true,
				this,
				(success) -> navigator.push(this, this, null, TalnolorBaseActivity.MODE_BACK)
			),
			this,
			TalnolorBaseActivity.MODE_FORWARD
		);
	}

	/**
	 * Three cases: disabled subscriptions only get an info dialog; existing section-name text is
	 * shown for confirmation before the request; otherwise the request goes ahead directly.
	 */
	public final void showCommuterAlertDialog() {
		if (subscriptionDisabled) {
			androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

			dialogBuilder.setTitle(R.string.haf_pushdialog_set_connection_alert);
			dialogBuilder.setMessage(R.string.haf_connection_subscription_disabled);
			dialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();
				}
			});

			dialogBuilder.show();
		}
		else if (subscriptionId != null) {
			final var alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

			alertDialogBuilder.setTitle(R.string.haf_pushdialog_set_connection_alert);
			alertDialogBuilder.setMessage(AppUtils.getSubscriptionSubtitle(getContext(), subscriptionId));

			alertDialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();
					requestConnectionAlert();
				}
			});

			alertDialogBuilder.setNegativeButton(R.string.haf_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();
				}
			});

			alertDialogBuilder.show();
		}
		else {
			requestConnectionAlert();
		}
	}

	/**
	 * A null id does nothing; otherwise the message list of that stored subscription opens.
	 */
	public final void showMessages(String subscriptionId) {
		if (subscriptionId == null) {
			return;
		}

		getNavigator().navigateTo(new PushMessageListScreen(talnolorContext, this, subscriptionId), this, TalnolorBaseActivity.MODE_FORWARD);
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	/**
	 * The parameter is a stored push id, null meaning a new subscription is built, while
	 * this.subscriptionId passed to setSectionNames is the section-name text. Disabled
	 * subscriptions and expired connections stop before any screen opens.
	 */
	public final void showIndividualAlertSettings(String subscriptionId) {
		if (subscriptionDisabled) {
			androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());

			dialogBuilder.setTitle(R.string.haf_pushdialog_set_connection_alert);
			dialogBuilder.setMessage(R.string.haf_connection_subscription_disabled);
			dialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, (di, i) -> {
				di.dismiss();
			});

			dialogBuilder.show();

			return;
		}

		if (isReminderExpired(connection)) {
			Toast.makeText(
				getContext(),
				getString(R.string.haf_navigation_reminder_expiration_message),
				Toast.LENGTH_SHORT
			).show();

			return;
		}

		PushSubscription subscription;
		boolean isNew;

		if (subscriptionId == null) {
			subscription = PushUtils.buildConnectionSubscription(getContext(), connection, connectionRequest, true);

			if (subscription == null) {
				AppUtils.showMissingDataError(getContext(), false);
				return;
			}

			isNew = true;
		}
		else {
			subscription = PushStorage.load(getContext(), subscriptionId);
			isNew = false;
		}

		subscription.setSectionNames(this.subscriptionId);

		final var navigator = getNavigator();

		navigator.navigateTo(
			new PushSubscribeScreen(
				talnolorContext,
				subscription,
				isNew,
				this,
				(subscription1) -> {
					// When the subscribe screen finishes it returns here and refreshes the views
					// so the push button reflects the change.
					navigator.push(this, this, null, TalnolorBaseActivity.MODE_BACK);
					updateViews();
				}
			),
			this,
			TalnolorBaseActivity.MODE_FORWARD
		);
	}

	/**
	 * The cancellable request and progress dialog are set up first; if no subscription can be
	 * built an error shows and no request is started.
	 */
	public final void requestConnectionAlertDialog() {
		Context context = getContext();
		final Cancellable cancelable = new HttpRequester(context);
		final var dialog = new ProgressDialog(getContext());
		dialog.setOnCancelListener(dialog1 -> cancelable.cancel());

		final var sub = PushUtils.buildConnectionSubscription(getContext(), connection, connectionRequest, true);

		if (sub == null) {
			AppUtils.showMissingDataError(getContext(), false);
			return;
		}

		new PushUpdateTask(getContext(), cancelable).start4(sub, new SetupProgressCallback(this, dialog, sub));
	}

	/**
	 * User agreement is confirmed first; only then comes the same confirm-or-request choice as in
	 * showCommuterAlertDialog, with the dialog buttons handled by the listener classes.
	 */
	public final void showSetConnectionAlert() {
		if (subscriptionDisabled) {
			androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

			dialogBuilder.setTitle(R.string.haf_pushdialog_set_connection_alert);
			dialogBuilder.setMessage(R.string.haf_connection_subscription_disabled);
			dialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();
				}
			});

			dialogBuilder.show();
		}
		else if (isReminderExpired(connection)) {
			Toast.makeText(
				getContext(),
				getString(R.string.haf_navigation_reminder_expiration_message),
				Toast.LENGTH_SHORT
			).show();
		}
		else {
			PushUtils.confirmUserAgreement(getContext(), new Runnable() {
				@Override
				public void run() {
					if (subscriptionId != null) {
						final var alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

						alertDialogBuilder.setTitle(R.string.haf_pushdialog_set_connection_alert);
						alertDialogBuilder.setMessage(AppUtils.getSubscriptionSubtitle(getContext(), subscriptionId));

						alertDialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DismissAndRefreshListener(ConnectionDetailsFragment.this));
						alertDialogBuilder.setNegativeButton(R.string.haf_cancel, new PresenterDismissListener(ConnectionDetailsFragment.this));

						alertDialogBuilder.show();
					}
					else {
						requestConnectionAlertDialog();
					}
				}
			});
		}
	}

	/**
	 * Pairs with the registration in setupResumedState. Clearing transitioning keeps a pause
	 * during an animation from leaving toggles blocked.
	 */
	@Override
	public void markPaused() {
		connectionAdapter.dividerManager.cancelUpdates();
		resumed = false;

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(returnReceiver);
		transitioning = false;
	}

	/**
	 * Any running tariff update is cancelled, as setConnectionState starts a new one for the
	 * refreshed connection. With a loader the result arrives through RequestCallback; without one
	 * the pull-to-refresh spinner stops at once.
	 */
	public void refreshConnection() {
		if (tariffTask != null) {
			tariffTask.cancel(true);
		}

		tariffTask = null;

		if (loader != null) {
			loader.refreshConnection(connection);
		}
		else if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The field is set first because refreshTariffData, the adapters and updateViews all read it;
	 * the detail adapter's items are cleared and rebuilt, the message adapters rebound, then menu,
	 * change listener and map follow.
	 */
	public final void setConnectionState(Connection connection) {
		this.connection = connection;

		refreshTariffData();

		ConnectionDetailsAdapter adapter = connectionAdapter;
		adapter.connection = connection;
		adapter.dividerManager.loadRoute(connection);
		adapter.items.clear();
		adapter.buildItems(adapter.items);
		connectionAdapter.refresh();

		upperMessageAdapter.setHolder(connection);
		upperMessageAdapter.reload();

		lowerMessageAdapter.setHolder(connection);
		lowerMessageAdapter.reload();

		updateViews();

		invalidateMenu();

		if (changeListener != null) {
			changeListener.onConnectionChanged(this.connection);
		}

		// A navigation map re-routes its content; a basic map drops the old layer and zooms to a
		// new one, so mapLayer always refers to the layer on screen.
		if (mapScreen != null) {
			if (mapScreen instanceof NavigationMapScreen) {
				BasicMapScreen navigationScreen = mapScreen;

				((NavigationMapContent) navigationScreen.mapContent).setRoute(connection);
				((NavigationMapContent) navigationScreen.mapContent).updateMapData(true);
			}
			else {
				if (mapLayer != null) {
					mapScreen.removeMapData(mapLayer);
				}

				mapLayer = mapScreen.createMapDataForItem(connection, null);
				mapScreen.zoomToMapDataWithItem(mapLayer, false, null);
			}
		}
	}

	/**
	 * Registers returnReceiver for the UI update broadcast; markPaused unregisters it, so
	 * broadcasts sent while paused are not received and the next resume calls updateViews anyway.
	 */
	@Override
	public void setupResumedState() {
		super.setupResumedState();

		Webbug.trackScreen(requireActivity(), "tripplanner-details");

		NotificationHelper.getInstance(getContext()).cancelNotification(3);

		updateViews();
		if (connectionAdapter.recoloringEnabled) {
			connectionAdapter.dividerManager.scheduleUpdate();
		}

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(returnReceiver, new IntentFilter("de.talnolor.notification.NotificationAction.UPDATE_UI"));
	}

	/**
	 * Shows either the swipeable pager over all list connections or the single header view. The
	 * pager needs a list, the swipe-header config and non-compact mode.
	 */
	public final void updateHeaderPager() {
		if (pageIndicator != null && AppConfig.instance.isDetailsSwipeHeaderEnabled()) {
			pageIndicator.setVisibility(routeConnections != null ? View.VISIBLE : View.INVISIBLE);
		}
		else {
			ViewUtilsKt.setVisibleSimple(pageIndicator, false);
		}

		if (routeConnections != null && AppConfig.instance.isDetailsSwipeHeaderEnabled() && !compactMode) {
			if (headerAdapter == null) {
				headerAdapter = new HeaderPagerAdapter(talnolorContext);

				if (headerPager != null) {
					headerPager.setAdapter(headerAdapter);
				}
			}

			headerAdapter.setConnectionList(routeConnections);
			headerAdapter.notifyDataSetChanged();

			int selection = 0;

			// Matches by reference, not equality; when nothing matches, selection stays 0 and the
			// first page is shown.
			for (int i = 0; i < routeConnections.getCount(); i++) {
				if (connection == routeConnections.getConnection(i)) {
					selection = i;
				}
			}

			int mirroredSelection = routeConnections.getCount() - 1 - selection;

			// Shifts past the extra leading slot that HeaderPageChangeListener subtracts again.
			// Example: connection index 2 becomes pager item 3, or 5 - 1 - 2 + 1 = 3 in RTL.
			if (routeConnections.hasEarlierConnections() && AppConfig.instance.isEarlierLaterEnabled()) {
				selection++;
				mirroredSelection++;
			}

			if (headerPager != null) {
				headerPager.setCurrentItem(rtl ? mirroredSelection : selection);
				// Clearing first keeps exactly one HeaderPageChangeListener across repeated calls
				// from onCreateView and onConnectionUpdate.
				headerPager.clearOnPageChangeListeners();
				headerPager.addOnPageChangeListener(new HeaderPageChangeListener());
				headerPager.setVisibility(View.VISIBLE);
			}

			if (pageIndicator != null) {
				pageIndicator.setVisibility(View.VISIBLE);
				pageIndicator.setViewPager(headerPager);
			}

			if (null != headerView) {
				headerView.setVisibility(View.GONE);
			}
		}
		else {
			if (null != headerPager) {
				headerPager.setVisibility(View.GONE);
			}

			if (headerView != null) {
				headerView.setConnection(connectionRequest, connection, -1, -1, false, true, null, "ConnectionDetailsHeaderInfo", null);
				headerView.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void showExportDialog() {
		new ShareConnectionDialog(getContext(), connection).dialog.show();
	}

	/**
	 * Ignored while a transition runs. The map child is detached from this fragment and removed
	 * with a fade, the content fades in, and ShowListAnimationListener later clears transitioning
	 * and listVisible and updates the menu.
	 */
	public final void showListView() {
		if (transitioning) {
			return;
		}

		if (mapScreen != null) {
			childFragments.remove(mapScreen);
			mapScreen.parent = null;
		}

		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();

		transaction.setCustomAnimations(
			de.talnolor.android.R.anim.haf_fade_in,
			de.talnolor.android.R.anim.haf_fade_out
		);

		transaction.remove(mapScreen);
		transaction.commit();

		if (contentContainer != null) {
			contentContainer.setVisibility(View.VISIBLE);

			Animation animation = AnimationUtils.loadAnimation(getContext(), de.talnolor.android.R.anim.haf_fade_in);
			animation.setAnimationListener(new ShowListAnimationListener());
			contentContainer.startAnimation(animation);

			if (stickyExternalContent && stickyContainer != null) {
				animation = AnimationUtils.loadAnimation(getContext(), de.talnolor.android.R.anim.haf_fade_in);

				animation.setAnimationListener(new VisibilityAnimationListener(true));
				stickyContainer.startAnimation(animation);
			}
		}

		// With the map gone, the navigation banner follows this fragment's own back rule again.
		HciUtils.setNavigationBannerVisibility(requireActivity(), allowsBackNavigation());

		transitioning = true;
	}

	/**
	 * Creates or reuses the map screen, makes it a child and puts it into the detail container.
	 * With animate false, as when onCreateView restores a visible map, the content is hidden at
	 * once, transitioning stays false and listVisible is left as it was.
	 */
	public final void showMapView(boolean animate) {
		mapScreen = createMapScreen(null);

		childFragments.add(mapScreen);
		mapScreen.parent = this;

		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();

		if (animate) {
			transaction.setCustomAnimations(
				de.talnolor.android.R.anim.haf_fade_in,
				de.talnolor.android.R.anim.haf_fade_out
			);
		}

		transaction.replace(R.id.fragment_connection_detail, mapScreen);
		transaction.commit();

		if (contentContainer != null) {
			if (animate) {
				Animation a = AnimationUtils.loadAnimation(getContext(), de.talnolor.android.R.anim.haf_fade_out);
				a.setAnimationListener(new HideListAnimationListener(contentContainer));
				contentContainer.startAnimation(a);
			}
			else {
				contentContainer.setVisibility(View.GONE);
			}

			// hide tariff button
			if (stickyExternalContent && stickyContainer != null) {
				if (animate) {
					Animation animation = AnimationUtils.loadAnimation(getContext(), de.talnolor.android.R.anim.haf_fade_out);

					animation.setAnimationListener(new VisibilityAnimationListener(false));
					stickyContainer.startAnimation(animation);
				}
				else {
					ViewUtilsKt.setVisibleSimple(stickyContainer, false);
				}
			}
		}

		// While the map is shown the navigation banner follows what the map screen allows.
		HciUtils.setNavigationBannerVisibility(requireActivity(), mapScreen.allowsBackNavigation());

		transitioning = animate;

		Webbug.trackScreen(requireActivity(), "map", new Webbug.KeyValue("type", "tripdetails"));
	}

	/**
	 * Same guards as the alert options: disabled subscriptions show an info dialog, an expired
	 * connection a toast; otherwise the reminder settings open.
	 */
	public final void showReminderDialog() {
		if (subscriptionDisabled) {
			androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

			dialogBuilder.setTitle(R.string.haf_pushdialog_set_reminder);
			dialogBuilder.setMessage(R.string.haf_connection_subscription_disabled);
			dialogBuilder.setPositiveButton(de.talnolor.android.R.string.haf_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int i) {
					di.dismiss();
				}
			});

			dialogBuilder.show();
		}
		else if (isReminderExpired(connection)) {
			Toast.makeText(
				getContext(),
				getString(R.string.haf_navigation_reminder_expiration_message),
				Toast.LENGTH_SHORT
			).show();
		}
		else {
			getNavigator().navigateTo(new ReminderSettingsFragment(this, connection, connectionRequest), this, TalnolorBaseActivity.MODE_FORWARD);
		}
	}

	/**
	 * An inflated ViewStub replaces itself in the layout, so only the first call per view finds
	 * it; later calls find nothing and the first message and icon stay.
	 */
	public final void showSubscriptionState(View rootView, String message, int image) {
		ViewStub attribStub = (ViewStub) rootView.findViewById(R.id.stub_subscription_state_message);

		if (attribStub != null) {
			View attribView = attribStub.inflate();

			((ImageView) attribView.findViewById(R.id.attribute_icon)).setImageResource(image);
			((TextView) attribView.findViewById(R.id.attribute_text)).setText(message);
		}
	}

	/**
	 * In CON_DETAILS refresh mode a non-cancelled connection shows the loading state, replaces any
	 * running TariffUpdateTask and rebuilds through loadTariffs when it completes. Cancelled
	 * connections and other modes rebuild at once from the tariff already present.
	 */
	public final void refreshTariffData() {
		if (!connection.isCancelled() && AppConfig.instance.getTariffRefreshMode() == MainConfig.TariffRefreshMode.CON_DETAILS) {
			updateTariffSections(true);

			if (tariffTask != null) {
				tariffTask.cancel(true);
			}

			tariffTask = new TariffUpdateTask(this, requireContext(), (task) -> loadTariffs());
			tariffTask.execute(new Connection[]{connection});
		}
		else {
			loadTariffs();
		}
	}

	/**
	 * At most one action is visible: map while the list shows, and only with DETAILS_MAP_COMMAND;
	 * list while the map shows. Debug mode hides both.
	 */
	public final void updateMenuVisibility() {
		if (!listVisible) {
			mapMenuAction.setVisible(AppConfig.instance.getBoolean("DETAILS_MAP_COMMAND", false) && !app.common.AppUtils.debugEnabled);
			listMenuAction.setVisible(false);
		}
		else {
			listMenuAction.setVisible(!app.common.AppUtils.debugEnabled);
			mapMenuAction.setVisible(false);
		}
	}

	/**
	 * Both the chosen button and the sticky container must exist, even for the plain button, or
	 * nothing changes. The sticky container or the plain button is shown or hidden as a whole, and
	 * stickyExternalContent records whether the sticky one now shows.
	 */
	public final void updateExternalContentButton(ContentItem hciContent, boolean shouldShow) {
		final boolean useSticky = AppConfig.instance.getBoolean("TARIFF_EXTERNAL_CONTENT_BUTTON_STICKY", false);
		final var button = (Button) rootView.findViewById(useSticky ? R.id.button_external_content_sticky : R.id.button_external_content);

		stickyContainer = rootView.findViewById(R.id.button_external_content_sticky_container);

		if (button == null || stickyContainer == null) {
			return;
		}

		stickyExternalContent = useSticky && shouldShow;
		if (!shouldShow) {
			ViewUtilsKt.setVisibleSimple(useSticky ? stickyContainer : button, false);
			return;
		}

		button.setText(hciContent.title);
		ViewUtilsKt.setVisibleSimple(useSticky ? stickyContainer : button, true);
		button.setOnClickListener(v -> onExternalContentClick(hciContent, v));
	}

	/**
	 * Each show builds a fresh adapter with the current info groups and the tariff's messages; a
	 * layout without the list is ignored.
	 */
	public final void updateTariffInfoBox(boolean shouldShow) {
		final var infoListView = (RecyclerView) rootView.findViewById(R.id.list_tariff_infobox_groups);

		if (infoListView == null) {
			return;
		}

		if (!shouldShow) {
			infoListView.setVisibility(View.GONE);
		}
		else {
			infoListView.setVisibility(View.VISIBLE);

			TariffOverviewAdapter adapter = new TariffOverviewAdapter(getContext(), new TariffInfoBoxClickHandler(
				talnolorContext,
				getNavigator(),
				connection,
				connectionRequest
			));

			adapter.setTariffs(tariffInfoGroups, connection.getTariff().getMessages());
			infoListView.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		quickactionState = new QuickactionState();

		// The hierarchy is built and wired once and kept in rootView; when the fragment's view is
		// recreated the old root is detached from its previous parent so it can be returned again.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_details, container, false);
			contentContainer = (ViewGroup) rootView.findViewById(R.id.view_connection_detail_container);
			refreshLayout = contentContainer instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) contentContainer : null;
			headerView = (ConnectionView) rootView.findViewById(R.id.connection_detail_head);
			headerView.setWalkInfoVisible(false);

			dateView = (TextView) rootView.findViewById(R.id.text_date);
			connectionList = (CustomListView) rootView.findViewById(R.id.list_connection);
			upperMessageList = (CustomListView) rootView.findViewById(R.id.rt_upper_message_list);
			lowerMessageList = (CustomListView) rootView.findViewById(R.id.rt_lower_message_list);
			noteView = (TextView) rootView.findViewById(R.id.text_note);
			quickactionView = (QuickactionView) rootView.findViewById(R.id.connection_detail_navigation_quickactions);
			tariffProgress = (ProgressBar) rootView.findViewById(R.id.progress_load_tariffs);

			final CustomListView legendListView = (CustomListView) rootView.findViewById(R.id.connection_detail_legend_list);
			if (legendListView != null) {
				// collect the products of all product lines, one per key
				HashMap products = new LinkedHashMap<>();

				// Keys are product names, so a product in several legs yields one legend entry in
				// first-seen order; a later product with the same name replaces the stored value
				// without moving it.
				for (View view : connectionAdapter.items) {
					if (view instanceof ExpandView) {
						ViewGroup content = ((ExpandView) view).content;

						if (content instanceof ProductLineView && ((ProductLineView) content).journey instanceof LineProduct) {
							LineProduct product = (LineProduct) ((ProductLineView) content).journey;
							products.put(product.getName(), product);
						}
					}
				}

				ResultList legend = new ResultList<>();

				for (Object product : products.values()) {
					ResultEntry entry = new ResultEntry<>(product, new IndexRange(-1, -1, null));
					legend.entries.add(entry);
				}

				// An empty legend hides the list rather than showing it without rows.
				if (legend.size() == 0) {
					legendListView.setVisibility(View.GONE);
				}
				else {
					legendListView.setAdapter(new LegendAdapter(getContext(), legend, null));
				}
			}

			View sotContainer = rootView.findViewById(R.id.sot_hint_layout);
			sotHintHelper = new DefaultSotHintHelper(talnolorContext, sotContainer);
			sotHintHelper.setConnectionList(routeConnections);

			offlineView = (TextView) rootView.findViewById(R.id.text_offline);

			alternativesButton = rootView.findViewById(R.id.button_show_alternatives);
			if (alternativesButton != null) {
				alternativesButton.setOnClickListener(new AlternativesClickListener());
			}
		}
		else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// Runs on every view creation, including reuse, so the tariff views match the current
		// connection.
		refreshTariffData();

		headerPager = (ViewPager) rootView.findViewById(R.id.connection_detail_head_pager);
		pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.connection_detail_head_pager_indicator);
		updateHeaderPager();

		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new SwipeRefreshListener());
			ViewUtilsKt.setSwipeRefreshColors(refreshLayout);
		}

		quickactionState = new QuickactionState();

		connectionAdapter.itemClickListener = new HeaderAdapterListener();
		connectionList.setAdapter(connectionAdapter);
		connectionList.setOnItemClickListener(new ConnectionItemClickListener());

		if (upperMessageList != null) {
			upperMessageList.setAdapter(upperMessageAdapter);
			upperMessageList.setOnItemClickListener(new MessageClickListener(getContext()));
		}

		if (lowerMessageList != null) {
			lowerMessageList.setAdapter(lowerMessageAdapter);
			lowerMessageList.setOnItemClickListener(new MessageClickListener(getContext()));
		}

		// Each listener set here is cleared again in onDestroyView.
		if (quickactionView != null) {
			quickactionView.setButtonConfig(quickactionState);
			quickactionView.setPushListener(new PushClickListener());
			quickactionView.setExportListener(new ShareClickListener());
			quickactionView.setCalendarListener(new CalendarClickListener());
			quickactionView.setMapListener(new MapClickListener());
			// navigate listener is set onStart in order to allow registering the listener to the navigation manager
			quickactionView.setSaveListener(new SaveClickListener());
			quickactionView.setTicketListener(new MapTrackingClickListener("tariffcontent-bar-pressed", "tariff-overview"));
			quickactionView.setExtContentTariffsListener(new TariffBarClickListener());
			quickactionView.setWearListener(new WearClickListener());

			updateSubscriptionInfo(connection, rootView, quickactionView);
		}

		// Restores the map without animation when it was showing before the view was recreated.
		if (listVisible) {
			showMapView(false);
		}

		// Paired with removeListener in onDestroyView and onDestroy, both guarded on
		// requestListener being non-null.
		if (loader != null) {
			loader.addListener(requestListener);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loader != null && requestListener != null) {
			loader.removeListener(requestListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (quickactionView != null) {
			quickactionView.setPushListener(null);
			quickactionView.setExportListener(null);
			quickactionView.setCalendarListener(null);
			quickactionView.setMapListener(null);
			quickactionView.setNavigateListener(null);
			quickactionView.setSaveListener(null);
			quickactionView.setTicketListener(null);
			quickactionView.setWearListener(null);
			quickactionView.setExtContentTariffsListener(null);
		}

		if (connectionAdapter != null) {
			connectionAdapter.itemClickListener = null;
		}

		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(null);
		}

		if (connectionList != null) {
			connectionList.setOnItemClickListener(null);
		}

		if (lowerMessageList != null) {
			lowerMessageList.setOnItemClickListener(null);
		}

		if (upperMessageList != null) {
			upperMessageList.setOnItemClickListener(null);
		}

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(returnReceiver);

		if (headerPager != null) {
			headerPager.clearOnPageChangeListeners();
		}

		if (pageIndicator != null) {
			pageIndicator.setViewPager(null);
		}

		if (loader != null && requestListener != null) {
			loader.removeListener(requestListener);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The binding answers asynchronously: the navigate listener, navigation permission and
		// NavigationStateListener exist only once onReady delivers the manager, and a past
		// connection keeps navigation disallowed.
		HciUtils.bindNavigationService(this, new NavigationCallback() {
			@Override
			public void onReady(NavigationManager manager) {
				quickactionView.setNavigateListener(new NavigateClickListener(manager));

				quickactionState.navigationAllowed = connection != null && !HciUtils.isPast(connection);
				quickactionView.setButtonConfig(quickactionState);

				navigationListener = new NavigationStateListener();
				navigationListener.manager = manager;
				manager.addListener(navigationListener);

				boolean enabled = canNavigate(navigationListener.manager);
				quickactionView.setNavigateButtonState(enabled);
				navigateEnabled = enabled;

				navigateEnabled = canNavigate(manager);
			}
		});
		// Re-enables the map action that onMapPressed disabled before opening the navigation map.
		mapMenuAction.setEnabled(true);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Detaches from the manager kept in the listener, then drops the listener so the next
		// start registers a new one.
		if (navigationListener != null) {
			navigationListener.manager.removeListener(navigationListener);
		}

		navigationListener = null;
	}

	/**
	 * The list needs shouldShow, a selected tariff and a mode other than OFF; the quick button
	 * checks showQuickAction instead of hasSelectedTariff. The mode defaults to UNGROUPED when not
	 * configured.
	 */
	public final void updateTariffList(boolean shouldShow) {
		final var tariffView = (RecyclerView) rootView.findViewById(R.id.list_overview_tariff);
		final MainConfig.TariffListMode mode = MainConfig.instance.getTariffListMode("DETAILS_TARIFF_LIST_MODE", MainConfig.TariffListMode.UNGROUPED);

		if (null != tariffView) {
			if (shouldShow && tariffData.hasSelectedTariff && mode != MainConfig.TariffListMode.OFF) {
				tariffView.setVisibility(View.VISIBLE);

				if (MainConfig.instance.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE) {
					tariffView.setBackgroundColor(getContext().getResources().getColor(de.talnolor.android.R.color.haf_transparent));
				}

				tariffView.setAdapter(AppUtils.createTariffAdapter((TalnolorApp) talnolorContext, tariffData, false, null, mode));
			}
			else {
				tariffView.setVisibility(View.GONE);
			}
		}

		final var showTariffListButton = (Button) rootView.findViewById(R.id.button_show_tariff_list);

		if (null != showTariffListButton) {
			if (shouldShow && tariffData.showQuickAction && mode != MainConfig.TariffListMode.OFF) {
				showTariffListButton.setOnClickListener(new MapTrackingClickListener("tariff-overview-pressed", null));
				showTariffListButton.setVisibility(View.VISIBLE);
			}
			else {
				showTariffListButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean allowsBackNavigation() {
		// listVisible true means the map child is up, so back handling is left to it.
		if (listVisible && mapScreen != null) {
			return mapScreen.allowsBackNavigation();
		}

		return true;
	}

	/**
	 * loading hides every tariff view and shows the progress bar. Otherwise URL external content
	 * wins over info boxes, and the tariff list is allowed only without info groups. Example: no
	 * URL content and 2 groups shows the box and hides the list; 0 groups hides the box and leaves
	 * the list to updateTariffList's own checks.
	 */
	public final void updateTariffSections(boolean loading) {
		if (loading) {
			updateExternalContentButton(null, false);
			updateTariffInfoBox(false);
			updateTariffList(false);
			ViewUtilsKt.setVisibleSimple(tariffProgress, true);
		}
		else {
			final var hciContent = tariffData.externalContent;
			boolean hasTariffInfo = tariffInfoGroups.size() > 0;
			final boolean hasExternalContent = hciContent != null && AppUtils.isUrlType(hciContent.contentType);
			final boolean showTariffInfoBox = !hasExternalContent && hasTariffInfo;
			final boolean showTariffList = !hasTariffInfo;

			updateExternalContentButton(hciContent, hasExternalContent);
			updateTariffInfoBox(showTariffInfoBox);
			updateTariffList(showTariffList);
			ViewUtilsKt.setVisibleSimple(tariffProgress, false);
		}
	}

	/**
	 * Re-applies the derived view state from the current fields on the main thread; called after
	 * connection, tariff, push and reminder changes, on broadcasts and on resume.
	 */
	public final void updateViews() {
		app.common.AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The hint shows only with a list that has a route and a request with SOT enabled
				// or a SOT context; its date line reads the route's date, a comma, then its time.
				if (sotHintHelper != null && sotHintHelper.hintView != null) {
					if (sotHintHelper.connectionList != null && sotHintHelper.connectionList.getRoute() != null) {
						if (sotHintHelper.request.sotEnabled || sotHintHelper.request.sotContext != null) {
							sotHintHelper.hintView.setVisibility(View.VISIBLE);
							sotHintHelper.updateTitle();
							((TextView) sotHintHelper.hintView.findViewById(R.id.sot_date)).setText(new StringBuilder(AppUtils.formatDate(sotHintHelper.talnolorContext.getContext(), sotHintHelper.connectionList.getRoute()) + ", ").append(AppUtils.formatTime(sotHintHelper.talnolorContext.getContext(), sotHintHelper.connectionList.getRoute())).toString());
							sotHintHelper.updateText();
							sotHintHelper.updateButton();
						}
						else {
							sotHintHelper.hintView.setVisibility(View.GONE);
						}
					}
					else {
						sotHintHelper.hintView.setVisibility(View.GONE);
					}
				}

				if (refreshLayout != null) {
					// Pull-to-refresh is enabled only in pull or hybrid refresh mode while details
					// may refresh.
					refreshLayout.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid() && shouldRefreshDetails());
				}

				// While the swipe pager is in use the headers come from HeaderPagerAdapter
				// instead.
				if (routeConnections == null || !AppConfig.instance.isDetailsSwipeHeaderEnabled()) {
					if (null != headerView) {
						headerView.setConnection(connectionRequest, connection, -1, -1, false, true, null, "ConnectionDetailsHeaderInfo", null);
					}
				}

				if (dateView != null) {
					dateView.setText(AppUtils.formatDateWithRelative(getContext(), connection.getDate(), true, TextStyle.NORMAL));
					dateView.setContentDescription(getResources().getString(R.string.haf_descr_details_date, AppUtils.formatDateWithRelative(getContext(), connection.getDate(), true, TextStyle.DESCRIPTION)));
				}

				if (noteView != null) {
					Context context = getContext();
					Connection connection = ConnectionDetailsFragment.this.connection;
					ConnectionList routeConnections = ConnectionDetailsFragment.this.routeConnections;
					boolean hasNoTariff = tariffData.showNoTariffNote;
					Resources resources = context.getResources();
					String noteBuilder = "";

					if (hasNoTariff) {
						noteBuilder = new StringBuilder("").append(resources.getString(
							R.string.haf_note_content_format,
							new Object[]{resources.getString(R.string.haf_note_no_tariff)}
						)).toString();
					}

					boolean isRealtime = routeConnections != null && routeConnections.isFiltered();

					if (!isRealtime && MainConfig.instance.getBoolean("DISPLAY_NO_RT_HINT", false)) {
						noteBuilder = new StringBuilder(noteBuilder).append(resources.getString(
							R.string.haf_note_content_format,
							new Object[]{resources.getString(R.string.haf_note_no_realtime)}
						)).toString();
					}

					if (resources.getString(R.string.haf_note_without_liability).length() > 0) {
						noteBuilder = new StringBuilder(noteBuilder).append(resources.getString(
							R.string.haf_note_content_format,
							new Object[]{resources.getString(R.string.haf_note_without_liability)}
						)).toString();
					}

					if (resources.getString(R.string.haf_note_no_guarantee).length() > 0) {
						noteBuilder = new StringBuilder(noteBuilder).append(resources.getString(
							R.string.haf_note_content_format,
							new Object[]{resources.getString(R.string.haf_note_no_guarantee)}
						)).toString();
					}

					if (resources.getString(R.string.haf_note_copyright).length() > 0) {
						noteBuilder = new StringBuilder(noteBuilder).append(resources.getString(
							R.string.haf_note_content_format,
							new Object[]{resources.getString(R.string.haf_note_copyright, app.common.AppUtils.getBuildYear())}
						)).toString();
					}

					// Adds this note once, for the first ExtendedSection that has a footwalk, then
					// stops looking.
					int i = 0;
					while (i < connection.getSectionCount()) {
						if (connection.getSection(i) instanceof ExtendedSection && AppUtils.hasFootwalk((ExtendedSection) connection.getSection(i))) {
							noteBuilder = new StringBuilder(noteBuilder).append(resources.getString(
								R.string.haf_note_content_format,
								new Object[]{resources.getString(R.string.haf_stop_cancelled_html)}
							)).toString();
							break;
						}
						i++;
					}

					// The heading is prefixed only when at least one note exists, so an empty note
					// stays empty.
					if (noteBuilder.length() > 0) {
						noteBuilder = resources.getString(R.string.haf_note_head_format, resources.getString(R.string.haf_note_head)) + noteBuilder;
					}

					Spanned note = Html.fromHtml(noteBuilder, new HtmlUtils.DrawableImageGetter(context), null);

					noteView.setText(note);

					// Link movement is set only when the HTML produced URL spans, which makes
					// those links tappable.
					if (note.getSpans(0, note.length(), URLSpan.class).length > 0) {
						noteView.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}

				if (quickactionView != null) {
					quickactionView.setSaveButtonState(CacheRegistry.isStored(connection));
					// updateSubscriptionInfo can set subscriptionDisabled, so the push button
					// states below are read after it.
					updateSubscriptionInfo(connection, rootView, quickactionView);

					if (!subscriptionDisabled) {
						quickactionView.setPushButtonUnavailable(false);
						quickactionView.setPushButtonInSections(subscriptionId != null);
						quickactionView.setPushButtonState(hasPushOrReminder(ConnectionDetailsFragment.this));
					}

					// Binds the navigation service again on each update so the navigate button
					// follows the manager's current state.
					HciUtils.bindNavigationService(ConnectionDetailsFragment.this, new NavigationCallback() {
						@Override
						public void onReady(NavigationManager manager) {
							boolean enableButton = canNavigateConnection(ConnectionDetailsFragment.this, manager);

							if (quickactionView != null) {
								quickactionView.setNavigateButtonState(enableButton);
							}

							navigateEnabled = enableButton;
						}
					});

					quickactionState.navigationAllowed = connection != null && !HciUtils.isPast(connection);
					quickactionView.setButtonConfig(quickactionState);
				}

				if (offlineView != null) {
					// Stored or realtime-hybrid connections show an offline hint built from
					// routeStart.
					boolean offline = isRealtimeHybrid() || fromStore;
					offlineView.setVisibility(offline ? View.VISIBLE : View.GONE);
					if (offline) {
						offlineView.setText(AppUtils.buildOfflineHint(getContext(), routeStart));
					}
				}

				if (showBuyTicketButton) {
					final var button = (Button) rootView.findViewById(R.id.button_show_buy_ticket);

					if (button != null) {
						button.setOnClickListener(new EmptyClickListener());
						button.setVisibility(View.VISIBLE);
					}
				}

				final var lowerMessageContainer = rootView.findViewById(R.id.rt_lower_message_list);

				if (lowerMessageContainer != null && lowerMessageAdapter.getItemCount() > 0) {
					lowerMessageContainer.setVisibility(View.VISIBLE);
				}

				final var upperMessageContainer = rootView.findViewById(R.id.rt_upper_message_list);
				final var upperMessageDivider = rootView.findViewById(R.id.rt_upper_message_list_divider);

				// The upper list and its divider are shown or hidden together, depending on
				// whether its adapter has messages.
				if (upperMessageContainer != null && upperMessageAdapter.getItemCount() > 0) {
					upperMessageContainer.setVisibility(View.VISIBLE);

					if (upperMessageDivider != null) {
						upperMessageDivider.setVisibility(View.VISIBLE);
					}
				}
				else if (upperMessageContainer != null) {
					upperMessageContainer.setVisibility(View.GONE);

					if (upperMessageDivider != null) {
						upperMessageDivider.setVisibility(View.GONE);
					}
				}

				boolean showAlternatives = false;
				// Alternatives need a connection, no realtime-hybrid list and a non-negative delay
				// for section 0. DETAILS_SHOW_ALTERNATIVES_BUTTON then decides: 1 shows the button
				// only when the problem state is neither NOINFO nor INTIME, 2 always, 0 or any
				// other value never.
				if (connection != null && !isRealtimeHybrid() && AppUtils.getSectionDelay(connection, 0, true) >= 0) {
					switch (AppConfig.instance.preferences.getInt("DETAILS_SHOW_ALTERNATIVES_BUTTON", 0)) {
						case 1:
							showAlternatives = connection.getProblemState() != TalnolorDataTypes.ProblemState.NOINFO && connection.getProblemState() != TalnolorDataTypes.ProblemState.INTIME;
							break;
						case 2:
							showAlternatives = true;
							break;
					}
				}

				ViewUtilsKt.setVisibleSimple(alternativesButton, showAlternatives);
			}
		});
	}

	@Override
	public void onMapScreenAttached(BasicMapScreen mapScreen) {
		// Removes data left from an earlier map and clears the selection point when a map screen
		// attaches.
		if (previousMapData != null) {
			mapScreen.removeMapData(previousMapData);
		}

		mapScreen.setSelectionPoint(null);
	}

	@Override
	public boolean handleMapScreen(BasicMapScreen mapScreen) {
		// Claims the map screen whenever a connection exists; the map data update is posted only
		// in debug mode.
		if (connection == null) {
			return false;
		}

		if (app.common.AppUtils.debugEnabled) {
			app.common.AppUtils.runOnMainThread(new MapDataUpdateRunnable(this, mapScreen, connection));
		}

		return true;
	}

	public class AlternativesClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Opens the results fragment in alternatives mode, then runs the alternatives search
			// built from this request and connection once the fragment is attached.
			ConnectionResultsFragment alternativesFragment = new ConnectionResultsFragment(ConnectionDetailsFragment.this, null, true);
			alternativesFragment.enableAlternativesMode();

			getNavigator().navigateTo(alternativesFragment, ConnectionDetailsFragment.this, TalnolorBaseActivity.MODE_FORWARD);

			ConnectionRequest change = ConnectionRequest.forAlternatives(connectionRequest, connection);
			alternativesFragment.runWhenAttached(() -> alternativesFragment.showSearchResult(change));
		}
	}

	public class TariffBarClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads secondaryContent, for which QuickactionState enables the tariff bar only when
			// it is non-null.
			ContentItem content = tariffData.secondaryContent;
			content.stopInfo = connection;
			content.routeInfo = connectionRequest;
			AppUtils.handleUrlAction(getContext(), content, getNavigator(), talnolorContext, "tariffcontent-bar-pressed");
		}
	}

	public class ConnectionUpdateReceiver
			extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateViews();
		}
	}

	public class NavigationStateListener
			implements NavigationListener {

		public NavigationManager manager;

		@Override
		public boolean onEvent(NavigationEvent event) {
			// Events with ordinal 0 or 3 re-check navigation; ordinal 18 refreshes the push button
			// first and then does the same; all others are ignored. Every path returns true.
			int ordinal = event.ordinal();

			if (ordinal != 0 && ordinal != 3) {
				if (ordinal != 18) {
					return true;
				}

				quickactionView.setPushButtonState(hasPushOrReminder(ConnectionDetailsFragment.this));
			}

			boolean enabled = canNavigateConnection(ConnectionDetailsFragment.this, manager);
			quickactionView.setNavigateButtonState(enabled);
			navigateEnabled = enabled;

			return true;
		}

		@Override
		public void onProgress(int current, int total) {
		}
	}

	public class VisibilityAnimationListener
			implements Animation.AnimationListener {

		public final boolean visible;

		public VisibilityAnimationListener(boolean visible) {
			this.visible = visible;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ViewUtilsKt.setVisibleSimple(stickyContainer, visible);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public class ShowListAnimationListener
			implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The map is gone, so listVisible is cleared and the menu offers the map action again.
			listVisible = false;
			updateMenuVisibility();

			// transitioning is cleared 300 ms after the fade ends, so taps right after the
			// animation are still ignored.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					transitioning = false;
					handler.removeCallbacks(this);
				}
			}, 300L);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public class HideListAnimationListener
			implements Animation.AnimationListener {

		public ViewGroup container;

		public HideListAnimationListener(ViewGroup container) {
			this.container = container;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The content is hidden only after the fade-out, then the map is recorded as showing.
			container.setVisibility(View.GONE);
			listVisible = true;
			updateMenuVisibility();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					transitioning = false;
					handler.removeCallbacks(this);
				}
			}, 300L);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public class HeaderAdapterListener
			implements HeaderAdapter.Listener {
		public final ConnectionDetailsFragment fragment = ConnectionDetailsFragment.this;
	}

	public interface ConnectionChangeListener {
		void onConnectionChanged(Connection connection);
	}

	public class QuickactionState
			extends QuickactionView.ButtonConfig {

		/**
		 * Set in onStart and updateViews before setButtonConfig; false for past connections.
		 */
		public boolean navigationAllowed = false;
		public AppConfig config = AppConfig.instance;

		@Override
		public String getExtContentTariffsText() {
			if (tariffData.secondaryContent != null) {
				return tariffData.secondaryContent.title;
			}

			return null;
		}

		@Override
		public boolean isCalendarEnabled() {
			return config.getBoolean("DETAILS_SAVE_CALENDAR", false);
		}

		@Override
		public boolean isExportEnabled() {
			// Email, SMS (only with telephony) and calendar each default to on, so export shows
			// unless the menu export command is enabled or all three are turned off.
			return !config.getBoolean("DETAILS_EXPORT_COMMAND", false)
				&& (config.getBoolean("EXPORT_DIALOG_EMAIL", true)
				|| (config.getBoolean("EXPORT_DIALOG_SMS", true) && app.common.AppUtils.hasTelephony(getContext()))
				|| config.getBoolean("EXPORT_DIALOG_CALENDAR", true));
		}

		@Override
		public boolean isExtContentTariffsEnabled() {
			return tariffData.secondaryContent != null;
		}

		@Override
		public boolean isMapEnabled() {
			// Turned off when the map is offered as a menu command instead.
			return config.getBoolean("USE_MAPS", true)
				&& !app.common.AppUtils.debugEnabled
				&& !config.getBoolean("DETAILS_MAP_COMMAND", false);
		}

		@Override
		public boolean isNavigateEnabled() {
			return config.isNavigationEnabled() && navigationAllowed;
		}

		@Override
		public boolean isPushEnabled() {
			// Push flag 1 or 2, or details reminders with the new push activation, and never while
			// push is hidden for individual transport.
			return (config.hasPushFlag(1)
				|| config.hasPushFlag(2)
				|| config.isDetailsRemindersEnabled() && config.getBoolean("DETAILS_NEW_PUSH_ACTIVATION", false))
				&& !hidePushForIv();
		}

		@Override
		public boolean isSaveEnabled() {
			// Saving needs a reconstruction key, since CacheRegistry stores the connection for
			// later lookup.
			return connection.getReconstructionKey() != null && config.getBoolean("ENABLE_STORED_CONNECTIONS", false);
		}

		@Override
		public boolean isTicketEnabled() {
			return tariffData.showFilters && config.getBoolean("DETAILS_TARIFF_QUICK_ACTION_SHOW", false);
		}

		@Override
		public boolean isWearEnabled() {
			return isPinToWatchAvailable(ConnectionDetailsFragment.this);
		}
	}

	public class HeaderPageChangeListener
			implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (routeConnections == null) {
				return;
			}

			// Acts only once a scroll has settled at offset 0, so frames during a swipe don't swap
			// connections.
			if (positionOffsetPixels != 0) {
				return;
			}

			// A leading earlier slot shifts positions down by one. Example with 5 connections and
			// that slot: position 0 gives -1 and loads earlier (later in RTL), 6 gives 5 and loads
			// later, 3 gives 2, which RTL mirrors to 5 - 1 - 2 = 2.
			int nextSelection = position;

			if (routeConnections.hasEarlierConnections() && AppConfig.instance.isEarlierLaterEnabled()) {
				nextSelection--;
			}

			if (nextSelection == -1) {
				if (loader != null) {
					if (!rtl) {
						loader.loadEarlier();
					}
					else {
						loader.loadLater();
					}
				}
			}
			else if (nextSelection == routeConnections.getCount()) {
				if (loader != null) {
					if (!rtl) {
						loader.loadLater();
					}
					else {
						loader.loadEarlier();
					}
				}
			}
			else {
				int mirroredSelection = routeConnections.getCount() - 1 - nextSelection;

				final Connection selected = routeConnections.getConnection(rtl ? mirroredSelection : nextSelection);

				// Only a different connection, by reference, is applied, so settling on the
				// current page does nothing.
				if (connection != selected) {
					setConnectionState(selected);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int nextState) {
		}

		@Override
		public void onPageSelected(int state) {
		}
	}

	public class ConnectionItemClickListener
			implements CustomListView.OnItemClickListener {

		@Override
		public void onItemClick(ViewGroup list, View view, int position) {
			TalnolorDateTime dateTime = null;
			// Dispatches on the tapped view's tag: ExtendedSection opens stop info,
			// TransportSection a map, Stopover a station board; a null view or any other tag does
			// nothing.
			Object data = view == null ? null : view.getTag();

			if (data instanceof ExtendedSection) {
				selectStopInfo(ConnectionDetailsFragment.this, (ExtendedSection) data);
			}
			else if (data instanceof TransportSection) {
				TransportSection section = (TransportSection) data;
				BasicMapScreen mapScreen = new BasicMapScreen(null, talnolorContext, ConnectionDetailsFragment.this);
				mapScreen.addMapDataForItem(connection);

				// Uses the section's route shape when attached and non-empty, otherwise just its
				// departure and arrival points.
				if (section.isAttached() && !section.getRoute().getPoints().isEmpty()) {
					GeoPoint[] points = section.getRoute().getPoints().toArray(new GeoPoint[0]);
					MapOptions request = new MapOptions();

					request.points = points;

					mapScreen.applyMapRequest(request);
				}
				else {
					MapOptions request = new MapOptions();

					request.points = new GeoPoint[]{
						section.getDepartureStop().getLocation().getPoint(),
						section.getArrivalStop().getLocation().getPoint()
					};

					mapScreen.applyMapRequest(request);
				}

				talnolorContext.getNavigator().navigateTo(mapScreen, ConnectionDetailsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
			}
			else if (data instanceof Stopover) {
				Stopover stop = (Stopover) data;
				Location location = stop.getLocation();

				// use the main mast if one is available
				if (AppConfig.instance.getBoolean("MAIN_MAST_SUPPORT", false) && location.getMainMast() != null) {
					location = location.getMainMast();
				}

				Context context = getContext();
				StationTableOverviewFragment.StationTableTabs tabConfig = new StationTableOverviewFragment.StationTableTabs(null, MessageLevel.INFO);

				// Times of -1 mean absent: arrival is preferred, then departure, both on the
				// connection's date; with neither, now is used only when REQUEST_NOW_SETS_NOW_MODE
				// is false, otherwise dateTime stays null.
				if (stop.getArrivalTime() > -1) {
					dateTime = new TalnolorDateTime(connection.getDate().daysSince1980(), stop.getArrivalTime());
				}
				else if (stop.getDepartureTime() > -1) {
					dateTime = new TalnolorDateTime(connection.getDate().daysSince1980(), stop.getDepartureTime());
				}
				else if (!AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
					dateTime = new TalnolorDateTime();
				}

				StationTableOverviewFragment overview = HciUtils.createStationTableScreenForLocation(
					context,
					ConnectionDetailsFragment.this,
					tabConfig,
					location,
					dateTime
				);

				talnolorContext.getNavigator().navigateTo(overview, ConnectionDetailsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
			}
		}
	}

	public class SwipeRefreshListener
			implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			refreshConnection();
		}
	}

	public class EmptyClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	public class MapTrackingClickListener
			implements View.OnClickListener {

		public String tracking;
		public String type;

		public MapTrackingClickListener(String tracking, String type) {
			this.tracking = tracking;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// The tracking event is always sent, with a type key only when type is non-null.
			if (type == null) {
				Webbug.trackEvent(tracking);
			}
			else {
				Webbug.trackEvent(tracking, new Webbug.KeyValue("type", type));
			}

			// With getHciVersionNumber below 1.24 and TICKETING_SYSTEM 4, the first ticket of the
			// checked content type opens directly through a ticket service if one can be created;
			// otherwise the tariff screen opens.
			if (app.common.AppUtils.getHciVersionNumber() < 1.24 && AppConfig.instance.preferences.getInt("TICKETING_SYSTEM", 0) == 4) {
				List<TariffBuilder.TicketGroup> groups = tariffData.groups;

				if (groups != null) {
					for (TariffBuilder.TicketGroup group : groups) {
						for (TariffBuilder.TariffTicket ticket : group.tickets) {
							if (ticket.tariffContent.contentType == ContentType.TARIFF_WITH_BYTEMARK) {
								TicketService ticketService = AppUtils.createTicketingConnector(TicketService.class);

								if (ticketService != null) {
									ticketService.openTicket(talnolorContext, ticket.tariffContent.url);

									return;
								}
							}
						}
					}
				}
			}

			TariffScreen tariffBuilderFragment = new TariffScreen(
				talnolorContext,
				ConnectionDetailsFragment.this,
				connection,
				connectionRequest
			);

			talnolorContext.getNavigator().navigateTo(tariffBuilderFragment, ConnectionDetailsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
		}
	}

	public class PushClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Webbug.trackEvent("push-pressed");

			// choices and choiceIds grow in step, so the row index the dialog reports maps to its
			// action id in onPushDialogChoice.
			if (AppConfig.instance.getBoolean("DETAILS_NEW_PUSH_ACTIVATION", false)) {
				final var config = AppConfig.instance;
				final var choices = new Vector<String>();
				final var choiceIds = new Vector<Integer>();
				final var context = requireContext();
				final var resources = context.getResources();
				final var subscription = getSubscriptionId();
				final boolean hasSubscribe = config.hasPushFlag(1);

				// Without a stored subscription the rows create one; with one they delete, edit or
				// show messages, the messages row showing the stored subscription's count in
				// brackets.
				if (subscription == null) {
					if (hasSubscribe) {
						choices.add(resources.getString(R.string.haf_pushdialog_set_connection_alert));
						choiceIds.add(R.string.haf_pushdialog_set_connection_alert);
					}

					if (hasSubscribe && !config.isPushSingleOptionsHidden()) {
						choices.add(resources.getString(R.string.haf_pushdialog_individual_alert_settings));
						choiceIds.add(R.string.haf_pushdialog_individual_alert_settings);
					}

					if (config.isCommuterAlertEnabled() && isPartOfRealtimeTrip()) {
						choices.add(resources.getString(R.string.haf_pushdialog_set_commuter_alert));
						choiceIds.add(R.string.haf_pushdialog_set_commuter_alert);
					}
				}
				else {
					if (hasSubscribe) {
						choices.add(resources.getString(R.string.haf_pushdialog_delete_connection_alert));
						choiceIds.add(R.string.haf_pushdialog_delete_connection_alert);
					}

					if (hasSubscribe && !config.isPushSingleOptionsHidden()) {
						choices.add(resources.getString(R.string.haf_pushdialog_individual_alert_settings));
						choiceIds.add(R.string.haf_pushdialog_individual_alert_settings);
					}

					if (config.isCommuterAlertEnabled() && isPartOfRealtimeTrip()) {
						choices.add(resources.getString(R.string.haf_pushdialog_set_commuter_alert));
						choiceIds.add(R.string.haf_pushdialog_set_commuter_alert);
					}

					if (hasSubscribe && !config.getBoolean("PUSH_HIDE_SINGLE_PUSH_MESSAGES", false)) {
						PushSubscription item = PushStorage.load(context, subscription);

						choices.add(resources.getString(R.string.haf_pushdialog_show_messages) + " [" + item.getTimeCount() + "]");
						choiceIds.add(R.string.haf_pushdialog_show_messages);
					}
				}

				// The reminder row toggles: delete when a reminder exists, set otherwise.
				if (config.isDetailsRemindersEnabled()) {
					if (ReminderManager.getInstance(context).hasReminder(connection)) {
						choices.add(resources.getString(R.string.haf_pushdialog_delete_reminders));
						choiceIds.add(R.string.haf_pushdialog_delete_reminders);
					}
					else {
						choices.add(resources.getString(R.string.haf_pushdialog_set_change_reminder));
						choiceIds.add(R.string.haf_pushdialog_set_change_reminder);
					}
				}

				final var choiceArray = new String[choices.size()];
				choices.copyInto(choiceArray);

				final var dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);

				dialogBuilder.setTitle(R.string.haf_pushdialog_title);
				DialogInterface.OnClickListener listener = (dialog, which) -> onPushDialogChoice(choiceIds, subscription, dialog, which);
				dialogBuilder.setItems(choiceArray, listener);
				DialogInterface.OnDismissListener dismissListener = dialog -> onPushDialogDismiss(dialog);
				dialogBuilder.setOnDismissListener(dismissListener);
				dialogBuilder.create().show();
			}
			else {
				// Without the new activation flow the button opens individual settings for a new
				// subscription, or the messages of an existing one.
				String subscriptionId = getSubscriptionId();

				if (subscriptionId == null) {
					showIndividualAlertSettings(null);
				}
				else {
					showMessages(subscriptionId);
				}
			}
		}
	}

	public class MapClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Webbug.trackEvent("map-pressed");
			showMapView(true);
		}
	}

	public class SaveClickListener
			implements View.OnClickListener {
		public final ConnectionDetailsFragment screen = ConnectionDetailsFragment.this;

		/**
		 * Stores with routeStart, marks the save button and confirms with a short snackbar.
		 */
		public final void storeConnection() {
			CacheRegistry.store(connection, routeStart);
			quickactionView.setSaveButtonState(true);
			ViewUtilsKt.createSnackbar(contentContainer, R.string.haf_toast_connection_stored, Snackbar.LENGTH_SHORT).show();
		}

		@Override
		public void onClick(View v) {
			// A stored connection is removed with an undo snackbar; an expired one is refused with
			// a toast; otherwise it is saved, possibly through an options dialog.
			if (CacheRegistry.isStored(connection)) {
				Webbug.trackEvent("mytrips-deleted");
				CacheRegistry.remove(connection, true);

				quickactionView.setSaveButtonState(false);

				Snackbar bar = ViewUtilsKt.createSnackbar(contentContainer, R.string.haf_toast_connection_erased, Snackbar.LENGTH_LONG);
				bar.setAction(R.string.haf_undo, new RemoveUndoListener(this));
				bar.show();
			}
			else if (isReminderExpired(connection)) {
				Webbug.trackEvent("mytrips-saved");
				Toast.makeText(
					getContext(),
					getString(R.string.haf_toast_connection_not_stored_expired),
					Toast.LENGTH_SHORT
				).show();
			}
			else {
				Webbug.trackEvent("mytrips-saved");

				// The dialog offers a subscription only with push flag 1, no stored subscription
				// and an available push button, and a reminder only with reminders on, none yet,
				// and not a single TransportSection. With neither option it stores directly.
				if (AppConfig.instance.getBoolean("STORED_CONNECTIONS_SHOW_DIALOG", false)) {
					boolean showSubscription = AppConfig.instance.hasPushFlag(1) && PushStorage.findIdByChecksum(getContext(), connection) == null && !quickactionView.pushUnavailable;
					boolean showReminder = AppConfig.instance.isDetailsRemindersEnabled() && !ReminderManager.getInstance(getContext()).hasReminder(connection) && (connection.getSectionCount() != 1 || !(connection.getSection(0) instanceof TransportSection));

					if (showSubscription || showReminder) {
						final var dialog = new NavigateOptionsDialog(getActivity(), getContext(), R.string.haf_save_options, showSubscription, showReminder, new ReminderAction(this));
						dialog.dialog.show();
					}
					else {
						if (!CacheRegistry.isStored(connection)) {
							storeConnection();
						}
					}

					return;
				}

				if (!CacheRegistry.isStored(connection)) {
					storeConnection();
				}
			}
		}
	}

	public class NavigateClickListener
			implements View.OnClickListener {

		public final NavigationManager manager;

		public NavigateClickListener(NavigationManager manager) {
			this.manager = manager;
		}

		@Override
		public void onClick(View v) {
			boolean needsConfirmation = false;

			Webbug.trackEvent("navigate-pressed");

			final var f = ConnectionDetailsFragment.this;
			final var manager = this.manager;

			// Past connections do nothing. A navigable one opens the navigation map; when it
			// cannot be navigated but the manager has started, a stop-navigation dialog is shown;
			// otherwise navigation starts, after user agreement when needed.
			if (!HciUtils.isPast(f.connection)) {
				if (f.canNavigate(manager)) {
					f.talnolorContext.getNavigator().navigateTo(new NavigationMapScreen(f.talnolorContext, f), f, TalnolorBaseActivity.MODE_FORWARD);
				}
				else if (manager.started) {
					HciUtils.showStopNavigationDialog(f.getContext(), true, new ItemSelectionListener(f, manager));
				}
				else {
					Connection connection = f.connection;
					ConnectionRequest request = f.connectionRequest;
					Context appContext = manager.appContext;

					CacheRegistry.getInstance();

					// Agreement is needed only with push flag 1, a request and no stored
					// subscription, and when at least one section is not a TransportSection.
					// Example: [TransportSection, ExtendedSection] needs it; TransportSections
					// alone do not.
					if (AppConfig.instance.hasPushFlag(1) && request != null && PushStorage.findIdByChecksum(appContext, connection) == null) {
						for (int i = 0; i < connection.getSectionCount(); i++) {
							needsConfirmation = needsConfirmation || !(connection.getSection(i) instanceof TransportSection);
						}
					}

					if (needsConfirmation) {
						PushUtils.confirmUserAgreement(f.getContext(), new ConfirmNavigateListener(f, manager));
					}
					else {
						f.startNavigation(manager);
					}
				}
			}
		}
	}

	public class CalendarClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Webbug.trackEvent("calendar-pressed");

			final var context = getContext();
			HciUtils.exportDocument(context, new CalendarExportDocument(connection));
		}
	}

	public class ShareClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Webbug.trackEvent("share-pressed");

			new ShareConnectionDialog(getContext(), connection).dialog.show();
		}
	}

	public class WearClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Webbug.trackEvent("pin2watch-pressed");

			// A successful send shows a confirmation snackbar, a failure a short toast.
			WearSync.instance.sendConnection(connection, new WearClient.Callback() {
				@Override
				public void onSuccess(Object result) {
					ViewUtilsKt.createSnackbar(rootView, R.string.haf_details_send_to_wear_confirm, Snackbar.LENGTH_SHORT).show();
				}

				@Override
				public void onError(int code) {
					Toast.makeText(getContext(), R.string.haf_error_connection_not_sent_to_wear, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public class RequestCallback
			extends EmptyConnectionListener {
		public final ConnectionDetailsFragment screen = ConnectionDetailsFragment.this;

		@Override
		public void onCancelled() {
			showMessageAndRefresh(ConnectionDetailsFragment.this, getContext().getString(R.string.haf_search_cancelled));
		}

		@Override
		public void onError(RequestError error) {
			showMessageAndRefresh(ConnectionDetailsFragment.this, AppUtils.getErrorText(getContext(), error));
		}

		@Override
		public void onConnectionUpdate(final Connection updated, final ConnectionList list) {
			ExtendedSection matchingSection = null;

			// When a watch is available the updated connection is also sent to the connected
			// nodes, with success and failure handled on the main thread.
			if (isPinToWatchAvailable(ConnectionDetailsFragment.this)) {
				WearSync wearSync = WearSync.instance;
				WearClient client = WearClient.getInstance(wearSync.context);
				ConnectionSender sender = new ConnectionSender(wearSync, updated, client, null);
				com.google.android.gms.tasks.Task task = client.nodeClient.getConnectedNodes();
				NodeSuccessListener successListener = new NodeSuccessListener(client, "/talnolor/dashboard/connection_phone", sender);
				task.addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, successListener);
				NodeFailureListener failureListener = new NodeFailureListener(client, sender);
				task.addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, failureListener);
			}

			Runnable connectionChange = new Runnable() {
				@Override
				public void run() {
					// A live update resets the start time to now and clears fromStore, hiding the
					// offline hint, and a stored copy is overwritten with the new data.
					routeStart = new TalnolorDateTime();
					fromStore = false;
					routeConnections = list;

					setConnectionState(updated);

					updateHeaderPager();

					if (CacheRegistry.isStored(updated)) {
						CacheRegistry.store(updated, routeStart);
					}

					connectionAdapter.refresh();
					upperMessageAdapter.reload();
					lowerMessageAdapter.reload();

					if (connectionList != null) {
						connectionList.announceForAccessibility(getContext().getString(R.string.haf_descr_conn_loaded));
					}
				}
			};

			app.common.AppUtils.runOnMainThread(connectionChange);

			Leg pending = pendingSection;

			// The refreshed connection holds new section objects, so the remembered section is
			// found again in it by departure station number and departure time. If nothing
			// matches, matchingSection stays null and selectStopInfo returns without doing
			// anything. It runs on the main thread, after the connection change above.
			if (pending != null) {
				final Stopover previousStopInfo = pending.getDepartureStop();

				for (int i = 0; i < updated.getSectionCount(); i++) {
					if (updated.getSection(i) instanceof ExtendedSection) {
						final ExtendedSection section = (ExtendedSection) updated.getSection(i);

						if (section.getDepartureStop().getLocation().getStationNumber() == previousStopInfo.getLocation().getStationNumber()
							&& section.getDepartureStop().getDepartureTime() == previousStopInfo.getDepartureTime()) {
							matchingSection = section;
							break;
						}
					}
				}

				final ExtendedSection match = matchingSection;
				app.common.AppUtils.runOnMainThread(() -> selectStopInfo(ConnectionDetailsFragment.this, match));
			}
		}

		/**
		 * Finished and cancelled actions only stop the loading indicator, on the main thread.
		 */
		@Override
		public void onActionFinished(ConnectionAction action) {
			app.common.AppUtils.runOnMainThread(() -> setLoading(false));
		}

		@Override
		public void onActionCancelled(ConnectionAction action) {
			app.common.AppUtils.runOnMainThread(() -> setLoading(false));
		}

		@Override
		public void onActionStarted(ConnectionAction action, ConnectionList list) {
			// Action ordinal 3 selects the next connection and 4 the previous one on the main
			// thread; other actions do nothing here.
			int ordinal = action.ordinal();

			if (ordinal != 3) {
				if (ordinal == 4) {
					app.common.AppUtils.runOnMainThread(new SelectPreviousRunnable(this));
				}
			}
			else {
				app.common.AppUtils.runOnMainThread(new SelectNextRunnable(this));
			}
		}
	}
}
