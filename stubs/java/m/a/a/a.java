// Stand-in for the Matomo (Piwik) Android tracker SDK's entry class, which no registry here serves:
// only the members the app's PiwikUsageTracker calls. It holds the application context.
package m.a.a;

import android.content.Context;

public class a {
    public static a instance;

    public final Context b;

    public a(Context context) {
        this.b = context.getApplicationContext();
    }

    public static synchronized a b(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }
}
