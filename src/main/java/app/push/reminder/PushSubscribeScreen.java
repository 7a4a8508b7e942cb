/*
 * Edits one push subscription: lead time, delay, repeat weekdays, notification types, channels and
 * sound, with save and, for existing subscriptions, delete. The constructor loads the lead-time
 * and delay arrays, picks a title by subscription type and sets up the progress dialog on the main
 * thread. onCreateView inflates the form, shows or hides each section from AppConfig flags, fills
 * summaries and inline checkbox groups, and gives each button a listener holding this screen.
 * setupResumedState recomputes the repeat and channel summaries and the save button state each
 * time the screen resumes.
 */
package app.push.reminder;

import android.content.Context;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.core.AppConfig;
import app.net.http.Cancellable;
import app.net.http.PushUtils;
import app.push.subscription.PushChannel;
import app.push.subscription.PushSubscription;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.ui.view.ComplexButton;

import java.util.List;
import java.util.Vector;

public class PushSubscribeScreen extends BaseFragment {

    public BaseFragment parentScreen;
    public ViewGroup rootView;

    public PushSubscription subscription;
    public boolean isNewSubscription;
    public SubscribeCallback callback;
    public Cancellable cancellable;
    /**
     * Parallel to leadTimeMinutes: leadTimeTexts[i] labels leadTimeMinutes[i]. onCreateView looks
     * up a position in the minutes array and uses it to index this array.
     */
    public String[] leadTimeTexts;
    public int[] leadTimeMinutes;
    /**
     * Parallel to delayMinutes in the same way.
     */
    public String[] delayTexts;
    public int[] delayMinutes;
    public ProgressDialog progressDialog;

    public Vector<CheckBox> weekdayCheckBoxes;
    public Vector<CheckBox> typeCheckBoxes;

    // Widgets

    public TextView descriptionText;
    public TextView subDescriptionText;
    public TextView leadTimeDescriptionText;
    public ComplexButton leadTimeButton;
    public TextView delayDescriptionText;
    public ComplexButton delayButton;

    public ComplexButton repeatButton;
    public RepeatScreen weekdaySelector;
    public LinearLayout weekdayContainer;

    public ComplexButton typeButton;
    public MonitorFlagsScreen typeSelector;
    public LinearLayout typeContainer;
    public PushChannelSelectScreen channelScreen;
    public ComplexButton channelButton;
    public LinearLayout channelContainer;

    public LinearLayout acousticSignalContainer;
    public CheckBox acousticSignalCheckBox;

    public TextView importantInfoText;
    public TextView alarmHintText;

    public Button saveButton;
    public Button deleteButton;

    public PushSubscribeScreen(AppComponents components, PushSubscription subscription, boolean newSubscription, BaseFragment parentScreen, SubscribeCallback callback) {
        super(components);
        this.subscription = subscription;
        isNewSubscription = newSubscription;
        this.callback = callback;
        this.parentScreen = parentScreen;

        weekdayCheckBoxes = new Vector<>();
        typeCheckBoxes = new Vector<>();

        leadTimeTexts = getContext().getResources().getStringArray(de.talnolor.common.R.array.haf_push_lead_time_text_array);
        leadTimeMinutes = getContext().getResources().getIntArray(de.talnolor.common.R.array.haf_push_lead_time_minutes_array);
        delayTexts = getContext().getResources().getStringArray(de.talnolor.common.R.array.haf_push_delay_text_array);
        delayMinutes = getContext().getResources().getIntArray(de.talnolor.common.R.array.haf_push_delay_minutes_array);

        // Type 1 gets the journey alarm title; every other type gets the general subscription
        // title.
        if(subscription.getType() == 1) {
            setTitleText(getContext().getString(de.talnolor.common.R.string.hat_text_push_journey_alarm));
        } else {
            setTitleText(getContext().getString(de.talnolor.common.R.string.haf_pushsubs_cap));
        }

        // The progress dialog setup is handed to runOnMainThread, so the dialog is built on the UI
        // thread.
        app.common.AppUtils.runOnMainThread(new ProgressDialogSetup(this));

        requestMenuSetup();
        setPendingPush(parentScreen);
    }

    /**
     * Static accessor that lets other classes, such as SubscribeProgressListener, reach this
     * screen's components for navigation.
     */
    public static AppComponents getComponents(PushSubscribeScreen screen) {
        return screen.talnolorContext;
    }

    @Override
    public boolean isMenuDisabled() {
        // Returning true marks the menu as disabled for this screen.
        return true;
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();

        // The repeat summary is rebuilt on every resume, so changes made while the screen was away
        // are shown.
        AppUtils.bindWeekdaySummary(getContext(), subscription, repeatButton);

        // Save is tied to at least one checked option only when monitor flags are required and the
        // type has options. Otherwise its enabled state is left as it is here.
        if (AppConfig.instance.isPushMonitorFlagRequired() && AppUtils.hasPushOptions(getContext(), subscription.getType())) {
            saveButton.setEnabled(AppUtils.isAnyOptionChecked(getContext(), subscription));
        }

        // list the names of the subscribed channels, comma separated
        Context context = getContext();
        List<String> channelIds = subscription.getAttributes();
        String channelSummary = "";
        // Each channel id is turned into a name by matching the channel id. For example,
        // ids ["a","b"] named "Mail" and "SMS" give "Mail, SMS". An unknown id adds an empty name.
        // The separator is skipped while the summary is still empty.
        for (int i = 0; i < channelIds.size(); i++) {
            String channelId = channelIds.get(i);
            // The channel list is fetched again for each subscribed id; nothing is cached between
            // ids.
            List<PushChannel> channels = PushUtils.getChannels(context);
            String channelName = "";
            for (int j = 0; j < channels.size(); j++) {
                if (channels.get(j).getId().equals(channelId)) {
                    channelName = channels.get(j).getName();
                    break;
                }
            }
            if (channelSummary.length() == 0) {
                channelSummary = channelSummary + channelName;
            } else {
                channelSummary = channelSummary + ", " + channelName;
            }
        }
        channelButton.setSummaryText(channelSummary);

        // This runs after the monitor-flag check and can override it. With channels required and
        // at least one channel id, save becomes enabled even if the flag check just disabled it.
        if (AppConfig.instance.isPushChannelRequired()) {
            List<String> channels = subscription.getAttributes();
            saveButton.setEnabled(channels.size() > 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_push_subscribe, container, false);

        descriptionText = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_description);
        subDescriptionText = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_sub_description);

        leadTimeDescriptionText = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_leadtime_description);
        leadTimeButton = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_leadtime);
        delayDescriptionText = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_delay_description);
        delayButton = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_delay);

        repeatButton = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_repeat);
        weekdayContainer = rootView.findViewById(de.talnolor.common.R.id.weekday_checkboxes_container);

        typeContainer = rootView.findViewById(de.talnolor.common.R.id.type_checkboxes_container);
        typeButton = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_type);

        channelButton = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_channel);
        channelContainer = rootView.findViewById(de.talnolor.common.R.id.channel_checkboxes_container);

        acousticSignalCheckBox = rootView.findViewById(de.talnolor.common.R.id.push_acoustic_signal);
        acousticSignalContainer = rootView.findViewById(de.talnolor.common.R.id.push_acoustic_signal_container);

        importantInfoText = rootView.findViewById(de.talnolor.common.R.id.push_subcribe_important_info);
        alarmHintText = rootView.findViewById(de.talnolor.common.R.id.push_subscribe_alarm_hint);

        saveButton = rootView.findViewById(de.talnolor.common.R.id.push_interval_save);
        deleteButton = rootView.findViewById(de.talnolor.common.R.id.push_interval_delete);

        // PUSH_SHOW_DESCRIPTION defaults to hidden. The sub-description is shown, with the section
        // names filled in, only when the subscription has section names.
        ViewUtilsKt.setVisibleSimple(descriptionText, AppConfig.instance.getBoolean("PUSH_SHOW_DESCRIPTION", false));
        ViewUtilsKt.setVisibleSimple(subDescriptionText, subscription.getSectionNames() != null);
        if (subscription.getSectionNames() != null) {
            String message = getContext().getString(de.talnolor.android.R.string.haf_connection_subscription_sub_negative, subscription.getSectionNames());
            subDescriptionText.setText(message);
        }

        // With PUSH_NO_VORLAUF set, the lead-time container keeps its layout visibility and no
        // lead-time summary is set.
        if (!AppConfig.instance.getBoolean("PUSH_NO_VORLAUF", false)) {
            ViewUtilsKt.setVisibleSimple(rootView.findViewById(de.talnolor.common.R.id.push_subscribe_leadtime_container), true);
            ViewUtilsKt.setVisibleSimple(leadTimeDescriptionText, !AppConfig.instance.getBoolean("PUSH_NO_VORLAUF_INFO", false));
            ViewUtilsKt.setVisibleSimple(leadTimeButton, true);
            int index = -1;
            // Linear search for the subscription's lead time. A later equal value wins, and with
            // no match the index stays -1 and no summary is set. Example: minutes {0, 5, 10} with
            // lead time 10 give index 2, so leadTimeTexts[2] is shown.
            for (int i = 0; i < leadTimeMinutes.length; i++) {
                if (leadTimeMinutes[i] == subscription.getLeadTime()) {
                    index = i;
                }
            }
            if (index != -1) {
                leadTimeButton.setSummaryText(leadTimeTexts[index]);
            }
        }

        ViewUtilsKt.setVisibleSimple(delayDescriptionText, !AppConfig.instance.getBoolean("PUSH_NO_DELAY_INFO", false));
        // The same lookup for the delay. It runs regardless of any flag, and its description text
        // is hidden by PUSH_NO_DELAY_INFO.
        int index = -1;
        for (int i = 0; i < delayMinutes.length; i++) {
            if (delayMinutes[i] == subscription.getDelay()) {
                index = i;
            }
        }
        if (index != -1) {
            delayButton.setSummaryText(delayTexts[index]);
        }

        // Weekdays show either as the repeat button (the default) or as inline checkboxes, never
        // both. Neither is shown when the subscription has no repeat days.
        boolean weekdaysOnSubscreen = AppConfig.instance.getBoolean("PUSH_WEEKDAYS_ON_SUBSCREEN", true);
        boolean hasWeekdays = subscription.getRepeatDays() != null ? true : false;
        ViewUtilsKt.setVisibleSimple(repeatButton, weekdaysOnSubscreen && hasWeekdays);
        boolean weekdaysOnMainscreen = !weekdaysOnSubscreen && hasWeekdays;
        ViewUtilsKt.setVisibleSimple(weekdayContainer, weekdaysOnMainscreen);

        if (weekdaysOnMainscreen) {
            AppUtils.bindWeekdayCheckboxes(getContext(), weekdayContainer, subscription, weekdayCheckBoxes);
        }

        if (acousticSignalCheckBox != null) {
            acousticSignalCheckBox.setChecked(!subscription.isNoSound()); // Logic is inverted
            boolean usePushSoundItem = AppConfig.instance.getBoolean("PUSH_SOUND_ITEM", false);
            ViewUtilsKt.setVisibleSimple(acousticSignalContainer, usePushSoundItem);
        }

        boolean hasPushOptions = AppUtils.hasPushOptions(getContext(), subscription.getType());
        ViewUtilsKt.setVisibleSimple(rootView.findViewById(de.talnolor.common.R.id.push_subscribe_type_container), hasPushOptions);

        if (hasPushOptions) {
            // Monitor flags show either as a button or inline, inline by default. The inline path
            // clears typeCheckBoxes before binding, so a recreated view does not keep boxes from
            // the old one.
            boolean monitorFlagsOnSubscreen = AppConfig.instance.getBoolean("PUSH_MONITORFLAGS_ON_SUBSCREEN", false);
            ViewUtilsKt.setVisibleSimple(typeButton, monitorFlagsOnSubscreen);
            ViewUtilsKt.setVisibleSimple(typeContainer, !monitorFlagsOnSubscreen);

            if (!monitorFlagsOnSubscreen) {
                TextView headerText = typeContainer.findViewById(de.talnolor.common.R.id.checkboxes_header_text);
                headerText.setText(getContext().getResources().getString(de.talnolor.common.R.string.haf_push_monitorflags_description));
                typeCheckBoxes.clear();
                AppUtils.bindMonitorFlagCheckboxes(getContext(), typeContainer, subscription, typeCheckBoxes, saveButton);
            }
        }

        boolean channelsOnMainscreen = false;
        // The channel section appears only when channel selection is enabled. It shows the button
        // by default and inline checkboxes only when PUSH_CHANNELS_ON_SUBSCREEN is false.
        if (AppConfig.instance.isPushChannelSelectionEnabled()) {
            ViewUtilsKt.setVisibleSimple(rootView.findViewById(de.talnolor.common.R.id.push_subscribe_channel_container), true);

            boolean channelsOnSubscreen = AppConfig.instance.getBoolean("PUSH_CHANNELS_ON_SUBSCREEN", true);
            ViewUtilsKt.setVisibleSimple(channelButton, channelsOnSubscreen);
            channelsOnMainscreen = !channelsOnSubscreen;
            ViewUtilsKt.setVisibleSimple(channelContainer, channelsOnMainscreen);
            if (channelsOnMainscreen) {
                AppUtils.bindPushChannelCheckboxes(getContext(), channelContainer, subscription, weekdayCheckBoxes, saveButton);
            }
        }

        // The info and hint texts are shown only when their string resource is non-empty, so
        // emptying a resource hides its text.
        ViewUtilsKt.setVisibleSimple(importantInfoText, !TextUtils.isEmpty(getContext().getString(de.talnolor.common.R.string.haf_push_important_info)));
        ViewUtilsKt.setVisibleSimple(alarmHintText, !TextUtils.isEmpty(getContext().getString(de.talnolor.common.R.string.haf_push_alarm_hint)));

        // Delete is offered only for existing subscriptions.
        ViewUtilsKt.setVisibleSimple(deleteButton, !isNewSubscription);

        // Listeners are set even on buttons hidden above, so each of these views must exist in the
        // layout or a NullPointerException follows.
        leadTimeButton.setOnClickListener(new LeadTimeClickListener(this));
        delayButton.setOnClickListener(new DelayTimeClickListener(this));

        repeatButton.setOnClickListener(new RepeatClickListener(this));
        typeButton.setOnClickListener(new TypeClickListener(this));
        channelButton.setOnClickListener(new ChannelClickListener(this));

        deleteButton.setOnClickListener(new DeleteClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Called by SubscribeProgressListener after a successful request, once navigation to the
     * parent screen has been requested.
     */
    public interface SubscribeCallback {
        void onSubscribed(PushSubscribeScreen screen);
    }

}
