/*
 * Zero-argument function that returns the illustrated message list of a ConnectionTravelInfoView,
 * or null when the view is not in illustrated mode. The lookup runs again on each invoke, and the
 * found view is returned unchecked, so it can also be null.
 */
package app.ui.view;

import de.talnolor.common.R;
import de.talnolor.ui.view.ConnectionTravelInfoView;
import de.talnolor.ui.view.CustomListView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TravelInfoListFinder extends Lambda<CustomListView> implements Function0<CustomListView> {
    public final ConnectionTravelInfoView travelInfoView;

    public final CustomListView invoke() {
        ConnectionTravelInfoView infoView = this.travelInfoView;
        if (infoView.getIllustrated()) {
            return (CustomListView) infoView.findViewById(R.id.rt_connection_lower_message_list_illustrated);
        } else {
            return null;
        }
    }

    public TravelInfoListFinder(ConnectionTravelInfoView travelInfoView) {
        super(0);
        this.travelInfoView = travelInfoView;
    }
}
