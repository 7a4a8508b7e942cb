package core.shared.ui.input.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.core.AppComponents;
import app.data.location.CacheEntry;
import app.ui.base.BaseFragment;
import core.shared.request.input.InputCallback;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tab of the quick input panel that lists the entries of one of the app's history stores, newest
 * first (favourites first where asked, only favourites where asked, at most limit entries unless
 * limit is negative), and opens the entry tapped.
 *
 * @param <T> the data of the entries
 */
public abstract class HistoryListScreen<T> extends BaseFragment {

    /** Told of the location the user picked; the panel hands its own callback in. */
    public InputCallback callback;
    public final AppComponents components;
    public final boolean favoritesOnly;
    public final boolean favoritesFirst;
    public final int limit;

    public final List<T> shown = new ArrayList<>();
    public ListView listView;
    public TextView emptyView;
    public ArrayAdapter<T> adapter;

    public HistoryListScreen(AppComponents components, boolean favoritesOnly, boolean favoritesFirst, int limit) {
        this.components = components;
        this.talnolorContext = components;
        this.favoritesOnly = favoritesOnly;
        this.favoritesFirst = favoritesFirst;
        this.limit = limit;
    }

    /** The entries of the store, as live data. */
    public abstract LiveData<List<CacheEntry<T>>> getEntries();

    /** Whether the entry belongs in this list. */
    public boolean accept(T data) {
        return data != null;
    }

    /** The first line of an entry. */
    public abstract CharSequence getTitle(T data);

    /** The second line of an entry, or null. */
    public CharSequence getSubtitle(T data) {
        return null;
    }

    /** Opens the entry tapped. */
    public abstract void open(T data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        View header = createHeader(inflater, root);
        if (header != null) {
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.haf_history_empty);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<T>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                T data = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getTitle(data));
                CharSequence subtitle = getSubtitle(data);
                TextView second = row.findViewById(android.R.id.text2);
                second.setText(subtitle);
                second.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(shown.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** A view shown above the list, or null. */
    public View createHeader(LayoutInflater inflater, ViewGroup root) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getEntries().observe(getViewLifecycleOwner(), this::show);
    }

    /** Shows the entries, after the order, the favourite and the limit rules. */
    public void show(List<CacheEntry<T>> entries) {
        List<CacheEntry<T>> sorted = new ArrayList<>();
        if (entries != null) {
            for (CacheEntry<T> entry : entries) {
                if ((!favoritesOnly || entry.isFavorite()) && accept(entry.getData())) {
                    sorted.add(entry);
                }
            }
        }
        Collections.sort(sorted, (a, b) -> {
            if (favoritesFirst && a.isFavorite() != b.isFavorite()) {
                return a.isFavorite() ? -1 : 1;
            }
            return Long.compare(b.getTimestamp(), a.getTimestamp());
        });
        shown.clear();
        for (CacheEntry<T> entry : sorted) {
            if (limit >= 0 && shown.size() >= limit) {
                break;
            }
            shown.add(entry.getData());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Re-reads the entries (after the filter changed). */
    public void refilter() {
        if (getView() != null) {
            show(getEntries().getValue());
        }
    }
}
