package de.talnolor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.WalkProduct;
import app.connection.details.ConnectionSummary;
import app.connection.details.ListAdapterBase;
import app.push.subscription.Stopover;

import de.talnolor.data.Location;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.perl.PerlView;

/**
 * One stop of a trip or journey in a list: the route line with the stop's pearl on the left, the
 * stop's name with its arrival and departure times, a hint, the stop's messages and a summary of
 * the stop's message icons. The line is drawn above and below the pearl as the stop's place in
 * the list asks (none above the first stop, none below the last).
 */
public class StopLineView extends LinearLayout {
    public final PerlView perlView;
    /** The route line of the row, as the progress of a journey colours it. */
    public final PerlView lineView;
    private final TextView nameView;
    private final TextView hintView;
    private final StopTimeView arrivalView;
    private final StopTimeView departureView;
    private final CustomListView messageList;
    private final TextViewWithIcons summaryView;
    private final View bottomDivider;

    public StopLineView(Context context) {
        this(context, null);
    }

    public StopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        perlView = new PerlView(context);
        lineView = perlView;
        row.addView(perlView, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, padding, padding, padding);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout times = new LinearLayout(context);
        times.setOrientation(VERTICAL);
        times.setGravity(Gravity.END);
        arrivalView = new StopTimeView(context);
        departureView = new StopTimeView(context);
        times.addView(arrivalView);
        times.addView(departureView);
        header.addView(times, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        texts.addView(header);
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        texts.addView(hintView);
        summaryView = new TextViewWithIcons(context);
        summaryView.setVisibility(GONE);
        texts.addView(summaryView);
        messageList = new CustomListView(context);
        texts.addView(messageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x1f000000);
        bottomDivider.setVisibility(GONE);
        addView(bottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setShowBottomDivider(boolean show) {
        bottomDivider.setVisibility(show ? VISIBLE : GONE);
    }

    /** As the full form, for a stop not of a walk. */
    public void setStop(Stopover stop, WalkProduct product, boolean lineAbove, boolean lineBelow, boolean intermediate,
                        CharSequence hint, boolean cancelled, ListAdapterBase messages,
                        CustomListView.OnItemClickListener messageClickListener, ConnectionSummary<?> summary) {
        setStop(stop, product, lineAbove, lineBelow, intermediate, hint, cancelled, false, messages, messageClickListener, summary);
    }

    /**
     * Shows the stop: its name, arrival (where a line comes in) and departure (where one goes
     * on) times, the line in the product's colour and style above and below the pearl, the hint
     * where given, the messages (tapped ones to the listener) and the summary of message icons.
     * A cancelled stop's name is struck through; an intermediate stop shows in a smaller text.
     */
    public void setStop(Stopover stop, WalkProduct product, boolean lineAbove, boolean lineBelow, boolean intermediate,
                        CharSequence hint, boolean cancelled, boolean walk, ListAdapterBase messages,
                        CustomListView.OnItemClickListener messageClickListener, ConnectionSummary<?> summary) {
        Location location = stop != null ? stop.getLocation() : null;
        nameView.setText(location != null ? location.getName() : null);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, intermediate ? 14 : 16);
        nameView.setPaintFlags(cancelled ? nameView.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                : nameView.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

        arrivalView.setStop(stop, false);
        arrivalView.setVisibility(lineAbove && !TextUtils.isEmpty(arrivalView.getText()) ? VISIBLE : GONE);
        departureView.setStop(stop, true);
        departureView.setVisibility(lineBelow && !TextUtils.isEmpty(departureView.getText()) ? VISIBLE : GONE);

        if (product != null) {
            perlView.setColor(product.getSortKey());
            perlView.setLineStyle(walk ? TalnolorDataTypes.LineStyle.DOTTED : product.getLineStyle());
        }
        if (!lineAbove) {
            perlView.setUpperLineColor(0);
        }
        if (!lineBelow) {
            perlView.setLowerLineColor(0);
        }

        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);

        messageList.setOnItemClickListener(messageClickListener);
        messageList.setAdapter(messages);

        if (summary != null && summary.summary != null && summary.summary.length() > 0) {
            summaryView.setIconsByResIds(summary.iconIds);
            summaryView.setText(summary.summary);
            summaryView.setContentDescription(summary.contentDescription);
            summaryView.setVisibility(VISIBLE);
        } else {
            summaryView.setVisibility(GONE);
        }
        setContentDescription(nameView.getText());
    }
}
