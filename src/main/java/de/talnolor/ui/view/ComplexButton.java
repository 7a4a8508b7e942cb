package de.talnolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of two lines: a title (the layout's app:titleText, or set by code) and, under it, a
 * summary of the current value (hidden while empty), with an optional image on the left and a
 * divider line at the bottom.
 */
public class ComplexButton extends LinearLayout {
    protected final ImageView leftImage;
    protected final TextView titleView;
    protected final TextView summaryView;
    protected final View bottomDivider;

    public ComplexButton(Context context) {
        this(context, null);
    }

    public ComplexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            setBackgroundResource(background.resourceId);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        leftImage = new ImageView(context);
        leftImage.setVisibility(GONE);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.setMarginEnd(padding);
        row.addView(leftImage, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        summaryView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(summaryView);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x1f000000);
        addView(bottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        // the title the layout names (app:titleText); code may set another
        TypedArray values = context.obtainStyledAttributes(attrs, de.talnolor.android.R.styleable.ComplexButton);
        setTitleText(values.getText(de.talnolor.android.R.styleable.ComplexButton_titleText));
        values.recycle();
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /** Sets the summary line; an empty summary hides it. */
    public void setSummaryText(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /** Shows the image left of the texts; null hides it. */
    public void setLeftImage(Drawable drawable) {
        leftImage.setImageDrawable(drawable);
        leftImage.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setDividerBottomVisibility(boolean visible) {
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }
}
