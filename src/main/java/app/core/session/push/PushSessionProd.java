package app.core.session.push;

import android.content.Context;

import app.core.StatusException;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.StringService;
import app.push2.PushSessionBase;

import org.json.JSONObject;

/**
 * Line subscriptions kept on the plain push server: the line list with the user's subscriptions
 * comes from "linefeeds/show", a line is subscribed with "linefeeds/save" and unsubscribed like
 * every line feed.
 */
public class PushSessionProd extends PushSessionBase {

    /** Category of line feeds in PushUtils.unsubscribe. */
    public static final int CATEGORY_LINE_FEEDS = 5;

    public PushSessionProd(Context context, Callback callback) {
        super(context, callback);
    }

    @Override
    public StringService openConnection() {
        try {
            return PushUtils.getLineAboList(context, new HttpRequester(context),
                    PushUtils.getDmUserId(context), "");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Subscribes the line value under the given label; 0 on success, else the error's code.
     */
    @Override
    public int updateEntry(String value, String label) {
        try {
            JSONObject lineFeed = new JSONObject();
            lineFeed.put("userId", PushUtils.getDmUserId(context));
            lineFeed.put("lineId", value);
            lineFeed.put("name", label);
            String url = PushUtils.pushUrl("linefeeds/save").build() + "?" + new JSONObject().put("linefeed", lineFeed);
            PushUtils.parseSaveResult(context, PushUtils.requestJson(new HttpRequester(context), url));
            return 0;
        } catch (StatusException e) {
            return e.code;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Unsubscribes the line value; 0 on success, else the error's code.
     */
    @Override
    public int deleteEntry(String value) {
        try {
            PushUtils.unsubscribe(context, new HttpRequester(context), PushUtils.getDmUserId(context), value,
                    CATEGORY_LINE_FEEDS);
            return 0;
        } catch (StatusException e) {
            return e.code;
        } catch (Exception e) {
            return -1;
        }
    }
}
