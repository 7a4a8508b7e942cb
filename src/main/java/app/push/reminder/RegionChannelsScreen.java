/*
 * Lets the user choose which region channels a push subscription covers and saves the choice. The
 * constructor turns every channel from PushUtils into a list item, marking which items can be
 * chosen and which are already in the subscription's attributes, and hands the list to
 * RegionSettingsAdapter. When the configuration requires a region channel, a MediatorLiveData
 * tracks whether any item is selected and drives the save button's enabled state. Saving needs the
 * user's agreement first. It writes the selected keys into the subscription and starts a
 * PushUpdateTask, whose listener shows a dialog, toasts errors and returns to the parent on
 * success.
 */
package app.push.reminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push2.ProgressListener;
import app.push2.PushUpdateTask;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.Navigator;
import app.push.subscription.PushSubscription;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.center.PushChannel;
import app.push.list.RegionSettingsAdapter;
import app.ui.view.DividerItemDecoration;
import app.util.AppUtils;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen to select RegionChannels.
 */
public class RegionChannelsScreen extends BindingFragment {
    public Context context;
    public PushSubscription subscription;
    public RegionSettingsAdapter adapter;
    public BaseFragment parentScreen;
    /**
     * One item per channel from PushUtils, in that order; ChannelStateLiveData observes each
     * item's enabledState.
     */
    public List<PushChannel> channelItems;
    public ViewGroup rootView;
    /**
     * Null unless AppConfig requires a region channel; onCreateView binds the save button to it
     * only when it is set.
     */
    public LiveData<Boolean> saveEnabled;

    public RegionChannelsScreen(AppComponents appComponents, BaseFragment parentFragment, PushSubscription subscription) {
        super(appComponents);
        this.context = appComponents.getContext();
        this.subscription = subscription;
        this.parentScreen = parentFragment;
        setTitleText(context.getString(R.string.haf_title_push_region_channels));
        requestMenuSetup();

        // Back pushes the parent screen again; nothing chosen here is written to the subscription
        // unless save was used.
        backAction = () -> {
            pushFragment(parentScreen);
        };

        List<app.push.subscription.PushChannel> channels = PushUtils.getChannels(context);
        channelItems = new ArrayList<>();
        for (app.push.subscription.PushChannel regionChannel : channels) {
            // A channel can be chosen if it lists no event types or lists STATISTICS_REGION. It
            // starts selected when its id is among the subscription's region channels.
            boolean enabled = regionChannel.getEventTypes().size() == 0
                    || regionChannel.getEventTypes().contains(app.push.subscription.PushChannel.SubscriptionType.STATISTICS_REGION);
            // Matching is by channel id against the subscription's attributes, the list that
            // saveChannels later replaces.
            boolean selected = subscription.getAttributes().contains(regionChannel.getId());
            channelItems.add(new PushChannel(regionChannel.getName(), regionChannel.getId(), selected, enabled));
        }

        adapter = new RegionSettingsAdapter(channelItems, this);

        // Must come after channelItems is filled, because ChannelStateLiveData registers one
        // source per item in its constructor; built earlier, it would observe nothing.
        if (AppConfig.instance.requiresRegionChannel()) {
            this.saveEnabled = new ChannelStateLiveData();
        }
    }

    /**
     * Static accessor used by the anonymous progress listener inside SaveChannelsListener to reach
     * this screen's navigator.
     */
    public static Navigator getHostScreen(RegionChannelsScreen screen) {
        return screen.getNavigator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then returned again, so coming back to this
        // screen reuses the same list, listeners and bindings instead of adding them twice.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_region_push_settings, container, false);

            // save button
            Button button = rootView.findViewById(R.id.push_channels_save);
            if (button != null) {
                button.setOnClickListener(new SaveChannelsListener());
                if (saveEnabled != null) {
                    AppUtils.bindEnabled(button, this, saveEnabled);
                }
            }

            // vertical list of the channels
            RecyclerView listItems = rootView.findViewById(R.id.push_recyclerview_channels);
            if (listItems != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                listItems.setLayoutManager(layoutManager);
                listItems.addItemDecoration(new DividerItemDecoration(getContext(), de.talnolor.common.R.drawable.haf_divider_indent_big));
                listItems.setAdapter(adapter);
            }
        }
        return rootView;
    }

    /**
     * Emits true while any channel item's enabledState holds true; every item is a source, so each
     * change re-evaluates the list.
     */
    public class ChannelStateLiveData extends androidx.lifecycle.MediatorLiveData<Boolean> {
        public ChannelStateLiveData() {
            for (PushChannel channel : channelItems) {
                addSource(channel.enabledState, b -> updateChannelState(channel, b));
            }
        }

        /**
         * Starts from the changed value and scans the list only when that is null or false,
         * stopping at the first true. Example: items false, true, false, and the first one changes
         * to false. The loop reads index 0 (false), then index 1 (true) and stops, emitting true.
         * If no item is true, the emitted value is the last item's, which may be false or null.
         */
        public void updateChannelState(PushChannel channel, Boolean channelState) {
            Boolean state;
            state = channelState;
            // enabled as long as any channel is selected
            for (int idx = 0; (state == null || !state) && idx < channelItems.size(); idx++) {
                state = channelItems.get(idx).enabledState.getValue();
            }
            setValue(state);
        }
    }

    public class SaveChannelsListener implements View.OnClickListener {

        public final void saveChannels() {
            List<PushChannel> changedChannels = adapter.regions;

            ArrayList<String> toShow = new ArrayList<>();
            for (PushChannel pushChannel : changedChannels) {
                // A channel is saved only if its enabledState is exactly TRUE and its enabled flag
                // is set. Items that cannot be chosen are therefore dropped even when marked, and
                // a null state counts as unselected.
                if (Boolean.TRUE.equals(pushChannel.enabledState.getValue()) && pushChannel.enabled) {
                    toShow.add(pushChannel.channelKey);
                }
            }
            // The subscription is changed before the request starts, so its attributes hold the
            // new selection even if the request then fails.
            subscription.setAttributes(toShow);

            try {
                Cancellable request = new HttpRequester(context);
                PushUpdateTask task = new PushUpdateTask(context, request);
                final ProgressDialog progressDialog = new ProgressDialog(getContext());

                // Cancelling the dialog also cancels the request it stands for.
                progressDialog.setOnCancelListener(dialog -> request.cancel());
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onError(CharSequence errorMessage) {
                        progressDialog.dismiss();
                        app.common.AppUtils.runOnMainThread(() -> {
                            Toast toast = Toast.makeText(context, R.string.haf_error_push, Toast.LENGTH_SHORT);
                            toast.show();
                        });
                    }

                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        getHostScreen(RegionChannelsScreen.this).navigateTo(parentScreen, null, 9);
                    }

                    @Override
                    public void onStart() {
                        app.common.AppUtils.runOnMainThread(() -> {
                            progressDialog.setMessage(requireContext().getString(R.string.haf_pushdialog_set_connection_alert));
                            progressDialog.show();
                        });
                    }
                };
                task.start4(subscription, progressListener);
            } catch (Exception e) {
                app.common.AppUtils.runOnMainThread(() -> {
                    Toast toast = Toast.makeText(context, R.string.haf_error_push, Toast.LENGTH_SHORT);
                    toast.show();
                });
            }
        }

        /**
         * Nothing is saved unless PushUtils.confirmUserAgreement runs the callback.
         */
        @Override
        public void onClick(View v) {
            // user action
            PushUtils.confirmUserAgreement(requireContext(), () -> {
                saveChannels();
            });
        }
    }
}
