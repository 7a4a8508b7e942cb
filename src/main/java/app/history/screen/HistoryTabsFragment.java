/*
 * Builds its view in code: a vertical layout with a row of equal-width tab labels above a frame
 * that holds the selected history list as a child fragment. The tab row appears only when more
 * than one valid tab remains. onCreateView keeps only the tab names that titleOf knows, so unknown
 * names are dropped, and if none remain the frame stays empty. onViewCreated then shows the
 * remembered tab, clamped to the last one, and each tab click calls selectTab, which swaps the
 * child fragment. titleOf both filters the names and gives their labels, while createScreen maps
 * each name to its list screen.
 */
package app.history.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppComponents;
import app.ui.base.BaseFragment;

import core.shared.ui.input.screen.ConnectionHistoryScreen;
import core.shared.ui.input.screen.StationTableHistoryScreen;
import core.shared.ui.input.screen.StoredConnectionScreen;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The history lists as tabs. The argument TABS names the tabs in their order (CONNECTION: the trip
 * history, STORED_CONNECTION: the saved trips, STATIONTABLE: the board history); without it all
 * three are shown. A single tab shows its list without the tab row.
 */
public class HistoryTabsFragment extends BaseFragment {
    /**
     * The argument's value is a String array of tab names.
     */
    public static final String ARG_TABS = "de.talnolor.ui.history.screen.TABS";

    public final List<String> tabNames = new ArrayList<>();
    public final List<TextView> tabViews = new ArrayList<>();
    /**
     * This is generated anew on each view creation, so selectTab always replaces into the current
     * frame.
     */
    public int containerId;
    /**
     * This is kept only in the instance, so it carries across view recreation but not to a new
     * instance.
     */
    public int selectedTab = 0;

    public HistoryTabsFragment() {
        // Android recreates fragments through the public no-argument constructor.
        this(null);
    }

    /**
     * @param components the app's components, or null to take them from the activity on attach
     */
    public HistoryTabsFragment(AppComponents components) {
        super();
        if (components != null) {
            this.appComponents = components;
            this.talnolorContext = components;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again on the same instance; without clearing, the names and tab
        // views would be duplicated.
        tabNames.clear();
        tabViews.clear();
        String[] tabs = getArguments() != null ? getArguments().getStringArray(ARG_TABS) : null;
        if (tabs == null) {
            tabs = new String[]{"CONNECTION", "STORED_CONNECTION", "STATIONTABLE"};
        }
        for (String tab : tabs) {
            // For example, {"CONNECTION", "FOO"} keeps only CONNECTION, which gives a single tab
            // and no tab row.
            if (titleOf(tab) != 0) {
                tabNames.add(tab);
            }
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (tabNames.size() > 1) {
            LinearLayout tabRow = new LinearLayout(inflater.getContext());
            tabRow.setOrientation(LinearLayout.HORIZONTAL);
            // This is 12 dp in pixels; a density of 2.0 gives 24 px.
            int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
            for (int i = 0; i < tabNames.size(); i++) {
                final int index = i;
                TextView tabView = new TextView(inflater.getContext());
                tabView.setText(titleOf(tabNames.get(i)));
                tabView.setPadding(padding, padding, padding, padding);
                tabView.setOnClickListener(v -> selectTab(index));
                // A width of 0 with weight 1 splits the row equally among the tabs.
                tabRow.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                tabViews.add(tabView);
            }
            root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout content = new FrameLayout(inflater.getContext());
        // A generated id cannot clash with the ids of other views in the layout.
        containerId = View.generateViewId();
        content.setId(containerId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!tabNames.isEmpty()) {
            // Clamping keeps the index valid: a remembered index of 2 with only two tabs becomes
            // 1.
            selectTab(Math.min(selectedTab, tabNames.size() - 1));
        }
    }

    /**
     * Shows the list of the tab at the index and marks its tab as selected.
     */
    public void selectTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            // With a single tab, tabViews is empty and nothing is marked.
            tabViews.get(i).setSelected(i == index);
        }
        // A new screen is created on each selection, so a tab's list is rebuilt every time it is
        // chosen. commitAllowingStateLoss does not throw once the state is saved, but the change
        // can then be lost on restore.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, createScreen(tabNames.get(index)))
                .commitAllowingStateLoss();
    }

    /**
     * Any name other than the two listed, CONNECTION included, gives the trip history screen.
     */
    public Fragment createScreen(String tab) {
        switch (tab) {
            case "STORED_CONNECTION":
                return new StoredConnectionScreen(talnolorContext);
            case "STATIONTABLE":
                return new StationTableHistoryScreen(talnolorContext, false, true, -1);
            default:
                // Without components the screen is given a null navigator.
                return new ConnectionHistoryScreen(talnolorContext, talnolorContext != null ? talnolorContext.getNavigator() : null, false, true, -1);
        }
    }

    /**
     * A return of 0 marks an unknown name, and onCreateView drops such names.
     */
    public static int titleOf(String tab) {
        switch (tab) {
            case "CONNECTION":
                return R.string.haf_history_title_connection;
            case "STORED_CONNECTION":
                return R.string.haf_history_title_stored_connection;
            case "STATIONTABLE":
                return R.string.haf_history_title_stationtable;
            default:
                return 0;
        }
    }
}
