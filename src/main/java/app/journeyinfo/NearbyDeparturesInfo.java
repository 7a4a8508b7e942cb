/*
 * Station board variant that reads its message icons from its own mapping container key and limits
 * the board text to one line, cut off with an ellipsis at the end.
 */
package app.journeyinfo;

import android.content.Context;
import android.text.TextUtils;

public class NearbyDeparturesInfo extends StationBoardInfo {

    public NearbyDeparturesInfo(Context context) {
        super(context);
    }

    @Override
    public String getTypeKey() {
        return "HomeNearbyDeparturesJourneyInfo";
    }

    @Override
    public TextUtils.TruncateAt getEllipsizeAt() {
        return TextUtils.TruncateAt.END;
    }

    @Override
    public int getMaxLines() {
        return 1;
    }

}
