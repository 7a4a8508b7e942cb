/*
 * Shows or hides the product filter bar whenever a visibility flag changes, and in some
 * configurations its surrounding container too. The container is changed only when there is
 * exactly one tab definition or the app setting for departure and arrival tabs is off.
 */
package app.fenlaza;

import android.view.View;

import androidx.lifecycle.Observer;

import app.common.ViewUtilsKt;
import app.core.AppConfig;

import de.talnolor.ui.view.ProductFilterBar;

public class FilterBarVisibilityObserver implements Observer<Boolean> {
    public final StationTableOverviewFragment fragment;
    public final ProductFilterBar filterBar;
    public final View filterContainer;

    public FilterBarVisibilityObserver(StationTableOverviewFragment fragment, ProductFilterBar filterBar, View filterContainer) {
        this.fragment = fragment;
        this.filterBar = filterBar;
        this.filterContainer = filterContainer;
    }

    @Override
    public void onChanged(Boolean visible) {
        // Null counts as hidden, so the unboxing below cannot throw.
        visible = visible != null ? visible : false;
        ViewUtilsKt.setVisibleSimple(filterBar, visible);
        // The container follows the filter bar with a single tab or when the setting is off
        if (fragment.tabDefinitions.size() == 1 || !AppConfig.instance.isAnabShowDepArrTabs()) {
            // With two or more tab definitions and the tab setting on, the container keeps
            // whatever visibility it had.
            ViewUtilsKt.setVisibleSimple(filterContainer, visible);
        }
    }
}
