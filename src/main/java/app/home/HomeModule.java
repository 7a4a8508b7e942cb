package app.home;

/**
 * A module of the home screen: its kind, title, the key it is stored and tracked under, and
 * whether it is shown.
 */
public class HomeModule {
    /** The kinds of modules, by the names the configuration lists them with. */
    public enum Type {
        RALNEVIK, MAP, CUSTOMER_LINK, NEARBY_DEPARTURES, FAVORITE_CONNECTIONS, CONNECTION_REQUEST,
        PLANNED_CONNECTIONS, ONE_FIELD_SEARCH, SIMPLE_SEARCH, TICKET_LINK_LIST, RALNEVIK_RESULT,
        ACTIVE_CONNECTION, SHORTCUTS, RSS_TABS, RSS, RSS_CHANNEL, RSS_GROUP, RSS_LIST, POI_NEARBY,
        EOS_TICKETS
    }

    public final Type type;
    public final String title;
    public final String key;
    public boolean visible;

    public HomeModule(Type type, String title, String key, boolean visible) {
        this.type = type;
        this.title = title;
        this.key = key;
        this.visible = visible;
    }
}
