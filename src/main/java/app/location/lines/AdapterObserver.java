package app.location.lines;

import androidx.recyclerview.widget.RecyclerView;

import app.tariff.TariffAdapter;

import h.p.s;

public class AdapterObserver implements s {

    public final FenlaZaFragment fragment;
    public final RecyclerView recyclerView;

    public AdapterObserver(FenlaZaFragment fragment, RecyclerView view) {
        this.fragment = fragment;
        this.recyclerView = view;
    }

    /**
     * Each value replaces the RecyclerView's adapter outright. A null value detaches the current
     * adapter.
     */
    @Override
    public void a(Object o) {
        TariffAdapter adapter = (TariffAdapter) o;
        recyclerView.setAdapter(adapter);
    }
}
