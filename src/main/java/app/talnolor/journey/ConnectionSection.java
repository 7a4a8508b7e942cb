/*
 * Adapts one section of an HCI connection, picked by index from the connection's section list, to
 * the TransportSection interface. The constructor does all conversion up front. It gathers
 * messages from the section and its GIS route, and builds attribute entries from child sections
 * and GIS remarks. It converts segments, route, product and a traffic overlay through
 * JourneyBookingFactory, and falls back to a route built from the child sections when the GIS step
 * left none. Most getters then read straight from the HCI section, its GIS route and the shared
 * HCICommon lookup tables, returning -1, null or default objects when the route or a value is
 * missing.
 */
package app.talnolor.journey;

import android.text.TextUtils;

import app.callback2.ProgressListener;
import app.core.ConfigBase;
import app.display.LineStyleData;
import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;
import app.talnolor.convert.JourneyBookingFactory;
import app.talnolor.convert.LocationConverter;
import app.hci.util.HciUtils;
import app.push.net.HttpRequest;
import app.push.subscription.Attribute;
import app.push.subscription.Icon;
import app.push.subscription.IndexedList;
import app.push.subscription.LineInfo;
import app.push.subscription.MessageHolder;
import app.push.subscription.Route;
import app.push.subscription.RouteMessage;
import app.push.subscription.RouteResult;
import app.push.subscription.SectionGeometry;
import app.push.subscription.Stop;
import app.push.subscription.Stopover;
import app.push.subscription.LineProduct;
import app.push.subscription.TransportSection;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ChangeRating;
import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConSection;
import de.talnolor.hci.model.HCIConSectionType;
import de.talnolor.hci.model.HCIConnection;
import de.talnolor.hci.model.HCIGisRoute;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIMessageType;
import de.talnolor.hci.model.HCIProduct;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;
import de.talnolor.hci.model.HCITrafficMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Also serves as a TariffTextSource through getText, which returns the section's arrival or
 * departure context string.
 */
public class ConnectionSection implements TransportSection, TariffTextSource {

    public final TripConnection context;
    public final HCIConnection connection;
    public final HCIConSection section;
    public final HCICommon common;
    /**
     * Position of this section in connection.getSecL(); it is also handed to StopInfo and to the
     * section task so they address the same section.
     */
    public final int sectionIndex;
    /**
     * Set from the GIS route's product; getIcon and getName fall back to defaults while it is
     * null.
     */
    public LineProduct product;
    public ResultList<Attribute> attributes;
    public Route route;
    /**
     * Traffic overlay; stays null unless the GIS route carries at least one converter message.
     */
    public RouteResult sectionInfo;
    /**
     * Null when there is no GIS route and setStops was not called; isEmpty2 and getItems2 depend
     * on that.
     */
    public Vector<Stop> segments;
    /**
     * How many trailing entries of attributes came from the last updateAttributes call, so the
     * next call knows how many to drop.
     */
    public int attributeCount;
    /**
     * Filled in order: section messages, GIS route messages, then the converter's GIS messages;
     * getMessage indexes into this order.
     */
    public List<RouteMessage> messages;

    public ConnectionSection(TripConnection context, HCIConnection connection, HCICommon common, int index) {
        this.context = context;
        this.connection = connection;
        // List.get throws IndexOutOfBoundsException when index is outside the connection's section
        // list.
        this.section = connection.getSecL().get(index);
        this.common = common;
        this.sectionIndex = index;

        messages = new ArrayList<>();
        HciUtils.addHciMessages(messages, section.getMsgL(), common, false, null);
        if (section.getGis() != null) {
            HciUtils.addHciMessages(messages, section.getGis().getMsgL(), common, false, null);
        }

        attributes = new ResultList<>();
        // Yields one attribute per child section whose GIS route resolves to a known product;
        // createTicket returns null for the others, so they are skipped.
        for (int i = 0; i < section.getChildSecL().size(); i++) {
            HCIConSection childSecL = section.getChildSecL().get(i);
            LineProduct ticket = createTicket(common, childSecL.getGis());
            if (ticket != null) {
                // with the "baim" option the attribute carries the remarks and distance of the child section
                if (ConfigBase.instance.getConnectionOptions().containsKey("baim")) {
                    StringBuilder remarks = new StringBuilder();
                    if (childSecL.getGis() != null && childSecL.getGis().getRRefL() != null) {
                        for (int r : childSecL.getGis().getRRefL()) {
                            // Joins remark texts with ", ", e.g. remarks "A" and "B" give "A, B";
                            // each index r must be valid in common's remark list.
                            if (remarks.length() > 0) {
                                remarks.append(", ");
                            }
                            remarks.append(common.getRemL().get(r).getTxtN());
                        }

                    }

                    // A distance of 0 counts as unknown and gives an empty string; 350 gives
                    // "350".
                    String dist = childSecL.getGis() != null && childSecL.getGis().getDist() != 0 ? childSecL.getGis().getDist().toString() : "";
                    // The joined remarks appear twice, once after the icon path and once paired
                    // with the "$WALK_TEXT" key, while the distance is paired with "$DIST".
                    attributes.entries.add(new ResultEntry<>(new RemarkAttribute(ticket.getIcon().getIconPath(), remarks.toString(), -1, "$WALK_TEXT", remarks.toString(), "$DIST", dist)));
                } else {

                    // Without the option the entry holds only the product icon's path and URL,
                    // with -1 as the last argument.
                    attributes.entries.add(new ResultEntry<>(new RemarkAttribute(ticket.getIcon().getIconPath(), ticket.getIcon().getIconUrl(), -1)));
                }
            }
        }
        if (section.getGis() != null && section.getGis().getRRefL() != null) {
            for (int r : section.getGis().getRRefL()) {
                String iconUri;

                // The icon is found through the remark's icon index; a null result leaves the icon
                // empty below.
                HCIIcon icon = HciUtils.getItemOrNull(common.getIcoL(), common.getRemL().get(r).getIcoX());

                // Deviation sections never show remark icons; other types use the icon's resource
                // name when one was found.
                if (getGisType() == TalnolorDataTypes.IVGisType.DEVIATION || icon == null) {
                    iconUri = "";
                } else {
                    iconUri = icon.getRes();
                }
                // Each remark keeps its own priority, whereas the child-section entries above use
                // -1.
                attributes.entries.add(new ResultEntry<>(new RemarkAttribute(iconUri, common.getRemL().get(r).getTxtN(), common.getRemL().get(r).getPrio())));
            }
        }

        // Without a GIS route, segments, product and sectionInfo stay null, and route can only
        // come from the child-section fallback below.
        if (section.getGis() != null) {
            JourneyBookingFactory converter = new JourneyBookingFactory();

            segments = converter.convertSegments(section.getGis().getSegL(), common);
            route = converter.convertRoute(common, section.getGis());
            product = createTicket(common, section.getGis());


            HCIGisRoute gis = section.getGis();
            List<RouteMessage> m = new ArrayList<>();
            // The converter's GIS messages are appended after the earlier ones; the same list is
            // fetched again below for traffic data.
            HciUtils.addHciMessages(m, converter.getGisMessages(gis), common, false, null);
            messages.addAll(m);
            // First call: attributeCount is still 0, so nothing is removed; the converter's
            // attributes follow the remark entries and their count is recorded.
            updateAttributes(converter.createAttributes(section.getGis()));

            HCIGisRoute value = section.getGis();
            if (common != null) {

                // collect the locations and polylines of the traffic messages on this route
                List<HCIMessage> gisMessages = converter.getGisMessages(value);
                if (!gisMessages.isEmpty()) {
                    LocationConverter locationConverter = new LocationConverter();

                    Vector<Location> stops = new Vector<>();

                    Route.Builder polylineBuilder = new Route.Builder();

                    // Only TRAF messages contribute; when the traffic index doesn't resolve, the
                    // whole message is skipped, including its polyline.
                    for (HCIMessage m2 : gisMessages) {
                        if (m2.getType() == HCIMessageType.TRAF) {
                            HCITrafficMessage trfMsg = HciUtils.getItemOrNull(common.getTrffMsgL(), m2.getTrfMsgX());
                            if (trfMsg == null) {
                                continue;
                            }
                            HCILocation loc = HciUtils.getItemOrNull(common.getLocL(), trfMsg.getLocX());
                            // A resolved location is converted and, when the traffic message has a
                            // name, renamed to it, so the stop list holds one entry per located
                            // traffic message.
                            if (loc != null) {
                                stops.add(locationConverter.convertLocation(loc, common));
                                Location last = stops.lastElement();
                                if (trfMsg.getName() != null) {
                                    last.setName(trfMsg.getName());
                                }
                            }
                            // The icon's background colour, converted to ARGB, replaces the
                            // foreground colour of every polyline piece of this message; with no
                            // icon the piece's own style is kept.
                            HCIIcon icon = HciUtils.getItemOrNull(common.getIcoL(), trfMsg.getIcoX());
                            Integer color = null;
                            if (icon != null) {
                                color = HciUtils.toArgb(icon.getBg());
                            }
                            Route polyline = converter.convertPolyline(common, trfMsg.getPolyG());
                            if (polyline != null && !polyline.getSections().isEmpty()) {
                                for (SectionGeometry l2 : polyline.getSections()) {
                                    LineStyleData dstyle = new LineStyleData(l2.info);
                                    if (color != null) {
                                        dstyle.foregroundColor = color;
                                    }
                                    // Each piece keeps its points but gets a new LineStyleData
                                    // built from its style.
                                    polylineBuilder.add(new SectionGeometry(l2.points, dstyle));
                                }
                            }
                        }
                    }
                    // Reached whenever the GIS route has any messages; if none were traffic
                    // messages, the stop list is empty and the builder got no pieces.
                    Route p = polylineBuilder.build();
                    RouteResult trafficRoute = new RouteResult();
                    trafficRoute.vectorLocations = stops;
                    trafficRoute.route = p;
                    sectionInfo = trafficRoute;
                }
            }

        }

        // Fallback when route is still null, either because there is no GIS route or because the
        // converter returned null: a route is built from the child sections if there are any.
        if (!isAttached() && section.getChildSecL().size() > 0) {
            JourneyBookingFactory converter = new JourneyBookingFactory();
            route = converter.convertChildSections(common, section.getChildSecL());
        }

    }

    /**
     * Returns null when gis is null or its product index doesn't resolve in common's product list;
     * otherwise it returns a ProductItem over that product.
     */
    public static LineProduct createTicket(HCICommon common, HCIGisRoute gis) {
        if (gis == null) return null;
        HCIProduct prod = HciUtils.getItemOrNull(common.getProdL(), gis.getProdX());
        if (prod != null)
            return new ProductItem(prod, common);
        else
            return null;

    }

    @Override
    public int getArrivalDelay() {
        // Reads posAlt from the GIS route, or -1 when the route or the value is absent.
        if (section.getGis() != null && section.getGis().getPosAlt() != null) {
            return section.getGis().getPosAlt();
        } else {
            return -1;
        }
    }

    @Override
    public int getMinAltitude() {
        // Reads minAlt; -1 when the GIS route or the value is absent.
        if (section.getGis() != null && section.getGis().getMinAlt() != null) {
            return section.getGis().getMinAlt();
        } else {
            return -1;
        }
    }

    /**
     * Maps each known section type to its IVGisType; any other type, including null, gives
     * UNKNOWN.
     */
    @Override
    public TalnolorDataTypes.IVGisType getGisType() {
        if (section.getType() == HCIConSectionType.TRSF) {
            return TalnolorDataTypes.IVGisType.TRANSFER;
        } else if (section.getType() == HCIConSectionType.WALK) {
            return TalnolorDataTypes.IVGisType.WALK;
        } else if (section.getType() == HCIConSectionType.BIKE) {
            return TalnolorDataTypes.IVGisType.BIKE;
        } else if (section.getType() == HCIConSectionType.KISS) {
            return TalnolorDataTypes.IVGisType.KISSRIDE;
        } else if (section.getType() == HCIConSectionType.PARK) {
            return TalnolorDataTypes.IVGisType.PARKRIDE;
        } else if (section.getType() == HCIConSectionType.TAXI) {
            return TalnolorDataTypes.IVGisType.TAXI;
        } else if (section.getType() == HCIConSectionType.TETA) {
            return TalnolorDataTypes.IVGisType.TETA;
        } else if (section.getType() == HCIConSectionType.DEVI) {
            return TalnolorDataTypes.IVGisType.DEVIATION;
        } else if (section.getType() == HCIConSectionType.CHKI) {
            return TalnolorDataTypes.IVGisType.CHECKIN;
        } else if (section.getType() == HCIConSectionType.CHKO) {
            return TalnolorDataTypes.IVGisType.CHECKOUT;
        } else {
            return TalnolorDataTypes.IVGisType.UNKNOWN;
        }
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public ChangeRating getChangeRating() {
        return ChangeRating.NO_INFO;
    }

    @Override
    public int getDistance() {
        // A stored distance of 0 returns -1, the same as having no GIS route.
        if (section.getGis() != null && section.getGis().getDist() != 0)
            return section.getGis().getDist();
        else
            return -1;
    }

    @Override
    public int getDuration() {
        // Prefers durR over durS; either string is parsed by HciUtils.parseHciTime, and -1 means
        // neither exists.
        if (section.getGis() != null && section.getGis().getDurR() != null)
            return HciUtils.parseHciTime(section.getGis().getDurR());
        else if (section.getGis() != null && section.getGis().getDurS() != null)
            return HciUtils.parseHciTime(section.getGis().getDurS());
        else
            return -1;
    }

    @Override
    public LineInfo getDestination() {
        // Resolves the GIS route's sumLDrawStyleX and product index; without a GIS route a default
        // HciLineStyle is returned.
        if (section.getGis() != null)
            return createDrawStyle(section.getGis().getSumLDrawStyleX(), section.getGis().getProdX());
        else
            return new HciLineStyle();
    }

    @Override
    public int getIndex() {
        // Returns the journey's chgDurR truncated to int, or 0 for sections without a journey.
        if (section.getJny() != null)
            return (int) section.getJny().getChgDurR();
        else
            return 0;
    }

    @Override
    public LineInfo getOrigin() {
        // Same as getDestination but uses resLDrawStyleX.
        if (section.getGis() != null)
            return createDrawStyle(section.getGis().getResLDrawStyleX(), section.getGis().getProdX());
        else
            return new HciLineStyle();
    }

    @Override
    public int getMaxAltitude() {
        // Reads maxAlt; -1 when the GIS route or the value is absent.
        if (section.getGis() != null && section.getGis().getMaxAlt() != null) {
            return section.getGis().getMaxAlt();
        } else {
            return -1;
        }
    }

    @Override
    public RouteMessage getMessage(int i) {
        return messages.get(i);
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public Icon getIcon() {
        // Never returns null: without a product it returns a ProductIcon built with two null
        // arguments.
        return product != null ? product.getIcon() : new ProductIcon(null, null);
    }

    @Override
    public Vector<Stop> getStops() {
        return segments;
    }

    @Override
    public boolean isEmpty2() {
        // True when segments is set, which happens when the section had a GIS route or setStops
        // was given a non-null vector.
        return segments != null;
    }

    @Override
    public boolean isRoundTrip() {
        // Returns the section's hide flag as is.
        return section.getHide();
    }

    @Override
    public boolean isShared() {
        // True only when the GIS route has a non-empty ctx string, the same string that
        // getShortText and getLineName return.
        return !(section.getGis() == null || TextUtils.isEmpty(section.getGis().getCtx()));
    }

    @Override
    public String getName() {

        return product != null ? product.getName() : null;
    }

    @Override
    public String getLineName() {
        return getShortText();
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public String getShortText() {
        HCIGisRoute gis = section.getGis();
        return gis != null ? gis.getCtx() : null;
    }

    @Override
    public Stopover getArrivalStop() {
        // Builds a new Stopover on each call from the connection, common and this section's index.
        return StopInfo.arrivalFromConnection(connection, common, sectionIndex);
    }

    @Override
    public Stopover getDepartureStop() {
        return StopInfo.departureFromConnection(connection, common, sectionIndex);
    }

    @Override
    public void attach(HttpRequest requestFactory, ProgressListener progressListener) {
        // Passes null first, then the owning TripConnection, this section's index and this object
        // to the factory, and starts the task at once.
        requestFactory.createSectionTask(null, context, sectionIndex, this, progressListener).execute();
    }

    @Override
    public boolean isMatching(boolean arrival) {
        // Checks psCtxArrE for arrival and psCtxDepL otherwise; true exactly when getText would
        // return non-null.
        return (arrival ? section.getPsCtxArrE() : section.getPsCtxDepL()) != null;
    }

    @Override
    public RouteResult getStops2() {
        return sectionInfo;
    }

    @Override
    public void setRoute(Route route) {
        this.route = route;
    }

    @Override
    public Route getRoute() {
        return route;
    }

    @Override
    public boolean isAttached() {
        // The constructor uses the same test to decide on the child-section fallback.
        return route != null;
    }

    @Override
    public void setStops(Vector<Stop> segments) {
        this.segments = segments;
    }

    @Override
    public int getStopCount() {
        // Reads negAlt; -1 when the GIS route or the value is absent.
        if (section.getGis() != null && section.getGis().getNegAlt() != null) {
            return section.getGis().getNegAlt();
        } else {
            return -1;
        }
    }

    @Override
    public List<? extends MessageHolder> getItems2() {
        List<MessageHolder> holders = new ArrayList<MessageHolder>();
        // Order is departure stop, the segments if any, then arrival stop, so a section without
        // segments gives exactly two holders.
        holders.add(getDepartureStop());
        if (segments != null)
            holders.addAll(segments);
        holders.add(getArrivalStop());
        return holders;
    }

    @Override
    public boolean isAvailable() {
        HCIGisRoute gis = section.getGis();
        if (gis == null || gis.getRRefL() == null) {
            return false;
        }
        List<Integer> rRefL = gis.getRRefL();

        // Looks for a remark of type A whose code, lower-cased in the root locale, is "indoor";
        // "INDOOR" matches too, and a missing GIS route or remark list gives false.
        for (int i = 0; i < rRefL.size(); i++) {
            HCIRemark remark = common.getRemL().get(rRefL.get(i));
            if (remark.getType() == HCIRemarkType.A && remark.getCode() != null &&
                    "indoor".equals(remark.getCode().toLowerCase(java.util.Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    // replaces the attributes added by the previous call with the given ones
    public void updateAttributes(List<Attribute> attributesList) {
        // Relies on the last attributeCount entries still being those of the previous call; e.g.
        // after 3 were added, a call with 2 removes the last 3, appends 2 and records 2.
        for (int i = 0; i < attributeCount; i++) {
            attributes.entries.remove(attributes.size() - 1);
        }
        for (int i = 0; i < attributesList.size(); i++) {
            attributes.add(attributesList.get(i));
        }
        attributeCount = attributesList.size();
    }

    public final LineInfo createDrawStyle(Integer key, Integer prod) {
        // Looks up the draw style by key and the product by prod in common's tables, passing both
        // to HciLineStyle.
        return new HciLineStyle(common, HciUtils.getItemOrNull(common.getLDrawStyleL(), key), HciUtils.getItemOrNull(common.getProdL(), prod));
    }

    /**
     * Mapping is alt0 to minAlt (getMinAltitude), alt1 to maxAlt (getMaxAltitude), alt2 to posAlt
     * (getArrivalDelay) and alt3 to negAlt (getStopCount). It has no effect without a GIS route.
     */
    public void setAltitudes(int alt0, int alt1, int alt2, int alt3) {
        if (section.getGis() == null) {
            return;
        } else {
            // These setters change the HCI model object itself, so the altitude getters and every
            // other holder of this section see the new values.
            section.getGis().setMinAlt(alt0);
            section.getGis().setMaxAlt(alt1);
            section.getGis().setPosAlt(alt2);
            section.getGis().setNegAlt(alt3);
        }
    }

    @Override
    public String getText(boolean arrival) {
        // Returns null when the chosen context string is missing, which isMatching reports as
        // false.
        return arrival ? section.getPsCtxArrE() : section.getPsCtxDepL();
    }
}
