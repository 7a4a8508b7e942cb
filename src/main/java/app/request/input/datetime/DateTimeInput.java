package app.request.input.datetime;

import app.push.subscription.TalnolorDateTime;

/**
 * A date and time input the user can set back to its start value.
 */
public interface DateTimeInput extends DateTimeHolder {

    /** Back to the current time, searching by departure. */
    void reset();

    /** Sets the time the search is for; null searches for now. */
    void setLocation(TalnolorDateTime time);

    /** Shows the request's time and mode again. */
    void updateView();

    /** Whether the user can change the time; off while the request has a via. */
    void setEnabled(boolean enabled);

    /** Lets the user choose the date, time and departure or arrival in the app's picker. */
    void showPicker();
}
