/*
 * Location that copies another one when it is built. It takes over the ids, type, coordinates,
 * names, product mask, refine flag, icon name and products.
 */
package app.push.subscription;

import de.talnolor.data.Location;

public class LocationCopy extends Location {
    public LocationCopy(Location toClone) {
        setRemoteId(toClone.getRemoteId());
        setStationNumber(toClone.getStationNumber());
        setType(toClone.getType());
        setX(toClone.getX());
        setY(toClone.getY());
        setOriginalName(toClone.getOriginalName());
        setName(toClone.getName());
        setProductMask(toClone.getProductMask());
        setRefine(toClone.isToRefine());
        setIconName(toClone.getIconName());
        products = toClone.getProducts();
    }
}
