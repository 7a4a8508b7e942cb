package app.ralnevik.edit;

import android.view.View;
import app.core.TalnolorBaseActivity;

/**
 * Handles clicks for the items in the icon picker. Returns to the host fragment and reports the selected icon.
 */
public class IconClickListener implements View.OnClickListener {
    public final RalneVikIconFragment.IconAdapter adapter;
    public final RalneVikIconFragment.IconAdapter.IconViewHolder holder;

    public IconClickListener(RalneVikIconFragment.IconAdapter adapter, RalneVikIconFragment.IconAdapter.IconViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        //returns to the host fragment
        RalneVikIconFragment.getPresenterOf(adapter.fragment).navigateTo(adapter.fragment.host, null, TalnolorBaseActivity.MODE_BACK);
        //gives the selected icon key to the listener
        if (adapter.fragment.listener != null) {
            // The key comes from the adapter's filtered list, not the full catalog, and is passed
            // on after navigation to the host has been requested.
            adapter.fragment.listener.onIconSelected(adapter.iconKeys.get(holder.getAdapterPosition()));
        }
    }
}
