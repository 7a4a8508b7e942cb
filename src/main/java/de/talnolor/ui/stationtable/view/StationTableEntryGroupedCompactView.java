/*
 * Compact station board row that reuses the grouped row's layout and rendering but creates a
 * NearbyDeparturesInfo view model and builds no message adapter.
 */
package de.talnolor.ui.stationtable.view;

import android.content.Context;
import android.util.AttributeSet;

import app.journeyinfo.NearbyDeparturesInfo;
import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;
import app.connection.details.StationBoardFooterData;

/**
 * Variant of {@link StationTableEntryGroupedView} that uses a {@link NearbyDeparturesInfo}
 * and shows no message list.
 */
public class StationTableEntryGroupedCompactView extends StationTableEntryGroupedView {

    public StationTableEntryGroupedCompactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StationBoardInfo createViewModel() {
        return new NearbyDeparturesInfo(getContext());
    }

    @Override
    public StationBoardFooterData createMessageAdapter(AttributedPart framedTrip) {
        // A null adapter makes render hide the upper message list and divider and clear
        // messageText; the cache stays null, so this is called again on every render with a
        // selected journey.
        return null;
    }
}
