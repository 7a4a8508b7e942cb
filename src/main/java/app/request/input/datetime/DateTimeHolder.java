package app.request.input.datetime;

import app.push.subscription.TalnolorDateTime;

/**
 * Holds the date and time a search is made for.
 */
public interface DateTimeHolder {

    TalnolorDateTime getTime();

    void setTime(TalnolorDateTime time);
}
