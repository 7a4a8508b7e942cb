/*
 * Turns the trip into a calendar entry. render sets key and value to the "From → To" title. share
 * opens an insert screen with that title, the departure stop's name as place, and the begin and
 * end times. share reads key, so render must run first.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import app.push.subscription.Connection;

/**
 * The trip as calendar event: the calendar app is opened with the event to insert.
 */
public class CalendarExportDocument extends ExportDocument {
    public CalendarExportDocument(Connection connection) {
        super(connection);
    }

    @Override
    public String getRequestParams() {
        return "ICS";
    }

    @Override
    public String getMimeType() {
        return "text/calendar";
    }

    @Override
    public void render(Context context) {
        key = getTitle();
        value = getTitle();
    }

    @Override
    public void share(Context context) {
        Intent insert = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getDepartureTime().getMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getArrivalTime().getMillis())
                .putExtra(CalendarContract.Events.TITLE, key)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, connection.getDepartureStop().getLocation().getName());
        // The flag lets startActivity work when context is not an activity.
        insert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(insert);
    }
}
