// Stand-in for the journey planner server that can't be had: journeys and connections computed from the timetable.
package stubs.hci;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Searches the timetable. Times are minutes relative to midnight of a base date (they may be
 * negative or pass 1440); a trip runs on a service day and its times are minutes after that
 * day's midnight.
 */
public final class Planner {

    /** One run of a pattern on a service day. */
    public static final class Trip {
        public final Timetable.Pattern pattern;
        public final int start;
        public final LocalDate day;

        public Trip(Timetable.Pattern pattern, int start, LocalDate day) {
            this.pattern = pattern;
            this.start = start;
            this.day = day;
        }

        /** Minutes after the service day's midnight at stop position i. */
        public int time(int i) {
            return start + pattern.offsets[i];
        }

        /** Minutes relative to the base date's midnight at stop position i. */
        public int time(int i, LocalDate base) {
            return (int) (day.toEpochDay() - base.toEpochDay()) * 1440 + time(i);
        }

        /** The journey id: pattern, start minute and service day. */
        public String jid() {
            return "J|" + pattern.index + "|" + start + "|" + Hci.date(day);
        }
    }

    /** A place a search starts or ends at: a stop, or a point (address, coordinates). */
    public static final class Place {
        public final String name;
        public final double lat;
        public final double lon;
        public final Timetable.Stop stop;

        public Place(String name, double lat, double lon, Timetable.Stop stop) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.stop = stop;
        }

        public static Place of(Timetable.Stop s) {
            return new Place(s.name, s.lat, s.lon, s);
        }

        public int x() {
            return (int) Math.round(lon * 1e6);
        }

        public int y() {
            return (int) Math.round(lat * 1e6);
        }
    }

    /** A part of a connection: a ride on a trip from one stop position to a later one, or a walk. */
    public static final class Leg {
        public final Trip trip;
        public final int from;
        public final int to;
        public final Place walkFrom;
        public final Place walkTo;
        public final int dep;
        public final int arr;
        public final int dist;

        Leg(Trip trip, int from, int to, Place walkFrom, Place walkTo, int dep, int arr, int dist) {
            this.trip = trip;
            this.from = from;
            this.to = to;
            this.walkFrom = walkFrom;
            this.walkTo = walkTo;
            this.dep = dep;
            this.arr = arr;
            this.dist = dist;
        }

        public boolean isWalk() {
            return trip == null;
        }
    }

    /** A connection: its legs, departure and arrival relative to the base date. */
    public static final class Connection {
        public final LocalDate base;
        public final List<Leg> legs = new ArrayList<>();

        Connection(LocalDate base) {
            this.base = base;
        }

        public int dep() {
            return legs.get(0).dep;
        }

        public int arr() {
            return legs.get(legs.size() - 1).arr;
        }

        public int changes() {
            int rides = 0;
            for (Leg l : legs) {
                if (!l.isWalk()) {
                    rides++;
                }
            }
            return Math.max(0, rides - 1);
        }

        public int dist() {
            int d = 0;
            for (Leg l : legs) {
                d += l.dist;
            }
            return d;
        }
    }

    /** How a trip search selects among the connections found. */
    public enum Mode {
        /** Departing at or after the time, earliest first. */
        DEPART_AFTER,
        /** Arriving at or before the time, latest arrivals. */
        ARRIVE_BEFORE,
        /** Departing before the time (scrolling back), latest departures. */
        DEPART_BEFORE
    }

    private final Timetable t;

    public Planner(Timetable t) {
        this.t = t;
    }

    /** The runs of all patterns on the service days from base-1 to base+1. */
    public List<Trip> tripsAround(LocalDate base) {
        List<Trip> trips = new ArrayList<>();
        for (int d = -1; d <= 1; d++) {
            LocalDate day = base.plusDays(d);
            for (Timetable.Pattern p : t.patterns) {
                for (int s : p.starts) {
                    trips.add(new Trip(p, s, day));
                }
            }
        }
        return trips;
    }

    /** The trip a journey id names, or null. */
    public Trip tripOf(String jid) {
        if (jid == null) {
            return null;
        }
        String[] p = jid.split("\\|");
        if (p.length != 4 || !"J".equals(p[0])) {
            return null;
        }
        try {
            int pi = Integer.parseInt(p[1]);
            int start = Integer.parseInt(p[2]);
            LocalDate day = Hci.parseDate(p[3]);
            if (pi < 0 || pi >= t.patterns.size() || day == null) {
                return null;
            }
            Timetable.Pattern pattern = t.patterns.get(pi);
            for (int s : pattern.starts) {
                if (s == start) {
                    return new Trip(pattern, start, day);
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static final class Access {
        final Timetable.Stop stop;
        final int minutes;
        final int dist;

        Access(Timetable.Stop stop, int minutes, int dist) {
            this.stop = stop;
            this.minutes = minutes;
            this.dist = dist;
        }
    }

    /** The stops a place reaches: itself, or the stops within walking distance. */
    private List<Access> access(Place p) {
        List<Access> result = new ArrayList<>();
        if (p.stop != null) {
            result.add(new Access(p.stop, 0, 0));
            return result;
        }
        for (Timetable.Stop s : t.stopsNear(p.x(), p.y(), t.maxWalkMetres)) {
            int d = Timetable.distance(p.lat, p.lon, s.lat, s.lon);
            result.add(new Access(s, t.walkMinutes(d), d));
            if (result.size() == 3) {
                break;
            }
        }
        return result;
    }

    /** The most rides a connection takes (changes + 1). */
    static final int MAX_RIDES = 4;

    /**
     * Connections between two places, selected by mode around the time (minutes relative to
     * base), at most max; with at most MAX_RIDES - 1 changes. filterCls is a product class mask (0 = all).
     */
    public List<Connection> search(Place from, Place to, LocalDate base, int time, Mode mode, int max, int filterCls) {
        return search(from, to, base, time, mode, max, filterCls, null, null, null);
    }

    /**
     * As above; a connection must pass every via stop (where given) and none of the avoided
     * stops, and ride only lines the line filter lets through (null: all lines).
     */
    public List<Connection> search(Place from, Place to, LocalDate base, int time, Mode mode, int max, int filterCls,
            List<Timetable.Stop> vias, List<Timetable.Stop> avoid, Predicate<Timetable.Line> lines) {
        List<Connection> all = new ArrayList<>();
        List<Access> origins = access(from);
        List<Access> targets = access(to);
        List<Trip> trips = tripsAround(base);
        for (Access o : origins) {
            for (Trip trip : trips) {
                if (!allowed(trip, filterCls) || (lines != null && !lines.test(trip.pattern.line))) {
                    continue;
                }
                int i = trip.pattern.indexOf(o.stop.index);
                if (i < 0 || i == trip.pattern.stops.length - 1) {
                    continue;
                }
                int dep = trip.time(i, base);
                boolean inWindow = mode == Mode.DEPART_AFTER ? dep >= time - 120 && dep <= time + 720
                        : dep >= time - 720 && dep <= time + 60;
                if (!inWindow) {
                    continue;
                }
                // the earliest arrival at each stop by number of rides, so that changing on
                // goes only where it arrives sooner than with as few rides or fewer
                int[][] reached = new int[MAX_RIDES + 1][t.stops.size()];
                for (int[] r : reached) {
                    java.util.Arrays.fill(r, Integer.MAX_VALUE);
                }
                for (int j = i + 1; j < trip.pattern.stops.length; j++) {
                    reached[1][trip.pattern.stops[j]] = trip.time(j, base);
                }
                for (int j = i + 1; j < trip.pattern.stops.length; j++) {
                    int arr = trip.time(j, base);
                    Timetable.Stop x = t.stops.get(trip.pattern.stops[j]);
                    Access target = find(targets, x);
                    List<Leg> rides = new ArrayList<>();
                    rides.add(ride(trip, i, j, base));
                    if (target != null) {
                        all.add(build(base, from, to, o, target, rides));
                        continue;
                    }
                    change(all, base, from, to, o, targets, rides, x, arr, filterCls, lines, reached);
                }
            }
        }
        List<Connection> kept = new ArrayList<>();
        for (Connection c : all) {
            boolean ok = true;
            if (vias != null) {
                for (Timetable.Stop v : vias) {
                    ok &= passes(c, v);
                }
            }
            if (avoid != null) {
                for (Timetable.Stop v : avoid) {
                    ok &= !passes(c, v);
                }
            }
            if (ok) {
                kept.add(c);
            }
        }
        List<Connection> best = pareto(kept);
        List<Connection> picked = new ArrayList<>();
        switch (mode) {
            case DEPART_AFTER:
                for (Connection c : best) {
                    if (c.dep() >= time && picked.size() < max) {
                        picked.add(c);
                    }
                }
                break;
            case ARRIVE_BEFORE:
                for (Connection c : best) {
                    if (c.arr() <= time) {
                        picked.add(c);
                    }
                }
                picked.sort(Comparator.comparingInt(Connection::arr));
                while (picked.size() > max) {
                    picked.remove(0);
                }
                picked.sort(Comparator.comparingInt(Connection::dep));
                break;
            case DEPART_BEFORE:
                for (Connection c : best) {
                    if (c.dep() < time) {
                        picked.add(c);
                    }
                }
                while (picked.size() > max) {
                    picked.remove(0);
                }
                break;
        }
        return picked;
    }

    /** Whether a ride of the connection stops at the stop (boarding, riding through or leaving). */
    static boolean passes(Connection c, Timetable.Stop stop) {
        for (Leg leg : c.legs) {
            if (!leg.isWalk()) {
                for (int i = leg.from; i <= leg.to; i++) {
                    if (leg.trip.pattern.stops[i] == stop.index) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean allowed(Trip trip, int filterCls) {
        return filterCls == 0 || (trip.pattern.line.cls & filterCls) != 0;
    }

    private static Access find(List<Access> list, Timetable.Stop s) {
        for (Access a : list) {
            if (a.stop.index == s.index) {
                return a;
            }
        }
        return null;
    }

    /** The earliest run of the pattern leaving position k at or after the time (relative to base). */
    public Trip earliest(Timetable.Pattern p, int k, int time, LocalDate base) {
        Trip best = null;
        int bestTime = Integer.MAX_VALUE;
        for (int d = -1; d <= 1; d++) {
            LocalDate day = base.plusDays(d);
            for (int s : p.starts) {
                int at = d * 1440 + s + p.offsets[k];
                if (at >= time && at < bestTime) {
                    bestTime = at;
                    best = new Trip(p, s, day);
                }
            }
        }
        return best;
    }

    /**
     * Changes at x (reached by the rides at arr) onto the earliest reachable run of every pattern
     * not ridden yet; each ride to the target is a connection, and a ride that arrives sooner
     * somewhere changes on there while rides are left.
     */
    private void change(List<Connection> all, LocalDate base, Place from, Place to, Access o, List<Access> targets,
            List<Leg> rides, Timetable.Stop x, int arr, int filterCls, Predicate<Timetable.Line> lines, int[][] reached) {
        for (Timetable.Pattern p2 : t.patterns) {
            if (ridden(rides, p2) || (filterCls != 0 && (p2.line.cls & filterCls) == 0)
                    || (lines != null && !lines.test(p2.line))) {
                continue;
            }
            int k = p2.indexOf(x.index);
            if (k < 0 || k == p2.stops.length - 1) {
                continue;
            }
            Trip next = earliest(p2, k, arr + t.minChangeMinutes, base);
            if (next == null) {
                continue;
            }
            for (int m = k + 1; m < p2.stops.length; m++) {
                Timetable.Stop y = t.stops.get(p2.stops[m]);
                List<Leg> more = new ArrayList<>(rides);
                more.add(ride(next, k, m, base));
                Access target2 = find(targets, y);
                if (target2 != null && target2.stop.index != o.stop.index) {
                    all.add(build(base, from, to, o, target2, more));
                    break;
                }
                int at = next.time(m, base);
                if (more.size() < MAX_RIDES && y.index != o.stop.index && sooner(reached, more.size(), y.index, at)) {
                    reached[more.size()][y.index] = at;
                    change(all, base, from, to, o, targets, more, y, at, filterCls, lines, reached);
                }
            }
        }
    }

    /** Whether no connection with as many rides or fewer reached the stop by the time. */
    private static boolean sooner(int[][] reached, int rides, int stop, int time) {
        for (int n = 1; n <= rides; n++) {
            if (reached[n][stop] <= time) {
                return false;
            }
        }
        return true;
    }

    private static boolean ridden(List<Leg> rides, Timetable.Pattern p) {
        for (Leg leg : rides) {
            if (leg.trip.pattern == p) {
                return true;
            }
        }
        return false;
    }

    private Connection build(LocalDate base, Place from, Place to, Access o, Access target, List<Leg> rides) {
        Connection c = new Connection(base);
        int dep = rides.get(0).dep;
        if (o.minutes > 0) {
            c.legs.add(new Leg(null, 0, 0, from, Place.of(o.stop), dep - o.minutes, dep, o.dist));
        }
        c.legs.addAll(rides);
        int arr = rides.get(rides.size() - 1).arr;
        if (target.minutes > 0) {
            c.legs.add(new Leg(null, 0, 0, Place.of(target.stop), to, arr, arr + target.minutes, target.dist));
        }
        return c;
    }

    /** A walk between two places, times relative to the base date. */
    public static Leg walk(Place a, Place b, int dep, int arr, int dist) {
        return new Leg(null, 0, 0, a, b, dep, arr, dist);
    }

    /** A connection of the given legs. */
    public static Connection connection(LocalDate base, List<Leg> legs) {
        Connection c = new Connection(base);
        c.legs.addAll(legs);
        return c;
    }

    /** A ride on a trip from stop position from to to, times relative to the base date. */
    public Leg ride(Trip trip, int from, int to, LocalDate base) {
        int dist = 0;
        for (int n = from; n < to; n++) {
            Timetable.Stop a = t.stops.get(trip.pattern.stops[n]);
            Timetable.Stop b = t.stops.get(trip.pattern.stops[n + 1]);
            dist += Timetable.distance(a.lat, a.lon, b.lat, b.lon);
        }
        return new Leg(trip, from, to, null, null, trip.time(from, base), trip.time(to, base), dist);
    }

    /**
     * Keeps the connections no other one beats (leaves no earlier, arrives no later, changes no
     * more often), sorted by departure, then arrival.
     */
    static List<Connection> pareto(List<Connection> all) {
        List<Connection> result = new ArrayList<>();
        for (int ci = 0; ci < all.size(); ci++) {
            Connection c = all.get(ci);
            boolean beaten = false;
            for (int di = 0; di < all.size(); di++) {
                Connection d = all.get(di);
                if (di == ci) {
                    continue;
                }
                boolean noWorse = d.dep() >= c.dep() && d.arr() <= c.arr() && d.changes() <= c.changes();
                boolean better = d.dep() > c.dep() || d.arr() < c.arr() || d.changes() < c.changes();
                // of equal ones the first found stays
                if (noWorse && (better || di < ci)) {
                    beaten = true;
                    break;
                }
            }
            if (!beaten) {
                result.add(c);
            }
        }
        result.sort(Comparator.comparingInt(Connection::dep).thenComparingInt(Connection::arr));
        return result;
    }

    /**
     * Where a trip is at the time (minutes relative to base): [lat, lon, bearing, position of the
     * last stop passed], or null when it is not running then.
     */
    public double[] position(Trip trip, double time, LocalDate base) {
        Timetable.Pattern p = trip.pattern;
        int first = trip.time(0, base);
        int last = trip.time(p.stops.length - 1, base);
        if (time < first || time > last) {
            return null;
        }
        for (int i = 0; i < p.stops.length - 1; i++) {
            int a = trip.time(i, base);
            int b = trip.time(i + 1, base);
            if (time >= a && time <= b) {
                Timetable.Stop sa = t.stops.get(p.stops[i]);
                Timetable.Stop sb = t.stops.get(p.stops[i + 1]);
                double f = b == a ? 0 : (time - a) / (double) (b - a);
                return new double[] {sa.lat + (sb.lat - sa.lat) * f, sa.lon + (sb.lon - sa.lon) * f,
                        Timetable.bearing(sa.lat, sa.lon, sb.lat, sb.lon), i};
            }
        }
        return null;
    }
}
