package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.common.ProductGroupHelper;
import app.connection.view.SelectionChangedListener;

import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a search may use, one check box per product group (the app's default groups);
 * the selection is the product bit mask of the groups checked.
 */
public class ProductSelectionView extends LinearLayout {
    private final List<CheckBox> boxes = new ArrayList<>();
    private final int[] bitfields;
    private SelectionChangedListener selectionChangedListener;
    private boolean updating;

    public ProductSelectionView(Context context) {
        this(context, null);
    }

    public ProductSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ProductGroupHelper helper = new ProductGroupHelper(context, R.array.haf_prodgroups_default);
        bitfields = helper.bitfields();
        String[] names = helper.names();
        for (int i = 0; i < bitfields.length; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(names[i]);
            int iconResId = helper.iconResIdAt(i);
            if (iconResId != 0) {
                box.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
            }
            box.setOnCheckedChangeListener((button, checked) -> {
                if (!updating && selectionChangedListener != null) {
                    selectionChangedListener.onProductsChanged(getSelectedProducts());
                }
            });
            boxes.add(box);
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /** Checks the groups whose bits the mask holds, without telling the listener. */
    public void setSelectedProducts(int products) {
        updating = true;
        try {
            for (int i = 0; i < boxes.size(); i++) {
                boxes.get(i).setChecked((products & bitfields[i]) != 0);
            }
        } finally {
            updating = false;
        }
    }

    /** The product bit mask of the groups checked. */
    public int getSelectedProducts() {
        int products = 0;
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                products |= bitfields[i];
            }
        }
        return products;
    }
}
