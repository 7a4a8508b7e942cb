package app.data.location;

/**
 * A plain cache entry: key and data, with the time it was stored and the favorite flag.
 */
public class FavoriteEntry<T> implements CacheEntry<T> {
    public final String key;
    public T data;
    public long timestamp;
    public boolean favorite;

    public FavoriteEntry(String key, T data) {
        this.key = key;
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }
}
