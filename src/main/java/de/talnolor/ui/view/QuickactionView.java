/*
 * Builds a horizontally scrollable row of nine action controls (eight icon buttons and one text
 * button for tariffs), all hidden until a configuration is applied. setButtonConfig decides which
 * controls show, the set…Listener methods hand each control its click handler, and the state
 * setters change the look of the save, alert and navigate buttons. The alert button also depends
 * on two flags kept between calls, pushInSections and pushUnavailable. Call
 * setPushButtonInSections before setButtonConfig, because setButtonConfig reads that flag when it
 * decides whether the alert button shows.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.common.R;

/**
 * The row of actions under a trip: alert (push), share, calendar, map, navigate, save, ticket,
 * tariffs and send to watch. The button configuration says which show; the screen sets what each
 * does and the state of the toggles (saved, alert set, navigation running).
 */
public class QuickactionView extends LinearLayout {

    /** Which actions a journey's screen offers. */
    public abstract static class ActionConfig {
        public abstract boolean showMapAction();

        public abstract boolean showPushAction();
    }

    /** Which buttons show, and the text of the tariffs button. */
    public abstract static class ButtonConfig {
        public abstract boolean isPushEnabled();

        public abstract boolean isExportEnabled();

        public abstract boolean isCalendarEnabled();

        public abstract boolean isMapEnabled();

        public abstract boolean isNavigateEnabled();

        public abstract boolean isSaveEnabled();

        public abstract boolean isTicketEnabled();

        public abstract boolean isExtContentTariffsEnabled();

        public abstract boolean isWearEnabled();

        public abstract String getExtContentTariffsText();
    }

    /** Whether alerts can't be set for the trip (the alert button then shows disabled). */
    public boolean pushUnavailable;

    private final ImageButton pushButton;
    private final ImageButton exportButton;
    private final ImageButton calendarButton;
    private final ImageButton mapButton;
    private final ImageButton navigateButton;
    private final ImageButton saveButton;
    private final ImageButton ticketButton;
    private final TextView tariffsButton;
    private final ImageButton wearButton;
    /**
     * Set only by setPushButtonInSections; while it is true, setButtonConfig keeps the alert
     * button hidden whatever the configuration says.
     */
    private boolean pushInSections;

    public QuickactionView(Context context) {
        this(context, null);
    }

    public QuickactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The buttons sit in a scroll view so that a row wider than the screen scrolls sideways
        // instead of squeezing its buttons; the scroller takes the full width of this vertical
        // layout.
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroller.addView(row);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each addButton call appends to the row, so the order of these calls is the order on
        // screen: alert, share, calendar, map, navigate, save, ticket, the tariffs text, then
        // watch.
        pushButton = addButton(row, android.R.drawable.ic_popup_reminder, R.string.haf_quickaction_push);
        exportButton = addButton(row, android.R.drawable.ic_menu_share, R.string.haf_details_export);
        calendarButton = addButton(row, android.R.drawable.ic_menu_my_calendar, R.string.haf_quickaction_calendar);
        mapButton = addButton(row, android.R.drawable.ic_menu_mapmode, R.string.haf_descr_map_show);
        navigateButton = addButton(row, android.R.drawable.ic_menu_directions, R.string.haf_details_navigate);
        saveButton = addButton(row, android.R.drawable.btn_star_big_off, R.string.haf_quickaction_save);
        ticketButton = addButton(row, android.R.drawable.ic_menu_agenda, R.string.haf_quickaction_ticket);
        tariffsButton = new TextView(context);
        // Converts 8 dp to pixels for the screen's density and cuts off the fraction, e.g. 8 dp at
        // a density of 2.0 gives 16 px and at 1.5 gives 12 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        tariffsButton.setPadding(padding, padding, padding, padding);
        tariffsButton.setVisibility(GONE);
        row.addView(tariffsButton);
        wearButton = addButton(row, android.R.drawable.ic_menu_send, R.string.haf_quickaction_wear);
    }

    /**
     * Gives each button its icon and a screen-reader description read from the string resource,
     * removes the default background, starts it hidden and appends it to the end of the row.
     */
    private ImageButton addButton(LinearLayout row, int icon, int description) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setContentDescription(getContext().getString(description));
        button.setBackground(null);
        button.setVisibility(GONE);
        row.addView(button);
        return button;
    }

    /** Shows the buttons the configuration enables. */
    public void setButtonConfig(ButtonConfig config) {
        // A null configuration hides every control, and the alert button also needs pushInSections
        // to be false.
        show(pushButton, config != null && config.isPushEnabled() && !pushInSections);
        show(exportButton, config != null && config.isExportEnabled());
        show(calendarButton, config != null && config.isCalendarEnabled());
        show(mapButton, config != null && config.isMapEnabled());
        show(navigateButton, config != null && config.isNavigateEnabled());
        show(saveButton, config != null && config.isSaveEnabled());
        show(ticketButton, config != null && config.isTicketEnabled());
        show(wearButton, config != null && config.isWearEnabled());
        boolean tariffs = config != null && config.isExtContentTariffsEnabled();
        // The tariffs getter is read only when tariffs are enabled, and the text is cleared
        // otherwise so that an earlier configuration's text is not kept.
        tariffsButton.setText(tariffs ? config.getExtContentTariffsText() : null);
        show(tariffsButton, tariffs);
    }

    /**
     * GONE rather than INVISIBLE, so hidden controls take no space in the row.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPushListener(View.OnClickListener listener) {
        pushButton.setOnClickListener(listener);
    }

    public void setExportListener(View.OnClickListener listener) {
        exportButton.setOnClickListener(listener);
    }

    public void setCalendarListener(View.OnClickListener listener) {
        calendarButton.setOnClickListener(listener);
    }

    public void setMapListener(View.OnClickListener listener) {
        mapButton.setOnClickListener(listener);
    }

    public void setNavigateListener(View.OnClickListener listener) {
        navigateButton.setOnClickListener(listener);
    }

    public void setSaveListener(View.OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    public void setTicketListener(View.OnClickListener listener) {
        ticketButton.setOnClickListener(listener);
    }

    public void setExtContentTariffsListener(View.OnClickListener listener) {
        tariffsButton.setOnClickListener(listener);
    }

    public void setWearListener(View.OnClickListener listener) {
        wearButton.setOnClickListener(listener);
    }

    /** Marks the trip as saved (true) or not. */
    public void setSaveButtonState(boolean saved) {
        // Swaps the star icon and sets the selected state together, so the two always agree.
        saveButton.setImageResource(saved ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        saveButton.setSelected(saved);
    }

    /** Marks an alert as set for the trip (true) or not. */
    public void setPushButtonState(boolean active) {
        pushButton.setSelected(active);
        // The button is dimmed only when no alert is set and alerts are unavailable: active=false
        // with pushUnavailable=true gives 0.4, while active=true gives 1 even when alerts are
        // unavailable.
        pushButton.setAlpha(active || !pushUnavailable ? 1f : 0.4f);
    }

    /** Where alerts are set on the sections instead, the trip's alert button is not shown. */
    public void setPushButtonInSections(boolean inSections) {
        pushInSections = inSections;
        // This only hides the button; passing false does not show it again, and the button comes
        // back only through a later setButtonConfig that enables alerts.
        if (inSections) {
            pushButton.setVisibility(GONE);
        }
    }

    /** Marks alerts as not possible for the trip: the alert button shows disabled. */
    public void setPushButtonUnavailable(boolean unavailable) {
        pushUnavailable = unavailable;
        // The button is disabled and dimmed together, but a later setPushButtonState(true) brings
        // the alpha back to 1 while the button stays disabled.
        pushButton.setEnabled(!unavailable);
        pushButton.setAlpha(unavailable ? 0.4f : 1f);
    }

    /** Marks navigation along the trip as running (true) or not. */
    public void setNavigateButtonState(boolean running) {
        navigateButton.setSelected(running);
    }
}
