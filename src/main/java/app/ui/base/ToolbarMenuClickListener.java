/*
 * Adapter that lets a custom toolbar's menu clicks reach the fragment's option handling, which
 * asks child fragments first and then matches its own menu actions by item id.
 */
package app.ui.base;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Forwards toolbar menu clicks to {@link BaseFragment#onOptionsItemSelected(MenuItem)}.
 */
public class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {

    public final BaseFragment fragment;

    public ToolbarMenuClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return fragment.onOptionsItemSelected(menuItem);
    }

}
