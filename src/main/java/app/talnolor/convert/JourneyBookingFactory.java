package app.talnolor.convert;

import app.display.RemarkAttribute;
import app.hci.util.HciUtils;
import app.push.subscription.Attribute;
import app.push.subscription.LineInfo;
import app.push.subscription.Route;
import app.push.subscription.RouteMessage;
import app.push.subscription.SectionGeometry;
import app.push.subscription.Stop;
import app.talnolor.journey.RouteSegment;

import de.talnolor.data.GeoPoint;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConSection;
import de.talnolor.hci.model.HCIGisRoute;
import de.talnolor.hci.model.HCIGisRouteSegment;
import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIPolyline;
import de.talnolor.hci.model.HCIPolylineGroup;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_GisRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Converts the geometry of results into routes: polylines (GPA encoded, see {@link HCIPolyline})
 * of journeys, GIS routes and traffic messages, and reads GIS route results.
 */
public class JourneyBookingFactory {

    /**
     * Decodes one polyline: pairs of zig-zag varint deltas, latitude first, in 1e-5 degrees.
     */
    public static List<GeoPoint> decodePolyline(String encoded) {
        List<GeoPoint> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lon = 0;
        while (index < encoded.length()) {
            int[] next = new int[1];
            index = readValue(encoded, index, next);
            lat += next[0];
            index = readValue(encoded, index, next);
            lon += next[0];
            // 1e-5 degrees to microdegrees
            points.add(new GeoPoint(lat * 10, lon * 10));
        }
        return points;
    }

    private static int readValue(String encoded, int index, int[] out) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        out[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }

    /**
     * The route of a polyline group: one section per referenced polyline of common. Null when
     * the group or common's polylines are missing.
     */
    public Route convertPolyline(HCICommon common, HCIPolylineGroup polyG) {
        if (polyG == null || polyG.getPolyXL() == null || common == null || common.getPolyL() == null) {
            return null;
        }
        Route.Builder builder = new Route.Builder();
        for (Integer polyX : polyG.getPolyXL()) {
            HCIPolyline polyline = HciUtils.getItemOrNull(common.getPolyL(), polyX);
            if (polyline != null && polyline.getCrdEncYX() != null) {
                builder.add(new SectionGeometry(decodePolyline(polyline.getCrdEncYX()), (LineInfo) null));
            }
        }
        return builder.build();
    }

    public Route createPolylineRoute(HCICommon common, HCIPolylineGroup polyG) {
        return convertPolyline(common, polyG);
    }

    /**
     * The route of a journey: its polyline when it has one, otherwise the straight line through
     * the coordinates of its stops. Null without either.
     */
    public Route createRoute(HCICommon common, HCIJourney journey) {
        if (journey == null) {
            return null;
        }
        if (journey.getPolyG() != null) {
            return convertPolyline(common, journey.getPolyG());
        }
        if (common == null || journey.getStopL() == null || journey.getStopL().isEmpty()) {
            return null;
        }
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < journey.getStopL().size(); i++) {
            de.talnolor.hci.model.HCILocation loc = HciUtils.getItemOrNull(common.getLocL(), journey.getStopL().get(i).getLocX());
            if (loc != null && loc.getCrd() != null) {
                points.add(new GeoPoint(loc.getCrd().getY(), loc.getCrd().getX()));
            }
        }
        return points.isEmpty() ? null : new Route.Builder().add(new SectionGeometry(points, (LineInfo) null)).build();
    }

    public Route createJourneyRoute(HCICommon common, HCIJourney journey) {
        return createRoute(common, journey);
    }

    /**
     * The route of a walk, bike or car section from its GIS route polyline.
     */
    public Route convertRoute(HCICommon common, HCIGisRoute gis) {
        return gis != null ? convertPolyline(common, gis.getPolyG()) : null;
    }

    /**
     * One route from the sections of all child sections, in order, each from its GIS route or
     * its journey. Null when no child has geometry.
     */
    public Route convertChildSections(HCICommon common, List<HCIConSection> children) {
        Route.Builder builder = new Route.Builder();
        boolean any = false;
        for (HCIConSection child : children) {
            Route part = child.getGis() != null ? convertRoute(common, child.getGis()) : createRoute(common, child.getJny());
            if (part != null) {
                for (SectionGeometry section : part.getSections()) {
                    builder.add(section);
                    any = true;
                }
            }
        }
        return any ? builder.build() : null;
    }

    /**
     * The segments (turn-by-turn parts) of a GIS route as stops.
     */
    public Vector<Stop> convertSegments(List<HCIGisRouteSegment> segments, HCICommon common) {
        Vector<Stop> stops = new Vector<>();
        if (segments != null) {
            for (HCIGisRouteSegment segment : segments) {
                stops.add(new RouteSegment(segment, common));
            }
        }
        return stops;
    }

    public List<HCIMessage> getGisMessages(HCIGisRoute gis) {
        return gis != null && gis.getMsgL() != null ? gis.getMsgL() : new ArrayList<HCIMessage>();
    }

    /**
     * The remarks a GIS route refers to, as attributes, resolved against the common data of the
     * GIS route result this factory read last; without one read, the route has no attributes.
     */
    public List<Attribute> createAttributes(HCIGisRoute gis) {
        List<Attribute> attributes = new ArrayList<>();
        HCICommon common = lastCommon;
        if (gis != null && gis.getRRefL() != null && common != null && common.getRemL() != null) {
            for (Integer remX : gis.getRRefL()) {
                HCIRemark remark = HciUtils.getItemOrNull(common.getRemL(), remX);
                if (remark != null) {
                    attributes.add(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio() == null ? -1 : remark.getPrio()));
                }
            }
        }
        return attributes;
    }

    /** Common data of the last GIS route result read by {@link #getGisRoute}. */
    public HCICommon lastCommon;

    /**
     * The GIS route of the first error-free GisRoute frame of the result, or null.
     */
    public HCIGisRoute getGisRoute(HCIResult result) {
        HCIServiceResult_GisRoute res = findGisRoute(result);
        if (res == null) {
            return null;
        }
        lastCommon = res.getCommon();
        return res.getGis();
    }

    private static HCIServiceResult_GisRoute findGisRoute(HCIResult result) {
        if (result == null || result.getSvcResL() == null) {
            return null;
        }
        for (HCIServiceResultFrame frame : result.getSvcResL()) {
            if (frame.getRes() instanceof HCIServiceResult_GisRoute
                    && (frame.getErr() == null || frame.getErr() == HCIServiceError.OK)) {
                return (HCIServiceResult_GisRoute) frame.getRes();
            }
        }
        return null;
    }

    public Route parseRoute(HCIResult result) {
        HCIServiceResult_GisRoute res = findGisRoute(result);
        return res != null ? convertRoute(res.getCommon(), res.getGis()) : null;
    }

    public Vector<Stop> parseStops(HCIResult result) {
        HCIServiceResult_GisRoute res = findGisRoute(result);
        return res != null && res.getGis() != null ? convertSegments(res.getGis().getSegL(), res.getCommon()) : new Vector<Stop>();
    }

    public List<RouteMessage> parseMessages(HCIResult result) {
        List<RouteMessage> messages = new ArrayList<>();
        HCIServiceResult_GisRoute res = findGisRoute(result);
        if (res != null) {
            HciUtils.addHciMessages(messages, getGisMessages(res.getGis()), res.getCommon(), false, null);
        }
        return messages;
    }
}
