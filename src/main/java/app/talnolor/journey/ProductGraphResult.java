/*
 * Converts a location-graph service result into map data. For each product graph the constructor
 * builds a product model, with its HIM message ids, and a list of paths decoded from the graph's
 * polyline; it then converts the referenced start/end locations and stop locations through the
 * common location list. All work happens in the constructor, and the three fields are read
 * directly afterwards.
 */
package app.talnolor.journey;

import app.display.LineProductModel;
import app.talnolor.convert.JourneyBookingFactory;
import app.talnolor.convert.LocationConverter;
import app.push.subscription.GeoPath;
import app.push.subscription.Marker2;
import app.push.subscription.Route;
import app.push.subscription.SectionGeometry;
import app.push.subscription.LineProduct;

import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIProduct;
import de.talnolor.hci.model.HCIProductGraph;
import de.talnolor.hci.model.HCIServiceResult_LocGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductGraphResult
implements Marker2 {
    public Map<LineProduct, List<GeoPath>> productAttributes = new HashMap<LineProduct, List<GeoPath>>();
    public List<Location> startEndLocations = new ArrayList<Location>();
    public List<Location> stopLocations = new ArrayList<Location>();

    /**
     * The common tables are required, and their absence throws an AssertionError.
     */
    public ProductGraphResult(HCIServiceResult_LocGraph locGraph) {
        HCICommon common = locGraph.getCommon();
        if (common == null) {
            throw new AssertionError((Object)"common == null");
        }
        List<HCIProductGraph> productGraphs = locGraph.getProdGraphL();
        List<Integer> stopRefs = locGraph.getLocStopRefL();
        List<Integer> startEndRefs = locGraph.getLocStartEndRefL();
        JourneyBookingFactory journeyBookingFactory = new JourneyBookingFactory();
        for (HCIProductGraph productGraph : productGraphs) {
            Integer productIndex = productGraph.getProdX();
            // A null or out-of-range product index gives no product and so a null map key; several
            // such graphs share that one key, and the last one's paths replace the others.
            HCIProduct product = productIndex != null && productIndex >= 0 && productIndex < common.getProdL().size()
                    ? common.getProdL().get(productIndex) : null;
            Route route = null;
            LineProductModel lineProductModel;
            if (product == null) {
                lineProductModel = null;
            } else {
                lineProductModel = new LineProductModel(new ProductItem(product, common));
                // HIM ids are attached to the model only when the product carries a list.
                if (product.getHimIdL() != null) {
                    List<String> himIds = product.getHimIdL();
                    if (himIds == null) {
                        throw new IllegalArgumentException("HIM Message ID list must not be null!");
                    }
                    lineProductModel.himMessageIds = himIds;
                }
            }
            ArrayList<GeoPath> paths = new ArrayList<GeoPath>();
            if (productGraph.getPolyG() != null) {
                route = journeyBookingFactory.createPolylineRoute(common, productGraph.getPolyG());
            }
            if (route != null) {
                // One path per section of the decoded route; without a polyline the list stays
                // empty.
                for (SectionGeometry section : route.getSections()) {
                    paths.add(new GeoPath(section.points));
                }
            }
            this.productAttributes.put(lineProductModel, paths);
        }
        LocationConverter locationConverter = new LocationConverter();
        // Each reference indexes the common location list, in list order; an out-of-range
        // reference throws.
        for (Integer locationIndex : startEndRefs) {
            Location location = locationConverter.convertLocation(common.getLocL().get(locationIndex), common);
            this.startEndLocations.add(location);
        }
        for (Integer locationIndex : stopRefs) {
            Location location = locationConverter.convertLocation(common.getLocL().get(locationIndex), common);
            this.stopLocations.add(location);
        }
    }
}
