package app.news.channel;

import androidx.lifecycle.LiveData;

import app.rss.storage.Fetcher;

import h.p.r;

public abstract class LoadingViewModel<T> {
    public r<Boolean> loading = new r<>(Boolean.FALSE);
    public final r<T> result = new r<>();
    public final Fetcher<T> source;
    public LiveData<Boolean> emptyState;

    public LoadingViewModel(Fetcher<T> source) {
        this.source = source;
        // Empty only when loading is false and getCount returns 0. A null or true loading value
        // never counts as empty.
        emptyState = g.a.a.b.a.N(loading, isLoading -> (isLoading != null && !isLoading && this.getCount() == 0));
    }

    public void load() {
        setLoading(true);
        // The listener clears loading once the fetch reports back.
        source.fetch(result.d(), new SubscribeResultListener(this, null));
    }

    public void setLoading(boolean loading) {
        this.loading.j(loading);
    }

    public abstract int getCount();
}
