/*
 * Creates one preset button per name in the product group preset array, all at once in the
 * constructor, and hands them out by position. No footer view is provided.
 */
package app.connection.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.ProductGroupHelper;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.List;

public class ProductPresetAdapter extends ListAdapterBase {
	public Context context;
	public List<Button> buttons = new ArrayList<>();

	public ProductPresetAdapter(Context context) {
		this.context = context;

		buttons.clear();
		LayoutInflater inflater = LayoutInflater.from(this.context);
		ProductGroupHelper productGroupHelper = new ProductGroupHelper(this.context, R.array.haf_prodgroups_presets);
		for (String name : productGroupHelper.names()) {
			Button button = (Button)inflater.inflate(de.talnolor.android.R.layout.haf_button_product_preset, null);
			button.setText(name);
			buttons.add(button);
		}

	}

	@Override
	public int getCount() {
		return buttons.size();
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Returns the stored button for this position rather than inflating a new view, so the
		// same instance comes back on every call.
		return buttons.get(position);
	}

	@Override
	public View getFooterView(ViewGroup parent) {
		return null;
	}
}
