/*
 * Fragment for creating or editing an interval push subscription. The constructor stores the
 * subscription and reads the origin and destination names from its connection request.
 * onCreateView then inflates the layout, fills the header, notice and time summaries, and shows
 * weekdays and monitor flags either inline as checkboxes or as buttons to subscreens, depending on
 * configuration. Each resume rebinds the repeat summary and, when options are required, the
 * enabled state of the save button.
 */
package app.push.reminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ProfileTitleProvider;
import app.connection.ConnectionRequest;
import app.core.AppComponents;
import app.core.AppConfig;
import app.net.http.Cancellable;
import app.push.subscription.PushSubscription;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.ui.view.ComplexButton;
import de.talnolor.ui.view.OptionDescriptionView;

import java.util.Vector;

/**
 * Screen for subscribing to interval reminders.
 */
public class PushIntervalScreen extends BaseFragment {

	/**
	 * The interval to be edited.
	 */
	public final PushSubscription interval;
	/**
	 * Handle for cancelling the running request
	 */
	public Cancellable request;
	/**
	 * Parent screen
	 */
	public BaseFragment parentScreen;
	/**
	 * Repeat screen for setting repeat options
	 */
	public RepeatScreen repeatScreen;
	/**
	 * Screen for setting monitor flags
	 */
	public MonitorFlagsScreen monitorFlagsScreen;
	/**
	 * Is this a new subscription?
	 */
	public boolean isNew;
	/**
	 * Names of origin and destination
	 */
	public String fromName, toName;
	/**
	 * Callback when operation is finished.
	 */
	public Callback callback;
	/**
	 * UI references
	 */
	public ComplexButton beginButton;
	public ComplexButton endButton;
	public ComplexButton repeatButton;
	public LinearLayout weekdayContainer;
	public Button saveButton;
	public ComplexButton typeButton;
	public LinearLayout typeContainer;
	public Button deleteButton;
	public TextView headerView;
	public TextView noticeView;
	public OptionDescriptionView descriptionView;
	/**
	 * Filled by bindWeekdayCheckboxes only when the weekdays are shown inline; otherwise it stays
	 * empty.
	 */
	public Vector<CheckBox> weekdayChecks;
	public Vector<CheckBox> monitorFlagChecks;
	/**
	 * Progress dialog
	 */
	public ProgressDialog progressDialog;
	/**
	 * Base view of this fragment.
	 */
	public ViewGroup root;

	/**
	 * Create a PushIntervalScreen for a new or an existing interval.
	 *
	 * @param hc              The app components
	 * @param interval        The interval to be edited or the template for a new one
	 * @param isNew           True when it is a new interval
	 * @param parent          The parent screen
	 * @param resultCallback A callback for notifying about the result
	 */
	public PushIntervalScreen(AppComponents hc, PushSubscription interval, boolean isNew, BaseFragment parent,
	                          Callback resultCallback) {
		super(hc);
		this.parentScreen = parent;
		this.interval = interval;
		this.callback = resultCallback;
		this.isNew = isNew;
		// Both vectors are created here, before any view exists, so onCreateView can add
		// checkboxes to them.
		weekdayChecks = new Vector<>();
		monitorFlagChecks = new Vector<>();

		app.common.AppUtils.runOnMainThread(new ProgressDialogTask(this));
		// The names are taken once here and used later in the header text and its content
		// description.
		ConnectionRequest request = interval.getRequest();
		fromName = request.start.getName();
		toName = request.target.getName();

		setTitleText(getContext().getResources().getString(R.string.haf_pushdialog_iv_title));
		requestMenuSetup();

		setPendingPush(parentScreen);
	}

	@Override
	public void setupResumedState() {
		super.setupResumedState();

		// The repeat summary is rebound on each resume so that it reflects the interval's current
		// weekdays.
		AppUtils.bindWeekdaySummary(getContext(), interval, repeatButton);
		// The save button's state is changed only when the configuration requires a push option
		// and this interval type has options; it is then enabled only while at least one option is
		// checked. saveButton is assigned in onCreateView, so this relies on the view having been
		// created first.
		if (AppConfig.instance.isPushOptionRequired() && AppUtils.hasPushOptions(getContext(), interval.getType()))
			saveButton.setEnabled(AppUtils.isAnyOptionChecked(getContext(), interval));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment returns the inflated view itself, so it is not attached to the container
		// here.
		root = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_push_interval, container, false);

		headerView = root.findViewById(R.id.push_interval_header);
		noticeView = root.findViewById(R.id.push_interval_notice);
		repeatButton = root.findViewById(R.id.push_interval_repeat);
		weekdayContainer = root.findViewById(R.id.weekday_checkboxes_container);
		beginButton = root.findViewById(R.id.push_interval_begin);
		endButton = root.findViewById(R.id.push_interval_end);
		typeButton = root.findViewById(R.id.push_interval_type);
		typeContainer = root.findViewById(R.id.type_checkboxes_container);
		saveButton = root.findViewById(R.id.push_interval_save);
		deleteButton = root.findViewById(R.id.push_interval_delete);
		descriptionView = root.findViewById(R.id.options_description);

		headerView.setText(getString(R.string.haf_push_interval_header, fromName, toName));
		headerView.setContentDescription(getString(R.string.haf_descr_from_to, fromName, toName));

		ProfileTitleProvider titleProvider = new ProfileTitleProvider(getContext(), interval.getRequest());
		CharSequence sequence = OptionDescriptionView.buildDescription(titleProvider, getContext().getResources());
		descriptionView.setDescriptionText(sequence);
		descriptionView.setVisibility(OptionDescriptionView.getDescriptionVisibility(titleProvider));

		// The notice text gets the configured maximum interval length in minutes filled into its
		// format string.
		String description = String.format(getContext().getResources().getString(R.string.haf_pushdialog_iv_description), AppConfig.instance.getPushMaxIntervalMinutes());
		noticeView.setText(description);

		// This must follow the findViewById calls above, because updateSummaries writes into
		// beginButton and endButton.
		updateSummaries();

		// With the flag unset it defaults to true, which shows the repeat button instead of the
		// inline weekday checkboxes.
		if (!AppConfig.instance.getBoolean("PUSH_WEEKDAYS_ON_SUBSCREEN", true)) {
			weekdayContainer.setVisibility(View.VISIBLE);
			((TextView) weekdayContainer.findViewById(R.id.checkboxes_header_text)).setText(
				getContext().getResources().getString(R.string.haf_push_repeat_description));
			AppUtils.bindWeekdayCheckboxes(getContext(), weekdayContainer, interval, weekdayChecks);
		} else {
			repeatButton.setVisibility(View.VISIBLE);
		}

		// When the interval monitor flag array is empty, neither the inline checkboxes nor the
		// type button is shown.
		boolean hasMonitorFlags = getContext().getResources().getStringArray(R.array.haf_push_monitorflags_text_interval_array).length > 0;
		if (hasMonitorFlags) {
			// This flag defaults to false, so by default the monitor flags appear inline as
			// checkboxes.
			if (!AppConfig.instance.getBoolean("PUSH_MONITORFLAGS_ON_SUBSCREEN", false)) {
				typeContainer.setVisibility(View.VISIBLE);
				((TextView) typeContainer.findViewById(R.id.checkboxes_header_text)).setText(
					getContext().getResources().getString(R.string.haf_push_monitorflags_description));
				// The list is cleared before binding so that a recreated view does not add a
				// second set of checkboxes to the same vector.
				monitorFlagChecks.clear();
				AppUtils.bindMonitorFlagCheckboxes(getContext(), typeContainer, interval, monitorFlagChecks, saveButton);
			} else {
				typeButton.setVisibility(View.VISIBLE);
			}
		}

		// Delete is offered only for an existing interval, never while creating a new one.
		if (!isNew) deleteButton.setVisibility(View.VISIBLE);

		beginButton.setOnClickListener(new PushIntervalClickListener(this));

		endButton.setOnClickListener(new IntervalClickListener(this));

		repeatButton.setOnClickListener(new MonitorFlagsOpenListener(this));

		typeButton.setOnClickListener(new RepeatOpenListener(this));

		saveButton.setOnClickListener(new ReloadClickListener(this));

		deleteButton.setOnClickListener(new RefreshClickListener(this));
		return root;
	}

	/**
	 * Set the begin and end times to the summary views of the respective buttons.
	 */
	public final void updateSummaries() {
		// Both times are formatted through AppUtils.formatTime with this fragment's context, so
		// getContext must not be null when this is called.
		beginButton.setSummaryText(AppUtils.formatTime(getContext(), interval.getFromTime()));
		endButton.setSummaryText(AppUtils.formatTime(getContext(), interval.getToTime()));
	}

	/**
	 * Called with the screen itself, so the receiver can close it or read its state.
	 */
	public interface Callback {
		void onResult(PushIntervalScreen screen);
	}

	@Override
	public boolean isMenuDisabled() {
		// Always true for this screen.
		return true;
	}

	public static void showError(PushIntervalScreen screen, CharSequence text) {
		// The dialog appears only when this screen is the navigator's top screen; otherwise the
		// error text is dropped without being shown.
		if (screen == screen.appComponents.getNavigator().getTopScreen(false))
			new AlertDialog.Builder(screen.getContext()).setTitle(R.string.haf_error_push)
				.setMessage(text).setNegativeButton(R.string.haf_cancel, null).show();
	}
}
