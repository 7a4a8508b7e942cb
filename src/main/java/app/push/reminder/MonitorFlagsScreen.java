/*
 * Shows one checkbox per push monitor flag of a subscription, plus an accept button. During view
 * creation AppUtils adds the checkboxes to the checkBoxes vector. MonitorFlagsSaveListener reads
 * that same vector when accept is pressed, saves the flags onto the subscription and navigates
 * back to parentScreen. When the configuration requires a monitor flag, the accept button starts
 * disabled unless an option is already checked.
 */
package app.push.reminder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.PushSubscription;
import app.util.AppUtils;

import de.talnolor.common.R;

import java.util.Vector;

/**
 * Screen for selecting the push monitor flags.
 */
public class MonitorFlagsScreen extends BaseFragment {

    /**
     * Starts empty; bindMonitorFlagCheckboxes fills it in onCreateView, and the save listener
     * reads it back, so both must work on this same instance.
     */
    public Vector<CheckBox> checkBoxes;
    public PushSubscription subscription;
    public Button acceptButton;
    public BaseFragment parentScreen;
    public ViewGroup rootView;

    public MonitorFlagsScreen(AppComponents appComponents, BaseFragment fragment, PushSubscription interval) {
        super(appComponents);
        this.parentScreen = fragment;
        this.subscription = interval;

        checkBoxes = new Vector<>();

        Context ctx = getContext();
        setTitleText(ctx.getString(R.string.haf_push_monitorflags));

        requestMenuSetup();

        setPendingPush(parentScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                de.talnolor.android.R.layout.haf_screen_checkboxes, container, false
        );

        acceptButton = rootView.findViewById(R.id.accept_button);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setText(R.string.haf_accept);

        TextView infoText = rootView.findViewById(R.id.checkboxes_header_text);

        infoText.setText(getContext().getResources().getString(
                R.string.haf_push_monitorflags_description));

        // fill the check boxes
        LinearLayout layout = rootView.findViewById(R.id.checkboxes_container);

        AppUtils.bindMonitorFlagCheckboxes(getContext(), layout, subscription, checkBoxes,
                acceptButton);

        // Only sets the starting state; without the config requirement this check is skipped and
        // the button is left as the binder set it.
        if (AppConfig.instance.requiresMonitorFlag()) {
            boolean isAnyChecked = AppUtils.isAnyOptionChecked(getContext(), subscription);
            acceptButton.setEnabled(isAnyChecked);
        }

        acceptButton.setOnClickListener(new MonitorFlagsSaveListener(this));

        return rootView;
    }

    /**
     * Returns true, so this selection screen offers no menu.
     */
    @Override
    public boolean isMenuDisabled() {
        return true;
    }
}
