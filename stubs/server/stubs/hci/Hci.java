// Stand-in for the journey planner server that can't be had: formats and the shared parts of its answers.
package stubs.hci;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Formats of the protocol (dates yyyyMMdd, times HHmmss with a day prefix past midnight, GPA
 * polylines, location ids) and {@link Common}, the lists a result shares and its parts refer to by
 * index.
 */
public final class Hci {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);

    private Hci() {
    }

    public static String date(LocalDate d) {
        return d.format(DATE);
    }

    /** yyyyMMdd to a date, or null. */
    public static LocalDate parseDate(String s) {
        if (s == null || !s.matches("\\d{8}")) {
            return null;
        }
        try {
            return LocalDate.parse(s, DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Minutes after a date's midnight as HHmmss, with a two-digit day prefix from the next day on. */
    public static String time(int minutes) {
        int days = Math.floorDiv(minutes, 1440);
        int m = Math.floorMod(minutes, 1440);
        String hms = String.format(Locale.ROOT, "%02d%02d00", m / 60, m % 60);
        return days > 0 ? String.format(Locale.ROOT, "%02d", days) + hms : hms;
    }

    /** HHmmss or ddHHmmss (or HHmm) to minutes after midnight, or -1. */
    public static int parseTime(String s) {
        if (s == null || !s.matches("\\d{4,8}")) {
            return -1;
        }
        int v = Integer.parseInt(s.length() == 4 ? s + "00" : s);
        return v / 1000000 * 1440 + v / 10000 % 100 * 60 + v / 100 % 100;
    }

    /** A duration in minutes as HHmmss (days prefixed, as times are). */
    public static String duration(int minutes) {
        return time(minutes);
    }

    /** Google polyline encoding of [lat, lon] points, 1e-5 degrees, latitude first. */
    public static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0;
        long pLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lon = Math.round(p[1] * 1e5);
            encode(lat - pLat, sb);
            encode(lon - pLon, sb);
            pLat = lat;
            pLon = lon;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            sb.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        sb.append((char) (s + 63));
    }

    /** The location id of a stop. */
    public static String stopLid(Timetable.Stop s) {
        return "A=1@O=" + s.name + "@X=" + s.x() + "@Y=" + s.y() + "@L=" + s.extId + "@";
    }

    /** The location id of a point. */
    public static String pointLid(String name, int x, int y) {
        return "A=2@O=" + name + "@X=" + x + "@Y=" + y + "@";
    }

    /** The key=value parts of a location id. */
    public static Map<String, String> lidParts(String lid) {
        Map<String, String> m = new HashMap<>();
        if (lid != null) {
            for (String part : lid.split("@")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    m.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
        }
        return m;
    }

    public static JsonObject coord(int x, int y) {
        JsonObject c = new JsonObject();
        c.addProperty("x", x);
        c.addProperty("y", y);
        emptyLists(c, "viewAlternatives");
        return c;
    }

    public static JsonObject color(int r, int g, int b) {
        JsonObject c = new JsonObject();
        c.addProperty("r", r);
        c.addProperty("g", g);
        c.addProperty("b", b);
        c.addProperty("a", 255);
        return c;
    }

    public static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) {
            a.add(v);
        }
        return a;
    }

    public static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static JsonObject obj(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static Integer integer(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Boolean.valueOf(s);
    }

    /**
     * The lists a result shares: locations, products, operators, icons, polylines. Each part is
     * added once and referred to by its index.
     */
    public static final class Common {
        private final Timetable t;
        public final JsonArray locL = new JsonArray();
        public final JsonArray prodL = new JsonArray();
        public final JsonArray opL = new JsonArray();
        public final JsonArray icoL = new JsonArray();
        public final JsonArray polyL = new JsonArray();
        private final Map<String, Integer> locIdx = new HashMap<>();
        private final Map<String, Integer> prodIdx = new HashMap<>();
        private final Map<String, Integer> opIdx = new HashMap<>();

        public Common(Timetable t) {
            this.t = t;
        }

        /** The index of a stop's location (with its products) in locL. */
        public int stop(Timetable.Stop s) {
            return stop(s, null);
        }

        public int stop(Timetable.Stop s, Integer dist) {
            String key = "S" + s.index + (dist == null ? "" : "/" + dist);
            Integer i = locIdx.get(key);
            if (i != null) {
                return i;
            }
            JsonObject l = stopLocation(s);
            if (dist != null) {
                l.addProperty("dist", dist);
            }
            locL.add(l);
            locIdx.put(key, locL.size() - 1);
            return locL.size() - 1;
        }

        /** A stop as a location. */
        public JsonObject stopLocation(Timetable.Stop s) {
            JsonObject l = new JsonObject();
            l.addProperty("lid", stopLid(s));
            l.addProperty("type", "S");
            l.addProperty("name", s.name);
            l.addProperty("extId", s.extId);
            l.add("crd", coord(s.x(), s.y()));
            l.addProperty("state", "V");
            l.addProperty("isRoutable", true);
            l.addProperty("isMainMast", false);
            l.addProperty("pCls", t.classesAt(s));
            JsonArray pRefL = new JsonArray();
            for (Timetable.Line line : t.linesAt(s)) {
                pRefL.add(product(line));
            }
            l.add("pRefL", pRefL);
            emptyLists(l, "pSERefL", "rRefL", "entryLocL", "gridL", "childLocL", "msgL");
            return l;
        }

        /** The index of a point (address or coordinates) in locL. */
        public int point(Planner.Place p) {
            if (p.stop != null) {
                return stop(p.stop);
            }
            String key = "P" + p.x() + "/" + p.y() + "/" + p.name;
            Integer i = locIdx.get(key);
            if (i != null) {
                return i;
            }
            JsonObject l = new JsonObject();
            l.addProperty("lid", pointLid(p.name, p.x(), p.y()));
            l.addProperty("type", "A");
            l.addProperty("name", p.name);
            l.add("crd", coord(p.x(), p.y()));
            l.addProperty("state", "V");
            l.addProperty("isRoutable", true);
            l.addProperty("isMainMast", false);
            emptyLists(l, "pRefL", "pSERefL", "rRefL", "entryLocL", "gridL", "childLocL", "msgL");
            locL.add(l);
            locIdx.put(key, locL.size() - 1);
            return locL.size() - 1;
        }

        /** The index of a line's product in prodL. */
        public int product(Timetable.Line line) {
            Integer i = prodIdx.get(line.id);
            if (i != null) {
                return i;
            }
            JsonObject icon = new JsonObject();
            icon.addProperty("res", "prod_" + line.category.toLowerCase(Locale.ROOT));
            icon.addProperty("txt", line.shortName);
            icon.addProperty("txtS", line.shortName);
            int[] rgb = lineColor(line);
            icon.add("fg", color(255, 255, 255));
            icon.add("bg", color(rgb[0], rgb[1], rgb[2]));
            icon.addProperty("shp", "RECT");
            icoL.add(icon);

            JsonObject p = new JsonObject();
            p.addProperty("name", line.name);
            p.addProperty("nameS", line.shortName);
            p.addProperty("number", line.shortName);
            p.addProperty("cls", line.cls);
            p.addProperty("icoX", icoL.size() - 1);
            p.addProperty("oprX", operator(line.operator));
            p.addProperty("pid", "P|" + line.id);
            JsonObject ctx = new JsonObject();
            ctx.addProperty("name", line.name);
            ctx.addProperty("line", line.shortName);
            ctx.addProperty("lineId", line.id);
            ctx.addProperty("num", line.shortName);
            ctx.addProperty("catOut", line.category);
            p.add("prodCtx", ctx);
            emptyLists(p, "himIdL", "msgL");
            prodL.add(p);
            prodIdx.put(line.id, prodL.size() - 1);
            return prodL.size() - 1;
        }

        private int operator(String name) {
            Integer i = opIdx.get(name);
            if (i != null) {
                return i;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            opL.add(o);
            opIdx.put(name, opL.size() - 1);
            return opL.size() - 1;
        }

        /** Adds a polyline of [lat, lon] points; returns its index in polyL. */
        public int polyline(List<double[]> points) {
            JsonObject p = new JsonObject();
            p.addProperty("crdEncYX", Hci.polyline(points));
            polyL.add(p);
            return polyL.size() - 1;
        }

        /** A polyline group of one polyline. */
        public JsonObject polyGroup(List<double[]> points) {
            JsonObject g = new JsonObject();
            g.add("polyXL", ints(polyline(points)));
            return g;
        }

        public JsonObject toJson() {
            JsonObject c = new JsonObject();
            c.add("locL", locL);
            c.add("prodL", prodL);
            c.add("opL", opL);
            c.add("icoL", icoL);
            c.add("polyL", polyL);
            emptyLists(c, "remL", "himL", "evtL", "graphL", "subGraphL", "viewL", "trffMsgL", "urlL", "lDrawStyleL",
                    "mapLayerL", "reqLocL");
            return c;
        }

        private static int[] lineColor(Timetable.Line line) {
            int h = Math.abs(line.id.hashCode());
            return new int[] {40 + h % 160, 40 + (h / 7) % 160, 40 + (h / 49) % 160};
        }
    }

    /** Sets each named field to an empty list. */
    public static void emptyLists(JsonObject o, String... keys) {
        for (String k : keys) {
            o.add(k, new JsonArray());
        }
    }
}
