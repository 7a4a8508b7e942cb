package app.export;

import android.content.Context;
import android.content.Intent;

import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;

/**
 * A trip to export: the server renders it (getRequestParams says as what) and answers with a
 * key and the rendered value, which export hands to the app the user picks.
 */
public abstract class ExportData {
    public final Connection connection;
    public String key;
    public String value;

    public ExportData(Connection connection) {
        this.connection = connection;
    }

    /** The kind of rendering the export request asks the server for. */
    public abstract String getRequestParams();

    /** The MIME type of the exported value. */
    public abstract String getMimeType();

    public void export(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(getMimeType());
        send.putExtra(Intent.EXTRA_SUBJECT, key);
        send.putExtra(Intent.EXTRA_TEXT, value);
        Intent chooser = Intent.createChooser(send, context.getString(de.talnolor.android.R.string.haf_share_connection));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** "From → To" of the trip. */
    public String getTitle() {
        String from = connection.getDepartureStop().getLocation().getName();
        String to = connection.getArrivalStop().getLocation().getName();
        return from + " \u2192 " + to;
    }

    public TalnolorDateTime getDepartureTime() {
        return TalnolorDateTime.ofHourMinute(connection.getDate().daysSince1980(), connection.getDepartureStop().getDepartureTime());
    }

    public TalnolorDateTime getArrivalTime() {
        TalnolorDateTime departure = getDepartureTime();
        return new TalnolorDateTime(departure).setMillis(departure.getMillis() + connection.getDuration() * 60000L);
    }
}
