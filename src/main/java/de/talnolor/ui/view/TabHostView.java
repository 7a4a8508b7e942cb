package de.talnolor.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentManager;

import app.ui.base.BaseFragment;

import core.shared.ui.TabDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over the screen of the tab chosen: each tab of the definitions shows its screen
 * (a fragment) in the host's content area. The tabs show their titles, their icons or both, as
 * the tab type says. Where asked, the host remembers the last tab chosen and opens on it.
 */
public class TabHostView extends TabHost {

    /** How the tabs show: the tab type. */
    public interface TabProvider {
        boolean showsTitle();

        boolean showsIcon();
    }

    /** The tab types. */
    public enum TabType implements TabProvider {
        TEXT(true, false), ICON(false, true), ICON_TEXT(true, true);

        private final boolean title;
        private final boolean icon;

        TabType(boolean title, boolean icon) {
            this.title = title;
            this.icon = icon;
        }

        @Override
        public boolean showsTitle() {
            return title;
        }

        @Override
        public boolean showsIcon() {
            return icon;
        }
    }

    /** The tab types under their other name. */
    public static final class Mode {
        public static final TabType TEXT = TabType.TEXT;
        public static final TabType ICON = TabType.ICON;
        public static final TabType ICON_TEXT = TabType.ICON_TEXT;

        private Mode() {
        }
    }

    /** A tab, known by its id. */
    public interface Tab {
        String getId();
    }

    /** A tab's description. */
    public interface TabInfo extends Tab {
    }

    private static final String PREFS = "tabhostview";

    /** The tabs shown, or null before any were set. */
    public List<TabDefinition> tabs;

    private final TabWidget tabWidget;
    private final FrameLayout screenContainer;
    private FragmentManager fragmentManager;
    private TabProvider tabProvider = TabType.TEXT;
    private boolean saveLastTab;
    private OnTabChangeListener userTabChangeListener;
    private boolean settingUp;

    public TabHostView(Context context) {
        this(context, null);
    }

    public TabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        column.addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        column.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        screenContainer = new FrameLayout(context);
        screenContainer.setId(View.generateViewId());
        column.addView(screenContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setup();
        super.setOnTabChangedListener(this::onTabSwitched);
    }

    /** Sets how the tabs show and which fragment manager shows the tabs' screens. */
    public void setup(TabProvider provider, FragmentManager fragmentManager) {
        this.tabProvider = provider != null ? provider : TabType.TEXT;
        this.fragmentManager = fragmentManager;
    }

    /** Shows the tabs; null shows the ones set before anew. */
    public void setTabDefinitions(List<TabDefinition> definitions) {
        if (definitions != null) {
            tabs = new ArrayList<>(definitions);
        }
        settingUp = true;
        try {
            clearAllTabs();
            if (tabs == null) {
                return;
            }
            for (TabDefinition definition : tabs) {
                TabSpec spec = newTabSpec(definition.tag);
                CharSequence title = tabProvider.showsTitle() && definition.titleResId != 0
                        ? getContext().getString(definition.titleResId) : "";
                if (tabProvider.showsIcon() && definition.iconResId != 0) {
                    spec.setIndicator(title, getContext().getDrawable(definition.iconResId));
                } else {
                    spec.setIndicator(title);
                }
                spec.setContent(tag -> new View(getContext()));
                addTab(spec);
            }
        } finally {
            settingUp = false;
        }
        int start = saveLastTab ? prefs().getInt(prefsKey(), 0) : 0;
        if (start >= 0 && start < tabs.size()) {
            setCurrentTab(start);
        }
        showScreen(getCurrentTab());
    }

    /** Whether the host remembers the last tab chosen (per set of tabs) and opens on it. */
    public void setSaveLastTab(boolean saveLastTab) {
        this.saveLastTab = saveLastTab;
    }

    /** Told after the host switched to another tab. */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.userTabChangeListener = listener;
    }

    /** The screen of the current tab, or null. */
    public BaseFragment getCurrentScreen() {
        int index = getCurrentTab();
        return tabs != null && index >= 0 && index < tabs.size() ? tabs.get(index).screen : null;
    }

    /** Same as {@link #getCurrentScreen()}. */
    public BaseFragment getCurrentFragment() {
        return getCurrentScreen();
    }

    private void onTabSwitched(String tabId) {
        if (settingUp) {
            return;
        }
        int index = getCurrentTab();
        showScreen(index);
        if (saveLastTab) {
            prefs().edit().putInt(prefsKey(), index).apply();
        }
        if (userTabChangeListener != null) {
            userTabChangeListener.onTabChanged(tabId);
        }
    }

    public void showScreen(int index) {
        if (fragmentManager == null || tabs == null || index < 0 || index >= tabs.size()) {
            return;
        }
        BaseFragment screen = tabs.get(index).screen;
        if (screen == null || fragmentManager.isStateSaved()) {
            return;
        }
        fragmentManager.beginTransaction().replace(screenContainer.getId(), screen).commitAllowingStateLoss();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String prefsKey() {
        StringBuilder key = new StringBuilder("lasttab");
        if (tabs != null) {
            for (TabDefinition definition : tabs) {
                key.append('_').append(definition.tag);
            }
        }
        return key.toString();
    }
}
