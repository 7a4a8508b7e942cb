/*
 * Shows the head of a journey. The constructor builds a top row with the product signet and the
 * headline at 16 sp, then a summary line, a times line that starts hidden, and a message list.
 * setJourney fills the signet, the headline and the summary. The times and the messages have their
 * own setters, setDepArrTimes and setMessageAdapter, so setJourney(null) leaves both as they were.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.details.ListAdapterBase;
import app.push.subscription.Part;

/**
 * The head of a journey: the line's signet with the journey's headline (its direction), a
 * summary line, the departure and arrival times where given, and the journey's messages.
 */
public class JourneyDirectionView extends LinearLayout {
    /** The summary line; screens show or hide it. */
    public final TextView summaryView;
    private final ProductSignetView signetView;
    private final TextView directionView;
    private final TextView timesView;
    private final CustomListView messageList;

    public JourneyDirectionView(Context context) {
        this(context, null);
    }

    public JourneyDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels, used both as the view's padding and as the margin after the signet.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        signetView = new ProductSignetView(context);
        LayoutParams signetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signetParams.setMarginEnd(padding);
        row.addView(signetView, signetParams);
        directionView = new TextView(context);
        directionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 lets the headline take the rest of the row beside the signet.
        row.addView(directionView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        summaryView = new TextView(context);
        addView(summaryView);
        timesView = new TextView(context);
        // Hidden until setDepArrTimes gets a non-empty text.
        timesView.setVisibility(GONE);
        addView(timesView);
        messageList = new CustomListView(context);
        addView(messageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the journey; null empties the head. */
    public void setJourney(Part journey) {
        // The signet is passed the journey even when it is null; it decides its own content and
        // visibility.
        signetView.setProductAndVisibility(journey);
        directionView.setText(journey != null ? journey.getHeadline() : null);
        String summary = journey != null ? journey.getSummary() : null;
        // Only the text is set here. The summary's visibility is left to the screens, which reach
        // it through the public field.
        summaryView.setText(summary);
        // The content description follows the headline, so it is null for a null journey.
        setContentDescription(directionView.getText());
    }

    /** The departure and arrival times as one text; empty hides them. */
    public void setDepArrTimes(String times) {
        timesView.setText(times);
        // A null or empty text hides the times line.
        timesView.setVisibility(TextUtils.isEmpty(times) ? GONE : VISIBLE);
    }

    public void setMessageAdapter(ListAdapterBase adapter) {
        // The message list shows whatever the given adapter provides.
        messageList.setAdapter(adapter);
    }
}
