/*
 * Lists a stop's network plans as one padded text row per NetworkMap. Tapping a row opens that
 * plan's map screen from the owning fragment.
 */
package app.location.lines;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.connection.details.ListAdapterBase;
import app.map.listeners.NetworkMapViewFragment;
import app.map.overlay2.NetworkMap;
import app.ui.base.BaseFragment;
import app.core.TalnolorBaseActivity;

/**
 * The network plans of a stop, one row with the plan's title each. A tap opens the plan.
 */
public class NetworkPlanAdapter extends ListAdapterBase {
    public final Context context;
    public final BaseFragment screen;
    /**
     * Starts empty, so getCount() is 0 until a list is assigned.
     */
    public List<NetworkMap> networks = new ArrayList<>();

    public NetworkPlanAdapter(Context context, BaseFragment screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        NetworkMap network = networks.get(position);
        // A new row is built on every call; no view is recycled.
        TextView row = new TextView(context);
        // 8 dp in pixels, e.g. 16 px at density 2.0, rounded.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        row.setPadding(padding, padding, padding, padding);
        row.setText(network.getTitle(context));
        // Opens the plan forward from the owning screen through its navigator.
        row.setOnClickListener(v -> screen.getNavigator().navigateTo(new NetworkMapViewFragment(screen, network), screen, TalnolorBaseActivity.MODE_FORWARD));
        return row;
    }
}
