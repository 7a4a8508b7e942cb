/*
 * Wraps loaded data with a load state and an optional message. The factories fix the state:
 * success and loading carry a null message, and error keeps both the message and any data passed
 * in.
 */
package app.push.subscription;

public class Resource<T> {

    public final LoadState status;

    public final T data;

    public final CharSequence message;

    public Resource(LoadState status, T data, CharSequence message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(LoadState.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(CharSequence msg, T data) {
        return new Resource<>(LoadState.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(LoadState.LOADING, data, null);
    }
}
