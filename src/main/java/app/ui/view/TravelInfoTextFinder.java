/*
 * Zero-argument function that looks up the non-illustrated travel info text of a
 * ConnectionTravelInfoView on each invoke; it checks neither the illustrated mode nor whether the
 * view exists, so it may return null.
 */
package app.ui.view;

import de.talnolor.android.R;
import de.talnolor.ui.view.ConnectionTravelInfoView;
import de.talnolor.ui.view.TextViewWithIcons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TravelInfoTextFinder extends Lambda<TextViewWithIcons> implements Function0<TextViewWithIcons> {
    public final ConnectionTravelInfoView travelInfoView;

    public final TextViewWithIcons invoke() {
        return (TextViewWithIcons) this.travelInfoView.findViewById(R.id.text_connection_travel_infos_non_illustrated);
    }

    public TravelInfoTextFinder(ConnectionTravelInfoView travelInfoView) {
        super(0);
        this.travelInfoView = travelInfoView;
    }
}
