/*
 * Wraps an HCI journey for live map display: the constructor turns the journey's animation
 * polyline into a route and its service-day records into keys, and getPointAt estimates the
 * vehicle's position and heading at a given time. Animation times are offsets added to timeOffset,
 * which setTime sets and which is 0 until then. Each computed position and direction is cached in
 * volatile fields, so a non-interpolating call, or an interpolation that finds no segment, falls
 * back to the last result. The stop helpers return null whenever the stop list does not have the
 * shape they expect.
 */
package app.talnolor.journey;

import app.display.ResultEntry;
import app.display.ResultList;
import app.talnolor.convert.JourneyBookingFactory;
import app.hci.util.HciUtils;
import app.push.subscription.Attribute;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.IndexedList;
import app.push.subscription.Navigable;
import app.push.subscription.Route;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import de.talnolor.data.GeoPoint;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIJourneyHimMsg;
import de.talnolor.hci.model.HCIJourneyPath;
import de.talnolor.hci.model.HCIServiceDays;

import java.util.List;

public class JourneyItem
extends Journey
implements Navigable {
    /**
     * Base time that each animation mSec entry is added to.
     */
    public long timeOffset;
    /**
     * Last heading and position produced by getPointAt, reused by later calls.
     */
    public volatile Integer cachedDirection;
    public volatile GeoPoint cachedPosition;
    public ResultList<RouteKey> attributeSets;
    /**
     * Stays null when the journey has no animation or the animation has no encoded polyline.
     */
    public Route polyline;

    public JourneyItem(HCIJourney journey, HCICommon common, String startPoint, String endPoint, IndexedList<Attribute> attributes) {
        super(journey, common);
        if (journey.getAni() != null) {
            JourneyBookingFactory journeyBookingFactory = new JourneyBookingFactory();
            HCIJourneyPath ani = journey.getAni();
            this.polyline = ani != null && ani.getPolyG() != null ? journeyBookingFactory.createPolylineRoute(common, ani.getPolyG()) : null;
        }
        this.attributeSets = new ResultList<RouteKey>();
        if (journey.getSDaysL().size() > 0) {
            for (int i = 0; i < journey.getSDaysL().size(); ++i) {
                HCIServiceDays serviceDays = journey.getSDaysL().get(i);
                RouteKey routeKey = HciUtils.createDaysInfo(serviceDays, startPoint, endPoint);
                this.attributeSets.entries.add(new ResultEntry<RouteKey>(routeKey));
            }
        }
    }

    @Override
    public String getHeadline() {
        Stopover stopInfo = null;
        // Needs at least two stops and a location index on the first; otherwise returns null.
        if (this.journey.getStopL() != null && this.journey.getStopL().size() >= 2 && this.journey.getStopL().get(0).getLocX() != null) {
            stopInfo = StopInfo.departureFromStop(this.common, this.journey.getStopL().get(0), this.journey.getApproxDelay());
        }
        if (stopInfo != null) {
            return stopInfo.getLocation().getName();
        }
        return null;
    }

    public GeoPoint getPosition() {
        if (this.journey.getPos() == null) {
            return null;
        }
        // The journey position's y goes first as latitude, x second as longitude.
        return new GeoPoint(this.journey.getPos().getY(), this.journey.getPos().getX());
    }

    @Override
    public TalnolorDateTime getOrigin2() {
        return HciUtils.parseHciDate(this.journey.getDate());
    }

    @Override
    public String getSummary() {
        Stopover stopInfo;
        // Falls back to the last stop's location name, under the same two-stop and location-index
        // conditions as getHeadline.
        String summary = super.getSummary();
        if (summary == null) {
            stopInfo = null;
            if (this.journey.getStopL() != null && this.journey.getStopL().size() >= 2 && this.journey.getStopL().get(this.journey.getStopL().size() - 1).getLocX() != null) {
                stopInfo = StopInfo.arrivalFromStop(this.common, this.journey.getStopL().get(this.journey.getStopL().size() - 1), this.journey.getApproxDelay());
            }
            if (stopInfo != null) {
                summary = stopInfo.getLocation().getName();
            }
        }
        return summary;
    }

    public final Stopover getStopInfo(int index) {
        // Resolves only when the stop list has exactly four entries and the indexed one has a
        // location; getDestination2 asks for entry 1 and getStart for entry 2.
        if (this.journey.getStopL() != null && this.journey.getStopL().size() == 4 && this.journey.getStopL().get(index).getLocX() != null) {
            return StopInfo.intermediateFromStop(this.common, this.journey.getStopL().get(index), this.journey.getApproxDelay());
        }
        return null;
    }

    @Override
    public Stopover getDestination2() {
        return this.getStopInfo(1);
    }

    @Override
    public GeoPoint getPointAt(long time, int[] direction, boolean interpolate) {
        if (interpolate) {
            GeoPoint point = null;
            HCIJourneyPath ani = this.journey.getAni();
            boolean directionFound = false;
            if (ani != null) {
                List<Integer> mSec = ani.getMSec();
                long segmentStart = 0L;
                // Segment i runs from the previous entry's absolute time to timeOffset plus entry
                // i; entry 0 only sets the start. With offset 1000, mSec 0, 500, 1500 and time
                // 1800, segment 2 (1500–2500) matches between points 1 and 2.
                for (int i = 0; i < mSec.size(); ++i) {
                    long segmentEnd = this.timeOffset + mSec.get(i).intValue();
                    if (i > 0 && time >= segmentStart && time <= segmentEnd) {
                        Route polyline = this.polyline;
                        if (polyline != null && i < polyline.getPoints().size()) {
                            // linear interpolation between the two polyline points of this time segment
                            GeoPoint fromPoint = this.polyline.getPoints().get(i - 1);
                            GeoPoint toPoint = this.polyline.getPoints().get(i);
                            long fromLatitude = fromPoint.getLatitudeE6();
                            long elapsed = time - segmentStart;
                            int latitudeDelta = toPoint.getLatitudeE6() - fromPoint.getLatitudeE6();
                            long segmentDuration = segmentEnd - segmentStart;
                            // Continuing the example: elapsed 300 of 1000, and a latitude step of
                            // 100,000 adds 30,000, so 50,000,000 becomes 50,030,000; longitude is
                            // computed the same way.
                            long latitude = latitudeDelta * elapsed / segmentDuration + fromLatitude;
                            long fromLongitude = fromPoint.getLongitudeE6();
                            long longitude = elapsed * (toPoint.getLongitudeE6() - fromPoint.getLongitudeE6()) / segmentDuration + fromLongitude;
                            point = new GeoPoint((int)latitude, (int)longitude);
                            // The heading comes from the animation's per-point list; a negative
                            // entry is replaced by the journey's own dirGeo.
                            if (direction != null && direction.length > 0 && ani.getDirGeo() != null && i < ani.getDirGeo().size()) {
                                direction[0] = ani.getDirGeo().get(i);
                                if (direction[0] < 0) {
                                    direction[0] = this.journey.getDirGeo();
                                }
                                this.cachedDirection = direction[0];
                                directionFound = true;
                            }
                            // Stops at the first matching segment that has polyline points;
                            // without them the search goes on to later segments.
                            break;
                        }
                    }
                    segmentStart = segmentEnd;
                }
            }
            // Falls back in order to the reported position, the cached position, then the
            // destination stop's location.
            if (point == null) {
                if (this.getPosition() != null) {
                    point = this.getPosition();
                } else if (this.cachedPosition != null) {
                    point = this.cachedPosition;
                } else if (this.getDestination2() != null && this.getDestination2().getLocation() != null) {
                    point = this.getDestination2().getLocation().getPoint();
                }
            }
            if (point != null) {
                this.cachedPosition = point;
            }
            // The cached heading is used only when no segment supplied a fresh one.
            if (!directionFound && this.cachedDirection != null && direction != null && direction.length > 0) {
                direction[0] = this.cachedDirection;
            }
            return point;
        }
        // Without interpolation nothing is computed; both values come from the caches and are null
        // until an earlier call stored them.
        if (this.cachedDirection != null && direction != null && direction.length > 0) {
            direction[0] = this.cachedDirection;
        }
        return this.cachedPosition;
    }

    @Override
    public IndexedList<RouteKey> getItems() {
        return this.attributeSets;
    }

    @Override
    public Stopover getStart() {
        return this.getStopInfo(2);
    }

    @Override
    public int getDistance() {
        if (this.journey.getDist() == null) {
            return -1;
        }
        return this.journey.getDist();
    }

    @Override
    public RouteMessage getMessage(int index) {
        return null;
    }

    @Override
    public int getMessageCount() {
        // 0 when the journey has no HIM list.
        List<HCIJourneyHimMsg> list = this.journey.getHimL();
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getIndex() {
        // Returns the journey's dirGeo heading.
        return this.journey.getDirGeo();
    }

    @Override
    public void setTime(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public boolean isReady() {
        // Only an explicit true isBase counts; null gives false.
        if (this.journey.getIsBase() != null && this.journey.getIsBase().booleanValue()) {
            return true;
        }
        return false;
    }
}
