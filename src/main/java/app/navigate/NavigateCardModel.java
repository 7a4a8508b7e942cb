/*
 * Holds the data behind one navigation card: the section at sectionIndex, its stops and arrival
 * name, and two LiveData values derived from the shared NavigationProgress. headerText delegates
 * to the subclass's buildHeaderText for each progress value. headerColor depends on
 * getCardPosition, which subclasses can override.
 */
package app.navigate;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Stopover;
import app.common.WalkProduct;

import de.talnolor.data.Location;

public abstract class NavigateCardModel {
    public final Context context;

    public final Connection connection;
    public final Leg section;

    public final int sectionPosition;
    public final int cardPosition;

    public final int sectionIndex;

    public final WalkProduct lineStyleProvider;

    public final Stopover departureStop;
    public final Stopover arrivalStop;
    public final String arrivalName;

    public int getCardPosition() {
        return cardPosition;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public WalkProduct getLineStyleProvider() {
        return lineStyleProvider;
    }

    public final LiveData<String> headerText;
    public final LiveData<Integer> headerColor;

    public NavigateCardModel(Context context, Connection connection, int sectionIndex, LiveData<NavigationProgress> navigationProgress) {
        this.context = context;
        this.connection = connection;
        this.sectionIndex = sectionIndex;
        // The connection must have a section at sectionIndex; StartCardModel passes 0, so every
        // card needs at least one section.
        section = connection.getSection(sectionIndex);

        sectionPosition = this.sectionIndex;
        // Both positions equal the section index here; getCardPosition and getSectionPosition can
        // be overridden to report other values.
        cardPosition = sectionPosition;

        lineStyleProvider = new WalkProduct(context, section, section.getOrigin());

        departureStop = section.getDepartureStop();
        arrivalStop = section.getArrivalStop();
        Location arrivalLocation = arrivalStop.getLocation();
        arrivalName = arrivalLocation.getName();

        headerText = Transformations.map(navigationProgress, progress -> buildHeaderText(progress));

        // The header loses its color once navigation has moved past this card
        LiveData nextHeadColor = Transformations.map(navigationProgress, progress -> {
            // The line style provider's sort key serves as the color value.
            Number key = getLineStyleProvider().getSortKey();
            key.intValue();
            // Example: for a card at position 2, the color stays while currentSection is 0 to 2
            // and becomes null at 3, which the fragment treats as having no line color.
            if (progress == null || !progress.started || progress.currentSection <= getCardPosition()) {
                return key;
            } else {
                return null;
            }
        });
        headerColor = nextHeadColor;
    }

    public abstract String buildHeaderText(NavigationProgress navigationProgress);
}
