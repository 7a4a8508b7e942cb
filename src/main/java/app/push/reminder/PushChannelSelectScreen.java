/*
 * Lets the user pick push channels for one subscription through a list of checkboxes and an accept
 * button. The constructor sets the title, requests the menu and records the parent as the pending
 * push target. Each onCreateView call inflates a fresh layout and lets AppUtils fill the container
 * and the shared checkbox vector. The accept click is handed to AcceptChannelsClickListener.
 */
package app.push.reminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.PushSubscription;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;

import java.util.Vector;

public class PushChannelSelectScreen extends BaseFragment {

    public BaseFragment parentScreen;
    public ViewGroup contentView;
    public PushSubscription subscription;

    /**
     * Filled by AppUtils.bindPushChannelCheckboxes in onCreateView and read by the check that
     * decides whether accept starts enabled.
     */
    public Vector<CheckBox> channelCheckBoxes;
    public Button acceptButton;

    public PushChannelSelectScreen(AppComponents components, BaseFragment parentScreen, PushSubscription subscription) {
        super(components);

        this.parentScreen = parentScreen;
        this.subscription = subscription;

        channelCheckBoxes = new Vector<>();
        setTitleText(getContext().getString(R.string.haf_push_channels));
        requestMenuSetup();

        setPendingPush(parentScreen);
    }

    @Override
    public boolean isMenuDisabled() {
        // Returning true marks the menu as disabled for this screen.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_checkboxes, container, false);

        acceptButton = contentView.findViewById(R.id.accept_button);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setText(R.string.haf_accept);

        TextView headerText = contentView.findViewById(R.id.checkboxes_header_text);
        headerText.setText(getContext().getResources().getString(R.string.haf_push_channels_description));

        LinearLayout optionCheckboxesContainer = contentView.findViewById(R.id.checkboxes_container);
        AppUtils.bindPushChannelCheckboxes(getContext(), optionCheckboxesContainer, subscription, channelCheckBoxes, acceptButton);

        // When a channel is required, accept starts disabled if the subscription has no channel
        // yet. With no channel checkbox checked, it is disabled.
        if (AppConfig.instance.isPushChannelRequired()) {
            boolean anyChannel = false;
            for (CheckBox channelCheckBox : channelCheckBoxes) {
                // The OR accumulates across all boxes, so one checked box is enough to enable
                // accept. An empty vector leaves accept disabled.
                anyChannel |= channelCheckBox.isChecked();
            }
            acceptButton.setEnabled(anyChannel);
        }

        acceptButton.setOnClickListener(new AcceptChannelsClickListener(this));

        return contentView;
    }
}
