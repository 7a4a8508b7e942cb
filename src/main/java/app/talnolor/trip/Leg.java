/*
 * Represents one connection section whose kind comes from record field 8 (transfer, walk, bike,
 * car or deviation), with its values read on demand from the shared ResponseReader by connection,
 * section and journey index. The constructor loads messages and, for walk, bike or car sections
 * that come first or last in the connection, collects stop entries and decodes the coordinate
 * block into a single-geometry Route. getPointCount and getStopsOffset locate data inside the
 * section's variable block, with the stop records placed after the coordinates, and StopInfo reads
 * each stop through them. Other getters derive the icon, type, duration and change rating from
 * record fields and attributes on each call.
 */
package app.talnolor.trip;

import app.common.IconKeyProvider;
import app.push.subscription.Attribute;
import app.push.subscription.RouteResult;
import app.push.subscription.Icon;
import app.push.subscription.IndexedList;
import app.push.subscription.LineInfo;
import app.push.subscription.Route;
import app.push.subscription.RouteMessage;
import app.push.subscription.SectionGeometry;
import app.push.subscription.SimpleLine;
import app.push.subscription.Stop;
import app.push.subscription.Stopover;
import app.push.subscription.TransportSection;
import app.callback2.ProgressListener;
import app.display.ResultList;
import app.core.data.display.StopText;
import app.events.request.RequestError;
import app.push.net.HttpRequest;
import app.util.AppUtils;
import app.hci.util.HciUtils;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ChangeRating;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Leg implements TransportSection
{
    public Route route;

    public final ResponseReader data;
    public final int connIndex;
    public final int sectionIndex;
    public final int journeyIndex;
    public final IconKeyProvider iconMapper;
    public List<RouteMessage> messages;

    /**
     * Each StopInfo holds only its position; all values are read on demand from 12-byte records
     * that begin 2 bytes past getStopsOffset(), with the place at +0, stop number at +2, index at
     * +4, name at +6 and id at +8.
     */
    public class StopInfo implements Stop
    {

        public final int index;

        @Override
        public int getIndex()
        {
            return data.readInt(getStopsOffset() + 2 + index * 12 + 4);
        }

        @Override
        public String getStopId()
        {
            String id = data.readString(data.readInt(getStopsOffset() + 2 + index * 12 + 8));
            // "---" is mapped to null here and in getName.
            return "---".equals(id) ? null : id;
        }

        @Override
        public String getName()
        {
            String name = data.readString(data.readInt(getStopsOffset() + 2 + index * 12 + 6));
            return "---".equals(name) ? null : name;
        }

        @Override
        public IndexedList<Attribute> getAttributes()
        {
            return new ResultList<>();
        }

        public StopInfo(int index)
        {
            this.index = index;
        }

        @Override
        public int getStopNumber()
        {
            return data.readInt(getStopsOffset() + 2 + index * 12 + 2);
        }

        @Override
        public String getPlace()
        {
            return data.readString(data.readInt(getStopsOffset() + 2 + index * 12 + 0));
        }

        @Override
        public int getDistance()
        {
            return 0;
        }

        @Override
        public RouteMessage getMessage(int index)
        {
            return null;
        }

        @Override
        public int getMessageCount()
        {
            return 0;
        }

    }

    public Leg(ResponseReader data, int connIndex, int sectionIndex, int journey, IconKeyProvider mapper)
    {
        this.data = data;
        this.connIndex = connIndex;
        this.sectionIndex = sectionIndex;
        this.journeyIndex = journey;
        this.iconMapper = mapper;
        messages = HciUtils.readBinaryMessages(data, connIndex, sectionIndex);

        // stops and geometry are only read for a first or last individual section
        if (!isShared())
            return;

        // Reached only for shared sections; the stop list comes from one of two sources, depending
        // on bit 0 of the short at 66.
        sections = new Vector<Stop>();
        if ((data.readShort(66) & 1) == 1)
        {
            // Stops are added only when the short at 62 and record field 14 are both positive,
            // with one StopInfo for each entry of the count read at getStopsOffset().
            if (((data.readShort(66) & 1) == 1) && (data.readShort(62) > 0) && (data.readRecordField(connIndex, sectionIndex, 14) > 0))
            {
                int c = data.readInt(getStopsOffset() + 0);
                for (int i = 0; i < c; i++)
                    sections.add(new StopInfo(i));
            }
        }
        else
        {
            // Without that bit, a non-empty record string becomes a single plain-text stop.
            String text = data.readRecordString(connIndex, sectionIndex, 12);
            if (text != null && text.length() > 0)
                sections.add(new StopText(text));
        }

        // coordinates
        if (getPointCount() != 0)
        {
            Vector<GeoPoint> v = new Vector<>();
            // Points are 8 bytes each, starting 2 bytes after field 14 plus the short at 62; x is
            // read at +0 and y at +4, and GeoPoint takes them in the order (y, x).
            int offset = data.readRecordField(connIndex, sectionIndex, 14);
            for (int i = 0; i < getPointCount(); i++)
            {
                int index = offset + data.readShort(62) + 2 + i * 8;
                int x = data.readShort(index + 0);
                int y = data.readShort(index + 4);
                v.add(new GeoPoint(y, x));
            }
            // The route holds one geometry labelled with this section's icon line, which makes
            // isAttached true.
            Route.Builder builder = new Route.Builder();
            builder.add(new SectionGeometry(v, getDestination()));
            route = builder.build();
        }

    }

    public final int getPointCount()
    {
        // Zero at 62 means there is no coordinate block; otherwise the count is the int at the
        // start of that block.
        if (data.readShort(62) == 0)
            return 0;
        int offset = data.readRecordField(connIndex, sectionIndex, 14);
        return data.readInt(offset + data.readShort(62) + 0);
    }

    // stop records follow the block of coordinates
    public final int getStopsOffset()
    {
        // Example: field 14 = 500, a short of 40 at 62 and 3 points give 500 + 40 + 2 + 24 = 566.
        int offset = data.readRecordField(connIndex, sectionIndex, 14);
        return offset + data.readShort(62) + 2 + 8 * getPointCount();
    }

    @Override
    public IndexedList<Attribute> getAttributes()
    {
        return new SectionAttributes(data, connIndex, sectionIndex);
    }

    @Override
    public Icon getIcon()
    {
        Hashtable attr = data.getRecordAttributes(connIndex, sectionIndex);
        String key;
        if ((attr != null) && attr.containsKey("Icon"))
            key = (String) attr.get("Icon");
        else
        {
            // Without an "Icon" attribute the key comes from the GIS type name, and a failed
            // lookup becomes the empty string.
            key = iconMapper.lookupKey(getGisType().toString());
            if (key == null)
                key = "";
        }
        return new SimpleLine(key, "", null, AppUtils.getLineStyle(this));
    }

    @Override
    public Stopover getDepartureStop()
    {
        return StopTimeEntry.departure(data, connIndex, sectionIndex, journeyIndex);
    }

    @Override
    public Stopover getArrivalStop()
    {
        return StopTimeEntry.arrival(data, connIndex, sectionIndex, journeyIndex);
    }

    @Override
    public TalnolorDataTypes.IVGisType getGisType()
    {
        // Record field 8: 3 is a transfer, 1 is individual routing refined by "GisRoutingType"
        // (FOOT, BIKE or CAR, with anything else treated as walk), 4 is a deviation, and other
        // values are unknown.
        int type = data.readRecordField(connIndex, sectionIndex, 8);
        if (type == 3)
            return TalnolorDataTypes.IVGisType.TRANSFER;
        if (type == 1)
        {
            Hashtable<String, String> list = data.getRecordAttributes(connIndex, sectionIndex);
            if (list != null && list.containsKey("GisRoutingType"))
            {
                switch (list.get("GisRoutingType"))
                {
                    case "FOOT":
                        return TalnolorDataTypes.IVGisType.WALK;
                    case "BIKE":
                        return TalnolorDataTypes.IVGisType.BIKE;
                    case "CAR":
                        return TalnolorDataTypes.IVGisType.CAR;
                }
            }
            return TalnolorDataTypes.IVGisType.WALK;
        }
        if (type == 4)
            return TalnolorDataTypes.IVGisType.DEVIATION;
        return TalnolorDataTypes.IVGisType.UNKNOWN;
    }

    @Override
    public boolean isShared()
    {
        // The int at byte 6 of this connection's 12-byte entry from 74 is used as the section
        // count, so with 4 sections last is 3; only section 0 or the last one qualifies, and only
        // when its type is walk, bike or car.
        int last = data.readInt(74 + connIndex * 12 + 6) - 1;
        return (sectionIndex == 0 || sectionIndex == last) && getGisType() != TalnolorDataTypes.IVGisType.TRANSFER && getGisType() != TalnolorDataTypes.IVGisType.DEVIATION && getGisType() != TalnolorDataTypes.IVGisType.UNKNOWN;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public boolean isRoundTrip()
    {
        Hashtable params = data.getRecordAttributes(connIndex, sectionIndex);
        if (params != null)
        {
            // Only an exact "Hide" value of "1" gives true.
            String s = (String) params.get("Hide");
            if (s != null && s.equals("1"))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public LineInfo getDestination()
    {
        return (SimpleLine) getIcon();
    }

    @Override
    public LineInfo getOrigin()
    {
        return getDestination();
    }

    @Override
    public int getDuration()
    {
        // Minutes between record fields 0 and 4, packed by fromHM.
        return fromHM(HciUtils.minutesBetween(data.readRecordField(connIndex, sectionIndex, 4), data.readRecordField(connIndex, sectionIndex, 0)));
    }

    /**
     * For example, 75 minutes give 1 hour, 15 minutes and 0 days, so the result is 115.
     */
    private int fromHM(int minutes)
    {
        int hours = minutes / 60;
        int mins = minutes % 60;
        int days = hours / 24;
        hours = hours % 24;
        return (days * 100 + hours) * 100 + mins;
    }

    @Override
    public Route getRoute()
    {
        return route;
    }

    @Override
    public int getDistance()
    {
        return -1;
    }

    @Override
    public int getStopCount()
    {
        return -1;
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public RouteMessage getMessage(int index)
    {
        return messages.get(index);
    }

    @Override
    public int getMessageCount()
    {
        return messages.size();
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public ChangeRating getChangeRating()
    {
        if (!data.hasExtended())
            return ChangeRating.NO_INFO;
        // Same low-three-bit mapping as in Departure, taken from the short at byte 8 of this
        // section's record.
        switch (data.readShort(journeyIndex + data.getBaseOffset() + sectionIndex * data.getRecordSize() + 8) & 7)
        {
            case 2:
                return ChangeRating.UNLIKELY;
            case 1:
                return ChangeRating.IMPOSSIBLE;
            case 4:
                return ChangeRating.REACHABLE;
            case 5:
                return ChangeRating.GUARANTEED;
            default:
                return ChangeRating.NO_INFO;
        }
    }

    @Override
    public int getMaxAltitude()
    {
        return -1;
    }

    @Override
    public int getMinAltitude()
    {
        return -1;
    }

    @Override
    public int getArrivalDelay()
    {
        return -1;
    }

    @Override
    public boolean isMatching(boolean others)
    {
        return false;
    }

    /**
     * Completes synchronously on the caller's thread, without using the factory.
     */
    @Override
    public void attach(HttpRequest factory, ProgressListener listener)
    {
        // no additional information to be loaded
        listener.onSuccess(new RequestError(RequestError.ErrorCode.UNKNOWN, ""));
    }

    @Override
    public boolean isAttached()
    {
        return route != null;
    }

    @Override
    public int getIndex()
    {
        return 0;
    }

    @Override
    public RouteResult getStops2()
    {
        return null;
    }

    @Override
    public String getLineName()
    {
        return null;
    }

    @Override
    public void setStops(Vector<Stop> stops)
    {
        // Replaces the list built in the constructor; isEmpty2 reports whether a list is set.
        sections = stops;
    }

    @Override
    public Vector<Stop> getStops()
    {
        return sections;
    }

    @Override
    public void setRoute(Route route)
    {
        this.route = route;
    }

    @Override
    public boolean isEmpty2()
    {
        // True whenever a list is set, even an empty one.
        return sections != null;
    }

    /**
     * Null unless the constructor filled it for a shared section or setStops was called.
     */
    public Vector<Stop> sections;

}
