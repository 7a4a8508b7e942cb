/*
 * Lists every service method a frame can name and converts between each constant and its method
 * name in three places: Gson JSON through SerializedName, toString, and the lookup fromValue.
 * toString and fromValue both use the value string fixed by the constructor.
 */
package de.talnolor.hci.model;

import com.google.gson.annotations.SerializedName;

/**
 * Service method of one service request frame. Each travels in JSON, in the request URL and in
 * toString() under its method name, such as "TripSearch".
 */
public enum HCIServiceMethod {
    /**
     * Each constant gives its name twice, once to SerializedName for Gson and once to the
     * constructor for toString and fromValue; the two are equal for every constant, so the JSON
     * and text forms agree.
     */
    @SerializedName("GisRoute") GIS_ROUTE("GisRoute"),
    @SerializedName("JourneyDetails") JOURNEY_DETAILS("JourneyDetails"),
    @SerializedName("JourneyGeoPos") JOURNEY_GEO_POS("JourneyGeoPos"),
    @SerializedName("LineDetails") LINE_DETAILS("LineDetails"),
    @SerializedName("LocDetails") LOC_DETAILS("LocDetails"),
    @SerializedName("LocGeoPos") LOC_GEO_POS("LocGeoPos"),
    @SerializedName("LocGraph") LOC_GRAPH("LocGraph"),
    @SerializedName("LocMatch") LOC_MATCH("LocMatch"),
    @SerializedName("LocSearch") LOC_SEARCH("LocSearch"),
    @SerializedName("OneFieldSearch") ONE_FIELD_SEARCH("OneFieldSearch"),
    @SerializedName("Reconstruction") RECONSTRUCTION("Reconstruction"),
    @SerializedName("SearchOnTrip") SEARCH_ON_TRIP("SearchOnTrip"),
    @SerializedName("ServerInfo") SERVER_INFO("ServerInfo"),
    @SerializedName("ShareTrip") SHARE_TRIP("ShareTrip"),
    @SerializedName("StationBoard") STATION_BOARD("StationBoard"),
    @SerializedName("SubscrChannelCreate") SUBSCR_CHANNEL_CREATE("SubscrChannelCreate"),
    @SerializedName("SubscrChannelDelete") SUBSCR_CHANNEL_DELETE("SubscrChannelDelete"),
    @SerializedName("SubscrChannelUpdate") SUBSCR_CHANNEL_UPDATE("SubscrChannelUpdate"),
    @SerializedName("SubscrCreate") SUBSCR_CREATE("SubscrCreate"),
    @SerializedName("SubscrDelete") SUBSCR_DELETE("SubscrDelete"),
    @SerializedName("SubscrDetails") SUBSCR_DETAILS("SubscrDetails"),
    @SerializedName("SubscrSearch") SUBSCR_SEARCH("SubscrSearch"),
    @SerializedName("SubscrUpdate") SUBSCR_UPDATE("SubscrUpdate"),
    @SerializedName("SubscrUserCreate") SUBSCR_USER_CREATE("SubscrUserCreate"),
    @SerializedName("SubscrUserDelete") SUBSCR_USER_DELETE("SubscrUserDelete"),
    @SerializedName("SubscrUserDetails") SUBSCR_USER_DETAILS("SubscrUserDetails"),
    @SerializedName("SubscrUserUpdate") SUBSCR_USER_UPDATE("SubscrUserUpdate"),
    @SerializedName("TariffSearch") TARIFF_SEARCH("TariffSearch"),
    @SerializedName("TripSearch") TRIP_SEARCH("TripSearch");

    private final String value;

    HCIServiceMethod(String value) {
        this.value = value;
    }

    /**
     * Returns the method of that name, such as "TripSearch", or null for an unknown name.
     */
    public static HCIServiceMethod fromValue(String value) {
        // Scans values(), a fresh array on each call, in declaration order with an exact,
        // case-sensitive match: fromValue("TripSearch") returns TRIP_SEARCH after 29 comparisons,
        // while "tripsearch" or null gives null because equals never matches them.
        for (HCIServiceMethod m : values()) {
            if (m.value.equals(value)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the method name, not the constant name, so TRIP_SEARCH prints as TripSearch.
        return value;
    }
}
