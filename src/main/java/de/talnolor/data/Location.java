package de.talnolor.data;

import app.display.RemarkAttribute;
import app.push.subscription.GridTable;
import app.push.subscription.KeyValue;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.push.subscription.SectionList2;
import app.push.subscription.LineProduct;
import app.talnolor.journey.ExternalContent;
import app.talnolor.journey.ProductGraphResult;
import app.talnolor.journey.TariffResultData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A place the app plans from or to: a station, an address, a point of interest, a coordinate or
 * one of the app's own place holders (current position and the like). Coordinates are in
 * microdegrees: X is the longitude, Y the latitude.
 *
 * <p>The type codes: 1 station, 2 address, 3 point of interest, 4 coordinate, 8 hail-and-ride
 * stop, 9 mobility provider location; 95 to 107 are the search list's place holders (98 the
 * current position, 99 a walk section, 101 a resolved origin, 102 a stop of a journey).
 */
public class Location implements MessageHolder, Serializable {
    private static final long serialVersionUID = 1L;

    /** The type code of the current position. */
    private static final int TYPE_CURRENT_POSITION = 98;

    /** Grid type of a location's opening hours table. */
    public static final String GRID_OPENING_HOURS = "OPENING_HOURS";
    /** Grid type of a location's service information table. */
    public static final String GRID_SERVICE_INFORMATION = "SERVICE_INFORMATION";

    private String name;
    private String originalName;
    private String alias;
    private String description;
    private int type;
    private int x;
    private int y;
    private Integer z;
    private int stationNumber;
    private String remoteId;
    private String country;
    private int distance;
    private int productMask;
    private boolean refine;
    private boolean mapSelectable = true;
    private boolean wasCurrentPosition;
    private String iconName;
    private float zIndex;
    private String websiteURL;
    private String interAppUrl;
    private String panoramaUrl;
    private String details;
    private String filterAttribute;
    private int filterMinDistance = -1;
    private int filterMaxDistance = -1;
    private SectionList2 floorInfo;
    private TalnolorDataTypes.LocationViewMode viewMode;
    private Location mainMast;
    private TariffResultData tariff;
    private ExternalContent externalContent;
    private ProductGraphResult networkGraph;
    private List<Location> childLocations;

    protected List<LineProduct> products = new ArrayList<>();
    private final List<LineProduct> endProducts = new ArrayList<>();
    private final List<Location> entryPoints = new ArrayList<>();
    private final List<KeyValue> infotexts = new ArrayList<>();
    private final List<RemarkAttribute> attributes = new ArrayList<>();
    private final Map<String, List<GridTable>> dataGrids = new LinkedHashMap<>();
    private List<RouteMessage> messages = new ArrayList<>();

    public Location() {
    }

    public Location(String name) {
        setName(name);
    }

    /** A named location at the given coordinates (x the longitude, y the latitude, microdegrees). */
    public Location(String name, int x, int y) {
        setName(name);
        this.x = x;
        this.y = y;
    }

    /**
     * Reads a location from the form {@link #getLocationAsString()} writes, or null when the text
     * holds no location.
     */
    public static Location createLocation(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        Location location = new Location();
        boolean any = false;
        for (String part : data.split("@")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = unescape(part.substring(eq + 1));
            try {
                switch (key) {
                    case "A":
                        location.setType(Integer.parseInt(value));
                        break;
                    case "O":
                        location.setName(value);
                        break;
                    case "N":
                        location.originalName = value;
                        break;
                    case "X":
                        location.x = Integer.parseInt(value);
                        break;
                    case "Y":
                        location.y = Integer.parseInt(value);
                        break;
                    case "L":
                        location.stationNumber = Integer.parseInt(value);
                        break;
                    case "i":
                        location.remoteId = value;
                        break;
                    case "p":
                        location.productMask = Integer.parseInt(value);
                        break;
                    case "r":
                        location.refine = "1".equals(value);
                        break;
                    case "c":
                        location.iconName = value;
                        break;
                    default:
                        continue;
                }
                any = true;
            } catch (NumberFormatException e) {
                // a damaged number leaves that property unset
            }
        }
        return any ? location : null;
    }

    /** Reads a location from its stored form and gives it the given name. */
    public static Location createLocation(String name, String data) {
        Location location = createLocation(data);
        if (location == null) {
            location = new Location(name);
        } else if (name != null) {
            location.setName(name);
        }
        return location;
    }

    /** The main mast of a location where it has one, else the location itself. */
    public static Location getLocationOrMast(Location location) {
        if (location != null && location.getMainMast() != null) {
            return location.getMainMast();
        }
        return location;
    }

    /**
     * The location as one line of text, "key=value@" pairs, that {@link #createLocation(String)}
     * reads back.
     */
    public String getLocationAsString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "A", String.valueOf(type));
        if (name != null) append(sb, "O", name);
        if (originalName != null) append(sb, "N", originalName);
        append(sb, "X", String.valueOf(x));
        append(sb, "Y", String.valueOf(y));
        if (stationNumber != 0) append(sb, "L", String.valueOf(stationNumber));
        if (remoteId != null) append(sb, "i", remoteId);
        if (productMask != 0) append(sb, "p", String.valueOf(productMask));
        if (refine) append(sb, "r", "1");
        if (iconName != null) append(sb, "c", iconName);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        sb.append(key).append('=').append(escape(value)).append('@');
    }

    private static String escape(String value) {
        return value.replace("%", "%25").replace("@", "%40");
    }

    private static String unescape(String value) {
        return value.replace("%40", "@").replace("%25", "%");
    }

    /**
     * A key that is equal for two objects of the same place: the server's id where there is one,
     * else type, station number, name and coordinates.
     */
    public String createKey() {
        if (remoteId != null) {
            return remoteId;
        }
        return type + "|" + stationNumber + "|" + getOriginalName() + "|" + x + "|" + y;
    }

    /**
     * The key a location is kept under in the search history: type, name and coordinates, so
     * that the same place found again joins its earlier entry.
     */
    public String getHistoryKey() {
        return type + "|" + getOriginalName() + "|" + x + "|" + y;
    }

    /** The type as a name (STATION, ADDRESS, ...), for logs and tracking. */
    public String getTypeAsNameString() {
        switch (type) {
            case 1:
                return "STATION";
            case 2:
                return "ADDRESS";
            case 3:
                return "POI";
            case 4:
                return "COORDINATE";
            case 8:
                return "HAIL_AND_RIDE";
            case 9:
                return "MOBILITY_PROVIDER";
            case TYPE_CURRENT_POSITION:
                return "CURRENT_POSITION";
            default:
                return "UNKNOWN";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the server knows the location by; the display name where none was set apart. */
    public String getOriginalName() {
        return originalName != null ? originalName : name;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    /** Sets the type; a location once set to the current position keeps knowing it was one. */
    public void setType(int type) {
        this.type = type;
        if (type == TYPE_CURRENT_POSITION) {
            wasCurrentPosition = true;
        }
    }

    public boolean getWasCurrentPosition() {
        return wasCurrentPosition;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /** The height (level) where the server gives one. */
    public void setZ(Integer z) {
        this.z = z;
    }

    public GeoPoint getPoint() {
        return new GeoPoint(y, x);
    }

    public int getStationNumber() {
        return stationNumber;
    }

    public void setStationNumber(int stationNumber) {
        this.stationNumber = stationNumber;
    }

    /** Takes the number where the text is a positive whole number; anything else is left out. */
    public void setStationNumberIfValid(String number) {
        if (number == null) {
            return;
        }
        try {
            int value = Integer.parseInt(number.trim());
            if (value > 0) {
                stationNumber = value;
            }
        } catch (NumberFormatException e) {
            // not a station number
        }
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getCountry() {
        return country;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getProductMask() {
        return productMask;
    }

    public void setProductMask(int productMask) {
        this.productMask = productMask;
    }

    /** Whether the location must still be matched against the server before a search. */
    public boolean isToRefine() {
        return refine;
    }

    public void setRefine(boolean refine) {
        this.refine = refine;
    }

    public boolean isMapSelectable() {
        return mapSelectable;
    }

    /** Sets whether the location can be a start or destination; null keeps the current value. */
    public void setMapSelectable(Boolean mapSelectable) {
        if (mapSelectable != null) {
            this.mapSelectable = mapSelectable;
        }
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public void setInterAppUrl(String interAppUrl) {
        this.interAppUrl = interAppUrl;
    }

    public void setPanoramaUrl(String panoramaUrl) {
        this.panoramaUrl = panoramaUrl;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getFilterAttribute() {
        return filterAttribute;
    }

    /**
     * Sets the attribute a search near this location filters by, with the distance range around
     * it in meters (-1: no bound).
     */
    public void setFilterAttribute(String filterAttribute, int minDistance, int maxDistance) {
        this.filterAttribute = filterAttribute;
        this.filterMinDistance = minDistance;
        this.filterMaxDistance = maxDistance;
    }

    /** The floors (levels) the location has, where the server gives them. */
    public SectionList2 getFloorInfo() {
        return floorInfo;
    }

    public void setAlternatives(SectionList2 floorInfo) {
        this.floorInfo = floorInfo;
    }

    public void setViewMode(TalnolorDataTypes.LocationViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public Location getMainMast() {
        return mainMast;
    }

    public void setMainMast(Location mainMast) {
        this.mainMast = mainMast;
    }

    public TariffResultData getTariff() {
        return tariff;
    }

    public void setTariff(TariffResultData tariff) {
        this.tariff = tariff;
    }

    public ExternalContent getExternalContent() {
        return externalContent;
    }

    public void setExternalContent(ExternalContent externalContent) {
        this.externalContent = externalContent;
    }

    public void setNetworkGraph(ProductGraphResult networkGraph) {
        this.networkGraph = networkGraph;
    }

    public void setChildLocations(List<Location> childLocations) {
        this.childLocations = childLocations;
    }

    public List<LineProduct> getProducts() {
        return products;
    }

    public void addProduct(LineProduct product) {
        products.add(product);
    }

    public void clearProducts() {
        products.clear();
    }

    public List<LineProduct> getEndProducts() {
        return endProducts;
    }

    public void addEndProduct(LineProduct product) {
        endProducts.add(product);
    }

    public List<Location> getEntryPoints() {
        return entryPoints;
    }

    public void addEntryPoint(Location entryPoint) {
        entryPoints.add(entryPoint);
    }

    public List<KeyValue> getInfotexts() {
        return infotexts;
    }

    public void addInfotext(KeyValue infotext) {
        infotexts.add(infotext);
    }

    public void addAttribute(RemarkAttribute attribute) {
        attributes.add(attribute);
    }

    /** The location's tables (opening hours, service information, ...), by grid type. */
    public Map<String, List<GridTable>> getDataGrids() {
        return dataGrids;
    }

    /** Adds a table under its grid type (its name); a null table is kept under no type. */
    public void addDataGrid(GridTable table) {
        String key = table != null ? table.name : null;
        List<GridTable> tables = dataGrids.get(key);
        if (tables == null) {
            tables = new ArrayList<>();
            dataGrids.put(key, tables);
        }
        tables.add(table);
    }

    public boolean hasOpeningHours() {
        return dataGrids.containsKey(GRID_OPENING_HOURS);
    }

    public boolean hasServiceInformation() {
        return dataGrids.containsKey(GRID_SERVICE_INFORMATION);
    }

    public void setMessages(List<RouteMessage> messages) {
        this.messages = messages != null ? messages : new ArrayList<>();
    }

    @Override
    public RouteMessage getMessage(int i) {
        return messages.get(i);
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    /** Two locations are the same place when their keys are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        return createKey().equals(((Location) o).createKey());
    }

    @Override
    public int hashCode() {
        return createKey().hashCode();
    }

    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
