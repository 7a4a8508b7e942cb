/*
 * Declares only getters, giving a total price, variants, fare sets, info boxes, two content
 * bundles, route messages, and a tariff product found by display name.
 */
package app.push.subscription;

import de.talnolor.data.TariffProductData;

import java.util.Collection;
import java.util.List;

public interface PushAboOptions extends MessageHolder {

    public Price getTotalPrice();

    List<Identifiable> getVariants();

    Collection<Product> getFareSets();

    Collection<ItemGroup> getInfoBoxes();

    ContentBundle getInternalContent();
    ContentBundle getExternalContent();

    public TariffProductData getTariffProduct(String displayName);

    List<RouteMessage> getMessages();

}
