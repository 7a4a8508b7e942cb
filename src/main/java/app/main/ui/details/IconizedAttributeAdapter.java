/*
 * Shows each filtered attribute as a 24 dp square icon instead of a text row. The text that
 * getText builds becomes the icon's content description, so screen readers still read the
 * attribute. A new ImageView is made on each call.
 */
package app.main.ui.details;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import app.common.TalnolorAttribute;
import app.push.subscription.Attribute;
import app.push.subscription.Holder;
import app.push.subscription.IndexedList;

/**
 * The attributes (those in the filter list) as icons only, each described for accessibility by
 * its text.
 */
public class IconizedAttributeAdapter extends AttributeAdapter {

    public IconizedAttributeAdapter(Context context, IndexedList<Attribute> attributes, List<Holder<Attribute>> filter) {
        super(context, attributes, filter);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        TalnolorAttribute attribute = new TalnolorAttribute(context, items.get(position).getItem());
        ImageView icon = new ImageView(context);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()));
        icon.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // An attribute without an icon leaves the image empty while the view still takes its 24 dp
        // square.
        icon.setImageDrawable(attribute.getIcon());
        icon.setContentDescription(getText(position));
        return icon;
    }
}
