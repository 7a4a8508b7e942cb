/*
 * Shares the trip as plain text. render sets key to the title, and value to the title, a newline,
 * then the departure date and time and the arrival time. share hands key and value to export's
 * chooser, so render must run first.
 */
package app.export;

import android.content.Context;

import app.push.subscription.Connection;

/**
 * The trip as text: from, to, departure and arrival.
 */
public class TextExportDocument extends ExportDocument {
    public TextExportDocument(Connection connection) {
        super(connection);
    }

    @Override
    public String getRequestParams() {
        return "TEXT";
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public void render(Context context) {
        key = getTitle();
        value = getTitle() + "\n" + getDepartureTime().formatDate() + " " + getDepartureTime().formatTime()
                + " - " + getArrivalTime().formatTime();
    }

    @Override
    public void share(Context context) {
        export(context);
    }
}
