package app.core.session.push;

import android.content.Context;

import app.core.StatusException;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.StringService;
import app.push2.PushSessionBase;

/**
 * Line subscriptions with the journey planner's subscription service. The service keeps line
 * subscriptions like any other subscription, so they can be removed; it offers no line list to
 * subscribe from, so opening the list and subscribing fail with "push not set up" (-4).
 */
public class PushSessionHci extends PushSessionBase {

    public static final int NOT_SET_UP = -4;

    public PushSessionHci(Context context, Callback callback) {
        super(context, callback);
    }

    @Override
    public StringService openConnection() {
        throw new IllegalStateException("The subscription service offers no list of lines to subscribe to");
    }

    @Override
    public int updateEntry(String value, String label) {
        return NOT_SET_UP;
    }

    /**
     * Removes the line subscription with the given id; 0 on success, else the error's code.
     */
    @Override
    public int deleteEntry(String value) {
        try {
            PushUtils.unsubscribe(context, new HttpRequester(context), PushUtils.getDmUserId(context), value,
                    PushSessionProd.CATEGORY_LINE_FEEDS);
            return 0;
        } catch (StatusException e) {
            return e.code;
        } catch (Exception e) {
            return -1;
        }
    }
}
