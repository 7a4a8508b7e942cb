/*
 * Screen that shows the messages of one push subscription, found by its identifier. onAttach loads
 * the subscription from PushStorage, creates the PushMessageViewModel once and sets the title and
 * edit menu action. onCreateView binds the model's LiveData fields to header texts, buttons and
 * the message list, so it needs the model from onAttach. Each resume refreshes the items and
 * registers a local broadcast receiver for UI updates, and markPaused unregisters it and clears
 * the field again.
 */
package app.push.reminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppComponents;
import app.core.AppConfig;
import app.push.list.PushMessageAdapter;
import app.push.center.PushMessageViewModel;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.PushSubscription;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionDetailsFragment;
import app.connection.overview.ConnectionResultsFragment;
import app.push3.PushStorage;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.OptionDescriptionView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * Screen displaying the messages of a push subscription.
 */
public class PushMessageListScreen extends PushBaseScreen implements PushMessageViewModel.PresenterHost {

	/**
	 * Parent screen
	 */
	public BaseFragment parentScreen;

	/**
	 * Holds a reference to the subscription.
	 */
	public PushSubscription item;

	/**
	 * View model providing the push messages.
	 */
	public PushMessageViewModel viewModel;
	/**
	 * Identifier of item which should be shown
	 */
	public String id;
	public View root;
	public Button detailsButton;
	public Button alternativesButton;

	/**
	 * Creates the screen.
	 *
	 * @param hc           The app components
	 * @param parentScreen The parent screen.
	 * @param id           Identifier of the subscription which should be shown
	 */
	public PushMessageListScreen(AppComponents hc, BaseFragment parentScreen, String id) {
		super(hc, parentScreen);
		this.parentScreen = parentScreen;
		this.id = id;
	}

	public void openSettings() {
		// The navigator receives the parent screen with null as the origin and request code 9.
		appComponents.getNavigator().navigateTo(parentScreen, null, 9);
	}

	public void openConnectionAlarm(Connection connection, ConnectionList alternatives, ConnectionLoader loader) {
		// The details fragment gets the loaded subscription, so the connection opens in the
		// context of this alarm.
		ConnectionDetailsFragment screen = new ConnectionDetailsFragment(appComponents, this, connection, alternatives, loader, false, item);
		appComponents.getNavigator().navigateTo(screen, this, 7);
	}

	public void openTripAlarm(PushSubscription item, ConnectionRequest request) {
		// The results fragment is built from the subscription and the configured push request
		// options, and then the given request is posted to it as the search result.
		ConnectionResultsFragment screen = AppUtils.createRequest(this, item, MainConfig.getInstance().getPushRequestOptions());
		screen.postSearchResult(request);
		appComponents.getNavigator().navigateTo(screen, this, 7);
	}

	@SuppressLint("SwitchIntDef")
	public final void openCreateScreen() {
		// The field is copied into a local so that the posted lambdas use the subscription present
		// at the time of the call.
		PushSubscription current = item;
		// A missing subscription maps to 0, which matches no case, so nothing opens; the same
		// holds for any type outside 1 to 4.
		switch (current != null ? current.getType() : 0) {
			case 1:
			case 2:
				// Navigation is posted to the handler and so runs after the current call, for
				// example after the menu action handler returns.
				handler.post(() -> {
					BaseFragment screen = new PushSubscribeScreen(appComponents, current, false, this,
						created -> {
							created.closeScreen();
							viewModel.refreshItems();
						});
					appComponents.getNavigator().navigateTo(screen, this, 7);
				});
				break;
			case 3:
				handler.post(() -> {
					BaseFragment screen = new PushIntervalScreen(appComponents, current, false, this,
						created -> {
							created.closeScreen();
							viewModel.refreshItems();
						});
					appComponents.getNavigator().navigateTo(screen, this, 7);
				});
				break;
			case 4:
				handler.post(() -> {
					// The region channels screen gets no result callback, so the list is not
					// refreshed when it closes.
					BaseFragment screen = new RegionChannelsScreen(appComponents, this, current);
					appComponents.getNavigator().navigateTo(screen, this, 7);
				});
				break;
		}
	}

	@Override
	public void setupResumedState() {
		super.setupResumedState();
		// The screen is tracked only once a subscription is loaded; type 3 and type 2 have their
		// own names, and every other type uses the generic one.
		if (item != null) {
			String screen;
			switch (item.getType()) {
				case 3:
					screen = "pushcenter-commuteralarm-messages";
					break;
				case 2:
					screen = "pushcenter-tripalarm-messages";
					break;
				default:
					screen = "pushcenter-messages";
					break;
			}
			Webbug.trackScreen(this.requireActivity(), screen);
		}

		PushMessageViewModel model = viewModel;
		// The items are reloaded on every resume, not only on the first one.
		model.refreshItems();
		// The null check stops a second registration on repeated resumes. markPaused sets
		// the field back to null, so the next resume registers again.
		if (model.updateReceiver == null) {
			model.updateReceiver = model.new UpdateReceiver();
			LocalBroadcastManager.getInstance(model.context).registerReceiver(model.updateReceiver,
					new IntentFilter("de.talnolor.notification.NotificationAction.UPDATE_UI"));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The subscription is reloaded on every attach and can be null when nothing is stored
		// under this identifier.
		item = PushStorage.load(context, id);

		// The view model is created only once, so it and its receiver field survive a detach and
		// reattach of this fragment.
		if (viewModel == null) {
			viewModel = new PushMessageViewModel(context, id, this);
		}

		int title;
		// Type 2 and type 3 get their own titles; a null subscription and every other type use the
		// generic messages title.
		switch (item != null ? item.getType() : 0) {
			case 2:
				title = R.string.haf_title_push_messages_connection;
				break;
			case 3:
				title = R.string.haf_title_push_messages_intervall;
				break;
			default:
				title = R.string.haf_text_push_messages;
				break;
		}
		setTitleText(context.getString(title));

		// The notification is refreshed through the view model after the pending push of the
		// parent screen has been handled.
		setPendingPushAfter(parentScreen, () -> viewModel.refreshNotification());

		requestMenuSetup();
		if ((item != null && item.getType() != 2) || !AppConfig.instance.isConnectionPushEditHidden()) {
			// editing is offered for all but connection subscriptions, or when the configuration does not restrict it
			addMenuAction(R.string.haf_text_push_edit, 0, this::openCreateScreen);
		}
	}

	@Override
	public void markPaused() {
		// The resumed flag is cleared here directly.
		resumed = false;

		PushMessageViewModel model = viewModel;
		LocalBroadcastManager.getInstance(model.context).unregisterReceiver(model.updateReceiver);
		// Clearing the field lets the next setupResumedState create and register a fresh receiver.
		model.updateReceiver = null;
		// The notification is refreshed once more after the receiver has stopped, so it reflects
		// the state at pause.
		viewModel.refreshNotification();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(de.talnolor.android.R.layout.haf_screen_push_message_list, container, false);
		detailsButton = root.findViewById(R.id.btn_push_msg_details);
		alternativesButton = root.findViewById(R.id.btn_push_msg_alternatives);

		// The header container gets its content description from the view model's alertMessage.
		bindContentDescription(root.findViewById(R.id.container_push_msg_header),
				viewModel.alertMessage);

		ImageView typeImage = root.findViewById(R.id.image_push_msg_subscr_type);
		// The null checks let the layout leave out any of these views; a view that is missing is
		// simply not bound.
		if (typeImage != null)
			AppUtils.bindDrawable(typeImage, getViewLifecycleOwner(), viewModel.icon);
		TextView departureText = root.findViewById(R.id.text_push_msg_departure);
		if (departureText != null)
			AppUtils.bindText(departureText, getViewLifecycleOwner(), viewModel.summary);
		TextView arrivalText = root.findViewById(R.id.text_push_msg_arrival);
		if (arrivalText != null)
			AppUtils.bindText(arrivalText, getViewLifecycleOwner(), viewModel.headline);
		TextView subText = root.findViewById(R.id.text_push_msg_sub);
		if (subText != null)
			AppUtils.bindText(subText, getViewLifecycleOwner(), viewModel.timeInfo);
		// Visibility is derived from the same timeInfo data as the text, so the line is hidden
		// whenever hasTimeInfo reports no time information.
		LiveData subVisible = androidx.lifecycle.Transformations.map(viewModel.timeInfo, PushMessageViewModel::hasTimeInfo);
		if (subText != null)
			AppUtils.bindVisibleOrGone(subText, getViewLifecycleOwner(), subVisible);

		OptionDescriptionView flagDescriptionView = root.findViewById(R.id.flag_description);
		viewModel.priceText.observe(getViewLifecycleOwner(), flagDescriptionView::setDescriptionText);
		// The price description shows only while hasText is true for the current price text.
		AppUtils.bindVisibleOrGone(flagDescriptionView, getViewLifecycleOwner(), androidx.lifecycle.Transformations.map(viewModel.priceText, PushMessageViewModel::hasText));

		OptionDescriptionView optionsDescriptionView = root.findViewById(R.id.options_description);
		viewModel.optionsText.observe(getViewLifecycleOwner(), optionsDescriptionView::setDescriptionText);
		AppUtils.bindVisibleOrGone(optionsDescriptionView, getViewLifecycleOwner(),
				androidx.lifecycle.Transformations.map(viewModel.optionsText, PushMessageViewModel::hasSummary));

		TextView statusView = root.findViewById(R.id.text_push_msg_status);
		if (statusView != null)
			AppUtils.bindText(statusView, getViewLifecycleOwner(), viewModel.statusText);
		// The status line shows only while hasHeadline is true for the status text.
		LiveData statusVisible = androidx.lifecycle.Transformations.map(viewModel.statusText, PushMessageViewModel::hasHeadline);
		if (statusView != null)
			AppUtils.bindVisibleOrGone(statusView, getViewLifecycleOwner(), statusVisible);

		View emptyView = root.findViewById(R.id.text_push_messages_empty);
		// The empty hint is visible exactly when the item list is empty, and it updates with each
		// new list.
		LiveData emptyVisible = androidx.lifecycle.Transformations.map(viewModel.items, List::isEmpty);
		if (emptyView != null)
			AppUtils.bindVisibleOrGone(emptyView, getViewLifecycleOwner(), emptyVisible);

		if (detailsButton != null)
			AppUtils.bindVisibleOrGone(detailsButton, getViewLifecycleOwner(), viewModel.showDetailsButton);
		if (alternativesButton != null)
			AppUtils.bindVisibleOrGone(alternativesButton, getViewLifecycleOwner(), viewModel.showAlternativesButton);
		View divider = root.findViewById(R.id.divider_push_msg_buttons);
		if (divider != null)
			AppUtils.bindVisibleOrGone(divider, getViewLifecycleOwner(), viewModel.buttonsVisible);

		PushMessageAdapter adapter = new PushMessageAdapter();
		// Each new list from the view model is handed to the adapter through submitList while the
		// view's lifecycle is active.
		viewModel.items.observe(getViewLifecycleOwner(), adapter::submitList);
		((RecyclerView) root.findViewById(R.id.list_push_messages)).setAdapter(adapter);

		// Both buttons only pass the tap on to the view model, which loads the connection or
		// subscribes to one.
		detailsButton.setOnClickListener(clicked -> viewModel.loadConnection());
		alternativesButton.setOnClickListener(clicked -> viewModel.subscribeConnection());
		return root;
	}
}
