package de.talnolor.data.more;

/**
 * One entry of the "more" screen: its title, description and icon (names of resources) and what
 * a tap does: open a screen of the app, a web page, or another app.
 */
public class MoreScreenItem {

    /** What a tap on the entry does; the order is the one the click handling reads. */
    public enum ActionType {
        SCREEN, WEB, APP
    }

    private String title;
    private String desc;
    private String icon;
    private ActionType actionType = ActionType.SCREEN;
    /** The screen's name, the preference key of the page's address, or the key of the app. */
    private String actionTarget;
    /** The name of the string resource with the page's address, where actionTarget gives none. */
    private String actionTargetRes;
    /** Whether a web page opens in the browser rather than in the app. */
    private Boolean extBrowser;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    public String getActionTargetRes() {
        return actionTargetRes;
    }

    public Boolean getExtBrowser() {
        return extBrowser;
    }
}
