package app.common;

import android.os.AsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Computes a value off the main thread and then hands it to a callback on the main thread. A
 * failure of the computation is rethrown on the main thread instead of reaching the callback.
 */
public class BackgroundTask<T> extends AsyncTask<Unit, Unit, T> {
    public final Function1<? super T, Unit> ui;
    public final Function0<? extends T> background;
    private RuntimeException failure;

    public BackgroundTask(Function1<? super T, Unit> ui, Function0<? extends T> background) {
        this.ui = ui;
        this.background = background;
    }

    @Override
    protected T doInBackground(Unit... units) {
        try {
            return background.invoke();
        } catch (RuntimeException e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (failure != null) {
            throw failure;
        }
        ui.invoke(result);
    }
}
