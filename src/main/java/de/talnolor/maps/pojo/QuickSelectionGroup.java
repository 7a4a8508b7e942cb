package de.talnolor.maps.pojo;

import java.util.List;

/**
 * A group of quick selection items shown as one button or list section.
 */
public class QuickSelectionGroup {
    public String nameKey;
    public String imageKey;
    public String talkbackKey;
    public Boolean enabled;
    public Boolean shortcut;
    public boolean buttonModifiesSettingsEnabled;
    /** Set for a group offered only in the quick filter, not in the settings list. */
    public boolean showOnlyInQuickFilter;
    public List<QuickSelectionItem> quickSelectionItem;

    public String getNameKey() {
        return nameKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getTalkbackKey() {
        return talkbackKey;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getShortcut() {
        return shortcut;
    }

    public boolean isButtonModifiesSettingsEnabled() {
        return buttonModifiesSettingsEnabled;
    }

    public List<QuickSelectionItem> getQuickSelectionItem() {
        return quickSelectionItem;
    }

    public boolean isShowOnlyInQuickFilter() {
        return showOnlyInQuickFilter;
    }
}
