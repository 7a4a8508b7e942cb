/*
 * Renders one grouped station board entry from a StationBoardInfo view model. The constructor
 * inflates the layout and caches its child views; setEntries copies journeys and display options
 * into the view model, setViewModel swaps it, and both then call render to push platform,
 * direction, arrow, station, product, time and message data into those views. Subclasses pick the
 * view model and message adapter by overriding createViewModel and createMessageAdapter.
 */
package de.talnolor.ui.stationtable.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.messages.MessageMapping;
import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;
import app.push.subscription.TalnolorDateTime;
import app.connection.details.StationBoardFooterData;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ProductSignetView;

import java.util.List;

public class StationTableEntryGroupedView extends LinearLayout {
    public TextView directionView;
    public TextView arrowView;
    public TextView platformView;
    public TextView timeView;
    public TextView stationNameView;
    public ImageView productIconView;
    public ProductSignetView productSignetView;
    public CustomListView upperMessageList;

    /**
     * Created in the field initializer, which runs after super() but before the rest of the
     * constructor, so an overriding createViewModel runs before any subclass constructor body or
     * subclass fields are set.
     */
    public StationBoardInfo viewModel = createViewModel();

    /**
     * Cached message adapter, rebuilt by render only when missing or when its holder is no longer
     * the selected journey's stop.
     */
    public StationBoardFooterData adapter;

    public StationTableEntryGroupedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the lookups below find the layout's views; any of
        // them may be null if the layout lacks its id, which render checks.
        LayoutInflater.from(getContext()).inflate(R.layout.haf_view_stationtable_entry_grouped, this, true);
        productSignetView = findViewById(de.talnolor.common.R.id.text_line_name);
        arrowView = findViewById(de.talnolor.common.R.id.text_arrow);
        directionView = findViewById(de.talnolor.common.R.id.text_direction);
        stationNameView = findViewById(de.talnolor.common.R.id.text_anabstation);
        platformView = findViewById(de.talnolor.common.R.id.text_platform);
        productIconView = findViewById(de.talnolor.common.R.id.image_product_icon);
        timeView = findViewById(de.talnolor.common.R.id.text_time);
        upperMessageList = findViewById(de.talnolor.common.R.id.rt_connection_upper_message_list);
    }

    /**
     * render calls this only when no adapter is cached or its holder differs from the selected
     * part's stop.
     */
    public StationBoardFooterData createMessageAdapter(AttributedPart selectedMainPart) {
        MessageMapping mapper = MessageMapping.getInstance(getContext());
        return new StationBoardFooterData<>(getContext(), mapper.containers.get("StationBoardJourney"), selectedMainPart.getStop(), false);
    }

    public StationBoardInfo createViewModel() {
        return new StationBoardInfo(getContext());
    }

    @SuppressLint("RtlHardcoded")
    public final void render() {
        // Without a view model nothing is touched, so the views keep what they last showed.
        if (viewModel == null) {
            return;
        }

        if (platformView != null) {
            ViewUtilsKt.setTextAndVisibility(platformView, viewModel.getPlatformText(), !TextUtils.isEmpty(viewModel.getPlatformText()));
            platformView.setTextColor(viewModel.getPlatformColor());
        }
        if (directionView != null) {
            directionView.setMaxLines(viewModel.getMaxLines());
            directionView.setEllipsize(viewModel.getEllipsizeAt());
            directionView.setText(viewModel.getDetailText());

            if (app.common.AppUtils.isRtl(getContext())) {
                directionView.setGravity(Gravity.RIGHT);
            }
        }
        ViewUtilsKt.setTextIfPresent(arrowView, viewModel.context.getString(viewModel.departures ? de.talnolor.common.R.string.haf_arrow_right : de.talnolor.common.R.string.haf_arrow_left));
        if (stationNameView != null) {
            ViewUtilsKt.setTextAndVisibility(stationNameView, viewModel.getStationName(), viewModel.compactLayout);
        }
        if (productIconView != null) {
            productIconView.setImageBitmap(viewModel.getProductBitmap());
        }
        ViewUtilsKt.setVisibleSimple(productIconView, viewModel.getProductBitmap() != null);

        if (productSignetView != null) {
            productSignetView.setProductAndVisibility(viewModel.getSelectedJourney());
        }
        // once the time view has been laid out, its text is rebuilt to fit the available width
        if (timeView != null) {
            // Re-setting the same layout params requests a new layout; the posted task runs later
            // and rebuilds the text only when width minus both paddings is positive and text is
            // present, e.g. width 200 with paddings 8 and 8 leaves 184, while buildText still
            // receives the full width 200.
            timeView.setLayoutParams(timeView.getLayoutParams());
            if (timeView != null) {
                timeView.post(() -> {
                    if (timeView.getWidth() - timeView.getPaddingRight() - timeView.getPaddingLeft() > 0 && timeView.getText().length() > 0) {
                        timeView.setText(viewModel.buildText(timeView.getPaint(), timeView.getWidth()));
                    }
                });
            }
        }

        if (upperMessageList != null && viewModel.getSelectedJourney() != null) {
            final AttributedPart selectedMainPart = viewModel.getSelectedJourney();
            // Reference comparison: a new adapter is built when none is cached or when the
            // selected journey's stop is a different object from adapter.holder.
            if (adapter == null || adapter.holder != viewModel.getSelectedJourney().getStop()) {
                StationBoardFooterData messageAdapter = createMessageAdapter(selectedMainPart);
                adapter = messageAdapter;
                // A null adapter or one with no messages takes the else branch, hiding the list
                // and its divider and clearing messageText.
                if (messageAdapter != null && messageAdapter.getMessageCount() > 0) {
                    upperMessageList.setAdapter(adapter);
                    upperMessageList.setVisibility(VISIBLE);
                    ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.rt_upper_message_list_divider), true);
                    viewModel.messageText = adapter.getDescription();
                }
                else {
                    upperMessageList.setVisibility(GONE);
                    ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.rt_upper_message_list_divider), false);
                    viewModel.messageText = null;
                }
            }
        }

        // Set last, after messageText has been updated in this pass.
        setContentDescription(viewModel.getDescription());
    }

    /**
     * All view-model fields are written before the single render call, so render sees the whole
     * new state at once.
     */
    public final void setEntries(List<AttributedPart> data, boolean showDepartures, boolean realTimeIcons, int currentTimeMillisIndex, TalnolorDateTime date, boolean compactLayout) {
        viewModel.setJourneys(data);
        viewModel.departures = showDepartures;
        viewModel.setRealIconMode(realTimeIcons);
        viewModel.selectedIndex = currentTimeMillisIndex;
        viewModel.request = date;
        viewModel.compactLayout = compactLayout;

        render();
    }

    public void setViewModel(StationBoardInfo viewModel) {
        // Passing null makes render return early, leaving the views as last rendered.
        this.viewModel = viewModel;
        render();
    }
}
