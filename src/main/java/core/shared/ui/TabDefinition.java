package core.shared.ui;

import app.ui.base.BaseFragment;

import de.talnolor.ui.view.TabHostView;

/**
 * One tab of a tab host: its tag (the tab's id), its title and icon (resources; 0 for none) and
 * the screen it shows (null for a tab without content of its own).
 */
public class TabDefinition implements TabHostView.TabInfo {
    public final String tag;
    public final int titleResId;
    public final int iconResId;
    public final BaseFragment screen;

    public TabDefinition(String tag, int titleResId, BaseFragment screen) {
        this(tag, titleResId, 0, screen);
    }

    public TabDefinition(String tag, int titleResId, int iconResId, BaseFragment screen) {
        this.tag = tag;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.screen = screen;
    }

    @Override
    public String getId() {
        return tag;
    }
}
