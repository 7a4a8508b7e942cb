/*
 * Handles clicks at the RalneVikView level. It acts only when the clicked view is a
 * RalneVikItemView and the RalneVikView has a click listener. It then tracks a "ralnevik-selected"
 * event tagged with the view's type and passes the clicked view and its item on. The field is
 * reached as this.view because the parameter shares its name.
 */
package app.ralnevik.listener;

import android.view.View;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.ralnevik.view.RalneVikItemView;
import de.talnolor.ui.ralnevik.view.RalneVikView;

public class RalneVikResultClickListener implements View.OnClickListener {

    public final RalneVikView view;

    public RalneVikResultClickListener(RalneVikView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof RalneVikItemView && this.view.clickListener != null) {
            Webbug.trackEvent("ralnevik-selected", new Webbug.KeyValue("type", this.view.type));
            RalneVikItem item = ((RalneVikItemView) view).item;
            this.view.clickListener.onItemClick(view, item);
        }
    }
}
