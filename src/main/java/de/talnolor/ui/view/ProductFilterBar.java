package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ProductGroupHelper;
import app.core.ui.view.ProductSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of product group toggles (trains, buses, ...) that filters a list by product: the
 * selection is the product bit mask of the groups switched on, 0 where none is (no filter).
 */
public class ProductFilterBar extends LinearLayout {
    private final List<TextView> items = new ArrayList<>();
    private int[] bitfields = new int[0];
    private int selectedProducts;
    private boolean showText;
    private boolean stretchItems;
    private ProductSelectionListener selectionChangedListener;
    private CustomListView.OnItemClickListener onItemClickListener;

    public ProductFilterBar(Context context) {
        this(context, null);
    }

    public ProductFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Shows the product groups of the array resource (indices into the product group tables)
     * whose bits overlap the available mask (-1: all).
     */
    public void setAvailableProducts(int availableMask, int groupsArrayResId) {
        ProductGroupHelper helper = new ProductGroupHelper(getContext(), groupsArrayResId, availableMask);
        bitfields = helper.bitfields();
        String[] names = helper.names();
        removeAllViews();
        items.clear();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < bitfields.length; i++) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setContentDescription(names[i]);
            item.setTag(names[i]);
            Drawable icon = null;
            int iconResId = helper.iconResIdAt(i);
            if (iconResId != 0) {
                icon = getContext().getDrawable(iconResId);
            }
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            final int index = i;
            item.setOnClickListener(v -> onItemTapped(v, index));
            items.add(item);
            addView(item, itemParams());
        }
        applyTexts();
        applySelection();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        applyTexts();
    }

    /** Whether the items share the bar's width (true) or keep their own width. */
    public void setStretchItems(boolean stretchItems) {
        this.stretchItems = stretchItems;
        for (TextView item : items) {
            item.setLayoutParams(itemParams());
        }
    }

    public int getSelectedProducts() {
        return selectedProducts;
    }

    /** Switches on the groups whose bits the mask holds; null or 0 switches all off. */
    public void setSelectedProducts(Integer products) {
        selectedProducts = products != null ? products : 0;
        applySelection();
    }

    public void setSelectedProducts(int products) {
        setSelectedProducts(Integer.valueOf(products));
    }

    public void setSelectionChangedListener(ProductSelectionListener listener) {
        this.selectionChangedListener = listener;
    }

    public void setOnItemClickListener(CustomListView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void onItemTapped(View view, int index) {
        int bits = bitfields[index];
        if ((selectedProducts & bits) == bits && bits != 0) {
            selectedProducts &= ~bits;
        } else {
            selectedProducts |= bits;
        }
        applySelection();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, index);
        }
        if (selectionChangedListener != null) {
            selectionChangedListener.onIndexChanged(selectedProducts);
        }
    }

    private LayoutParams itemParams() {
        return stretchItems ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void applyTexts() {
        for (TextView item : items) {
            item.setText(showText ? (CharSequence) item.getTag() : null);
        }
    }

    private void applySelection() {
        for (int i = 0; i < items.size(); i++) {
            boolean selected = bitfields[i] != 0 && (selectedProducts & bitfields[i]) == bitfields[i];
            items.get(i).setSelected(selected);
            items.get(i).setAlpha(selected || selectedProducts == 0 ? 1f : 0.4f);
        }
    }
}
