/*
 * Installs each value the observed data emits as the adapter of the given RecyclerView, cast to
 * TariffAdapter, so the list always shows the adapter most recently published.
 */
package app.location.lines;

import androidx.recyclerview.widget.RecyclerView;

import app.tariff.TariffAdapter;

import androidx.lifecycle.Observer;

public class AdapterObserver implements Observer {

    public final LocationInfoFragment fragment;
    public final RecyclerView recyclerView;

    public AdapterObserver(LocationInfoFragment fragment, RecyclerView view) {
        this.fragment = fragment;
        this.recyclerView = view;
    }

    @Override
    public void onChanged(Object o) {
        TariffAdapter adapter = (TariffAdapter) o;
        recyclerView.setAdapter(adapter);
    }
}
