package app.trip;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import app.common.IconKeyProvider;
import app.push.subscription.TalnolorDateTime;
import app.talnolor.trip.ResponseReader;
import app.talnolor.trip.StopTimeEntry;

/**
 * The connections shown from an offline plan. Every connection of the plan is a template, sorted
 * by its departure time (useRawTime) or by the time of day of its arrival; sections holds the
 * placed connections (a template on a day) in time order, and paging adds to it under the
 * buffer's lock.
 */
public class TripBuffer {
    public final ResponseReader reader;
    public final IconKeyProvider context;
    public final boolean useRawTime;
    /** The plan's first day: reader day indices are days since 1980 minus this. */
    public final int dayOffset;
    public final TripSection[] sectionTemplates;
    public final int templateCount;
    public TripSection[] sections = new TripSection[0];
    public int count;

    public TripBuffer(ResponseReader reader, IconKeyProvider context, boolean useRawTime) {
        this.reader = reader;
        this.context = context;
        this.useRawTime = useRawTime;
        this.dayOffset = reader.getFirstIndex();
        int n = Math.max(reader.getConnectionCount(), 0);
        TripSection[] templates = new TripSection[n];
        for (int i = 0; i < n; i++) {
            templates[i] = new TripSection(reader, i, context);
        }
        Arrays.sort(templates, Comparator.comparingInt(this::templateTime));
        this.sectionTemplates = templates;
        this.templateCount = n;
    }

    /** The time of day (HHMM) a template is sorted and searched by. */
    public int templateTime(TripSection template) {
        return useRawTime ? ((StopTimeEntry) template.getDeparture()).rawTime
                : ((StopTimeEntry) template.getArrival()).encodedTime % 2400;
    }

    /**
     * Places the first connections at or after time: up to 3, or all within 48 hours, keeping
     * connections of equal time together, as paging later does. Templates not running on a day
     * are skipped.
     */
    public synchronized void initialize(TalnolorDateTime time) {
        Vector<TripSection> placed = new Vector<>();
        if (templateCount > 0) {
            if (time == null) {
                time = new TalnolorDateTime();
            }
            int day = time.daysSince1980();
            int hourMin = time.getHourMinute();
            int template = -1;
            for (int i = 0; i < templateCount; i++) {
                if (templateTime(sectionTemplates[i]) >= hourMin) {
                    template = i;
                    break;
                }
            }
            if (template == -1) {
                template = 0;
                day++;
            }
            int first = templateTime(sectionTemplates[template]);
            TalnolorDateTime next = TalnolorDateTime.ofHourMinute(day, first);
            int lastDay = -1;
            int last = -1;
            while ((placed.size() < 3 && next.getMinutes() <= time.getMinutes() + 2880) || (lastDay == day && last == first)) {
                int days = useRawTime ? 0 : ((StopTimeEntry) sectionTemplates[template].getArrival()).encodedTime / 2400;
                if (reader.accepts(sectionTemplates[template].index, day - days - dayOffset)) {
                    TripSection section = new TripSection(reader, sectionTemplates[template].index, context);
                    section.setDay(day - days);
                    placed.addElement(section);
                }
                lastDay = day;
                template++;
                if (template == templateCount) {
                    day++;
                    template = 0;
                }
                last = first;
                first = templateTime(sectionTemplates[template]);
                next = TalnolorDateTime.ofHourMinute(day, first);
            }
        }
        sections = new TripSection[placed.size()];
        placed.copyInto(sections);
        count = sections.length;
    }
}
