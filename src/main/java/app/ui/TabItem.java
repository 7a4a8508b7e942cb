package app.ui;

import androidx.fragment.app.Fragment;

/**
 * One tab of a tabbed screen: its tag, the string resource of its title and its content.
 */
public class TabItem {

    public final String tag;
    public final int titleResId;
    public final Fragment fragment;

    public TabItem(String tag, int titleResId, Fragment fragment) {
        this.tag = tag;
        this.titleResId = titleResId;
        this.fragment = fragment;
    }
}
