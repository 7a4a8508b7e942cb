package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes.MessageStyleType;
import de.talnolor.data.TalnolorDataTypes;

import java.util.Set;

/**
 * Read-only view of one message, as a MessageHolder hands it out by index.
 */
public interface RouteMessage {
    String getId();
    String getIconName();
    String getLine(int i);
    int getLineCount();
    String getLink();
    String getLinkAt(int i);
    Identifier getLocation();
    int getPriority();
    int getSeverity();
    TalnolorDataTypes.MessageStyleType getStyle();
    Set<String> getTags();
    String getText();
    String getTitle();
    int getType();
    boolean isImportant();
    String getSummary();

    /** The kind of the message as text, shown before its name. */
    default String getCategory() {
        return null;
    }

    /** The short name: the title. */
    default String getShortName() {
        return getTitle();
    }

    /** The long name: the summary. */
    default String getLongName() {
        return getSummary();
    }
}
