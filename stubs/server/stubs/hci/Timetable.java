// Stand-in for the journey planner server that can't be had: the timetable it answers from.
package stubs.hci;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The timetable of the stand-in server, read from timetable.json: stops with coordinates, lines
 * with their patterns (stops, minutes from the first stop, first and last departure, headway),
 * a fare rule, regions and server properties. Every trip runs daily.
 */
public final class Timetable {

    /** A stop; coordinates in degrees. */
    public static final class Stop {
        public int index;
        public String id;
        public String extId;
        public String name;
        public double lat;
        public double lon;

        /** Longitude in microdegrees, as the app's coordinates are. */
        public int x() {
            return (int) Math.round(lon * 1e6);
        }

        /** Latitude in microdegrees. */
        public int y() {
            return (int) Math.round(lat * 1e6);
        }
    }

    /** A line (product) with its operator and product class bit. */
    public static final class Line {
        public int index;
        public String id;
        public String name;
        public String shortName;
        public String category;
        public int cls;
        public String operator;
        public final List<Pattern> patterns = new ArrayList<>();
    }

    /** One direction of a line: its stops, their minutes from the first stop, and its starts. */
    public static final class Pattern {
        public int index;
        public Line line;
        public int[] stops;
        public int[] offsets;
        /** Minutes after midnight of each trip's departure from the first stop. */
        public int[] starts;

        public Stop lastStop(Timetable t) {
            return t.stops.get(stops[stops.length - 1]);
        }

        public int indexOf(int stop) {
            for (int i = 0; i < stops.length; i++) {
                if (stops[i] == stop) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** An event at a stop: its group, the time it begins and the weekdays it takes place (1 Monday; none: daily). */
    public static final class Event {
        public String id;
        public String name;
        public String group;
        public Stop stop;
        public int minute;
        public final List<Integer> weekdays = new ArrayList<>();
        public String url;
    }

    public String name;
    public String validFrom;
    public String validTo;
    public int walkMetresPerMinute;
    public int minChangeMinutes;
    public int maxWalkMetres;
    public final List<Stop> stops = new ArrayList<>();
    public final List<Line> lines = new ArrayList<>();
    public final List<Pattern> patterns = new ArrayList<>();
    public String currency;
    public int baseCents;
    public int centsPerKm;
    public int maxCents;
    public double dayTicketFactor;
    public double reducedFactor;
    public final Map<Integer, String> regions = new LinkedHashMap<>();
    public final Map<String, String> properties = new LinkedHashMap<>();
    /** The server's connection groups: id to the scoring types it orders its connections by. */
    public final Map<String, List<String>> connectionGroups = new LinkedHashMap<>();
    /** The groups that hold only the fastest connections of a result. */
    public final java.util.Set<String> fastestGroups = new java.util.HashSet<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<String, String> eventGroups = new LinkedHashMap<>();

    /**
     * Reads the timetable: the file named by the system property hci.stub.timetable, else
     * timetable.json next to this class on the class path, else stubs/server/stubs/hci/timetable.json
     * below the working directory.
     */
    public static Timetable loadDefault() throws IOException {
        String path = System.getProperty("hci.stub.timetable");
        if (path != null) {
            try (InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(path))) {
                return load(in);
            }
        }
        try (InputStream in = Timetable.class.getResourceAsStream("timetable.json")) {
            if (in != null) {
                return load(in);
            }
        }
        java.nio.file.Path file = java.nio.file.Paths.get("stubs", "server", "stubs", "hci", "timetable.json");
        if (!java.nio.file.Files.exists(file)) {
            throw new IOException("timetable.json found neither on the class path nor at " + file.toAbsolutePath());
        }
        try (InputStream in = java.nio.file.Files.newInputStream(file)) {
            return load(in);
        }
    }

    public static Timetable load(InputStream in) throws IOException {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Timetable t = new Timetable();
        t.name = root.get("name").getAsString();
        t.validFrom = root.get("validFrom").getAsString();
        t.validTo = root.get("validTo").getAsString();
        t.walkMetresPerMinute = root.get("walkMetresPerMinute").getAsInt();
        t.minChangeMinutes = root.get("minChangeMinutes").getAsInt();
        t.maxWalkMetres = root.get("maxWalkMetres").getAsInt();
        Map<String, Integer> stopIndex = new LinkedHashMap<>();
        for (JsonElement e : root.getAsJsonArray("stops")) {
            JsonObject o = e.getAsJsonObject();
            Stop s = new Stop();
            s.index = t.stops.size();
            s.id = o.get("id").getAsString();
            s.extId = o.get("extId").getAsString();
            s.name = o.get("name").getAsString();
            s.lat = o.get("lat").getAsDouble();
            s.lon = o.get("lon").getAsDouble();
            t.stops.add(s);
            stopIndex.put(s.id, s.index);
        }
        for (JsonElement e : root.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.index = t.lines.size();
            l.id = o.get("id").getAsString();
            l.name = o.get("name").getAsString();
            l.shortName = o.get("short").getAsString();
            l.category = o.get("cat").getAsString();
            l.cls = o.get("cls").getAsInt();
            l.operator = o.get("operator").getAsString();
            for (JsonElement pe : o.getAsJsonArray("patterns")) {
                JsonObject po = pe.getAsJsonObject();
                Pattern p = new Pattern();
                p.index = t.patterns.size();
                p.line = l;
                JsonArray ps = po.getAsJsonArray("stops");
                JsonArray off = po.getAsJsonArray("offsets");
                if (ps.size() != off.size() || ps.size() < 2) {
                    throw new IOException("pattern of line " + l.id + ": stops and offsets differ or too short");
                }
                p.stops = new int[ps.size()];
                p.offsets = new int[ps.size()];
                for (int i = 0; i < ps.size(); i++) {
                    Integer si = stopIndex.get(ps.get(i).getAsString());
                    if (si == null) {
                        throw new IOException("unknown stop " + ps.get(i).getAsString() + " in line " + l.id);
                    }
                    p.stops[i] = si;
                    p.offsets[i] = off.get(i).getAsInt();
                }
                int first = parseClock(po.get("first").getAsString());
                int last = parseClock(po.get("last").getAsString());
                int every = po.get("every").getAsInt();
                List<Integer> starts = new ArrayList<>();
                for (int m = first; m <= last; m += every) {
                    starts.add(m);
                }
                p.starts = starts.stream().mapToInt(Integer::intValue).toArray();
                l.patterns.add(p);
                t.patterns.add(p);
            }
            t.lines.add(l);
        }
        JsonObject fare = root.getAsJsonObject("fare");
        t.currency = fare.get("currency").getAsString();
        t.baseCents = fare.get("baseCents").getAsInt();
        t.centsPerKm = fare.get("centsPerKm").getAsInt();
        t.maxCents = fare.get("maxCents").getAsInt();
        t.dayTicketFactor = fare.get("dayTicketFactor").getAsDouble();
        t.reducedFactor = fare.get("reducedFactor").getAsDouble();
        for (JsonElement e : root.getAsJsonArray("regions")) {
            t.regions.put(e.getAsJsonObject().get("extId").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("properties").entrySet()) {
            t.properties.put(e.getKey(), e.getValue().getAsString());
        }
        if (root.has("connectionGroups")) {
            for (JsonElement e : root.getAsJsonArray("connectionGroups")) {
                JsonObject g = e.getAsJsonObject();
                List<String> scorings = new ArrayList<>();
                for (JsonElement sc : g.getAsJsonArray("scorings")) {
                    scorings.add(sc.getAsString());
                }
                t.connectionGroups.put(g.get("id").getAsString(), scorings);
                if (g.has("fastestOnly") && g.get("fastestOnly").getAsBoolean()) {
                    t.fastestGroups.add(g.get("id").getAsString());
                }
            }
        }
        if (root.has("eventGroups")) {
            for (JsonElement e : root.getAsJsonArray("eventGroups")) {
                t.eventGroups.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
            }
        }
        if (root.has("events")) {
            for (JsonElement e : root.getAsJsonArray("events")) {
                JsonObject o = e.getAsJsonObject();
                Event ev = new Event();
                ev.id = o.get("id").getAsString();
                ev.name = o.get("name").getAsString();
                ev.group = o.get("group").getAsString();
                Integer si = stopIndex.get(o.get("stop").getAsString());
                if (si == null || !t.eventGroups.containsKey(ev.group)) {
                    throw new IOException("event " + ev.id + ": unknown stop or group");
                }
                ev.stop = t.stops.get(si);
                ev.minute = parseClock(o.get("time").getAsString());
                if (o.has("weekdays")) {
                    for (JsonElement d : o.getAsJsonArray("weekdays")) {
                        ev.weekdays.add(d.getAsInt());
                    }
                }
                ev.url = o.has("url") ? o.get("url").getAsString() : null;
                t.events.add(ev);
            }
        }
        return t;
    }

    /** "HH:MM" to minutes after midnight. */
    static int parseClock(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    public Stop stopById(String id) {
        for (Stop s : stops) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Stop stopByExtId(String extId) {
        for (Stop s : stops) {
            if (s.extId.equals(extId)) {
                return s;
            }
        }
        return null;
    }

    /** Stops whose name contains the text, case-insensitive; names starting with it first. */
    public List<Stop> stopsMatching(String text) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (q.endsWith("?") || q.endsWith("*")) {
            q = q.substring(0, q.length() - 1);
        }
        List<Stop> starting = new ArrayList<>();
        List<Stop> containing = new ArrayList<>();
        for (Stop s : stops) {
            String n = s.name.toLowerCase(Locale.ROOT);
            if (n.startsWith(q)) {
                starting.add(s);
            } else if (n.contains(q)) {
                containing.add(s);
            }
        }
        starting.addAll(containing);
        return starting;
    }

    /** Stops within maxDist metres of the point (microdegrees), nearest first. */
    public List<Stop> stopsNear(int x, int y, int maxDist) {
        List<Stop> result = new ArrayList<>();
        for (Stop s : stops) {
            if (distance(y / 1e6, x / 1e6, s.lat, s.lon) <= maxDist) {
                result.add(s);
            }
        }
        result.sort((a, b) -> Integer.compare(distance(y / 1e6, x / 1e6, a.lat, a.lon), distance(y / 1e6, x / 1e6, b.lat, b.lon)));
        return result;
    }

    /** The lines that stop at the stop, in timetable order. */
    public List<Line> linesAt(Stop stop) {
        List<Line> result = new ArrayList<>();
        for (Line l : lines) {
            for (Pattern p : l.patterns) {
                if (p.indexOf(stop.index) >= 0) {
                    result.add(l);
                    break;
                }
            }
        }
        return result;
    }

    /** Bit-or of the product classes of the lines at the stop. */
    public int classesAt(Stop stop) {
        int cls = 0;
        for (Line l : linesAt(stop)) {
            cls |= l.cls;
        }
        return cls;
    }

    public Line lineById(String id) {
        for (Line l : lines) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        return null;
    }

    /** Great-circle distance in whole metres. */
    public static int distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Bearing from the first point to the second in whole degrees, 0 = north, clockwise. */
    public static int bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double yy = Math.sin(dl) * Math.cos(p2);
        double xx = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (int) Math.round((Math.toDegrees(Math.atan2(yy, xx)) + 360) % 360);
    }

    /** Walking minutes for a distance, at least one. */
    public int walkMinutes(int metres) {
        return Math.max(1, (int) Math.ceil(metres / (double) walkMetresPerMinute));
    }

    /** The fare in cents for a distance in metres: base plus a rate per started km, capped. */
    public int fareCents(int metres) {
        int km = (int) Math.ceil(metres / 1000.0);
        return Math.min(maxCents, baseCents + centsPerKm * km);
    }
}
