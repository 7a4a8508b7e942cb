/*
 * Wraps one section of one connection inside a binary trip response held by ResponseReader and
 * exposes it as an ExtendedSection whose values are read on demand from byte offsets. connIndex,
 * sectionIndex and journeyIndex together locate the section's records, and every getter recomputes
 * its offsets from them, so these three must match the loaded response. Messages are decoded once
 * in the constructor, while route and messageState are filled in later through setRoute and
 * setTitle. attach and bind start network requests that report through a ProgressListener, and
 * bind's ResultListener updates the pending flag that isPrimary returns.
 */
package app.talnolor.trip;

import app.common.IconKeyProvider;
import app.push.subscription.Attribute;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Icon;
import app.push.subscription.IndexedList;
import app.push.subscription.Journey;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.Route;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Connection2;
import app.push.subscription.SectionList;
import app.push.subscription.SimpleLine;
import app.push.subscription.Stopover;
import app.common.Titled;
import app.callback2.ProgressListener;
import app.display.ResultEntry;
import app.display.ResultList;
import app.push.subscription.display.IdentifierData;
import app.events.request.RequestError;
import app.push.net.HttpRequest;
import app.hci.util.HciUtils;

import de.talnolor.data.TalnolorDataTypes.ChangeRating;
import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.data.Platform;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Departure implements ExtendedSection
{
    /**
     * Set through setRoute; isAttached reports whether it is non-null.
     */
    public Route route;

    public Journey info;
    /**
     * Returned by isPrimary; ResultListener sets it to false on success and to true when the
     * request finishes.
     */
    public boolean pending;
    /**
     * Read once in the constructor; getMessage and getMessageCount index this list directly.
     */
    public List<RouteMessage> messages;
	public final IconKeyProvider iconMapper;
    /**
     * -1 means no fixed day, and getDate then scans the validity range for the first day the stop
     * flag is set; any other value is used directly as the day number.
     */
    public int positionIndex;
    public ResponseReader data;
    public int connIndex;
    public int journeyIndex;
    public int sectionIndex;
    /**
     * Stored by setTitle and returned unchanged by getTitle.
     */
    public Titled messageState;

    public Departure(ResponseReader data, int connIndex, int sectionIndex, int journeyIndex, IconKeyProvider iconMapper)
    {
        this.data = data;
        this.pending = false;
        this.positionIndex = -1;
        this.connIndex = connIndex;
        this.sectionIndex = sectionIndex;
        this.journeyIndex = journeyIndex;
		this.iconMapper = iconMapper;
		// Messages are decoded eagerly from the same connection and section indices that every
		// getter uses.
		messages = HciUtils.readBinaryMessages(data, connIndex, sectionIndex);
    }

    /**
     * Looks the name up in this section's attribute table and returns the trimmed value; a missing
     * table, missing key or whitespace-only value all give the empty string, never null, which the
     * length checks in getIcon rely on.
     */
    public final String getAttribute(String name)
    {
        Hashtable params = data.getRecordAttributes(connIndex, sectionIndex);
        if (params != null)
        {
            String s = (String) params.get(name);
            if (s != null && !s.trim().equals(""))
            {
                return s.trim();
            }
        }
        return "";
    }

    public final String getTextField(int field)
    {
        // Connection entries are 12 bytes apart starting at 74; the short at byte 2 of this
        // connection's entry is added to 74 to reach its section block, whose entries are 20 bytes
        // apart. For connIndex 1 that short is read at 88, and field is a byte offset inside the
        // section entry holding a string reference.
        int offset = 74 + data.readShort(74 + connIndex * 12 + 2);
        return data.readString(data.readInt(offset + sectionIndex * 20 + field));
    }

    @Override
    public TalnolorDateTime getDate()
    {
        // Example: with first day 100, last day 102 and the stop flag set only for i = 1, the loop
        // stops at 1 and day 101 is returned; if no day is flagged the result is null.
        if (positionIndex == -1)
        {
            int first = data.getFirstIndex();
            int last = data.getLastIndex();
            int length = last - first + 1;

            int i = 0;
            while (i < length && !data.isStopSet(connIndex, i))
                i++;

            if (i < length)
                return TalnolorDateTime.fromDays(first + i);
            else
                return null;
        }
        else
            return TalnolorDateTime.fromDays(positionIndex);
    }

    @Override
    public Connection2 getProductStatus()
    {
        return null;
    }

    @Override
    public Journey getAllStops()
    {
        return info;
    }

    @Override
    public boolean isOpen()
    {
        return true;
    }

    @Override
    public boolean isMatching(boolean others)
    {
        return false;
    }

    @Override
    public boolean isPartial()
    {
        return true;
    }

    @Override
    public ProblemState getProblemState()
    {
        // Without the extended block there are no status flags, so the section is reported as on
        // time.
        if (!data.hasExtended())
            return ProblemState.INTIME;
        // Reads the flag short at byte 8 of this section's record in the extended block;
        // getChangeRating reads the same short and uses only its low three bits.
        int s = data.readShort(data.getBaseOffset() + journeyIndex + sectionIndex * data.getRecordSize() + 8);
        if ((s & 0x20) == 0x20 || (s & 0x10) == 0x10)
            //journey has been cancelled
            return ProblemState.CANCEL;
        return ProblemState.INTIME;
    }

    @Override
    public LineInfo getDestination()
    {
        // getIcon always builds a SimpleLine, so the cast holds; getOrigin returns this same
        // value.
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
        // Takes the minutes between record fields 0 and 4 and packs them into days, hours and
        // minutes via fromHM.
        return fromHM(HciUtils.minutesBetween(data.readRecordField(connIndex, sectionIndex, 4), data.readRecordField(connIndex, sectionIndex, 0)));
    }

    /**
     * Packs minutes into a DDHHMM-style integer: 1505 minutes give 25 hours and 5 minutes, that is
     * 1 day and 1 hour, so (1*100+1)*100+5 = 10105.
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
    public int getProgressPercent()
    {
        return -1;
    }

    @Override
    public int getStopCount()
    {
        return -1;
    }

    @Override
    public Stopover getStop(int stop)
    {
        // Index 0 is the departure and getNumberOfStops() - 1 is the arrival. Between them, stop - 1
        // selects an intermediate record.
        if (stop == 0)
            return getDepartureStop();
        else if (stop == getNumberOfStops() - 1)
            return getArrivalStop();
        else
        {
            // stops is the zero-based intermediate record; the stop table starts at the short read
            // from offset 54 and uses 14-byte records with the name reference at 0, the id at 2
            // and further ids at 6 and 10.
            int stops = stop - 1;
            String name = data.readString(data.readInt(data.readShort(54) + 14 * data.getStopRecord(journeyIndex, sectionIndex, stops) + 0));
            int id = data.readShort(data.readShort(54) + 14 * data.getStopRecord(journeyIndex, sectionIndex, stops) + 2);
            int idx = data.getStopRecord(journeyIndex, sectionIndex, stops);
            int sid = data.readShort(data.readShort(54) + 14 * idx + 6);
            int eid = data.readShort(data.readShort(54) + 14 * idx + 10);
            // The section's first time-entry index is stored as an int at byte 12 of its record,
            // and adding stops selects this stop's entry. Entries are getEntryCount() bytes apart,
            // with the departure half at +0 and the arrival half at +12.
            int index = data.readInt(data.getBaseOffset() + journeyIndex + sectionIndex * data.getRecordSize() + 12) + stops;
            String deppos = data.readString(data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 0 + 4));
            String arrpos = data.readString(data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 12 + 4));
            String depReal = data.readString(data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 0 + 6));
            String arrReal = data.readString(data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 12 + 6));
            Hashtable<String, String> attr = data.getRecordAttributes(connIndex, sectionIndex);
            // Only the exact attribute value "1" marks delays as approximate, and the flag is
            // applied to both the departure and arrival halves.
            boolean approximate = (attr != null && "1".equals(attr.get("approxDelay")));
            int depdelay = data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 0 + 2);
            // 65535 (Short.MAX_VALUE * 2 + 1) is mapped to -1; the arrival delay and arrival
            // status also become -1 whenever the extended block is missing.
            if (depdelay == Short.MAX_VALUE * 2 + 1)
                depdelay = -1;
            int arrdelay = data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 12 + 2);
            if (!data.hasExtended() || arrdelay == Short.MAX_VALUE * 2 + 1)
                arrdelay = -1;
            int depragflag = data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 0 + 0);
            if (depragflag == Short.MAX_VALUE * 2 + 1)
                depragflag = -1;
            int arrragflag = data.readInt(data.getSectionOffset() + data.getEntryCount() * index + 12 + 0);
            if (!data.hasExtended() || arrragflag == Short.MAX_VALUE * 2 + 1)
                arrragflag = -1;
            StopTimeEntry entry = new StopTimeEntry(name, id, sid, eid);
            entry.approximate = approximate;
            // The string at +6 becomes the planned platform and the string at +4 becomes the
            // current platform.
            entry.plannedPlatform = new Platform(StopTimeEntry.normalizePlatform(depReal));
            // A change is flagged only when the extended block is present and the arrival-side
            // string is not "---" and differs from the departure-side one.
            entry.plannedPlatformChanged = data.hasExtended() && !"---".equals(arrReal) && !arrReal.equals(depReal);
            entry.otherDelay = arrdelay;
            entry.delay = depdelay;
            entry.approximateOther = approximate;
            entry.platform = new Platform(StopTimeEntry.normalizePlatform(deppos));
            entry.platformChanged = data.hasExtended() && !"---".equals(arrpos) && !arrpos.equals(deppos);
            entry.otherStatus = arrragflag;
            entry.status = depragflag;
            return entry;
        }
    }

    @Override
    public Stopover getDepartureStop()
    {
        // Built by StopTimeEntry from the same indices; getStop returns this at position 0 and the
        // arrival stop at getNumberOfStops() - 1.
        return StopTimeEntry.departure(data, connIndex, sectionIndex, journeyIndex);
    }

    @Override
    public Stopover getArrivalStop()
    {
        return StopTimeEntry.arrival(data, connIndex, sectionIndex, journeyIndex);
    }

    @Override
    public Part getPart(int index)
    {
        return null;
    }

    @Override
    public SectionList getOptions()
    {
        return null;
    }

    @Override
    public RouteMessage getMessage(int index)
    {
        // An index outside 0..getMessageCount() - 1 makes List.get throw
        // IndexOutOfBoundsException.
        return messages.get(index);
    }

    @Override
    public int getMessageCount()
    {
        return messages.size();
    }

    @Override
    public boolean isPrimary()
    {
        return pending;
    }

    @Override
    public boolean isAttached()
    {
        // got reference to route
        return (route != null);
    }

    @Override
    public boolean isCancelled()
    {
        // Only an "ABO" value of "no", in any letter case, gives false; a missing table or key
        // gives true.
        Hashtable<String, String> params = data.getRecordAttributes(connIndex, sectionIndex);
        if (params != null)
        {
            String val = params.get("ABO");
            if (val != null && val.equalsIgnoreCase("no"))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public ChangeRating getChangeRating()
    {
        if (!data.hasExtended())
            return ChangeRating.NO_INFO;
        // Low three bits: 1 impossible, 2 unlikely, 4 reachable, 5 guaranteed; 0, 3, 6 and 7 give
        // NO_INFO.
        switch (data.readShort(data.getBaseOffset() + journeyIndex + sectionIndex * data.getRecordSize() + 8) & 7)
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
    public void attach(final HttpRequest factory, final ProgressListener listener)
    {
        // A new DepartureLoader is made on each call from this section's connection index and icon
        // mapper, and the request is executed at once with no arguments.
        factory.createRequest(data, new DepartureLoader(data, connIndex, iconMapper), sectionIndex, this, listener).execute(new Void[0]);
    }

    @Override
    public String getDescription()
    {
        return getName();
    }

    @Override
    public String getFooter()
    {
        return getLine();
    }

    @Override
    public String getLine()
    {
        return getAttribute("Line");
    }

    @Override
    public String getCategory()
    {
        return getAttribute("Category");
    }

    @Override
    public IdentifierData getInfo()
    {
        // Identifies the section by its departure stop and the day from getDate, which is null
        // when no running day is flagged.
        return new IdentifierData(IdentifierData.Origin.UNKNOWN, null, getDepartureStop(), getDate());
    }

    @Override
    public int getProductClass()
    {
        if (data.hasDirection())
        {
            // Record field 16 indexes the direction attribute table, which getSummary also reads
            // for "Direction".
            int recIndex = data.readRecordField(connIndex, sectionIndex, 16);
            try
            {
                // A missing or non-numeric "Class" value makes the parse throw, and the catch
                // returns 0.
                return Integer.parseInt(data.getAttributeValue(recIndex, "Class"));
            }
            catch (Exception e)
            {
                return 0;
            }
        }
        else
            return 0;
    }

    @Override
    public String getNumber()
    {
        return getAttribute("Number");
    }

    @Override
    public String getOperator()
    {
        // Unlike getAttribute, this returns the raw value, or null when the table or the key is
        // missing.
        Hashtable params = data.getRecordAttributes(connIndex, sectionIndex);
        if (params != null)
            return (String) params.get("Operator");
        else
            return null;
    }

    @Override
    public boolean isLast()
    {
        // True whenever the response carries any time entries, independent of this section's
        // indices.
        return data.getEntryCount() > 0;
    }

    @Override
    public int getDistance()
    {
        return -1;
    }

    @Override
    public IndexedList<RouteKey> getSections()
    {
        return new ResultList<RouteKey>();
    }

    @Override
    public String getAdminCode()
    {
        Hashtable params = data.getRecordAttributes(connIndex, sectionIndex);
        if (params != null)
            return (String) params.get("AdminCode");
        return null;
    }

    @Override
    public IndexedList<String> getOperators()
    {
        ResultList<String> list = new ResultList<String>();
        list.add(getName());
        return list;
    }

    @Override
    public IndexedList<String> getProductNames()
    {
        ResultList<String> list = new ResultList<String>();
        list.add(getNumber());
        return list;
    }

    /**
     * Trims the text and removes the first matching prefix, checked in array order; for example "
     * nach X " becomes "X". null is passed through, and text without a prefix is returned trimmed.
     */
    public static String stripDirection(String prefixText)
    {
        if (prefixText == null)
            return null;
        final String prefixes[] =
        {
            "Dir. ", "nach "
        };
        prefixText = prefixText.trim();
        for (String prefix : prefixes)
        {
            if (prefixText.startsWith(prefix))
                return prefixText.substring(prefix.length());
        }
        return prefixText;
    }

    @Override
    public int getLastPassedStopIndex()
    {
        return -1;
    }

    @Override
    public int getIndex()
    {
        return 0;
    }

    @Override
    public String getName()
    {
        // Text field 10 holds the name; each pass deletes one character of the first double space,
        // so "A   B" shrinks to "A B" before the final trim.
        StringBuilder text = new StringBuilder(getTextField(10).trim());
        String s;
        while ((s = text.toString()).indexOf("  ") != -1)
            text.deleteCharAt(s.indexOf("  "));
        return text.toString().trim();
    }

    @Override
    public IndexedList<String> getLineNames()
    {
        ResultList title = new ResultList<>();
        // When there is no summary, an empty list is returned.
        String name = getSummary();
        if (name != null)
        {
            ResultEntry entry = new ResultEntry<>(name);
            title.entries.add(entry);
        }
        return title;
    }

    @Override
    public String getSummary()
    {
        String name;
        // With a direction table the "Direction" attribute is used, otherwise text field 16; in
        // both cases the direction prefix is stripped and "---" becomes null.
        if (data.hasDirection())
        {
            int dirIndex = data.readRecordField(connIndex, sectionIndex, 16);
            name = stripDirection(data.getAttributeValue(dirIndex, "Direction"));
        }
        else if (getTextField(16) != null)
        {
            name = stripDirection(getTextField(16).trim());
        }
        else
            name = null;
        if ("---".equals(name))
            name = null;
        return name;
    }

    @Override
    public String getLineId()
    {
        return null;
    }

    @Override
    public List<String> getNotes()
    {
        return new ArrayList<String>();
    }

    @Override
    public Icon getIcon()
    {
        Hashtable attr = data.getRecordAttributes(connIndex, sectionIndex);
        String key;
        // An explicit "Icon" attribute takes precedence; otherwise the mapper derives a key from
        // this section.
        if ((attr != null) && attr.containsKey("Icon"))
            key = (String) attr.get("Icon");
        else
            key = iconMapper.getIconKey(this);
        String text = getLine();
        // The label falls back from Line to Category to the name; getAttribute returns empty
        // strings rather than null, so the length checks cannot throw.
        String type = text.length() == 0 ? this.getCategory() : text;
        return new SimpleLine(key, type.length() == 0 ? getName() : type, getName());
    }

    @Override
    public int getNumberOfStops()
    {
        // Without time entries only the departure and arrival exist; otherwise the intermediate
        // count at byte 14 of the record is added to those two, so 3 intermediates give 5.
        if (data.getEntryCount() <= 0)
            return 2;
        return data.readInt(data.getBaseOffset() + journeyIndex + sectionIndex * data.getRecordSize() + 14) + 2;
    }

    @Override
    public Titled getTitle()
    {
        return messageState;
    }

    @Override
    public String getHeadline()
    {
        return null;
    }

    @Override
    public void setRoute(Route route)
    {
        this.route = route;
    }

    @Override
    public void setTitle(Titled s) {
        messageState = s;
    }

    @Override
    public String getCode()
    {
        return null;
    }

    // tracks whether a refresh is in progress
    public class ResultListener implements ProgressListener
    {
        public ProgressListener cb;

        public ResultListener(ProgressListener l)
        {
            cb = l;
        }

        @Override
        public void onSuccess(RequestError error)
        {
            // The flag is cleared before the call is forwarded, so the wrapped listener already
            // sees the new isPrimary value.
            pending = false;
            cb.onSuccess(error);
        }

        @Override
        public void onFinish()
        {
            // Set before forwarding, so the wrapped listener already sees the new isPrimary value.
            pending = true;
            cb.onFinish();
        }
    }

    @Override
    public void bind(HttpRequest factory, ProgressListener listener)
    {
        // Wraps the caller's listener so that pending is updated before each callback is passed
        // on.
        factory.createTask(true, this, new ResultListener(listener)).execute(new Void[0]);
    }

    @Override
    public IndexedList<Attribute> getAttributes()
    {
        // Each call returns a new attribute view over the same reader and indices.
        return new SectionAttributes(data, connIndex, sectionIndex);
    }

    @Override
    public int getIndex2()
    {
        return 0;
    }
}
