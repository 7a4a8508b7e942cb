package app.core.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.search.SearchRequest;

import java.util.Locale;
import java.util.Map;

/**
 * Overlays laid over the app's screens: the one-time tutorial of a screen, and the hook through
 * which a Firebase add-on sees push messages and tokens.
 */
public final class OverlayHelper {

    /** Preferences that remember which tutorials the user has seen. */
    public static final String PREFS_TUTORIALS = "tutorial_overlays";

    /** Receives every push message and messaging token; replaceable by a Firebase add-on. */
    public static FirebaseHelper firebaseHelper = new TokenKeepingFirebaseHelper();

    private OverlayHelper() {
    }

    /**
     * Shows the tutorial of the screen's request type once, if the app has a text for it
     * (string haf_tutorial_&lt;type&gt;); tapping it closes it for good.
     */
    public static void show(final Activity activity, SearchRequest request) {
        final String key = keyOf(request);
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_TUTORIALS, Context.MODE_PRIVATE);
        int textId = activity.getResources().getIdentifier("haf_tutorial_" + key, "string", activity.getPackageName());
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (textId == 0 || prefs.getBoolean(key, false) || content == null || content.findViewWithTag(tagOf(key)) != null) {
            return;
        }
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(tagOf(key));
        overlay.setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
        overlay.setClickable(true);
        TextView text = new TextView(activity);
        text.setText(textId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setOnClickListener(v -> {
            prefs.edit().putBoolean(key, true).apply();
            content.removeView(overlay);
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the screen's tutorial away again, if it is showing; it stays unseen.
     */
    public static void remove(Activity activity, SearchRequest request) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(tagOf(keyOf(request)));
        if (overlay != null) {
            content.removeView(overlay);
        }
    }

    public static String keyOf(SearchRequest request) {
        return request.getType().name().toLowerCase(Locale.ROOT);
    }

    public static String tagOf(String key) {
        return "tutorial:" + key;
    }

    /**
     * What a Firebase add-on is told.
     */
    public interface FirebaseHelper {
        void onFirebaseMessageReceived(Context context, Map<String, String> data);

        void onNewFirebaseToken(Context context, String token);
    }

    /**
     * Stand-in for the Firebase add-on, which this build does not have: it keeps the latest token
     * and logs the messages it is shown.
     */
    public static class TokenKeepingFirebaseHelper implements FirebaseHelper {
        public static final String PREFS = "firebase_helper";

        @Override
        public void onFirebaseMessageReceived(Context context, Map<String, String> data) {
            Log.d("OverlayHelper", "push message with keys " + data.keySet());
        }

        @Override
        public void onNewFirebaseToken(Context context, String token) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
        }
    }
}
