/*
 * Turns a connection into the ordered list of card models shown during navigation: a start card
 * first, then at most one card per section, in section order. Extended sections get a
 * NavigationCardModel and transport sections a NavigationSectionCard. Sections of any other type
 * get no card, so a card's list index need not equal its section index.
 */
package app.navigate;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Leg;
import app.push.subscription.TransportSection;

import de.talnolor.data.TalnolorDataTypes;

import java.util.ArrayList;
import java.util.List;

public final class NavigateCardList {
    public final Context context;
    public final Connection connection;
    public final LiveData<NavigationProgress> navigationProgress;

    public final List<NavigateCardModel> cards;

    public NavigateCardList(Context context, Connection connection, LiveData<NavigationProgress> navigationProgress) {
        this.context = context;
        this.connection = connection;
        this.navigationProgress = navigationProgress;

        List<NavigateCardModel> cardListRef = new ArrayList<NavigateCardModel>();

        cardListRef.add(new StartCardModel(this.context, this.connection, this.navigationProgress));

        int i = 0;
        for (int sectionCount = connection.getSectionCount(); i < sectionCount; i++){
            Leg section = connection.getSection(i);

            if (section instanceof ExtendedSection) {
                cardListRef.add(new NavigationCardModel(this.context, this.connection, i, this.navigationProgress));
            } else if (section instanceof TransportSection) {
                TransportSection transportSection = (TransportSection) section;
                // A check-in directly followed, or a check-out directly preceded, by another such section gets no card
                if (
                        transportSection.getGisType() != TalnolorDataTypes.IVGisType.CHECKIN
                                || i >= connection.getSectionCount() - 1
                                || !(connection.getSection(i + 1) instanceof TransportSection)
                ) {
                    // Example: for sections [transport, transport CHECKOUT], section 1 gets no
                    // card because section 0 before it is a transport section; as the first
                    // section (i == 0), a check-out always keeps its card.
                    if (
                            transportSection.getGisType() != TalnolorDataTypes.IVGisType.CHECKOUT
                                    || i <= 0
                                    || !(connection.getSection(i - 1) instanceof TransportSection)
                    ) {
                        cardListRef.add(new NavigationSectionCard(this.context, this.connection, i, this.navigationProgress));
                    }
                }
            }
        }

        // Every model gets the same navigationProgress LiveData, so one progress update reaches
        // all cards.
        cards = cardListRef;
    }
}
