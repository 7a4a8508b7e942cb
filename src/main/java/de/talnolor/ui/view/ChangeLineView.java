package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.perl.PerlView;

/**
 * The row between two rides of a trip where the traveller changes: a dotted piece of the route
 * line, with no stop of its own.
 */
public class ChangeLineView extends LinearLayout {
    public final PerlView perlView;

    public ChangeLineView(Context context) {
        this(context, null);
    }

    public ChangeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        perlView = new PerlView(context);
        perlView.setLineStyle(TalnolorDataTypes.LineStyle.DOTTED);
        addView(perlView, new LayoutParams(width, height));
    }
}
