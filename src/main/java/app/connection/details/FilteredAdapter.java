/*
 * Builds an adapter's item list by copying, in index order, each attribute holder that the filter
 * list contains.
 */
package app.connection.details;

import app.push.subscription.Attribute;
import app.push.subscription.Holder;
import app.push.subscription.IndexedList;

import java.util.ArrayList;
import java.util.List;

public abstract class FilteredAdapter extends ListAdapterBase {
	public List<Holder<Attribute>> items = new ArrayList<>();

	public FilteredAdapter(IndexedList<Attribute> attributes, List<Holder<Attribute>> filter) {
		for (int i = 0; i < attributes.size(); i++) {
			Holder<Attribute> attribute = attributes.get(i);
			// A null filter keeps every entry, while an empty one keeps none.
			if (null == filter || filter.contains(attribute)) {
				items.add(attribute);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
