/*
 * Turns HCI location-service responses into the app's Location, StopInfo, LineProduct and
 * RouteSource objects. parseLocations walks every service result frame, takes the location list
 * and the shared HCICommon from match, geo-position or search results, and hands each HCILocation
 * to convertLocation. convertLocation creates an empty Location and lets fillLocation copy the
 * fields. fillLocation resolves the index references a location holds (remarks, products,
 * messages, icons, grids, main mast) against lists in HCICommon, so each location must come with
 * the common object of its own response. Nested entry points, child locations and the main mast
 * are converted recursively with that same common object.
 */
package app.talnolor.convert;

import android.text.TextUtils;

import app.core.ConfigBase;
import app.push.subscription.GridTable;
import app.push.subscription.KeyValue;
import app.push.subscription.RouteMessage;
import app.push.subscription.RouteSource;
import app.push.subscription.SearchOptions;
import app.push.subscription.StopInfo;
import app.push.subscription.LineProduct;
import app.display.LineProductModel;
import app.display.RemarkAttribute;
import app.talnolor.journey.ExternalContent;
import app.talnolor.journey.GeoPosResult;
import app.talnolor.journey.ProductItem;
import app.talnolor.journey.TariffResultData;
import app.hci.util.HciUtils;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCICoord;
import de.talnolor.hci.model.HCIGrid;
import de.talnolor.hci.model.HCIGridItem;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCILocationState;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIProduct;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIRevitalizedLocation;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_LocDetails;
import de.talnolor.hci.model.HCIServiceResult_LocGeoPos;
import de.talnolor.hci.model.HCIServiceResult_LocMatch;
import de.talnolor.hci.model.HCIServiceResult_LocSearch;
import de.talnolor.hci.model.HCIServiceResult_StationBoard;
import de.talnolor.hci.model.HCIServiceResult_TripSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class LocationConverter {

    /**
     * Orders locations by ascending getDistance(), e.g. distances 300 and 120 sort as 120 then
     * 300; parseLocations applies it to geo-position results.
     */
    public Comparator<Location> distanceComparator = (location, location1) -> location.getDistance() - location1.getDistance();

    /**
     * Converts a single {@link HCILocation} object to a {@link Location} object
     * @param location The location to convert
     * @param common The common object of the response
     * @return The converted {@link Location} object
     */
    public Location convertLocation(HCILocation location, HCICommon common) {
        Location locationObject = new Location();
        // fillLocation writes into the fresh object in place, so the same method can also refill
        // an existing Location.
        fillLocation(location, common, locationObject);
        return locationObject;
    }

    /**
     * Converts a location response to a Vector of Locations
     * @param result The Location Response
     * @param duplicates Whether duplicates are allowed or not
     * @return The List of locations
     */
    public Vector<Location> parseLocations(HCIResult result, boolean duplicates) {
        Vector<Location> locations = new Vector<>();
        // Null or empty responses give an empty vector rather than null.
        if (result == null || result.getSvcResL().size() == 0) return locations;

        // Set once any frame is a geo-position result; the distance sort at the end then runs over
        // the whole combined vector, including locations taken from other frames.
        boolean isGeoPos = false;
        for(int k = 0; k < result.getSvcResL().size(); k++) {
            HCIServiceResultFrame svcRes = result.getSvcResL().get(k);
            List<HCILocation> locationList = null;
            HCICommon common = null;

            // Frames of any other result type leave locationList null and add nothing below.
            if (svcRes.getRes() instanceof HCIServiceResult_LocMatch) {
                locationList = ((HCIServiceResult_LocMatch) svcRes.getRes()).getMatch().getLocL();
                common = ((HCIServiceResult_LocMatch) svcRes.getRes()).getCommon();
            } else if (svcRes.getRes() instanceof HCIServiceResult_LocGeoPos) {
                locationList = ((HCIServiceResult_LocGeoPos) svcRes.getRes()).getLocL();
                common = ((HCIServiceResult_LocGeoPos) svcRes.getRes()).getCommon();
                isGeoPos = true;
            } else if (svcRes.getRes() instanceof HCIServiceResult_LocSearch) {
                locationList = ((HCIServiceResult_LocSearch) svcRes.getRes()).getLocL();
                common = ((HCIServiceResult_LocSearch) svcRes.getRes()).getCommon();
            }

            // A frame counts only with no error code or OK; frames with any other error are
            // skipped while the remaining frames are still read.
            if (locationList != null && (svcRes.getErr() == HCIServiceError.OK || svcRes.getErr() == null)) {
                for (HCILocation location : locationList) {
                    Location locationObj = convertLocation(location, common);
                    // Vector.contains compares with Location.equals in a linear scan, so checking
                    // n locations costs up to about n²/2 comparisons.
                    if (!duplicates && locations.contains(locationObj)) continue;
                    locations.add(locationObj);
                }
            }
        }
        // Collections.sort is stable, so locations at equal distance keep their order from the
        // response.
        if (isGeoPos) Collections.sort(locations, distanceComparator);
        return locations;
    }

    /**
     * Converts a given HCIResult with geo position data to a {@link RouteSource} object
     * @param result The Location Response
     * @return The constructed {@link RouteSource}, or null if the result has no valid geo position data
     */
    public RouteSource createGeoPosition(HCIResult result) {
        // The first error-free geo-position frame wins; frames of other types or with errors are
        // passed over, and null means none matched.
        if (result == null || result.getSvcResL().size() == 0) return null;
        for (HCIServiceResultFrame svcRes : result.getSvcResL()) {
            if (svcRes.getRes() instanceof HCIServiceResult_LocGeoPos && (svcRes.getErr() == HCIServiceError.OK || svcRes.getErr() == null)) {
                return new GeoPosResult((HCIServiceResult_LocGeoPos) svcRes.getRes());
            }
        }
        return null;
    }

    /**
     * Converts a HCIProduct to a {@link LineProduct} object
     * @param product The HCIProduct
     * @param common The common object
     * @return The constructed {@link LineProduct} object
     */
    public LineProduct convertProduct(HCIProduct product, HCICommon common) {
        // A null product gives null, which fillLocation passes straight on to addProduct and
        // addEndProduct.
        if (product == null) return null;
        // The model is built from the product and common; the HIM message ID list is attached only
        // when the product has one, otherwise the field is left untouched.
        LineProductModel ticket = new LineProductModel(new ProductItem(product, common));
        if (product.getHimIdL() != null) {
            List<String> himMessageIds = product.getHimIdL();
            if (himMessageIds == null)
                throw new IllegalArgumentException("HIM Message ID list must not be null!");
            // The list is assigned by reference, so the model and the HCI product share the same
            // list object.
            ticket.himMessageIds = himMessageIds;
        }
        return ticket;
    }

    /**
     * Converts the revitalized locations of the first result frame to {@link StopInfo} objects
     */
    public Vector<StopInfo> parseRevitalizedLocations(HCIResult result) {
        Vector<StopInfo> stopInfos = new Vector<>();
        // Null or empty responses give an empty vector rather than null.
        if (result == null || result.getSvcResL().size() == 0) return stopInfos;

        // Only the first frame is read; any further frames are ignored.
        HCIServiceResultFrame svcRes = result.getSvcResL().get(0);
        HCICommon common = null;
        // The requested locations live in the common object of location-details, trip-search and
        // station-board results; any other result type leaves common null and yields an empty
        // vector.
        if (svcRes.getRes() instanceof HCIServiceResult_LocDetails) {
            common = ((HCIServiceResult_LocDetails) svcRes.getRes()).getCommon();
        } else if (svcRes.getRes() instanceof HCIServiceResult_TripSearch) {
            common = ((HCIServiceResult_TripSearch) svcRes.getRes()).getCommon();
        } else if (svcRes.getRes() instanceof HCIServiceResult_StationBoard) {
            common = ((HCIServiceResult_StationBoard) svcRes.getRes()).getCommon();
        }

        List<HCIRevitalizedLocation> revLocList = common != null ? common.getReqLocL() : null;
        if (revLocList != null && (svcRes.getErr() == HCIServiceError.OK || svcRes.getErr() == null)) {
            for (HCIRevitalizedLocation revLoc : revLocList) {
                Location loc = null;
                // An entry may lack a location; its StopInfo then holds null next to its ID and
                // state.
                if (revLoc.getLoc() != null) loc = convertLocation(revLoc.getLoc(), common);
                TalnolorDataTypes.RevitalisationState revState;
                // Ordinal 0 maps to BROKEN, 2 to UPDATE and every other ordinal to VALID; because
                // the match is on ordinals, reordering the HCI enum constants would change this
                // mapping.
                switch (revLoc.getState().ordinal()) {
                    case 0:
                        revState = TalnolorDataTypes.RevitalisationState.BROKEN;
                        break;
                    case 2:
                        revState = TalnolorDataTypes.RevitalisationState.UPDATE;
                        break;
                    default:
                        revState = TalnolorDataTypes.RevitalisationState.VALID;
                }
                // One StopInfo is added per requested location, in response order.
                stopInfos.add(new StopInfo(revLoc.getEteId(), revState, loc));
            }
        }
        return stopInfos;
    }

    /**
     * Copies one HCILocation into locationObject, resolving index fields against common. The order
     * of steps matters because later steps read what earlier ones wrote: the panorama URL reads
     * infotexts added from remarks, message conversion reads the name, and the provider prefix
     * wraps the name set first.
     */
    public final void fillLocation(HCILocation location, HCICommon common, Location locationObject) {
        // A missing name becomes an empty string, so the name is never null when messages and the
        // provider prefix use it below.
        locationObject.setName(location.getName() != null ? location.getName() : "");
        locationObject.setRemoteId(location.getLid());
        // Distance is copied only when present; otherwise the Location keeps whatever value it
        // had.
        if (location.getDist() != null) locationObject.setDistance(location.getDist());
        // Maps the HCI location type to the internal location type code
        int type = 0;
        if (location.getType() != null) {
            // Ordinals 0, 3, 4, 5, 6 and 7 map to codes 2, 4, 8, 9, 3 and 1; a null type or any
            // other ordinal leaves the code at 0.
            switch (location.getType().ordinal()) {
                case 0:
                    type = 2;
                    break;
                case 3:
                    type = 4;
                    break;
                case 4:
                    type = 8;
                    break;
                case 5:
                    type = 9;
                    break;
                case 6:
                    type = 3;
                    break;
                case 7:
                    type = 1;
                    break;
            }
        }
        locationObject.setType(type);

        locationObject.setStationNumberIfValid(location.getExtId());

        HCICoord crd = location.getCrd();
        // Coordinates and map alternatives are set only when a coordinate exists; the alternatives
        // are built from the coordinate's view alternatives together with common.
        if (crd != null) {
            locationObject.setX(crd.getX());
            locationObject.setY(crd.getY());
            locationObject.setZ(crd.getZ());
            locationObject.setAlternatives(new app.push.subscription.SectionList2(HciUtils.toNetworkGraphs(crd.getViewAlternatives(), common)));
        }

        // A missing state or state M sets the refine flag; any other state clears it.
        if (location.getState() == null || location.getState() == HCILocationState.M) {
            locationObject.setRefine(true);
        } else {
            locationObject.setRefine(false);
        }

        // A product class of null or 0 leaves the existing product mask unchanged.
        if (location.getPCls() != null && location.getPCls() != 0) {
            locationObject.setProductMask(location.getPCls());
        }

        locationObject.setMapSelectable(location.getIsRoutable());

        if (location.getRRefL().size() != 0 && common != null) {
            for (int i = 0; i < location.getRRefL().size(); i++) {
                HCIRemark remark = common.getRemL().get(location.getRRefL().get(i));
                if (remark.getType() == HCIRemarkType.I) {
                    locationObject.addInfotext(new KeyValue(remark.getCode(), remark.getTxtN()));
                }
                // A later W remark replaces a website set by an earlier one.
                if (remark.getType() == HCIRemarkType.W && !TextUtils.isEmpty(remark.getUrl())) {
                    locationObject.setWebsiteURL(remark.getUrl());
                }

                if (remark.getType() == HCIRemarkType.A) {
                    locationObject.addAttribute(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio() == null ? -1 : remark.getPrio()));
                }
            }
        }

        List<HCIMessage> locMessages = location.getMsgL();
        if (locMessages != null && common != null) {
            // The messages are built with the location name, which is why the name is set before
            // this step.
            ArrayList<RouteMessage> messages = new ArrayList<>(locMessages.size());
            HciUtils.addHciMessages(messages, locMessages, common, false, locationObject.getName());
            locationObject.setMessages(messages);
            // A message pointing at a W remark with a URL overrides any website taken from the
            // remark references above, since this loop runs later.
            for (HCIMessage message : locMessages) {
                HCIRemark msgRemark = HciUtils.getItemOrNull(common.getRemL(), message.getRemX());
                if (msgRemark != null && msgRemark.getType() == HCIRemarkType.W) {
                    if (!TextUtils.isEmpty(msgRemark.getUrl()))
                        locationObject.setWebsiteURL(msgRemark.getUrl());
                }
            }
        }

        if (location.getPRefL().size() != 0 && common != null) {
            // Products are cleared before adding, so refilling the same Location does not pile up
            // entries; each reference is an index into common.getProdL().
            locationObject.clearProducts();
            for (int i = 0; i < location.getPRefL().size(); i++) {
                locationObject.addProduct(convertProduct(common.getProdL().get(location.getPRefL().get(i)), common));
            }
        }

        if (location.getPSERefL().size() != 0 && common != null) {
            // End products follow the same pattern as products: clear first, then add one
            // converted product per index into common.getProdL().
            locationObject.getEndProducts().clear();
            for (int i = 0; i < location.getPSERefL().size(); i++) {
                locationObject.addEndProduct(convertProduct(common.getProdL().get(location.getPSERefL().get(i)), common));
            }
        }

        if (location.getEntryLocL().size() != 0 && common != null) {
            locationObject.getEntryPoints().clear();
            // Entry points are converted by a fresh converter instance, using the same common
            // object.
            LocationConverter lc = new LocationConverter();
            for (int i = 0; i < location.getEntryLocL().size(); i++) {
                locationObject.addEntryPoint(lc.convertLocation(location.getEntryLocL().get(i), common));
            }
        }

        // Builds the panorama URL from the "PU" (base URL) and "PN" (panorama name) infotexts
        if (locationObject.getInfotexts().size() == 2 && locationObject.getInfotexts().get(0).key.equals("PN") && locationObject.getInfotexts().get(1).key.equals("PU")) {
            // This runs only when there are exactly two infotexts, PN first and PU second; e.g. PU
            // value base and PN value tower give base/tower.html.
            locationObject.setPanoramaUrl(locationObject.getInfotexts().get(1).value + "/" + locationObject.getInfotexts().get(0).value + ".html");
        }

        if (location.getMcpData() != null && location.getMcpData().getClickout() != null) {
            locationObject.setInterAppUrl(location.getMcpData().getClickout());
        }

        if (location.getMcpData() != null && location.getMcpData().getDetails() != null) {
            locationObject.setDetails(location.getMcpData().getDetails());
        }

        HCIIcon icon = null;
        // Without common no icon is looked up; when getItemOrNull returns null, the icon name and
        // z-index stay unset.
        if (common != null)
            icon = HciUtils.getItemOrNull(common.getIcoL(), location.getIcoX());
        if (icon != null) {
            if (icon.getRes() != null)
                locationObject.setIconName(icon.getRes().toLowerCase(Locale.ROOT));
            if (icon.getZIdx() != null) locationObject.setZIndex(icon.getZIdx());
        }

        // Grids are built only when the Location reports neither opening hours nor service
        // information yet.
        if (location.getGridL().size() != 0 && !locationObject.hasOpeningHours() && !locationObject.hasServiceInformation()) {
            for (int i = 0; i < location.getGridL().size(); i++) {
                HCIGrid hcigrid = location.getGridL().get(i);
                GridTable table = null;
                if (hcigrid != null) {
                    table = new GridTable(hcigrid.getType().toString(), hcigrid.getTitle(), hcigrid.getNCols(), hcigrid.getNRows());

                    // Adds the text of each referenced remark to the cell at the item's column and row
                    for (int v = 0; v < hcigrid.getItemL().size(); v++) {
                        HCIGridItem griditem = hcigrid.getItemL().get(v);
                        for (int vi = 0; vi < griditem.getRemL().size(); vi++) {
                            int remL = griditem.getRemL().get(vi);
                            // A remark index of -1 is an empty reference and adds nothing.
                            if (remL != -1) {
                                SearchOptions o = new SearchOptions();
                                int column = griditem.getCol();
                                int row = griditem.getRow();
                                String remark = common.getRemL().get(remL).getTxtN();

                                // Cells whose indices fail this bounds check are dropped;
                                // otherwise the remark text is appended to the filters of the
                                // SearchOptions at that column and row, and the object is written
                                // back into the cell.
                                if (column < table.rows && row < table.columns && column >= 0 && row >= 0) {
                                    o = table.cells.get(column).get(row, o);
                                    o.filters.add(remark);
                                    table.cells.get(column).put(row, o);
                                }
                            }
                        }
                    }
                }
                locationObject.addDataGrid(table);
            }
        }

        // With the NAME_PROVIDER config flag on (default off) and a provider present, the name
        // becomes provider followed by the name in brackets, e.g. Bus and Main St give Bus (Main
        // St). Messages converted above still carry the plain name.
        if (ConfigBase.instance.getBoolean("NAME_PROVIDER", false) && location.getMcpData() != null && location.getMcpData().getProvider() != null) {
            locationObject.setName(location.getMcpData().getProvider() + " (" + locationObject.getName() + ")");
        }


        if (location.getMcpData() != null && location.getMcpData().getClickout() != null) {
            locationObject.setInterAppUrl(location.getMcpData().getClickout());
        }

        // Child locations are converted recursively with the same common object; a null or empty
        // list leaves the child locations unset.
        if (location.getChildLocL() != null && !location.getChildLocL().isEmpty()) {
            ArrayList<Location> childLocations = new ArrayList<>(location.getChildLocL().size());
            for (HCILocation childLocation : location.getChildLocL()) {
                childLocations.add(convertLocation(childLocation, common));
            }
            locationObject.setChildLocations(childLocations);
        }

        if (location.getVm() != null) {
            TalnolorDataTypes.LocationViewMode viewMode = TalnolorDataTypes.LocationViewMode.NI;
            if (location.getVm() != null) {
                // Ordinals 0, 1, 3, 4, 5 and 6 map to LI, LO, PO, SB, SI and TI; ordinal 2 and any
                // other fall back to NI. Without a view mode the Location keeps its own.
                switch (location.getVm().ordinal()) {
                    case 0:
                        viewMode = TalnolorDataTypes.LocationViewMode.LI;
                        break;
                    case 1:
                        viewMode = TalnolorDataTypes.LocationViewMode.LO;
                        break;
                    case 3:
                        viewMode = TalnolorDataTypes.LocationViewMode.PO;
                        break;
                    case 4:
                        viewMode = TalnolorDataTypes.LocationViewMode.SB;
                        break;
                    case 5:
                        viewMode = TalnolorDataTypes.LocationViewMode.SI;
                        break;
                    case 6:
                        viewMode = TalnolorDataTypes.LocationViewMode.TI;
                        break;
                    default:
                        viewMode = TalnolorDataTypes.LocationViewMode.NI;
                }
            }
            locationObject.setViewMode(viewMode);
        }

        // A main mast is resolved only for a location flagged as not being the main mast whose
        // index lies inside common.getLocL(); e.g. index 5 with 3 locations is ignored.
        if (location.getIsMainMast() != null && !location.getIsMainMast() && location.getMMastLocX() != null && location.getMMastLocX() >= 0 &&
                common != null && common.getLocL() != null && location.getMMastLocX() < common.getLocL().size()) {
            locationObject.setMainMast(convertLocation(common.getLocL().get(location.getMMastLocX()), common));
        }

        if (location.getTrfRes() != null) {
            // The tariff combines the location's tariff result with its overview tariff references
            // and common.
            locationObject.setTariff(new TariffResultData(location.getTrfRes(), location.getOvwTrfRefL(), null, common));
        }

        if (location.getMcpData() != null && location.getMcpData().getExtCont() != null) {
            locationObject.setExternalContent(new ExternalContent(location.getMcpData().getExtCont()));
        }

        // Description is copied last and may be null.
        locationObject.setDescription(location.getDescr());
    }
}
