/*
 * Shows a location built entirely from a StationInfo view model. The row holds an icon, a title
 * and subtitle, a progress indicator and a FavoriteAndDistanceView, followed by two message lists
 * and a divider. setViewModel stores the model and calls refreshView(), which reads every shown
 * value from the model again. refresh(), reload() and updatePosition() do nothing but call
 * refreshView(), so after any change to the model, any of them brings the view up to date.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.connection.summary.StationInfo;

/**
 * A location as a row or header: its icon, title and subtitle, how far it is from the current
 * position (with a direction arrow and the favourite star where the model asks), its message
 * lists and, while the model loads, a progress indicator. All comes from the view model; refresh
 * the view when the model changed.
 */
public class LocationView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final FavoriteAndDistanceView distanceView;
    private final ProgressBar progressBar;
    private final CustomListView primaryList;
    private final CustomListView secondaryList;
    private final View divider;
    /**
     * Set only by setViewModel. refreshView() reads it and never changes it.
     */
    private StationInfo viewModel;

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.setMarginEnd(padding);
        row.addView(iconView, iconParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 gives the texts the width left after the icon, the progress
        // indicator and the distance.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The progress indicator starts hidden; refreshView() shows it while the model reports
        // loading.
        progressBar.setVisibility(GONE);
        row.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        distanceView = new FavoriteAndDistanceView(context);
        row.addView(distanceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        primaryList = new CustomListView(context);
        secondaryList = new CustomListView(context);
        addView(primaryList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(secondaryList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setViewModel(StationInfo viewModel) {
        this.viewModel = viewModel;
        refreshView();
    }

    /** Shows the view model's state anew. */
    public void refreshView() {
        StationInfo model = viewModel;
        // With no model the method returns at once, so the view keeps whatever it showed before.
        if (model == null) {
            return;
        }
        Drawable icon = model.getIcon();
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : GONE);
        // getTitle() is only called when the model has a location; otherwise the title is null.
        CharSequence title = model.location != null ? model.getTitle() : null;
        titleView.setText(title);
        titleView.setTypeface(model.getTypeface());
        // At least one line: a line count of 0 gives 1, a count of 3 gives 3.
        titleView.setMaxLines(Math.max(1, model.getLineCount()));
        CharSequence subtitle = model.getSubtitle();
        subtitleView.setText(subtitle);
        // The subtitle is hidden when it is empty or when the model is compact.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) || model.isCompact() ? GONE : VISIBLE);
        progressBar.setVisibility(model.isLoading() ? VISIBLE : GONE);

        // Each of setShowDirection, setLocation and setCurrentLocation runs the distance view's
        // update, so it updates three times here; only the final values decide what it shows.
        distanceView.setShowDirection(!model.isDirectionHidden());
        // The star shows only when the model has a location and marks it as a favourite.
        distanceView.setShowFavorite(model.location != null && model.isFavorite());
        distanceView.setLocation(model.location);
        distanceView.setCurrentLocation(model.geoPoint);
        if (model.location != null) {
            // With a location, a tap on the distance view goes to the model's favourite listener.
            distanceView.setOnClickListener(model.createFavoriteListener(distanceView));
        } else {
            distanceView.setOnClickListener(null);
            // setOnClickListener(null) does not make a view unclickable again, so clickable is
            // switched off explicitly to stop a left-over click state.
            distanceView.setClickable(false);
        }

        primaryList.setAdapter(model.getPrimaryAction());
        secondaryList.setAdapter(model.getSecondaryAction());
        int dividerColor = model.getDividerColor();
        // dividerColor is treated as a colour resource id. 0 gives a colour of 0, which is fully
        // transparent; any other value is resolved through ContextCompat.
        divider.setBackgroundColor(dividerColor != 0 ? ContextCompat.getColor(getContext(), dividerColor) : 0);

        setEnabled(model.isEnabledState());
        setSelected(model.isHighlighted());
        // An empty model draws the whole view at half opacity.
        setAlpha(model.isEmpty() ? 0.5f : 1f);
        // The title is used as the content description, so it is null when there is no location.
        setContentDescription(title);
    }

    /** Same as {@link #refreshView()}. */
    public void refresh() {
        refreshView();
    }

    /** Same as {@link #refreshView()}. */
    public void reload() {
        refreshView();
    }

    /** Shows the distance to the model's current position anew. */
    public void updatePosition() {
        refreshView();
    }
}
