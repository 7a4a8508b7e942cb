/*
 * Wraps the message container named "StationBoardHeader" in a list adapter. The grouped board adds
 * this row only while isVisible holds.
 */
package app.stationboard.table;

import android.content.Context;

import app.config.messages.MessageMapping;
import app.connection.details.StationBoardFooterData;
import app.push.subscription.MessageHolder;
import de.talnolor.android.R;

/**
 * The row of the stop's messages above the journeys; shown while there are messages.
 */
public class MessageHeaderAdapter extends StationTableItem {
    public final StationBoardFooterData<MessageHolder> listAdapter;

    public MessageHeaderAdapter(Context context) {
        this.listAdapter = new StationBoardFooterData<>(context,
                MessageMapping.getInstance(context).containers.get("StationBoardHeader"), null, false);
    }

    public boolean isVisible() {
        // With zero messages the row is left out of the board entirely.
        return listAdapter.getCount() > 0;
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_header_message_view;
    }
}
