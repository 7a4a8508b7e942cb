package app.push.subscription;

import de.talnolor.data.TariffProductData;

import java.util.Collection;
import java.util.List;

public interface PushAboOptions extends MessageHolder {

    public Price getChannel();

    List<Identifiable> getStops();

    Collection<Product> getSegments();

    Collection<ItemGroup> getTimeSlots();

    Product2 getInternalContent();
    Product2 getExternalContent();

    public TariffProductData getTariffProduct(String displayName);

    List<RouteMessage> getRoutes();

}
