/*
 * Shows one text row per library reported by AppUtils.getUsedLibraries, each row being the library
 * name followed directly by its version in bold. The constructor builds and sorts all rows once,
 * so the list stays fixed for the adapter's life. getItemCount and bindView both read from that
 * list.
 */
package app.debug;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.connection.details.ItemAdapter;
import app.util.AppUtils;

import de.talnolor.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LibraryVersionAdapter extends ItemAdapter {
	public final Context context;
	public final List<CharSequence> entries;

	public LibraryVersionAdapter(@NonNull Context context) {
		super(R.layout.haf_view_library_version);
		this.context = context;

		Map<String, String> versionMap = AppUtils.getUsedLibraries(context);

		ArrayList<CharSequence> versionList = new ArrayList<>(versionMap.size());
		for (Map.Entry<String, String> libraryEntry : versionMap.entrySet()) {
			versionList.add(new SpannableStringBuilder(libraryEntry.getKey())
					.append(AppUtils.boldText(libraryEntry.getValue())));
		}
		// LibraryVersionComparator compares the plain label strings, so rows sort by name and then
		// by version text; for example, "alpha1.0" comes before "beta0.9".
		entries = kotlin.collections.CollectionsKt.sortedWith(versionList, new LibraryVersionComparator<>());
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	@Override
	public void bindView(@NonNull View itemView, int position) {
		// A row whose view is not a TextView is left unbound.
		TextView versionText = itemView instanceof TextView ? (TextView) itemView : null;
		if (versionText != null) {
			versionText.setText(entries.get(position));
		}
	}
}
