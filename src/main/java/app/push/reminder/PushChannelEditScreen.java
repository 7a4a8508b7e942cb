/*
 * Lets the user rename the channel stored for the current user ID while the other known channels
 * are listed below it. The constructor loads all channels and the current channel once, leaves the
 * current one out by description and builds the adapter. onCreateView inflates and wires the
 * layout only on its first call and then reuses contentView. Saving first asks for the user
 * agreement. It then writes the typed name as the channel subject, updates the channel through
 * PushUtils and stores the result both as JSON and as a channel. Finally it hides the keyboard and
 * navigates back to the parent screen.
 */
package app.push.reminder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.net.http.PushUtils;
import app.push.center.PushEntry;
import app.push.list.PushChannelAdapter;
import app.push.subscription.PushChannel;
import app.ui.base.BaseFragment;
import app.ui.view.IndentDividerDecoration;

import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PushChannelEditScreen extends BaseFragment {

    public List<PushChannel> channels;
    public PushChannel currentChannel;
    public ViewGroup contentView;
    public BaseFragment parentScreen;

    public EditText ownChannelInput;
    public Button saveButton;
    public RecyclerView channelList;
    public PushChannelAdapter adapter;

    public PushChannelEditScreen(AppComponents components, BaseFragment parentScreen) {
        super(components);

        this.parentScreen = parentScreen;

        Context context = components.getContext();
        channels = PushUtils.getChannels(context);

        // Objects.requireNonNull throws NullPointerException when there is no registration handler
        // instance, so the screen cannot be built without one.
        Objects.requireNonNull(PushRegistrationHandler.getInstance());
        currentChannel = PushUtils.loadChannel(PushUtils.getDmUserId(getContext()));

        ArrayList<PushEntry> entries = new ArrayList<>();
        for (PushChannel channelData : channels) {
            // The current channel appears only in the name field, not in the list. For example,
            // channels described A, B and C with current channel B give the entries A and C. With
            // no current channel, every channel is listed.
            if (currentChannel == null || !channelData.getDescription().equals(currentChannel.getDescription())) {
                entries.add(new PushEntry(channelData.getName(), channelData.getPlatform().name(), channelData.getStatus(), channelData.isActive(), channelData.getDescription()));
            }
        }
        adapter = new PushChannelAdapter(context, entries);

        // The back action hands pushFragmentAfter both a keyboard-hiding step for contentView and
        // the parent screen, so the keyboard opened by the name input is closed on the way back.
        backAction = () -> pushFragmentAfter(() -> AppUtils.hideKeyboard(getContext(), contentView), parentScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and wiring run only while contentView is null. A recreated view therefore gets
        // the same tree back, with its typed text kept, and no second divider decoration or
        // listener is added.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_push_channels, container, false);

            channelList = contentView.findViewById(de.talnolor.common.R.id.push_recyclerview_channels);
            ownChannelInput = contentView.findViewById(de.talnolor.common.R.id.push_edit_own_channel);
            saveButton = contentView.findViewById(de.talnolor.common.R.id.push_channels_save);

            // Each looked-up view is null-checked, so a layout without the list or the save button
            // still opens.
            if (channelList != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                channelList.setLayoutManager(linearLayoutManager);
                channelList.addItemDecoration(new IndentDividerDecoration(getContext(), de.talnolor.common.R.drawable.haf_divider_indent_big));

                channelList.setAdapter(adapter);
            }

            // With no stored channel, the field shows the unknown placeholder text instead of a
            // name.
            ViewUtilsKt.setTextIfPresent(ownChannelInput, currentChannel != null ? currentChannel.getName() : getString(de.talnolor.common.R.string.haf_unknown));

            if (saveButton != null) {
                saveButton.setOnClickListener(new SaveChannelClickListener());
            }
        }

        return contentView;
    }

    public class SaveChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ownChannelInput != null) {
                String name = ownChannelInput.getText().toString();
                // An empty name is rejected with an error toast before the agreement dialog
                // appears. The text is not trimmed, so a name made only of spaces passes this
                // check.
                if (!name.isEmpty()) {
                    PushUtils.confirmUserAgreement(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            Objects.requireNonNull(PushRegistrationHandler.getInstance());
                            // The channel is reloaded here rather than reusing currentChannel, so
                            // the edit starts from what is stored when the user confirms. If
                            // nothing is stored, the save steps are skipped but the screen still
                            // closes.
                            PushChannel data = PushUtils.loadChannel(PushUtils.getDmUserId(getOuter().getContext()));
                            if (data != null) {
                                try {
                                    data.setSubject(name);
                                    Context context = getOuter().getContext();
                                    Objects.requireNonNull(PushRegistrationHandler.getInstance());
                                    // updateChannel returns the channel to keep, and that returned
                                    // object, not the edited one, is what both save calls write.
                                    data = PushUtils.updateChannel(context, PushUtils.getDmUserId(getOuter().getContext()), data, true);
                                    Objects.requireNonNull(PushRegistrationHandler.getInstance());
                                    PushUtils.saveChannelJson(PushUtils.getDmUserId(getOuter().getContext()), data);
                                    PushUtils.saveChannel(getOuter().getContext(), data);
                                } catch (Exception e) {
                                    Toast.makeText(getOuter().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }
                            AppUtils.hideKeyboard(getOuter().getContext(), getOuter().contentView);
                            getOuter().talnolorContext.getNavigator().navigateTo(getOuter().parentScreen, null, 9);
                        }
                    });
                } else {
                    Toast.makeText(getContext(), getString(de.talnolor.common.R.string.haf_error_push_channel_name), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Gives the anonymous Runnable access to the enclosing screen, where a bare this would
         * mean the Runnable itself.
         */
        final PushChannelEditScreen getOuter() {
            return PushChannelEditScreen.this;
        }
    }
}
