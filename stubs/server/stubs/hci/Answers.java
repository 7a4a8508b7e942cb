// Stand-in for the journey planner server that can't be had: the answer of each service method, computed from the timetable.
package stubs.hci;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Answers the service requests of the app: one method per service method, each reading the
 * request object of its frame and returning the result object, or throwing {@link Failure} with
 * the service error the result frame then carries.
 */
public final class Answers {

    /** A service error of one frame: its HCIServiceError name and a text. */
    public static final class Failure extends Exception {
        public final String error;

        public Failure(String error, String text) {
            super(text);
            this.error = error;
        }
    }

    /** The connections a trip search returns at most. */
    static final int MAX_CONNECTIONS = 4;

    private final Timetable t;
    private final Planner planner;
    private final Supplier<LocalDateTime> clock;

    /** Subscription users by id, kept in memory. */
    private final Map<String, User> users = new LinkedHashMap<>();
    private int nextSubscrId = 1;
    private int nextChannelId = 1;
    private int nextUserId = 1;

    static final class User {
        final String id;
        final Map<String, JsonObject> channels = new LinkedHashMap<>();
        final Map<Integer, JsonObject> subscriptions = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    public Answers(Timetable t, Supplier<LocalDateTime> clock) {
        this.t = t;
        this.planner = new Planner(t);
        this.clock = clock;
    }

    /** The result of one frame's method and request. */
    public synchronized JsonObject answer(String method, JsonObject req) throws Failure {
        if (req == null) {
            req = new JsonObject();
        }
        switch (method) {
            case "LocMatch":
                return locMatch(req);
            case "LocGeoPos":
                return locGeoPos(req);
            case "LocDetails":
                return locDetails(req);
            case "LocSearch":
                return locSearch(req);
            case "TripSearch":
                return tripSearch(req);
            case "SearchOnTrip":
                return searchOnTrip(req);
            case "Reconstruction":
                return reconstruction(req);
            case "StationBoard":
                return stationBoard(req);
            case "JourneyDetails":
                return journeyDetails(req);
            case "JourneyGeoPos":
                return journeyGeoPos(req);
            case "LineDetails":
                return lineDetails(req);
            case "GisRoute":
                return gisRoute(req);
            case "LocGraph":
                return locGraph(req);
            case "TariffSearch":
                return tariffSearch(req);
            case "ServerInfo":
                return serverInfo(req);
            case "ShareTrip":
                return shareTrip(req);
            case "SubscrUserCreate":
            case "SubscrUserUpdate":
            case "SubscrUserDelete":
            case "SubscrUserDetails":
            case "SubscrChannelCreate":
            case "SubscrChannelUpdate":
            case "SubscrChannelDelete":
            case "SubscrCreate":
            case "SubscrUpdate":
            case "SubscrDelete":
            case "SubscrSearch":
            case "SubscrDetails":
                return subscription(method, req);
            default:
                throw new Failure("METHOD_UNSUPPORTED", "unsupported method " + method);
        }
    }

    // ---- locations ----

    private JsonObject locMatch(JsonObject req) throws Failure {
        JsonObject loc = Hci.obj(req, "loc");
        String name = Hci.str(loc, "name");
        if (name == null) {
            throw new Failure("REQ_PARAMETER", "loc.name missing");
        }
        String type = Hci.str(loc, "type");
        int max = maxOf(req, "maxLoc", 50);
        Hci.Common common = new Hci.Common(t);
        JsonArray locL = new JsonArray();
        // the timetable has stops only: addresses and points of interest find nothing
        if (type == null || "S".equals(type) || "ALL".equals(type)) {
            for (Timetable.Stop s : t.stopsMatching(name)) {
                if (locL.size() >= max) {
                    break;
                }
                locL.add(common.stopLocation(s));
            }
        }
        JsonObject match = new JsonObject();
        match.add("locL", locL);
        JsonObject res = new JsonObject();
        res.add("common", common.toJson());
        res.add("match", match);
        return res;
    }

    private JsonObject locGeoPos(JsonObject req) throws Failure {
        JsonObject ring = Hci.obj(req, "ring");
        JsonObject rect = Hci.obj(req, "rect");
        int max = maxOf(req, "maxLoc", 50);
        Hci.Common common = new Hci.Common(t);
        JsonArray locL = new JsonArray();
        if (ring != null) {
            JsonObject c = Hci.obj(ring, "cCrd");
            Integer x = Hci.integer(c, "x");
            Integer y = Hci.integer(c, "y");
            if (x == null || y == null) {
                throw new Failure("REQ_PARAMETER", "ring.cCrd missing");
            }
            Integer maxDist = Hci.integer(ring, "maxDist");
            int radius = maxDist == null || maxDist <= 0 ? 1000 : maxDist;
            for (Timetable.Stop s : t.stopsNear(x, y, radius)) {
                if (locL.size() >= max) {
                    break;
                }
                JsonObject l = common.stopLocation(s);
                l.addProperty("dist", Timetable.distance(y / 1e6, x / 1e6, s.lat, s.lon));
                locL.add(l);
            }
        } else if (rect != null) {
            int[] box = box(rect);
            for (Timetable.Stop s : t.stops) {
                if (locL.size() < max && inBox(box, s.x(), s.y())) {
                    locL.add(common.stopLocation(s));
                }
            }
        } else {
            throw new Failure("REQ_PARAMETER", "ring or rect missing");
        }
        JsonArray evtLocL = new JsonArray();
        if (Boolean.TRUE.equals(Hci.bool(req, "getEvents"))) {
            // the events at the stops of the area that begin on the day within the period
            LocalDateTime now = clock.get();
            LocalDate date = dateOf(req, "date", now.toLocalDate());
            int time = timeOf(req, "time", now.getHour() * 60 + now.getMinute());
            Integer period = Hci.integer(req, "period");
            int until = time + (period != null && period > 0 ? period : 1440);
            int[] box = rect != null ? box(rect) : null;
            for (Timetable.Event ev : t.events) {
                boolean inArea = box != null ? inBox(box, ev.stop.x(), ev.stop.y())
                        : Timetable.distance(Hci.integer(Hci.obj(ring, "cCrd"), "y") / 1e6, Hci.integer(Hci.obj(ring, "cCrd"), "x") / 1e6,
                                ev.stop.lat, ev.stop.lon) <= (Hci.integer(ring, "maxDist") == null ? 1000 : Hci.integer(ring, "maxDist"));
                boolean onDay = ev.weekdays.isEmpty() || ev.weekdays.contains(date.getDayOfWeek().getValue());
                if (inArea && onDay && ev.minute >= time && ev.minute <= until) {
                    JsonObject el = new JsonObject();
                    el.addProperty("eventX", common.event(ev));
                    el.addProperty("locX", common.stop(ev.stop));
                    el.addProperty("date", Hci.date(date));
                    el.addProperty("time", Hci.time(ev.minute));
                    evtLocL.add(el);
                }
            }
        }
        JsonObject res = new JsonObject();
        res.add("common", common.toJson());
        res.add("locL", locL);
        res.add("evtLocL", evtLocL);
        return res;
    }

    private JsonObject locDetails(JsonObject req) throws Failure {
        JsonArray in = Hci.arr(req, "locL");
        if (in == null || in.size() == 0) {
            throw new Failure("REQ_PARAMETER", "locL missing");
        }
        Hci.Common common = new Hci.Common(t);
        JsonArray locL = new JsonArray();
        for (JsonElement e : in) {
            Planner.Place p = place(e.isJsonObject() ? e.getAsJsonObject() : null);
            if (p == null) {
                throw new Failure("LOC_NOT_FOUND", "location not found");
            }
            locL.add(common.locL.get(common.point(p)));
        }
        JsonObject res = new JsonObject();
        res.add("common", common.toJson());
        res.add("locL", locL);
        return res;
    }

    private JsonObject locSearch(JsonObject req) {
        int max = maxOf(req, "maxLoc", 1000);
        Hci.Common common = new Hci.Common(t);
        JsonArray locL = new JsonArray();
        if (!Boolean.FALSE.equals(Hci.bool(req, "getStops"))) {
            for (Timetable.Stop s : t.stops) {
                if (locL.size() < max) {
                    locL.add(common.stopLocation(s));
                }
            }
        }
        JsonObject res = new JsonObject();
        res.add("common", common.toJson());
        res.add("locL", locL);
        return res;
    }

    // ---- trip search ----

    private JsonObject tripSearch(JsonObject req) throws Failure {
        Planner.Place from = firstPlace(req, "depLocL");
        Planner.Place to = firstPlace(req, "arrLocL");
        if (from.stop != null && to.stop != null && from.stop.index == to.stop.index) {
            throw new Failure("LOCATIONS_TOO_CLOSE", "start and destination are the same stop");
        }
        LocalDate base;
        int time;
        Planner.Mode mode;
        String scroll = Hci.str(req, "ctxScr");
        if (scroll != null) {
            String[] p = scroll.split("\\|");
            base = p.length == 4 && "SCR".equals(p[0]) ? Hci.parseDate(p[2]) : null;
            if (base == null) {
                throw new Failure("REQ_CONTEXT", "bad scroll context");
            }
            time = Integer.parseInt(p[3]);
            mode = "F".equals(p[1]) ? Planner.Mode.DEPART_AFTER : Planner.Mode.DEPART_BEFORE;
        } else {
            LocalDateTime now = clock.get();
            base = dateOf(req, "outDate", now.toLocalDate());
            time = timeOf(req, "outTime", now.getHour() * 60 + now.getMinute());
            mode = Boolean.FALSE.equals(Hci.bool(req, "outFrwd")) ? Planner.Mode.ARRIVE_BEFORE : Planner.Mode.DEPART_AFTER;
        }
        checkValid(base);
        List<Timetable.Stop> vias = new ArrayList<>();
        JsonArray viaLocL = Hci.arr(req, "viaLocL");
        if (viaLocL != null) {
            for (JsonElement e : viaLocL) {
                Planner.Place v = e.isJsonObject() ? place(Hci.obj(e.getAsJsonObject(), "loc")) : null;
                if (v == null || v.stop == null) {
                    throw new Failure("LOC_NOT_FOUND", "via stop not found");
                }
                vias.add(v.stop);
            }
        }
        List<Timetable.Stop> avoid = new ArrayList<>();
        JsonArray antiViaLocL = Hci.arr(req, "antiViaLocL");
        if (antiViaLocL != null) {
            for (JsonElement e : antiViaLocL) {
                Planner.Place v = e.isJsonObject() ? place(e.getAsJsonObject()) : null;
                if (v != null && v.stop != null) {
                    avoid.add(v.stop);
                }
            }
        }
        List<Planner.Connection> cons = planner.search(from, to, base, time, mode, MAX_CONNECTIONS, productFilter(req), vias, avoid,
                lineFilter(req));
        if (cons.isEmpty()) {
            if (scroll != null) {
                throw new Failure(mode == Planner.Mode.DEPART_AFTER ? "SCROLL_END" : "SCROLL_START", "no further connections");
            }
            throw new Failure("NO_CONNECTION", "no connection found");
        }
        return tripResult(cons, req, base, null);
    }

    private JsonObject tripResult(List<Planner.Connection> cons, JsonObject req, LocalDate base, JsonObject sotCtxt) {
        Hci.Common common = new Hci.Common(t);
        JsonArray outConL = new JsonArray();
        for (int i = 0; i < cons.size(); i++) {
            outConL.add(connection(common, cons.get(i), i, req));
        }
        JsonObject res = new JsonObject();
        res.add("outConL", outConL);
        res.addProperty("outCtxScrF", "SCR|F|" + Hci.date(base) + "|" + (cons.get(cons.size() - 1).dep() + 1));
        res.addProperty("outCtxScrB", "SCR|B|" + Hci.date(base) + "|" + cons.get(0).dep());
        res.addProperty("fpB", t.validFrom);
        res.addProperty("fpE", t.validTo);
        res.add("outGlobMsgL", new JsonArray());
        res.add("retGlobMsgL", new JsonArray());
        res.add("outConGrpSettings", connectionGroups(cons));
        if (sotCtxt != null) {
            res.add("sotCtxt", sotCtxt);
        }
        res.add("common", common.toJson());
        return res;
    }

    /**
     * The server's connection groups for a result: each group scores its connections by each of its
     * scoring types, a higher score first (earlier departure or arrival, shorter duration).
     */
    private JsonObject connectionGroups(List<Planner.Connection> cons) {
        int fastest = Integer.MAX_VALUE;
        for (Planner.Connection c : cons) {
            fastest = Math.min(fastest, c.arr() - c.dep());
        }
        JsonArray conGrpL = new JsonArray();
        for (Map.Entry<String, List<String>> g : t.connectionGroups.entrySet()) {
            JsonArray conScoringL = new JsonArray();
            for (String type : g.getValue()) {
                JsonArray conScoreL = new JsonArray();
                for (int i = 0; i < cons.size(); i++) {
                    Planner.Connection c = cons.get(i);
                    if (t.fastestGroups.contains(g.getKey()) && c.arr() - c.dep() > fastest) {
                        continue;
                    }
                    int value = "DEP_TIME".equals(type) ? c.dep() : "ARR_TIME".equals(type) ? c.arr() : c.arr() - c.dep();
                    JsonObject score = new JsonObject();
                    score.addProperty("score", 1000000 - value);
                    JsonArray conRefL = new JsonArray();
                    conRefL.add(i);
                    score.add("conRefL", conRefL);
                    conScoreL.add(score);
                }
                JsonObject scoring = new JsonObject();
                scoring.addProperty("type", type);
                scoring.add("conScoreL", conScoreL);
                conScoringL.add(scoring);
            }
            JsonObject grp = new JsonObject();
            grp.addProperty("grpid", g.getKey());
            grp.add("conScoringL", conScoringL);
            conGrpL.add(grp);
        }
        JsonObject settings = new JsonObject();
        settings.add("conGrpL", conGrpL);
        return settings;
    }

    private JsonObject searchOnTrip(JsonObject req) throws Failure {
        Planner.Place to = firstPlace(req, "arrLocL");
        JsonObject locData = Hci.obj(req, "locData");
        Planner.Place from;
        LocalDate base;
        int time;
        String locMode;
        if (locData != null) {
            from = place(Hci.obj(locData, "loc"));
            if (from == null) {
                throw new Failure("LOC_NOT_FOUND", "locData.loc not found");
            }
            LocalDateTime now = clock.get();
            base = dateOf(locData, "date", now.toLocalDate());
            time = timeOf(locData, "time", now.getHour() * 60 + now.getMinute());
            locMode = "CHANGE_STOP";
        } else {
            // the traveller is on a connection: search on from the next stop it reaches after now
            JsonArray recon = Hci.arr(req, "reconL");
            String ctx = recon != null && recon.size() > 0 ? Hci.str(recon.get(0).getAsJsonObject(), "ctx") : null;
            Planner.Connection con = reconstruct(ctx);
            LocalDateTime now = clock.get();
            base = con.base;
            int nowMin = (int) (now.toLocalDate().toEpochDay() - base.toEpochDay()) * 1440 + now.getHour() * 60 + now.getMinute();
            from = null;
            time = nowMin;
            locMode = "IN_TRAIN";
            for (Planner.Leg leg : con.legs) {
                if (leg.arr < nowMin) {
                    continue;
                }
                if (leg.isWalk()) {
                    from = leg.walkTo;
                    time = Math.max(nowMin, leg.arr);
                    locMode = "CHANGE_WALK";
                } else {
                    for (int i = leg.from; i <= leg.to; i++) {
                        if (leg.trip.time(i, base) >= nowMin) {
                            from = Planner.Place.of(t.stops.get(leg.trip.pattern.stops[i]));
                            time = leg.trip.time(i, base);
                            break;
                        }
                    }
                }
                break;
            }
            if (from == null) {
                throw new Failure("SOT_AFTER_ARRIVAL", "the connection has arrived");
            }
        }
        if (from.stop != null && to.stop != null && from.stop.index == to.stop.index) {
            throw new Failure("SOT_ALT_AT_DEST", "already at the destination");
        }
        List<Planner.Connection> cons = planner.search(from, to, base, time, Planner.Mode.DEPART_AFTER, MAX_CONNECTIONS, productFilter(req));
        if (cons.isEmpty()) {
            throw new Failure("SOT_NO_JOURNEY", "no onward connection");
        }
        JsonObject sot = new JsonObject();
        sot.addProperty("calcDate", Hci.date(base.plusDays(Math.floorDiv(time, 1440))));
        sot.addProperty("calcTime", Hci.time(Math.floorMod(time, 1440)));
        sot.addProperty("locMode", locMode);
        JsonObject res = tripResult(cons, req, base, sot);
        // the location the search went on from, in this result's common
        JsonArray locL = res.getAsJsonObject("common").getAsJsonArray("locL");
        int idx = indexOfLid(locL, from.stop != null ? Hci.stopLid(from.stop) : Hci.pointLid(from.name, from.x(), from.y()));
        if (idx >= 0) {
            sot.addProperty("cnLocX", idx);
            sot.addProperty("pLocX", idx);
        }
        return res;
    }

    private static int indexOfLid(JsonArray locL, String lid) {
        for (int i = 0; i < locL.size(); i++) {
            if (lid.equals(Hci.str(locL.get(i).getAsJsonObject(), "lid"))) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject reconstruction(JsonObject req) throws Failure {
        JsonArray recon = Hci.arr(req, "outReconL");
        if (recon == null || recon.size() == 0) {
            throw new Failure("REQ_PARAMETER", "outReconL missing");
        }
        Hci.Common common = new Hci.Common(t);
        JsonArray outConL = new JsonArray();
        for (int i = 0; i < recon.size(); i++) {
            Planner.Connection c = reconstruct(Hci.str(recon.get(i).getAsJsonObject(), "ctx"));
            outConL.add(connection(common, c, i, req));
        }
        JsonObject res = new JsonObject();
        res.add("outConL", outConL);
        res.addProperty("fpB", t.validFrom);
        res.addProperty("fpE", t.validTo);
        res.add("outGlobMsgL", new JsonArray());
        res.add("common", common.toJson());
        return res;
    }

    private JsonObject shareTrip(JsonObject req) throws Failure {
        Planner.Connection c = reconstruct(Hci.str(req, "ctxRecon"));
        StringBuilder text = new StringBuilder();
        String first = null;
        String last = null;
        for (Planner.Leg leg : c.legs) {
            String a = leg.isWalk() ? leg.walkFrom.name : t.stops.get(leg.trip.pattern.stops[leg.from]).name;
            String b = leg.isWalk() ? leg.walkTo.name : t.stops.get(leg.trip.pattern.stops[leg.to]).name;
            if (first == null) {
                first = a;
            }
            last = b;
            text.append(clock(leg.dep)).append(' ').append(a).append(" - ")
                    .append(leg.isWalk() ? "walk" : leg.trip.pattern.line.name)
                    .append(" - ").append(clock(leg.arr)).append(' ').append(b).append('\n');
        }
        JsonObject res = new JsonObject();
        res.addProperty("subject", first + " - " + last + ", " + Hci.date(c.base.plusDays(Math.floorDiv(c.dep(), 1440))));
        res.addProperty("text", text.toString());
        return res;
    }

    private static String clock(int minutes) {
        int m = Math.floorMod(minutes, 1440);
        return String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
    }

    /** One connection as the app reads it; times relative to the connection's date. */
    private JsonObject connection(Hci.Common common, Planner.Connection c, int index, JsonObject req) {
        boolean passlist = !Boolean.FALSE.equals(Hci.bool(req, "getPasslist"));
        boolean polyline = Boolean.TRUE.equals(Hci.bool(req, "getPolyline"));
        int dayOffset = Math.floorDiv(c.dep(), 1440);
        LocalDate date = c.base.plusDays(dayOffset);
        int shift = dayOffset * 1440;
        String ctx = reconContext(c, date);

        JsonArray secL = new JsonArray();
        for (int n = 0; n < c.legs.size(); n++) {
            Planner.Leg leg = c.legs.get(n);
            JsonObject sec = new JsonObject();
            if (leg.isWalk()) {
                sec.addProperty("type", "WALK");
                sec.add("dep", walkStop(common.point(leg.walkFrom), leg.dep - shift, true));
                sec.add("arr", walkStop(common.point(leg.walkTo), leg.arr - shift, false));
                sec.add("gis", gis(common, leg.walkFrom, leg.walkTo, polyline));
            } else {
                sec.addProperty("type", "JNY");
                sec.add("dep", stop(common, leg.trip, leg.from, date, true, false));
                sec.add("arr", stop(common, leg.trip, leg.to, date, false, true));
                JsonObject jny = journey(common, leg.trip);
                if (passlist) {
                    JsonArray stopL = new JsonArray();
                    for (int i = leg.from; i <= leg.to; i++) {
                        stopL.add(stop(common, leg.trip, i, date, i < leg.to, i > leg.from));
                    }
                    jny.add("stopL", stopL);
                }
                if (polyline) {
                    jny.add("polyG", common.polyGroup(tripPoints(leg.trip, leg.from, leg.to)));
                }
                jny.addProperty("dist", leg.dist);
                jny.addProperty("durS", Hci.duration(leg.arr - leg.dep));
                // the time to change to the next ride, rated reachable when it keeps the minimum
                Planner.Leg nextRide = null;
                for (int m = n + 1; m < c.legs.size() && nextRide == null; m++) {
                    if (!c.legs.get(m).isWalk()) {
                        nextRide = c.legs.get(m);
                    }
                }
                if (nextRide != null) {
                    int change = nextRide.dep - leg.arr;
                    jny.addProperty("chgDurR", change);
                    jny.addProperty("chRatingSoll", change >= t.minChangeMinutes ? 2 : 4);
                }
                sec.add("jny", jny);
                sec.add("parJnyL", new JsonArray());
            }
            sec.addProperty("hide", false);
            sec.add("msgL", new JsonArray());
            sec.add("childSecL", new JsonArray());
            secL.add(sec);
        }
        JsonObject con = new JsonObject();
        con.addProperty("cid", "C-" + index);
        con.addProperty("date", Hci.date(date));
        con.addProperty("dur", Hci.duration(c.arr() - c.dep()));
        con.addProperty("chg", c.changes());
        con.addProperty("dist", c.dist());
        con.addProperty("ctxRecon", ctx);
        con.addProperty("cksum", UUID.nameUUIDFromBytes(ctx.getBytes(StandardCharsets.UTF_8)).toString());
        con.addProperty("showARSLink", false);
        con.addProperty("useableTime", 0);
        con.addProperty("hasAlt", false);
        con.addProperty("isAlt", false);
        con.addProperty("conSubscr", "N");
        JsonObject sDays = new JsonObject();
        sDays.addProperty("sDaysR", "daily");
        con.add("sDays", sDays);
        con.add("secL", secL);
        con.add("msgL", new JsonArray());
        if (Boolean.TRUE.equals(Hci.bool(req, "getTariff"))) {
            con.add("trfRes", tariff(directDistance(c), ctx));
            JsonObject ref = new JsonObject();
            ref.addProperty("type", "F");
            ref.addProperty("fareSetX", 0);
            ref.addProperty("fareX", 0);
            JsonArray refs = new JsonArray();
            refs.add(ref);
            con.add("ovwTrfRefL", refs);
        } else {
            con.add("ovwTrfRefL", new JsonArray());
        }
        return con;
    }

    private int directDistance(Planner.Connection c) {
        Planner.Leg a = c.legs.get(0);
        Planner.Leg b = c.legs.get(c.legs.size() - 1);
        double[] p = a.isWalk() ? new double[] {a.walkFrom.lat, a.walkFrom.lon} : stopPoint(a.trip, a.from);
        double[] q = b.isWalk() ? new double[] {b.walkTo.lat, b.walkTo.lon} : stopPoint(b.trip, b.to);
        return Timetable.distance(p[0], p[1], q[0], q[1]);
    }

    private double[] stopPoint(Planner.Trip trip, int i) {
        Timetable.Stop s = t.stops.get(trip.pattern.stops[i]);
        return new double[] {s.lat, s.lon};
    }

    private JsonObject walkStop(int locX, int minutes, boolean dep) {
        JsonObject s = new JsonObject();
        s.addProperty("locX", locX);
        s.addProperty(dep ? "dTimeS" : "aTimeS", Hci.time(minutes));
        falseFlags(s);
        s.add("msgL", new JsonArray());
        return s;
    }

    /** A walk between two places: straight line, its distance and duration. */
    private JsonObject gis(Hci.Common common, Planner.Place a, Planner.Place b, boolean polyline) {
        int dist = Timetable.distance(a.lat, a.lon, b.lat, b.lon);
        int minutes = t.walkMinutes(dist);
        JsonObject gis = new JsonObject();
        gis.addProperty("ctx", "G|" + a.lat + "|" + a.lon + "|" + enc(a.name) + "|" + b.lat + "|" + b.lon + "|" + enc(b.name));
        gis.addProperty("dist", dist);
        gis.addProperty("durS", Hci.duration(minutes));
        gis.addProperty("durR", Hci.duration(minutes));
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[] {a.lat, a.lon});
        pts.add(new double[] {b.lat, b.lon});
        if (polyline) {
            gis.add("polyG", common.polyGroup(pts));
        }
        JsonObject seg = new JsonObject();
        seg.addProperty("dist", dist);
        seg.addProperty("name", b.name);
        seg.addProperty("manTx", "Walk " + dist + " m towards " + b.name + " ("
                + compass(Timetable.bearing(a.lat, a.lon, b.lat, b.lon)) + ")");
        seg.addProperty("polyS", 0);
        seg.addProperty("polyE", 1);
        seg.add("msgL", new JsonArray());
        seg.add("rRefL", new JsonArray());
        JsonArray segL = new JsonArray();
        segL.add(seg);
        gis.add("segL", segL);
        gis.add("msgL", new JsonArray());
        gis.add("rRefL", new JsonArray());
        return gis;
    }

    private static String compass(int bearing) {
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return names[(int) Math.round(bearing / 45.0) % 8];
    }

    private JsonObject gisRoute(JsonObject req) throws Failure {
        String ctx = Hci.str(req, "gisCtx");
        String[] p = ctx == null ? new String[0] : ctx.split("\\|", -1);
        if (p.length != 7 || !"G".equals(p[0])) {
            throw new Failure("REQ_CONTEXT", "bad gisCtx");
        }
        Planner.Place a;
        Planner.Place b;
        try {
            a = new Planner.Place(dec(p[3]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), stopAt(p[1], p[2], dec(p[3])));
            b = new Planner.Place(dec(p[6]), Double.parseDouble(p[4]), Double.parseDouble(p[5]), stopAt(p[4], p[5], dec(p[6])));
        } catch (NumberFormatException e) {
            throw new Failure("REQ_CONTEXT", "bad gisCtx");
        }
        Hci.Common common = new Hci.Common(t);
        common.point(a);
        common.point(b);
        JsonObject res = new JsonObject();
        res.add("gis", gis(common, a, b, !Boolean.FALSE.equals(Hci.bool(req, "getPolyline"))));
        res.add("common", common.toJson());
        return res;
    }

    /** The context that rebuilds a connection: its date and its legs. */
    private String reconContext(Planner.Connection c, LocalDate date) {
        int shift = (int) (date.toEpochDay() - c.base.toEpochDay()) * 1440;
        StringBuilder sb = new StringBuilder("R|").append(Hci.date(date));
        for (Planner.Leg leg : c.legs) {
            sb.append('|');
            if (leg.isWalk()) {
                sb.append("W:").append(leg.walkFrom.lat).append(':').append(leg.walkFrom.lon).append(':').append(enc(leg.walkFrom.name))
                        .append(':').append(leg.walkTo.lat).append(':').append(leg.walkTo.lon).append(':').append(enc(leg.walkTo.name))
                        .append(':').append(leg.dep - shift).append(':').append(leg.arr - shift).append(':').append(leg.dist);
            } else {
                sb.append("T:").append(leg.trip.pattern.index).append(':').append(leg.trip.start).append(':')
                        .append(Hci.date(leg.trip.day)).append(':').append(leg.from).append(':').append(leg.to);
            }
        }
        return sb.toString();
    }

    /** Rebuilds a connection from its context. */
    private Planner.Connection reconstruct(String ctx) throws Failure {
        String[] parts = ctx == null ? new String[0] : ctx.split("\\|");
        LocalDate date = parts.length >= 3 && "R".equals(parts[0]) ? Hci.parseDate(parts[1]) : null;
        if (date == null) {
            throw new Failure("RECON_NOT_POSSIBLE", "bad reconstruction context");
        }
        List<Planner.Leg> legs = new ArrayList<>();
        try {
            for (int i = 2; i < parts.length; i++) {
                String[] f = parts[i].split(":", -1);
                if ("W".equals(f[0]) && f.length == 10) {
                    Planner.Place a = new Planner.Place(dec(f[3]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), stopAt(f[1], f[2], dec(f[3])));
                    Planner.Place b = new Planner.Place(dec(f[6]), Double.parseDouble(f[4]), Double.parseDouble(f[5]), stopAt(f[4], f[5], dec(f[6])));
                    legs.add(Planner.walk(a, b, Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9])));
                } else if ("T".equals(f[0]) && f.length == 6) {
                    Planner.Trip trip = planner.tripOf("J|" + f[1] + "|" + f[2] + "|" + f[3]);
                    int from = Integer.parseInt(f[4]);
                    int to = Integer.parseInt(f[5]);
                    if (trip == null || from < 0 || to <= from || to >= trip.pattern.stops.length) {
                        throw new Failure("RECON_NOT_POSSIBLE", "journey of the connection not found");
                    }
                    legs.add(planner.ride(trip, from, to, date));
                } else {
                    throw new Failure("RECON_NOT_POSSIBLE", "bad reconstruction context");
                }
            }
        } catch (NumberFormatException e) {
            throw new Failure("RECON_NOT_POSSIBLE", "bad reconstruction context");
        }
        if (legs.isEmpty()) {
            throw new Failure("RECON_NOT_POSSIBLE", "empty reconstruction context");
        }
        return Planner.connection(date, legs);
    }

    private Timetable.Stop stopAt(String lat, String lon, String name) {
        for (Timetable.Stop s : t.stops) {
            if (s.name.equals(name) && Double.toString(s.lat).equals(lat) && Double.toString(s.lon).equals(lon)) {
                return s;
            }
        }
        return null;
    }

    // ---- journeys ----

    /** The journey of a trip without its stops: id, date, product, direction. */
    private JsonObject journey(Hci.Common common, Planner.Trip trip) {
        JsonObject j = new JsonObject();
        j.addProperty("jid", trip.jid());
        j.addProperty("date", Hci.date(trip.day));
        j.addProperty("prodX", common.product(trip.pattern.line));
        j.addProperty("dirTxt", trip.pattern.lastStop(t).name);
        j.addProperty("isCncl", false);
        j.addProperty("approxDelay", false);
        j.addProperty("isRchbl", true);
        j.addProperty("subscr", "N");
        j.addProperty("proc", progress(trip));
        j.addProperty("chRatingRT", 0);
        j.addProperty("chRatingSoll", 0);
        j.addProperty("chgDurR", 0);
        JsonObject sDays = new JsonObject();
        sDays.addProperty("sDaysR", "daily");
        JsonArray sDaysL = new JsonArray();
        sDaysL.add(sDays);
        j.add("sDaysL", sDaysL);
        Hci.emptyLists(j, "remL", "himL", "msgL", "imgUrlL");
        return j;
    }

    /** How far the trip has run now, in percent of its running time. */
    private int progress(Planner.Trip trip) {
        LocalDateTime now = clock.get();
        double nowMin = (now.toLocalDate().toEpochDay() - trip.day.toEpochDay()) * 1440.0 + now.getHour() * 60 + now.getMinute();
        int first = trip.time(0);
        int last = trip.time(trip.pattern.stops.length - 1);
        return (int) Math.max(0, Math.min(100, Math.round((nowMin - first) * 100.0 / (last - first))));
    }

    /** The stop at position i of a trip, times relative to the date. */
    private JsonObject stop(Hci.Common common, Planner.Trip trip, int i, LocalDate date, boolean dep, boolean arr) {
        Timetable.Pattern p = trip.pattern;
        int rel = (int) (trip.day.toEpochDay() - date.toEpochDay()) * 1440;
        JsonObject s = new JsonObject();
        s.addProperty("locX", common.stop(t.stops.get(p.stops[i])));
        s.addProperty("idx", i);
        JsonObject pltf = new JsonObject();
        pltf.addProperty("type", "PL");
        pltf.addProperty("txt", String.valueOf(1 + p.line.patterns.indexOf(p)));
        if (arr && i > 0) {
            s.addProperty("aTimeS", Hci.time(rel + trip.time(i)));
            s.add("aPltfS", pltf);
        }
        if (dep && i < p.stops.length - 1) {
            s.addProperty("dTimeS", Hci.time(rel + trip.time(i)));
            s.add("dPltfS", pltf);
            s.addProperty("dProdX", common.product(p.line));
        }
        falseFlags(s);
        s.add("msgL", new JsonArray());
        return s;
    }

    private static void falseFlags(JsonObject s) {
        for (String k : new String[] {"aCncl", "dCncl", "aPlatfCh", "dPlatfCh", "isAdd", "aHide", "dHide"}) {
            s.addProperty(k, false);
        }
    }

    private List<double[]> tripPoints(Planner.Trip trip, int from, int to) {
        List<double[]> pts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            pts.add(stopPoint(trip, i));
        }
        return pts;
    }

    private JsonObject stationBoard(JsonObject req) throws Failure {
        Planner.Place place = place(Hci.obj(req, "stbLoc"));
        if (place == null) {
            throw new Failure("LOC_NOT_FOUND", "stbLoc not found");
        }
        Timetable.Stop stop = place.stop;
        if (stop == null) {
            List<Timetable.Stop> near = t.stopsNear(place.x(), place.y(), t.maxWalkMetres);
            if (near.isEmpty()) {
                throw new Failure("NO_STATIONS", "no stop near the location");
            }
            stop = near.get(0);
        }
        LocalDateTime now = clock.get();
        LocalDate date = dateOf(req, "date", now.toLocalDate());
        checkValid(date);
        int time = timeOf(req, "time", now.getHour() * 60 + now.getMinute());
        boolean departures = !"ARR".equals(Hci.str(req, "type"));
        int max = maxOf(req, "maxJny", 40);
        Integer dur = Hci.integer(req, "dur");
        int until = time + (dur != null && dur > 0 ? dur : 24 * 60);
        int filter = productFilter(req);

        List<Object[]> found = new ArrayList<>();
        for (Planner.Trip trip : planner.tripsAround(date)) {
            if (filter != 0 && (trip.pattern.line.cls & filter) == 0) {
                continue;
            }
            int i = trip.pattern.indexOf(stop.index);
            if (i < 0 || (departures && i == trip.pattern.stops.length - 1) || (!departures && i == 0)) {
                continue;
            }
            int at = trip.time(i, date);
            if (at >= time && at <= until) {
                found.add(new Object[] {trip, i, at});
            }
        }
        found.sort(Comparator.comparingInt(o -> (Integer) o[2]));
        Hci.Common common = new Hci.Common(t);
        JsonArray jnyL = new JsonArray();
        for (Object[] f : found) {
            if (jnyL.size() >= max) {
                break;
            }
            Planner.Trip trip = (Planner.Trip) f[0];
            int i = (Integer) f[1];
            JsonObject j = journey(common, trip);
            j.add("stbStop", stop(common, trip, i, trip.day, departures, !departures));
            jnyL.add(j);
        }
        JsonObject res = new JsonObject();
        res.addProperty("type", departures ? "DEP" : "ARR");
        res.add("jnyL", jnyL);
        res.add("globMsgL", new JsonArray());
        res.add("common", common.toJson());
        return res;
    }

    private JsonObject journeyDetails(JsonObject req) throws Failure {
        Planner.Trip trip = planner.tripOf(Hci.str(req, "jid"));
        if (trip == null) {
            throw new Failure("JOURNEY_NOT_FOUND", "journey not found");
        }
        Hci.Common common = new Hci.Common(t);
        JsonObject j = journey(common, trip);
        JsonArray stopL = new JsonArray();
        int last = trip.pattern.stops.length - 1;
        for (int i = 0; i <= last; i++) {
            stopL.add(stop(common, trip, i, trip.day, i < last, i > 0));
        }
        j.add("stopL", stopL);
        j.add("polyG", common.polyGroup(tripPoints(trip, 0, last)));
        LocalDateTime now = clock.get();
        double nowMin = (now.toLocalDate().toEpochDay() - trip.day.toEpochDay()) * 1440.0 + now.getHour() * 60 + now.getMinute()
                + now.getSecond() / 60.0;
        double[] pos = planner.position(trip, nowMin, trip.day);
        if (pos != null) {
            j.add("pos", Hci.coord((int) Math.round(pos[1] * 1e6), (int) Math.round(pos[0] * 1e6)));
            j.addProperty("dirGeo", (int) pos[2]);
        }
        JsonObject res = new JsonObject();
        res.add("journey", j);
        res.addProperty("fpB", t.validFrom);
        res.addProperty("fpE", t.validTo);
        res.add("globMsgL", new JsonArray());
        res.add("common", common.toJson());
        return res;
    }

    private JsonObject journeyGeoPos(JsonObject req) throws Failure {
        JsonObject rect = Hci.obj(req, "rect");
        JsonObject ring = Hci.obj(req, "ring");
        if (rect == null && ring == null) {
            throw new Failure("REQ_PARAMETER", "rect or ring missing");
        }
        int[] box = rect != null ? box(rect) : null;
        Integer cx = ring != null ? Hci.integer(Hci.obj(ring, "cCrd"), "x") : null;
        Integer cy = ring != null ? Hci.integer(Hci.obj(ring, "cCrd"), "y") : null;
        if (ring != null && (cx == null || cy == null)) {
            throw new Failure("REQ_PARAMETER", "ring.cCrd missing");
        }
        Integer maxDist = ring != null ? Hci.integer(ring, "maxDist") : null;
        LocalDateTime now = clock.get();
        LocalDate date = dateOf(req, "date", now.toLocalDate());
        double time = req.has("time") ? timeOf(req, "time", 0) : now.getHour() * 60 + now.getMinute() + now.getSecond() / 60.0;
        int max = maxOf(req, "maxJny", 100);
        Integer perSize = Hci.integer(req, "perSize");
        Integer perStep = Hci.integer(req, "perStep");
        int size = perSize != null && perSize > 0 ? perSize : 0;
        int step = perStep != null && perStep > 0 ? perStep : 0;
        int filter = productFilter(req);
        List<String> jids = filterValues(req, "JID");

        List<Object[]> found = new ArrayList<>();
        for (Planner.Trip trip : planner.tripsAround(date)) {
            if ((filter != 0 && (trip.pattern.line.cls & filter) == 0) || (!jids.isEmpty() && !jids.contains(trip.jid()))) {
                continue;
            }
            double[] pos = planner.position(trip, time, date);
            if (pos == null) {
                continue;
            }
            int x = (int) Math.round(pos[1] * 1e6);
            int y = (int) Math.round(pos[0] * 1e6);
            int dist = ring != null ? Timetable.distance(cy / 1e6, cx / 1e6, pos[0], pos[1]) : 0;
            if ((box != null && !inBox(box, x, y)) || (ring != null && maxDist != null && maxDist > 0 && dist > maxDist)) {
                continue;
            }
            found.add(new Object[] {trip, pos, dist});
        }
        if (ring != null) {
            found.sort(Comparator.comparingInt(o -> (Integer) o[2]));
        }
        Hci.Common common = new Hci.Common(t);
        JsonArray jnyL = new JsonArray();
        for (Object[] f : found) {
            if (jnyL.size() >= max) {
                break;
            }
            Planner.Trip trip = (Planner.Trip) f[0];
            double[] pos = (double[]) f[1];
            int passed = (int) pos[3];
            int last = trip.pattern.stops.length - 1;
            JsonObject j = journey(common, trip);
            j.add("pos", Hci.coord((int) Math.round(pos[1] * 1e6), (int) Math.round(pos[0] * 1e6)));
            j.addProperty("dirGeo", (int) pos[2]);
            // first stop, next stop, last stop passed, last stop
            JsonArray stopL = new JsonArray();
            stopL.add(stop(common, trip, 0, trip.day, true, false));
            stopL.add(stop(common, trip, Math.min(passed + 1, last), trip.day, passed + 1 < last, true));
            stopL.add(stop(common, trip, passed, trip.day, true, passed > 0));
            stopL.add(stop(common, trip, last, trip.day, false, true));
            j.add("stopL", stopL);
            if (size > 0 && step > 0) {
                JsonArray mSec = new JsonArray();
                JsonArray dirGeo = new JsonArray();
                List<double[]> pts = new ArrayList<>();
                for (int ms = 0; ms <= size; ms += step) {
                    double[] p = planner.position(trip, time + ms / 60000.0, date);
                    if (p == null) {
                        break;
                    }
                    mSec.add(ms);
                    dirGeo.add((int) p[2]);
                    pts.add(new double[] {p[0], p[1]});
                }
                JsonObject ani = new JsonObject();
                ani.add("mSec", mSec);
                ani.add("dirGeo", dirGeo);
                ani.add("polyG", common.polyGroup(pts));
                j.add("ani", ani);
            }
            jnyL.add(j);
        }
        JsonObject res = new JsonObject();
        res.add("jnyL", jnyL);
        res.addProperty("fpB", t.validFrom);
        res.addProperty("fpE", t.validTo);
        res.add("common", common.toJson());
        return res;
    }

    private JsonObject lineDetails(JsonObject req) throws Failure {
        String lineId = Hci.str(req, "lineId");
        String pid = Hci.str(req, "pid");
        Timetable.Line line = null;
        if (lineId != null && !lineId.isEmpty()) {
            line = t.lineById(lineId);
        }
        if (line == null && pid != null && pid.startsWith("P|")) {
            line = t.lineById(pid.substring(2));
        }
        if (line == null) {
            throw new Failure("LINE_NOT_FOUND", "line not found");
        }
        Hci.Common common = new Hci.Common(t);
        JsonObject l = new JsonObject();
        l.addProperty("prodX", common.product(line));
        l.addProperty("lineId", line.id);
        JsonArray stopL = new JsonArray();
        for (int s : line.patterns.get(0).stops) {
            stopL.add(common.stop(t.stops.get(s)));
        }
        l.add("locXL", stopL);
        JsonObject res = new JsonObject();
        res.add("line", l);
        res.add("common", common.toJson());
        return res;
    }

    private JsonObject locGraph(JsonObject req) throws Failure {
        JsonArray locs = Hci.arr(req, "locL");
        Planner.Place p = locs == null || locs.size() == 0 || !locs.get(0).isJsonObject() ? null : place(locs.get(0).getAsJsonObject());
        if (p == null || p.stop == null) {
            throw new Failure("LOC_NOT_FOUND", "stop not found");
        }
        int filter = productFilter(req);
        Hci.Common common = new Hci.Common(t);
        JsonArray prodGraphL = new JsonArray();
        JsonArray stopRefs = new JsonArray();
        JsonArray endRefs = new JsonArray();
        for (Timetable.Line line : t.linesAt(p.stop)) {
            if (filter != 0 && (line.cls & filter) == 0) {
                continue;
            }
            Timetable.Pattern pattern = line.patterns.get(0);
            List<double[]> pts = new ArrayList<>();
            for (int i = 0; i < pattern.stops.length; i++) {
                Timetable.Stop s = t.stops.get(pattern.stops[i]);
                pts.add(new double[] {s.lat, s.lon});
                int x = common.stop(s);
                if (!stopRefs.contains(new com.google.gson.JsonPrimitive(x))) {
                    stopRefs.add(x);
                }
                if ((i == 0 || i == pattern.stops.length - 1) && !endRefs.contains(new com.google.gson.JsonPrimitive(x))) {
                    endRefs.add(x);
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("prodX", common.product(line));
            g.add("polyG", common.polyGroup(pts));
            prodGraphL.add(g);
        }
        JsonObject res = new JsonObject();
        res.add("prodGraphL", prodGraphL);
        res.add("locStopRefL", stopRefs);
        res.add("locStartEndRefL", endRefs);
        res.add("common", common.toJson());
        return res;
    }

    // ---- tariff and server info ----

    private JsonObject tariffSearch(JsonObject req) throws Failure {
        String ctx = Hci.str(req, "trfCtx");
        int dist;
        if (ctx != null && ctx.startsWith("R|")) {
            dist = directDistance(reconstruct(ctx));
        } else {
            Planner.Place dep = place(Hci.obj(req, "dep"));
            Planner.Place arr = place(Hci.obj(req, "arr"));
            if (dep == null || arr == null) {
                throw new Failure("LOC_NOT_FOUND", "dep or arr not found");
            }
            dist = Timetable.distance(dep.lat, dep.lon, arr.lat, arr.lon);
            ctx = "F|" + dist;
        }
        String travel = Hci.str(req, "travel");
        if (travel != null) {
            LocalDate d = Hci.parseDate(travel);
            if (d == null) {
                throw new Failure("REQ_PARAMETER", "bad travel date");
            }
            checkValid(d);
        }
        JsonObject res = new JsonObject();
        res.add("trfRes", tariff(dist, ctx));
        return res;
    }

    /** The fares for a distance: single (adult, reduced) and day ticket, by the timetable's fare rule. */
    private JsonObject tariff(int metres, String ctx) {
        int single = t.fareCents(metres);
        int reduced = (int) (Math.round(single * t.reducedFactor / 10.0) * 10);
        int day = (int) (Math.round(single * t.dayTicketFactor / 10.0) * 10);
        JsonArray fareSetL = new JsonArray();
        fareSetL.add(fareSet("Single ticket", "One journey, changes included",
                fare("Adult", single, "Single ticket adult"), fare("Reduced", reduced, "Single ticket reduced")));
        fareSetL.add(fareSet("Day ticket", "Any number of journeys on the day",
                fare("Adult", day, "Day ticket adult")));
        JsonObject trf = new JsonObject();
        trf.add("fareSetL", fareSetL);
        trf.add("totalPrice", price(single));
        trf.addProperty("trfCtxRecon", ctx);
        Hci.emptyLists(trf, "msgL", "variantL");
        // the fare overview: one box a fare set, from its lowest price, opened by the action bar's
        // app content (its content Base64, as the app reads it)
        JsonArray boxes = new JsonArray();
        for (int i = 0; i < fareSetL.size(); i++) {
            JsonObject set = fareSetL.get(i).getAsJsonObject();
            JsonObject box = new JsonObject();
            box.addProperty("title", set.get("name").getAsString());
            box.addProperty("description", set.get("desc").getAsString());
            JsonObject lowest = null;
            for (JsonElement fare : set.getAsJsonArray("fareL")) {
                JsonObject price = fare.getAsJsonObject().getAsJsonObject("price");
                if (lowest == null || price.get("amount").getAsInt() < lowest.get("amount").getAsInt()) {
                    lowest = price;
                }
            }
            box.add("price", lowest);
            JsonArray refs = new JsonArray();
            refs.add(i);
            box.add("fareSetRefL", refs);
            Hci.emptyLists(box, "msgL");
            boxes.add(box);
        }
        JsonObject group = new JsonObject();
        group.addProperty("caption", "Fares");
        group.add("tariffInfoBoxL", boxes);
        Hci.emptyLists(group, "msgL");
        JsonArray groups = new JsonArray();
        groups.add(group);
        trf.add("tariffInfoBoxGroupL", groups);
        JsonObject content = new JsonObject();
        content.addProperty("type", "APP_CTX");
        content.addProperty("content", java.util.Base64.getEncoder().encodeToString("TariffInfoBoxGroupScreen".getBytes(StandardCharsets.UTF_8)));
        JsonObject actionBar = new JsonObject();
        actionBar.add("content", content);
        actionBar.addProperty("text", "Fare overview");
        trf.add("extContActionBar", actionBar);
        return trf;
    }

    private static JsonObject fareSet(String name, String desc, JsonObject... fares) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("desc", desc);
        JsonArray fareL = new JsonArray();
        for (JsonObject f : fares) {
            fareL.add(f);
        }
        s.add("fareL", fareL);
        s.add("msgL", new JsonArray());
        return s;
    }

    private JsonObject fare(String name, int cents, String ticket) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.add("price", price(cents));
        f.addProperty("isFromPrice", false);
        JsonObject tk = new JsonObject();
        tk.addProperty("name", ticket);
        tk.add("price", price(cents));
        JsonArray ticketL = new JsonArray();
        ticketL.add(tk);
        f.add("ticketL", ticketL);
        f.add("msgL", new JsonArray());
        return f;
    }

    private JsonObject price(int cents) {
        JsonObject p = new JsonObject();
        p.addProperty("amount", cents);
        p.addProperty("currency", t.currency);
        return p;
    }

    private JsonObject serverInfo(JsonObject req) {
        JsonArray keys = Hci.arr(req, "propKeyL");
        JsonArray propL = new JsonArray();
        for (Map.Entry<String, String> e : t.properties.entrySet()) {
            // no key list, or an empty one, asks for all properties
            boolean wanted = keys == null || keys.size() == 0;
            if (keys != null) {
                for (JsonElement k : keys) {
                    wanted |= e.getKey().equals(k.getAsString());
                }
            }
            if (wanted) {
                JsonObject p = new JsonObject();
                p.addProperty("k", e.getKey());
                p.addProperty("v", e.getValue());
                propL.add(p);
            }
        }
        // properties computed from the timetable
        String[][] computed = {{"TIMETABLE_BEGIN", t.validFrom}, {"TIMETABLE_END", t.validTo},
                {"STOP_COUNT", String.valueOf(t.stops.size())}, {"LINE_COUNT", String.valueOf(t.lines.size())}};
        for (String[] kv : computed) {
            // no key list, or an empty one, asks for all properties
            boolean wanted = keys == null || keys.size() == 0;
            if (keys != null) {
                for (JsonElement k : keys) {
                    wanted |= kv[0].equals(k.getAsString());
                }
            }
            if (wanted) {
                JsonObject p = new JsonObject();
                p.addProperty("k", kv[0]);
                p.addProperty("v", kv[1]);
                propL.add(p);
            }
        }
        JsonArray regL = new JsonArray();
        for (Map.Entry<Integer, String> e : t.regions.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("extId", e.getKey());
            r.addProperty("name", e.getValue());
            regL.add(r);
        }
        JsonObject res = new JsonObject();
        res.add("propL", propL);
        res.add("regL", Boolean.FALSE.equals(Hci.bool(req, "getRegions")) ? new JsonArray() : regL);
        JsonArray eventGroupL = new JsonArray();
        if (Boolean.TRUE.equals(Hci.bool(req, "getEventGroups"))) {
            for (Map.Entry<String, String> e : t.eventGroups.entrySet()) {
                JsonObject g = new JsonObject();
                g.addProperty("id", e.getKey());
                g.addProperty("name", e.getValue());
                eventGroupL.add(g);
            }
        }
        res.add("eventGroupL", eventGroupL);
        res.add("mapLayerConfL", new JsonArray());
        res.add("common", new Hci.Common(t).toJson());
        return res;
    }

    // ---- subscriptions, kept in memory ----

    private JsonObject subscription(String method, JsonObject req) throws Failure {
        String userId = Hci.str(req, "userId");
        JsonObject res = new JsonObject();
        if ("SubscrUserCreate".equals(method)) {
            if (userId == null || userId.isEmpty()) {
                do {
                    userId = "U" + nextUserId++;
                } while (users.containsKey(userId));
            }
            users.computeIfAbsent(userId, User::new);
            res.add("result", status(null));
            res.addProperty("userId", userId);
            return res;
        }
        if (userId == null || userId.isEmpty()) {
            throw new Failure("REQ_PARAMETER", "userId missing");
        }
        boolean creates = method.equals("SubscrChannelCreate") || method.equals("SubscrCreate") || method.equals("SubscrUserUpdate");
        User user = creates ? users.computeIfAbsent(userId, User::new) : users.get(userId);
        if (user == null) {
            res.add("result", status("NO_SUCH_USER"));
            return res;
        }
        switch (method) {
            case "SubscrUserUpdate":
                res.add("result", status(null));
                res.addProperty("userId", user.id);
                return res;
            case "SubscrUserDelete":
                users.remove(user.id);
                res.add("result", status(null));
                return res;
            case "SubscrUserDetails": {
                JsonObject details = new JsonObject();
                JsonArray channels = new JsonArray();
                user.channels.values().forEach(channels::add);
                details.add("availableChannels", channels);
                res.add("details", details);
                res.add("result", status(null));
                return res;
            }
            case "SubscrChannelCreate": {
                JsonObject ch = new JsonObject();
                String id = "CH" + nextChannelId++;
                ch.addProperty("channelId", id);
                ch.addProperty("name", id);
                for (String k : new String[] {"address", "language", "type"}) {
                    if (req.has(k)) {
                        ch.add(k, req.get(k));
                    }
                }
                ch.add("options", req.has("options") ? req.get("options") : new JsonArray());
                ch.add("subscrTypes", req.has("subscrTypes") ? req.get("subscrTypes") : new JsonArray());
                ch.addProperty("active", true);
                user.channels.put(id, ch);
                res.add("channel", ch);
                res.add("result", status(null));
                return res;
            }
            case "SubscrChannelUpdate": {
                JsonObject ch = Hci.obj(req, "channel");
                String id = Hci.str(ch, "channelId");
                if (id == null || !user.channels.containsKey(id)) {
                    res.add("result", status("NO_SUCH_CHANNEL"));
                    return res;
                }
                JsonObject stored = user.channels.get(id);
                for (Map.Entry<String, JsonElement> e : ch.entrySet()) {
                    stored.add(e.getKey(), e.getValue());
                }
                res.add("channel", stored);
                res.add("result", status(null));
                return res;
            }
            case "SubscrChannelDelete": {
                String id = Hci.str(req, "channelId");
                if (id == null || user.channels.remove(id) == null) {
                    res.add("result", status("NO_SUCH_CHANNEL"));
                    return res;
                }
                res.add("result", status(null));
                return res;
            }
            case "SubscrCreate": {
                int id = nextSubscrId++;
                JsonObject details = new JsonObject();
                details.addProperty("subscrId", id);
                details.addProperty("status", "ACTIVE");
                copySubscription(req, details);
                user.subscriptions.put(id, details);
                res.add("result", status(null));
                res.addProperty("subscrId", id);
                return res;
            }
            case "SubscrUpdate": {
                Integer id = Hci.integer(req, "subscrId");
                JsonObject details = id == null ? null : user.subscriptions.get(id);
                if (details == null) {
                    throw new Failure("NO_SUBSCRIPTION", "no such subscription");
                }
                copySubscription(req, details);
                if (req.has("status")) {
                    details.add("status", req.get("status"));
                }
                res.add("result", status(null));
                res.addProperty("subscrId", id);
                return res;
            }
            case "SubscrDelete": {
                Integer id = Hci.integer(req, "subscrId");
                if (id == null || user.subscriptions.remove(id) == null) {
                    throw new Failure("NO_SUBSCRIPTION", "no such subscription");
                }
                res.add("result", status(null));
                res.addProperty("subscrId", id);
                return res;
            }
            case "SubscrSearch": {
                String[][] kinds = {{"conSubscr", "conSubscrL"}, {"intvlSubscr", "intvlSubscrL"}, {"jnySubscr", "jnySubscrL"},
                        {"rssSubscr", "rssSubscrL"}, {"statSubscr", "statSubscrL"}};
                for (String[] kind : kinds) {
                    JsonArray list = new JsonArray();
                    for (JsonObject d : user.subscriptions.values()) {
                        if (d.has(kind[0])) {
                            JsonObject s = new JsonObject();
                            s.add("subscrId", d.get("subscrId"));
                            list.add(s);
                        }
                    }
                    res.add(kind[1], list);
                }
                res.add("result", status(null));
                return res;
            }
            case "SubscrDetails": {
                Integer id = Hci.integer(req, "subscrId");
                JsonObject details = id == null ? null : user.subscriptions.get(id);
                if (details == null) {
                    throw new Failure("NO_SUBSCRIPTION", "no such subscription");
                }
                JsonObject copy = details.deepCopy();
                if (!copy.has("eventHistory")) {
                    copy.add("eventHistory", new JsonObject());
                }
                res.add("details", copy);
                res.add("result", status(null));
                return res;
            }
            default:
                throw new Failure("METHOD_UNSUPPORTED", "unsupported method " + method);
        }
    }

    /**
     * A realtime event for a subscription, as the planner raises it when its trips change: the
     * message joins the subscription's event history (received now, for today), and the push data
     * the planner sends to the user's device comes back (subscrId, subscrType, title, body).
     * Null when no user holds the subscription.
     */
    public synchronized Map<String, String> alert(int subscrId, String title, String message) {
        for (User user : users.values()) {
            JsonObject details = user.subscriptions.get(subscrId);
            if (details == null) {
                continue;
            }
            if (!details.has("eventHistory")) {
                details.add("eventHistory", new JsonObject());
            }
            JsonObject history = details.getAsJsonObject("eventHistory");
            if (!history.has("rtEvents")) {
                history.add("rtEvents", new JsonArray());
            }
            LocalDateTime now = clock.get().withNano(0);
            JsonObject event = new JsonObject();
            event.addProperty("msg", message);
            event.addProperty("received", now.toString());
            event.addProperty("date", now.toLocalDate().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            history.getAsJsonArray("rtEvents").add(event);
            String type = details.has("intvlSubscr") ? "DETAILS_INTERVAL" : details.has("conSubscr") ? "DETAILS_CONNECTION"
                    : details.has("jnySubscr") ? "DETAILS_JOURNEY" : details.has("rssSubscr") ? "FEED_RSS" : "STATISTICS_REGION";
            Map<String, String> push = new LinkedHashMap<>();
            push.put("subscrId", String.valueOf(subscrId));
            push.put("subscrType", type);
            push.put("title", title);
            push.put("body", message);
            return push;
        }
        return null;
    }

    private static void copySubscription(JsonObject req, JsonObject details) {
        for (String k : new String[] {"channels", "conSubscr", "intvlSubscr", "jnySubscr", "rssSubscr", "statSubscr"}) {
            if (req.has(k)) {
                details.add(k, req.get(k).deepCopy());
            }
        }
        if (!details.has("channels")) {
            details.add("channels", new JsonArray());
        }
    }

    /** A subscription result status: OK, or FAIL with the external error given. */
    private static JsonObject status(String externalError) {
        JsonObject s = new JsonObject();
        s.addProperty("resultCode", externalError == null ? "OK" : "FAIL");
        if (externalError != null) {
            s.addProperty("externalError", externalError);
            s.addProperty("internalError", externalError);
        }
        return s;
    }

    // ---- request reading ----

    /** The place a request location names (by lid, extId, name or coordinates), or null. */
    private Planner.Place place(JsonObject loc) {
        if (loc == null) {
            return null;
        }
        Map<String, String> lid = Hci.lidParts(Hci.str(loc, "lid"));
        String extId = lid.containsKey("L") ? lid.get("L") : Hci.str(loc, "extId");
        if (extId != null) {
            Timetable.Stop s = t.stopByExtId(extId);
            if (s == null) {
                s = t.stopById(extId);
            }
            if (s != null) {
                return Planner.Place.of(s);
            }
        }
        String name = lid.containsKey("O") ? lid.get("O") : Hci.str(loc, "name");
        Integer x = lid.containsKey("X") ? Integer.valueOf(lid.get("X")) : Hci.integer(Hci.obj(loc, "crd"), "x");
        Integer y = lid.containsKey("Y") ? Integer.valueOf(lid.get("Y")) : Hci.integer(Hci.obj(loc, "crd"), "y");
        String type = Hci.str(loc, "type");
        if (name != null && !"A".equals(type) && !"P".equals(type)) {
            for (Timetable.Stop s : t.stops) {
                if (s.name.equalsIgnoreCase(name.trim())) {
                    return Planner.Place.of(s);
                }
            }
            if (x == null || y == null) {
                List<Timetable.Stop> m = t.stopsMatching(name);
                if (!m.isEmpty()) {
                    return Planner.Place.of(m.get(0));
                }
            }
        }
        if (x != null && y != null) {
            return new Planner.Place(name != null && !name.isEmpty() ? name : "Position", y / 1e6, x / 1e6, null);
        }
        return null;
    }

    private Planner.Place firstPlace(JsonObject req, String key) throws Failure {
        JsonArray list = Hci.arr(req, key);
        if (list == null || list.size() == 0 || !list.get(0).isJsonObject()) {
            throw new Failure("REQ_INCOMPLETE", key + " missing");
        }
        Planner.Place p = place(list.get(0).getAsJsonObject());
        if (p == null) {
            throw new Failure("LOC_NOT_FOUND", key + ": location not found");
        }
        return p;
    }

    private static LocalDate dateOf(JsonObject o, String key, LocalDate fallback) throws Failure {
        String s = Hci.str(o, key);
        if (s == null) {
            return fallback;
        }
        LocalDate d = Hci.parseDate(s);
        if (d == null) {
            throw new Failure("REQ_PARAMETER", key + ": bad date " + s);
        }
        return d;
    }

    private static int timeOf(JsonObject o, String key, int fallback) throws Failure {
        String s = Hci.str(o, key);
        if (s == null) {
            return fallback;
        }
        int m = Hci.parseTime(s);
        if (m < 0) {
            throw new Failure("TIME_INVALID", key + ": bad time " + s);
        }
        return m;
    }

    private void checkValid(LocalDate d) throws Failure {
        if (Hci.date(d).compareTo(t.validFrom) < 0 || Hci.date(d).compareTo(t.validTo) > 0) {
            throw new Failure("DATE_OUT_OF_RANGE", "the timetable runs from " + t.validFrom + " to " + t.validTo);
        }
    }

    private static int maxOf(JsonObject req, String key, int fallback) {
        Integer v = Hci.integer(req, key);
        return v == null || v <= 0 ? fallback : v;
    }

    /**
     * The product class mask of the request's PROD filters, 0 for none. A value of 0/1 digits is
     * read as the app writes it, one digit a class, class 1 first; any other value as a decimal mask.
     */
    private static int productFilter(JsonObject req) {
        int mask = 0;
        for (String v : filterValues(req, "PROD")) {
            String s = v.trim();
            if (s.matches("[01]{2,31}")) {
                mask |= Integer.parseInt(new StringBuilder(s).reverse().toString(), 2);
            } else if (s.matches("\\d{1,9}")) {
                mask |= Integer.parseInt(s);
            }
        }
        return mask;
    }

    /**
     * The lines the request's LINE filters let through, null without any: with INC filters only
     * the lines named, with EXC filters all but those. A line is named by its name, short name or
     * id, in any case and spacing ("RB 5" names RB5).
     */
    private static java.util.function.Predicate<Timetable.Line> lineFilter(JsonObject req) {
        List<String> inc = new ArrayList<>();
        List<String> exc = new ArrayList<>();
        JsonArray filters = Hci.arr(req, "jnyFltrL");
        if (filters != null) {
            for (JsonElement e : filters) {
                JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : null;
                if (f != null && "LINE".equals(Hci.str(f, "type")) && Hci.str(f, "value") != null) {
                    ("EXC".equals(Hci.str(f, "mode")) ? exc : inc).add(lineKey(Hci.str(f, "value")));
                }
            }
        }
        if (inc.isEmpty() && exc.isEmpty()) {
            return null;
        }
        return line -> {
            boolean taken = inc.isEmpty();
            boolean left = false;
            for (String n : new String[] {line.name, line.shortName, line.id}) {
                taken |= n != null && inc.contains(lineKey(n));
                left |= n != null && exc.contains(lineKey(n));
            }
            return taken && !left;
        };
    }

    private static String lineKey(String name) {
        return name.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    private static List<String> filterValues(JsonObject req, String type) {
        List<String> values = new ArrayList<>();
        JsonArray filters = Hci.arr(req, "jnyFltrL");
        if (filters != null) {
            for (JsonElement e : filters) {
                if (e.isJsonObject() && type.equals(Hci.str(e.getAsJsonObject(), "type"))
                        && Hci.str(e.getAsJsonObject(), "value") != null) {
                    values.add(Hci.str(e.getAsJsonObject(), "value"));
                }
            }
        }
        return values;
    }

    private static int[] box(JsonObject rect) throws Failure {
        JsonObject ll = Hci.obj(rect, "llCrd");
        JsonObject ur = Hci.obj(rect, "urCrd");
        Integer x1 = Hci.integer(ll, "x");
        Integer y1 = Hci.integer(ll, "y");
        Integer x2 = Hci.integer(ur, "x");
        Integer y2 = Hci.integer(ur, "y");
        if (x1 == null || y1 == null || x2 == null || y2 == null) {
            throw new Failure("REQ_PARAMETER", "rect corners missing");
        }
        return new int[] {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
    }

    private static boolean inBox(int[] box, int x, int y) {
        return x >= box[0] && y >= box[1] && x <= box[2] && y <= box[3];
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
