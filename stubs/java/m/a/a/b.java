// Stand-in for the Matomo (Piwik) Android tracker SDK's query parameters: the parameter names of
// the Matomo tracking HTTP API that the app sets.
package m.a.a;

public enum b {
    USER_ID("uid"),
    VISITOR_ID("_id"),
    VISIT_SCOPE_CUSTOM_VARIABLES("_cvar"),
    SCREEN_SCOPE_CUSTOM_VARIABLES("cvar"),
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    CAMPAIGN_NAME("_rcn"),
    CAMPAIGN_KEYWORD("_rck"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n");

    public final String key;

    b(String key) {
        this.key = key;
    }
}
