package app.hint;

import android.view.View;
import android.widget.TextView;

import app.connection.ConnectionRequest;
import app.core.AppComponents;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;

/**
 * The hint above a trip result that was searched from a journey already under way (search on
 * trip): shown only for such results, with the time the search was made for.
 */
public class SotHintController {

    public final AppComponents host;
    public final View hintLayout;
    public ConnectionList connections;
    public ConnectionRequest request;

    public SotHintController(AppComponents host, View hintLayout) {
        this.host = host;
        this.hintLayout = hintLayout;
    }

    public void update(ConnectionList list) {
        connections = list;
        request = list != null ? list.getSortingInfo() : null;
        boolean sot = request != null && request.sotEnabled;
        hintLayout.setVisibility(sot ? View.VISIBLE : View.GONE);
        if (!sot) {
            return;
        }
        TextView dateView = hintLayout.findViewById(de.talnolor.common.R.id.sot_date);
        TalnolorDateTime time = request.requestTime;
        if (dateView != null) {
            dateView.setText(time != null ? time.formatDate() + " " + time.formatTime() : null);
        }
    }
}
