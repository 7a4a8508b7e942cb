/*
 * Runs a Kotlin supplier on AsyncTask's background thread and hands its result, possibly null, to
 * a Kotlin callback on the main thread in onPostExecute.
 */
package app.common;

import android.os.AsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackTask extends AsyncTask<Unit, Void, Object> {
    public final Function1<Object, Unit> callback;
    public final Function0<Object> work;

    public CallbackTask(Function1<Object, Unit> callback, Function0<Object> work) {
        this.callback = callback;
        this.work = work;
    }

    @Override
    public Object doInBackground(Unit[] params) {
        // The Unit parameters are ignored; all input is captured by the work function.
        return this.work.invoke();
    }

    @Override
    public void onPostExecute(Object obj) {
        this.callback.invoke(obj);
    }
}
