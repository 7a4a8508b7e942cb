package app.core.review;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import de.talnolor.app.MainConfig;

/**
 * Decides when to ask the user for a review. Uses of the app count as events (each app start
 * counts one); once SMARTREVIEW_MIN_EVENTS (default 5) have come together the review prompt is
 * offered, until the user has answered it.
 */
public final class ReviewManager {

    public static final String PREFS = "smart_review";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_DONE = "done";

    @SuppressLint("StaticFieldLeak")
    public static ReviewManager instance;

    public final SharedPreferences prefs;

    public ReviewManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ReviewManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReviewManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts events towards the review prompt.
     */
    public void prompt(int events) {
        if (!prefs.getBoolean(KEY_DONE, false)) {
            prefs.edit().putInt(KEY_EVENTS, prefs.getInt(KEY_EVENTS, 0) + events).apply();
        }
    }

    public boolean isReviewAvailable() {
        return !prefs.getBoolean(KEY_DONE, false)
                && prefs.getInt(KEY_EVENTS, 0) >= MainConfig.instance.getLong("SMARTREVIEW_MIN_EVENTS", 5);
    }

    /**
     * The user has answered the prompt: it is not offered again.
     */
    public void reset() {
        prefs.edit().putBoolean(KEY_DONE, true).putInt(KEY_EVENTS, 0).apply();
    }

    /**
     * Opens the feedback page given as SMARTREVIEW_FEEDBACK_URL, or a new mail to the feedback
     * address SMARTREVIEW_FEEDBACK_MAIL. Returns false when there is neither or nothing opens it.
     */
    public static boolean openReview(Context context) {
        String url = MainConfig.instance.getStringWithDefault("SMARTREVIEW_FEEDBACK_URL", null);
        String mail = MainConfig.instance.getStringWithDefault("SMARTREVIEW_FEEDBACK_MAIL", null);
        Intent intent;
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (mail != null && !mail.isEmpty()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
        } else {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
