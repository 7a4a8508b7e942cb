/*
 * Base for view models that fetch a value and expose it, a loading flag and an empty state as
 * LiveData. load() turns loading on and hands the current result to the fetcher, and a
 * SubscribeResultListener turns it off.
 */
package app.news.channel;

import androidx.lifecycle.LiveData;

import app.rss.storage.Fetcher;

import androidx.lifecycle.MutableLiveData;

public abstract class LoadingViewModel<T> {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<T> result = new MutableLiveData<>();
    public final Fetcher<T> source;
    public LiveData<Boolean> emptyState;

    public LoadingViewModel(Fetcher<T> source) {
        this.source = source;
        // Empty is true only once loading is explicitly false and the count is zero. It is
        // recomputed when loading changes, not when result changes.
        emptyState = androidx.lifecycle.Transformations.map(loading, isLoading -> (isLoading != null && !isLoading && this.getCount() == 0));
    }

    public void load() {
        setLoading(true);
        source.fetch(result.getValue(), new SubscribeResultListener(this, null));
    }

    public void setLoading(boolean loading) {
        this.loading.postValue(loading);
    }

    public abstract int getCount();
}
