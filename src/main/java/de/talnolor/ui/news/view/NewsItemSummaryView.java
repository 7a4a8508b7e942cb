/*
 * Builds a news list row entirely in code: a square picture on the left, a column of title,
 * published text and description, and a badge on the right. The view sets no text or image itself;
 * filling them is left to whoever finds the parts by id. The whole row is clickable, so taps
 * anywhere on it reach a click listener set on the container.
 */
package de.talnolor.ui.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.common.R;
import de.talnolor.ui.view.OnlineImageView;

/**
 * One news item in a list: its picture, its title, when it was published, the start of its text
 * and a badge for new messages. The parts carry the ids the news item binding looks for.
 */
public class NewsItemSummaryView extends LinearLayout {

    public NewsItemSummaryView(Context context) {
        this(context, null);
    }

    public NewsItemSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row itself carries the container id, so a lookup by that id returns this view.
        setId(R.id.news_item_container);
        setOrientation(HORIZONTAL);
        setClickable(true);
        // Both sizes are dp turned into truncated pixels; at density 3.0 the padding is 24 px and
        // the picture 168 px square.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        OnlineImageView image = new OnlineImageView(context);
        image.setId(R.id.news_item_image);
        LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
        // The picture's end margin reuses the padding value, keeping the same gap between the
        // picture and the texts.
        imageParams.setMarginEnd(padding);
        addView(image, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setId(R.id.text_title_lines);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView published = new TextView(context);
        published.setId(R.id.news_item_published);
        TextView description = new TextView(context);
        description.setId(R.id.news_item_description);
        // Longer descriptions are cut after three lines, so a row's height stays bounded.
        description.setMaxLines(3);
        texts.addView(title);
        texts.addView(published);
        texts.addView(description);
        // Width 0 with weight 1 gives the text column all the width that the picture and the badge
        // leave. Long titles therefore wrap instead of pushing the badge out.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView badge = new TextView(context);
        badge.setId(R.id.new_messages_badge);
        badge.setGravity(Gravity.CENTER);
        // GONE, not INVISIBLE, so the hidden badge takes no room until it is shown.
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
