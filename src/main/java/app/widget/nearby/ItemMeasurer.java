/*
 * Measures the pixel width a departure-time row would need by inflating the same layouts the
 * widget uses into real views. The row root is inflated on the first call and kept in rootHolder.
 * Each later call resets its text, replaces the image children with one ImageView per bitmap, and
 * measures the row unconstrained.
 */
package app.widget.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.R;

import java.util.List;

public class ItemMeasurer {

    public ViewHolder rootHolder;

    @SuppressLint("InflateParams")
    public int measureItem(Context context, CharSequence word, List<Bitmap> icons) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (rootHolder == null) {
            int id   = R.layout.haf_widget_departure_grouped_time_view;
            View root = inflater.inflate(id, null, false);
            rootHolder = new ViewHolder(root);
        }

        rootHolder.titleView.setText(word);

        // Drops the previous call's icons, so widths never carry over between items.
        rootHolder.imageHolder.removeAllViews();
        for (Bitmap icon : icons) {
            int id = R.layout.haf_widget_departure_grouped_time_view_image;
            ImageView view = (ImageView) inflater.inflate(id, null, false);
            view.setImageBitmap(icon);
            rootHolder.imageHolder.addView(view);
        }

        View root = rootHolder.rootView;
        // UNSPECIFIED is 0, and a spec of 0 means unspecified mode with size 0, so the row reports
        // its natural width whatever the widget size.
        int spi = View.MeasureSpec.UNSPECIFIED;
        root.measure(spi, spi);
        return root.getMeasuredWidth();
    }

    public static class ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final LinearLayout imageHolder;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            titleView     = (TextView) rootView.findViewById(R.id.widget_departure_grouped_time_view_text);
            imageHolder   = (LinearLayout) rootView.findViewById(R.id.widget_departure_grouped_time_view_image_holder);
        }
    }
}
