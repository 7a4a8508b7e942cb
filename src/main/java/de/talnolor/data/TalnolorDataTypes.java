package de.talnolor.data;

/**
 * The value sets of the app's data: each nested enum lists the values one property can take. Where
 * callers read a value by its position (ordinal), the order of the constants is that position.
 */
public final class TalnolorDataTypes {

    private TalnolorDataTypes() {
    }

    /** Whether a connection has, or is, an alternative to another. */
    public enum Alternatives {
        NO_ALTERNATIVE, HAS_ALTERNATIVE, IS_ALTERNATIVE
    }

    /** How likely a change between two sections succeeds. */
    public enum ChangeRating {
        NO_INFO, GUARANTEED, REACHABLE, UNLIKELY, IMPOSSIBLE
    }

    /** Which parts of a connection its checksum covers. */
    public enum ConnectionChecksumType {
        NORMAL, ANYDAY, NOTRAINNAME
    }

    /** The state of a connection as the server reports it. */
    public enum ConnectionErrorType {
        OK, WARN, EXPIRED
    }

    /** The kind of individual transport a connection is made of. */
    public enum ConnectionGisType {
        UNKNOWN, WALKONLY, BIKEONLY, CARONLY, PARKRIDE, WITHWALK, WITHBIKE, WITHCAR
    }

    /** How a list of connections is sorted. */
    public enum ConnectionSortType {
        TIME_DEPARTURE, TIME_ARRIVAL, TIME_AUTO, DURATION, PRICE, COMFORT, CO_2, USEABLE_TIME
    }

    /** The kind of flyout a map shows. */
    public enum FlyoutType {
        NONE, LOCATION, JOURNEY, LIST, MAP_PLANNER
    }

    /** The method of an HTTP request. */
    public enum HttpMethod {
        GET, POST
    }

    /** The kind of an individual transport section (walk, bike, car, ...). */
    public enum IVGisType {
        UNKNOWN, WALK, TRANSFER, BIKE, CAR, PARKRIDE, KISSRIDE, TAXI, TETA, CHECKIN, CHECKOUT, DEVIATION
    }

    /** How a line is drawn. */
    public enum LineStyle {
        SOLID, DOTTED
    }

    /** How a location is shown (list, lines, plan overview, station board, ...). */
    public enum LocationViewMode {
        NI, LI, LO, PO, SB, SI, TI
    }

    /** The kinds of hint a map shows. */
    public enum MapHintType {
        NOTIFICATION, LOADING_INDICATOR, BACKGROUND_TASK
    }

    /** The style of a message. */
    public enum MessageStyleType {
        UNKNOWN, CRITICAL, INFO, ANNOUNCEMENT
    }

    /** The error codes of network requests; value() is the code a request error carries. */
    public enum NetworkStatuscodes {
        ERROR_UNKNOWN(-1),
        ERROR_DEVICE_OFFLINE(-2),
        ERROR_KILLME(-3),
        ERROR_CONN_OPEN(-4),
        ERROR_STREAM_OPEN(-5),
        ERROR_STREAM_READ(-6),
        ERROR_STREAM_LENGTH(-7),
        ERROR_STREAM_LENGTH_READ(-8),
        ERROR_STREAM_LENGTH_WRONG(-11),
        ERROR_POSTING_DATA(-12),
        ERROR_RESPONSE(-13),
        ERROR_PROPERTIES(-14),
        ERROR_CERTIFICATE(-15),
        ERROR_FOLLOW_REDIRECT(-16),
        ERROR_OUT_OF_MEMORY(-17);

        private final int value;

        NetworkStatuscodes(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** The kind of a platform; the order is the one the platform type names are read by. */
    public enum PlatformType {
        UNKNOWN, PLATFORM, STOP_PLATFORM, GATE, PIER, PARKING_LOT, FLOOR, CHECK_IN, CHECK_OUT, INFO, IGNORE
    }

    /** Whether a section runs on time, is late or cancelled. */
    public enum ProblemState {
        NOINFO, INTIME, TOOLATE, CANCEL
    }

    /** How realtime data is used in a search: as the server decides, not at all, or mixed in. */
    public enum RealtimeMode {
        SERVER_DEFAULT, OFF, HYBRID
    }

    /** Whether seats can be reserved, and in which class. */
    public enum ReservationState {
        UNKNOWN, CLASS_1, CLASS_2, CLASS_ALL
    }

    /** The state of a stored location checked against the server. */
    public enum RevitalisationState {
        VALID, UPDATE, BROKEN
    }

    /** Where a search runs: on the server, on the device, or preferring one of them. */
    public enum SearchMode {
        ONLINE_ONLY, ONLINE_PREFERRED, OFFLINE_PREFERRED, OFFLINE_ONLY
    }

    /** Where the traveller is when searching on the trip. */
    public enum SotMode {
        UNKNOWN, IN_TRAIN, AT_CHANGE_STOP, AT_PASSED_STOP, AT_DESTINATION
    }

    /** Whether a connection can be subscribed to: not at all, in parts, or whole. */
    public enum SubscriptionState {
        NO, PARTIAL, YES
    }

    /** The ticketing libraries the app knows. */
    public enum TicketingLibraryType {
        EOS
    }

    /** How train positions are found; the order is the one the mode labels are read by. */
    public enum ZugPosMode {
        CALC_REPORT, CALC_ONLY, CALC, REPORT_ONLY, CALC_FOR_REPORT, CALC_FOR_REPORT_START, REPORT_ONLY_WITH_STOPS
    }
}
