package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import app.core.ui.takemethere.routing.TakeMeThereRouter;
import app.ralnevik.listener.RalneVikResultClickListener;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;

import java.util.List;

/**
 * The "take me there" bar: the user's destinations as a row of buttons, kept up to date with
 * the store, with an empty slot to add one while there is room. A tap routes to the destination
 * (the router; tracked under the bar's type); the item listener is told of chosen destinations.
 */
public class RalneVikView extends HorizontalScrollView {
    public RalneVikItemView.ItemSelectedListener itemListener;
    public TakeMeThereRouter clickListener;
    /** Where the bar is shown (for tracking). */
    public String type;

    private final LinearLayout row;
    private final Observer<List<RalneVikItem>> storeObserver = this::showItems;

    public RalneVikView(Context context) {
        this(context, null);
    }

    public RalneVikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(RalneVikItemView.ItemSelectedListener itemListener, TakeMeThereRouter router, String type) {
        this.itemListener = itemListener;
        this.clickListener = router;
        this.type = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RalneVikStore.getInstance().getAllLive().observeForever(storeObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        RalneVikStore.getInstance().getAllLive().removeObserver(storeObserver);
        super.onDetachedFromWindow();
    }

    private void showItems(List<RalneVikItem> items) {
        row.removeAllViews();
        if (items != null) {
            for (RalneVikItem item : items) {
                addItemView(item);
            }
        }
        if (items == null || items.size() < RalneVikStore.getInstance().getMaxItemCount()) {
            addItemView(new RalneVikItem());
        }
    }

    private void addItemView(RalneVikItem item) {
        RalneVikItemView view = new RalneVikItemView(getContext());
        view.setItem(item);
        view.clickListener = new RalneVikResultClickListener(this);
        row.addView(view);
    }
}
