/*
 * Contract for an item container with a title and a list of offers.
 */
package app.push.subscription;

import java.util.List;

public interface ItemGroup extends ItemContainer {

    String getTitle();

    List<Offer> getOffers();
}
