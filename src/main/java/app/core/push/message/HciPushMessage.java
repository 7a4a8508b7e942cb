package app.core.push.message;

import android.content.Context;

import de.talnolor.hci.model.HCISubscrType;

import java.util.Map;

/**
 * A message of the journey planner's subscription service: "subscrId" names the subscription,
 * "subscrType" its kind by name (HCISubscrType), "title" and "body" the texts.
 */
public class HciPushMessage extends PushMessage {

    public static final String KEY_ID = "subscrId";
    public static final String KEY_TYPE = "subscrType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "body";

    public HciPushMessage(Context context, Map<String, String> data) {
        super(context, data, typeOf(HCISubscrType.fromValue(data.get(KEY_TYPE))));
    }

    /**
     * The app's type number of a subscription kind.
     */
    public static int typeOf(HCISubscrType type) {
        switch (type) {
            case DETAILS_CONNECTION:
                return 0;
            case FEED_RSS:
                return 1;
            case STATISTICS_LINE:
                return 2;
            case DETAILS_INTERVAL:
                return 3;
            case STATISTICS_REGION:
                return 4;
            case DETAILS_JOURNEY:
                return 5;
            default:
                throw new IllegalArgumentException("Unknown subscription type " + type);
        }
    }

    @Override
    public String getPushId() {
        return data.get(KEY_ID);
    }

    @Override
    public String getTitle() {
        return data.get(KEY_TITLE);
    }

    @Override
    public String getText() {
        return data.get(KEY_TEXT);
    }
}
