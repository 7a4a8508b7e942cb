package app.widget.departures.builder;

import android.content.Context;

import app.journeyinfo.NearbyDeparturesInfo;
import app.push.subscription.Part;

public class DirectionTextBuilder extends NearbyDeparturesInfo {

    public DirectionTextBuilder(Context context) {
        super(context);
    }

    /**
     * Null without a selected journey. departures picks the summary, otherwise the headline.
     */
    @Override
    public CharSequence getDirectionText() {
        Part part = getSelectedJourney();
        if (part == null) {
            return null;
        }
        return departures ? part.getSummary() : part.getHeadline();
    }

}
