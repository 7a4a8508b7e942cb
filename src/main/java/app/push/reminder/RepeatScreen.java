/*
 * Shows one checkbox per weekday for a push subscription, plus an accept button and a header text
 * explaining the repetition. During view creation AppUtils adds the checkboxes to the checkBoxes
 * vector. RepeatSaveListener reads the same vector on accept, writes the weekdays back into the
 * subscription and returns to parentScreen.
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
import app.common.TextStyle;
import app.core.AppComponents;
import app.push.subscription.PushSubscription;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import de.talnolor.common.R;

import java.util.Vector;

/**
 * Screen for selecting the weekdays when
 * push should be performed. It is accessed from the
 * interval screen.
 */
public class RepeatScreen extends BaseFragment {

    /**
     * Starts empty and is filled in onCreateView. RepeatSaveListener converts the checked boxes
     * back into weekdays, so both must use this instance.
     */
    public Vector<CheckBox> checkBoxes;
    public PushSubscription subscription;
    public Button acceptButton;
    public BaseFragment parentScreen;
    public ViewGroup rootView;

    public RepeatScreen(AppComponents appComponents, BaseFragment parentFragment, PushSubscription sub) {
        super(appComponents);

        this.parentScreen = parentFragment;
        this.subscription = sub;

        checkBoxes = new Vector<>();

        Context ctx = appComponents.getContext();
        setTitleText(ctx.getResources().getString(R.string.haf_push_repeat));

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

        // Type 3 subscriptions get a fixed description. All others get an info text with the
        // subscription title and its next time, computed from the current time and formatted with
        // relative wording.
        if (subscription.getType() == 3) {
            infoText.setText(getContext().getString(R.string.haf_push_repeat_description));
        } else {
            infoText.setText(
                    getContext().getString(R.string.haf_push_repeat_info, subscription.getTitle(),
                    AppUtils.formatDateWithRelative(getContext(), subscription.computeNextTime(new TalnolorDateTime()), true, TextStyle.NORMAL))
            );
        }

        // fill the check boxes
        LinearLayout layout = rootView.findViewById(R.id.checkboxes_container);

        AppUtils.bindWeekdayCheckboxes(getContext(), layout, subscription, checkBoxes);

        acceptButton.setOnClickListener(new RepeatSaveListener(this));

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
