/*
 * Shows one step of an individual-transport section. The constructor builds a row with a dotted
 * PerlView 24 dp wide and a column of three texts: instruction, distance and hint. Below the row
 * come a 1 px separator and a 1 px bottom divider that starts hidden. setNavigationElement fills
 * the texts and the line colour from a Stop and an optional message container name. perlView and
 * separatorView are public, so callers can adjust them directly.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.messages.MessageContainer;
import app.config.messages.MessageMapping;
import app.connection.details.ConnectionSummary;
import app.push.subscription.Stop;
import app.push.subscription.TransportSection;
import app.util.AppUtils;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.perl.PerlView;

/**
 * One step of a walk or ride of one's own (individual transport): the route line in the
 * section's colour, dotted, the step's instruction (the stop's name and place), its distance and
 * its messages, with a separator and, where asked, a divider below.
 */
public class IVNavigationLineView extends LinearLayout {
    public final PerlView perlView;
    public final View separatorView;
    private final TextView instructionView;
    private final TextView distanceView;
    private final TextView hintView;
    private final View bottomDivider;

    public IVNavigationLineView(Context context) {
        this(context, null);
    }

    public IVNavigationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 24 dp for the line's width and 6 dp for the text padding, both converted to pixels.
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        perlView = new PerlView(context);
        perlView.setLineStyle(TalnolorDataTypes.LineStyle.DOTTED);
        // The line fills the row's height, so it runs the full length of the step.
        row.addView(perlView, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, padding, padding, padding);
        instructionView = new TextView(context);
        distanceView = new TextView(context);
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        texts.addView(instructionView);
        texts.addView(distanceView);
        texts.addView(hintView);
        // A width of 0 with weight 1 gives the text column all the width the line leaves over.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        separatorView = new View(context);
        // Translucent black, alpha 0x1f; the bottom divider uses the same colour.
        separatorView.setBackgroundColor(0x1f000000);
        addView(separatorView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x1f000000);
        // Hidden until setShowBottomDivider(true).
        bottomDivider.setVisibility(GONE);
        addView(bottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setShowBottomDivider(boolean show) {
        bottomDivider.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows one step of the section: the stop's name and place, the distance to it, the summary
     * of its messages of the named message container (where given), the line in the given colour.
     */
    public void setNavigationElement(TransportSection section, Stop step, String messageContainer, int lineColor) {
        CharSequence hint = null;
        // A hint is computed only when both a container name and a step are given; otherwise it
        // stays null and the hint row is hidden.
        if (messageContainer != null && step != null) {
            // The container is looked up by name in the MessageMapping instance, and the result is
            // handed unchanged to ConnectionSummary.
            MessageContainer container = MessageMapping.getInstance(getContext()).containers.get(messageContainer);
            ConnectionSummary<Stop> summary = new ConnectionSummary<>(getContext(), container, step);
            hint = summary.summary;
        }
        perlView.setColor(lineColor);
        String name = step != null ? step.getName() : null;
        String place = step != null ? step.getPlace() : null;
        // For example, name "Hauptbahnhof" with place "Bonn" gives "Hauptbahnhof, Bonn". An empty
        // or null place gives the name alone, and with no step the text is null.
        instructionView.setText(TextUtils.isEmpty(place) ? name : name + ", " + place);
        // With no step the distance is -1. Both -1 and 0 hide the distance row, so only positive
        // distances are formatted.
        int distance = step != null ? step.getDistance() : -1;
        distanceView.setText(distance > 0 ? AppUtils.formatDistance(getContext(), distance) : null);
        distanceView.setVisibility(distance > 0 ? VISIBLE : GONE);
        hintView.setText(hint);
        // The hint row is hidden when the summary is null or empty.
        hintView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
        // The content description is the instruction text as it was just set.
        setContentDescription(instructionView.getText());
    }
}
