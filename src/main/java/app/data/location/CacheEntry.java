package app.data.location;

/**
 * One item of a cache: its key, its data, when it was last stored and whether it is a favorite.
 */
public interface CacheEntry<T> {
    int STATE_NORMAL = 0;
    int STATE_FAVORITE = 1;

    String getKey();

    T getData();

    /** The data, under the name the lists read it by. */
    default T getValue() {
        return getData();
    }

    long getTimestamp();

    boolean isFavorite();

    /** STATE_FAVORITE for a favorite, else STATE_NORMAL. */
    default int getState() {
        return isFavorite() ? STATE_FAVORITE : STATE_NORMAL;
    }
}
