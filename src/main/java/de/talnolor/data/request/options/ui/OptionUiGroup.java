package de.talnolor.data.request.options.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of entries of an options screen, shown inline, under an info header, or behind a
 * button that opens them.
 */
public class OptionUiGroup extends OptionUiDefinition {

    /** How a group shows: its entries inline, under an info header, or behind a button. */
    public enum GroupType {
        NO_UI, INFO, COMPLEX_BUTTON
    }

    private GroupType groupType;
    private List<OptionUiDefinition> children = new ArrayList<>();
    /** A page that explains the group's options, or null. */
    private String url;
    private boolean hideOptionDescription;
    /** The name under which a screen showing the group is tracked, or null. */
    private String trackingKey;

    public OptionUiGroup() {
        super(Type.GROUP);
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public List<OptionUiDefinition> getChildren() {
        return children;
    }

    public String getUrl() {
        return url;
    }

    /** Whether a group button shows no summary of the group's values. */
    public boolean isHideOptionDescription() {
        return hideOptionDescription;
    }

    public String getTrackingKey() {
        return trackingKey;
    }
}
