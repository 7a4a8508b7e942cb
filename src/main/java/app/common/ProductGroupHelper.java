/*
 * Picks a subset of product groups from parallel resource arrays (keys, names, bitfields) and
 * exposes them by position within that subset. selectedIndices holds indexes into those arrays. It
 * is first read from the given int array resource, and can then be narrowed to the groups whose
 * bitfield overlaps a product-class mask. Every accessor maps position i through selectedIndices,
 * so each resource array needs an entry at every selected index.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.push.subscription.LineProduct;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import java.util.ArrayList;
import java.util.List;

public class ProductGroupHelper {

    public final Context context;
    public int[] selectedIndices;

    public ProductGroupHelper(Context c, int selectedKeysArrayResID) {
        this.context = c;
        this.selectedIndices = c.getResources().getIntArray(selectedKeysArrayResID);
    }

    public ProductGroupHelper(Context c, int selectedKeysArrayResID, int selectedBitfield) {
        this(c, selectedKeysArrayResID);
        this.selectedIndices = selectIndices(selectedBitfield);
    }

    /**
     * ORs together the product classes of the location's products. A null location or a null
     * product list keeps the full selection read from the resource.
     */
    public ProductGroupHelper(Context c, int selectedKeysArrayResID, Location l) {
        this(c, selectedKeysArrayResID);
        if (l != null && l.getProducts() != null) {
            int selectedBitfield = 0;
            for (LineProduct po2 : l.getProducts()) {
                selectedBitfield |= po2.getProductClass();
            }
            this.selectedIndices = selectIndices(selectedBitfield);
        }
    }

    /**
     * Walks the current selection in order. A group is taken when its bitfield shares any bit with
     * the remaining mask, and those bits are then cleared, so a later group covering only bits
     * already taken is skipped. Example: mask 6 with group bitfields 2, 6, 4 takes 2 (mask becomes
     * 4), takes 6 (mask becomes 0) and skips 4.
     */
    public final int[] selectIndices(int bitfield) {
        List<Integer> selectedIndices = new ArrayList<>();
        int[] bitfields = context.getResources().getIntArray(R.array.haf_prodgroup_bitfields);
        for (int i : this.selectedIndices) {
            if ((bitfields[i] & bitfield) != 0) {
                selectedIndices.add(i);
                bitfield &= ~bitfields[i];
            }
        }

        int[] selectedIndicesArray = new int[selectedIndices.size()];
        for (int i = 0; i < selectedIndices.size(); i++) {
            selectedIndicesArray[i] = selectedIndices.get(i);
        }
        return selectedIndicesArray;
    }

    public Drawable drawableAt(int i) {
        String key = stringArrayFor(R.array.haf_prodgroup_keys)[i];
        return new ProductIcon(context, key).getDrawable();
    }

    public String keyAt(int i) {
        return stringArrayFor(R.array.haf_prodgroup_keys)[i];
    }

    public int iconResIdAt(int i) {
        String key = stringArrayFor(R.array.haf_prodgroup_keys)[i];
        ProductIcon pi = new ProductIcon(context, key);
        return pi.getDrawableId();
    }

    /**
     * Builds the whole bitfield array on every call, just to read one entry.
     */
    public int bitfieldAt(int i) {
        return bitfields()[i];
    }

    public int[] bitfields() {
        int[] bitfields = new int[selectedIndices.length];
        int[] locationBitfields = context.getResources().getIntArray(R.array.haf_prodgroup_bitfields);

        for (int i = 0; i < bitfields.length; i++) {
            bitfields[i] = locationBitfields[selectedIndices[i]];
        }

        return bitfields;
    }

    public String nameAt(int i) {
        return names()[i];
    }

    public String[] names() {
        return stringArrayFor(R.array.haf_prodgroup_names);
    }

    /**
     * Reloads the string array resource on each call and returns only the selected entries, in
     * selection order.
     */
    public final String[] stringArrayFor(int stringArrayResId) {
        String[] keys = new String[selectedIndices.length];
        String[] allKeys = context.getResources().getStringArray(stringArrayResId);

        for (int i = 0; i < keys.length; i++) {
            keys[i] = allKeys[selectedIndices[i]];
        }

        return keys;
    }
}
