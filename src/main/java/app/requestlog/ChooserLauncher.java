/*
 * Starts the system share chooser, titled "Share Logs", for an already built share intent, using
 * the stored context. It fits anywhere a one-argument Kotlin function returning Unit is expected.
 */
package app.requestlog;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ChooserLauncher extends Lambda<Unit> implements Function1<Intent, Unit> {
    public final Context context;

    public ChooserLauncher(Context context) {
        super(1);
        this.context = context;
    }

    @Override
    public Unit invoke(Intent shareIntent) {
        context.startActivity(Intent.createChooser(shareIntent, "Share Logs"));
        return Unit.INSTANCE;
    }
}
