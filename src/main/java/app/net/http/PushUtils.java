/*
 * Connects the app to a push-notification server in one of two modes, chosen by
 * MainConfig.instance2.isPushHciEnabled(). In HCI mode it sends typed HCIRequest frames through
 * HciClient; in legacy mode it appends a JSON document to a push server URL after "?" and posts it
 * through requestJson. Server operations open with gate checks in a similar order (push
 * configured, user agreement, registration allowed), and several wrap their call in runWithRetry,
 * which re-registers once on status codes -9 and -10. Channels are kept in two local stores: a
 * JSON copy per user id in a preferences profile, and rows of a SQLite "channels" table reached
 * through getDatabase. The create* factories assemble request builders from configuration keys,
 * and the build* methods make new subscription objects locally, which can then be passed to
 * subscribe.
 */
package app.net.http;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.common.AppFlags;
import app.common.AppUtils;
import app.common.LabelSet;
import app.common.StationInfo;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.core.TalnolorException;
import app.core.StatusException;
import app.push.subscription.Connection;
import app.push.subscription.DelimitedKey;
import app.push.subscription.EmptyQueryResult;
import app.push.subscription.ExtendedSection;
import app.push.subscription.GenericPushAbo;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.StringService;
import app.push.subscription.PushSubscription;
import app.push.subscription.PushChannel;
import app.push.subscription.ResourceLookup;
import app.push.subscription.RouteBundle;
import app.push.subscription.RouteItem;
import app.push.subscription.StringPair;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.ConnectionItem;
import app.data.location.FilteredCache;
import app.connection.json.JsonSubscription;
import app.push.subscription2.JsonLineFeeds;
import app.push.subscription2.JsonPushSubscriptions;
import app.push.subscription2.Subscription;
import app.events.request.ConnectionCallback;
import app.events.request.ConnectionRequestBase;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.net.data.request.list.ResultList;
import app.talnolor.journey.SubscriptionResult;
import app.rss.storage.RssStore;
import app.talnolor.convert.LocationConverter;
import app.talnolor.convert.SubscriptionResultParser;
import app.hci.request.GisRouteRequestBuilder;
import app.hci.request.JourneyDetailsRequestBuilder;
import app.hci.request.JourneyGeoPosRequestBuilder;
import app.hci.request.HciRequestBuilder;
import app.hci.request.SubscrRequestBuilder;
import app.net.hci.request.TimeRequestBuilder;
import app.hci.request.TripSearchRequestBuilder;
import app.request.task.HciClient;
import app.request.task.HciOptionsLoader;
import app.net.http.hci.HciOptionsTypeToken;
import app.net.platform.Platform;
import app.store.PlatformKitLoader;
import app.push3.PushStorage;
import app.push.subscription.PushUser;
import app.pushservice.reminder.ReminderStorage;
import app.net.push.storage.db.PushDatabase;
import app.net.push.sync.HciPushSyncManager;
import app.net.push.sync.LegacyPushSyncManager;
import app.push2.PushSyncManager;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.net.util.DataUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCIJourneyFilterMode;
import de.talnolor.hci.model.HCIJourneyFilterType;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.hci.model.HCIServiceRequest_SubscrCreate;
import de.talnolor.hci.model.HCIServiceRequest_SubscrDelete;
import de.talnolor.hci.model.HCIServiceRequest_SubscrSearch;
import de.talnolor.hci.model.HCIServiceRequest_SubscrUpdate;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrDetails;
import de.talnolor.hci.model.HCIServiceResult_SubscrSearch;
import de.talnolor.hci.model.HCIServiceResult_SubscrUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserDetails;
import de.talnolor.hci.model.HCISubscrChannel;
import de.talnolor.hci.model.HCISubscrCon;
import de.talnolor.hci.model.HCISubscrDays;
import de.talnolor.hci.model.HCISubscrDetails;
import de.talnolor.hci.model.HCISubscrError;
import de.talnolor.hci.model.HCISubscrHysteresisCon;
import de.talnolor.hci.model.HCISubscrIntvl;
import de.talnolor.hci.model.HCISubscrJourney;
import de.talnolor.hci.model.HCISubscrMonitorFlags;
import de.talnolor.hci.model.HCISubscrRSS;
import de.talnolor.hci.model.HCISubscrResultCode;
import de.talnolor.hci.model.HCISubscrResultCon;
import de.talnolor.hci.model.HCISubscrResultIntvl;
import de.talnolor.hci.model.HCISubscrResultJourney;
import de.talnolor.hci.model.HCISubscrResultRSS;
import de.talnolor.hci.model.HCISubscrResultStatistics;
import de.talnolor.hci.model.HCISubscrResultStatus;
import de.talnolor.hci.model.HCISubscrStatistics;
import de.talnolor.hci.model.HCISubscrStatus;
import de.talnolor.hci.model.HCISubscrUserDetails;
import de.talnolor.notification.registration.PushRegistrationHandler;
import de.talnolor.notification.service.ConnectionAlertNotificationReceiver;

import app.hci.util.HciUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static; connectionOptions and requestCounter are process-wide state shared by
 * all callers, and the channel table writers lock on PushUtils.class through synchronized.
 */
public class PushUtils {

    /**
     * Option handlers parsed once from the raw connection options resource, keyed by string; stays
     * null until a parse succeeds, so a failed parse is tried again by the next
     * loadConnectionOptions call.
     */
    public static Map<String, HciOptionHandler> connectionOptions;
    /**
     * Counter whose low eight bits end every id from nextRequestId; as a byte it wraps from 127 to
     * -128, and the 0xFF mask there turns that into 128, so the low part cycles through 0 to 255.
     */
    public static byte requestCounter;

    /**
     * Always throws a StatusException with code -6. The message is the server's errormsg when one
     * is given, otherwise a local string picked by the error name, so callers can put this call
     * last in an error branch.
     */
    public static void throwSubscriptionError(Context context, String error, String errormsg) throws StatusException {
        // Upper-casing makes the match case-insensitive, so "too_many_subscriptions" from the
        // server selects the same message as the upper-case name; any other name gets the generic
        // server error text.
        switch (error.toUpperCase()) {
            case "TOO_MANY_SUBSCRIPTIONS":
                throw new StatusException(-6, errormsg != null ? errormsg : context.getString(R.string.haf_error_push_server_too_many));

            case "NO_SUCH_SUBSCRIPTION":
                throw new StatusException(-6, errormsg != null ? errormsg : context.getString(R.string.haf_error_push_server_no_such_subscription));

            default:
                throw new StatusException(-6, errormsg != null ? errormsg : context.getString(R.string.haf_error_push_server));
        }
    }

    /**
     * Refreshes a channel's subscription types, customer type option and language from the current
     * configuration, sends it as a channel update and returns the channel parsed from the server's
     * answer. The passed channel's fields are set before sending.
     */
    public static PushChannel updateChannel(Context context, String userId, PushChannel channel, boolean ignoreRegistration) throws Exception {
        // Gate checks in a fixed order, each with its own failure: push not configured gives code
        // -4, legacy mode a plain Exception, a missing agreement -7, and a registration not yet
        // allowed -3 unless ignoreRegistration is true.
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new Exception("Push channels only supported with HCI push");
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "updateChannel called without user agreement.");
        }

        if (!isRegistrationAllowed(context) && !ignoreRegistration) {
            throw new StatusException(-3, context.getString(R.string.haf_error_push_reg_postponed));
        }

        // The types come from the configuration flags on every update, so a channel stored before
        // a flag changed is sent with the current set.
        List<PushChannel.SubscriptionType> subscriptionTypes = getSubscriptionTypes();
        channel.setTypes(subscriptionTypes);

        // replace the customer type option with the current one
        PushChannel.AboParameter.ParameterType customerTypeKey = PushChannel.AboParameter.ParameterType.CUSTOMER_TYPE;
        List<PushChannel.AboParameter> channelOptions = channel.getParameters();
        PushChannel.AboParameter customerTypeChannelOption = null;
        // Only the first CUSTOMER_TYPE option is found and removed; the loop stops at it.
        for (PushChannel.AboParameter co : channelOptions) {
            if (co.type == customerTypeKey) {
                customerTypeChannelOption = co;
                break;
            }
        }

        if (customerTypeChannelOption != null) {
            channelOptions.remove(customerTypeChannelOption);
        }

        // When getCustomerType yields an empty string the channel goes out with no customer type
        // option at all, since the old one was already removed above.
        String customerTypeValue = getCustomerType();
        if (!TextUtils.isEmpty(customerTypeValue)) {
            channelOptions.add(new PushChannel.AboParameter(customerTypeKey, customerTypeValue));
        }

        channel.setParameters(channelOptions);

        // The channel description carries the language from haf_config_language_key2, the same key
        // createChannel sends, while the request builders themselves are made with
        // haf_config_language_key3.
        String languageCode = context.getString(R.string.haf_config_language_key2);
        channel.setDescription(languageCode);

        // Every failure here, a StatusException from the server or the builder included, is
        // wrapped in a plain Exception, so a status code is only reachable through getCause().
        try {
            SubscrRequestBuilder builder = createHciClient(context);
            HCIRequest request = builder.updateChannel(userId, channel);
            HciClient client = new HciClient(context);
            HttpRequester requester = new HttpRequester(context);
            HCIResult result = client.execute(requester, request, null);
            // The result is parsed by the state object of the same builder that made the request.
            return builder.state.parseChannel(result);
        } catch (Exception e) {
            throw new Exception("Push channel update failed", e);
        }
    }

    /**
     * Deletes a channel on the HCI server and returns what the parser reports for the deletion.
     * Unlike create and update it has no registration check, so deletion still goes ahead while
     * registration is postponed.
     */
    public static boolean deleteChannel(Context context, String userId, String channelId) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new Exception("Push channels only supported with HCI push");
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "deleteChannel called without user agreement.");
        }

        try {
            SubscrRequestBuilder builder = createHciClient(context);
            HCIRequest request = builder.deleteChannel(userId, channelId);
            HciClient client = new HciClient(context);
            HttpRequester requester = new HttpRequester(context);
            HCIResult result = client.execute(requester, request, null);
            // Failures are wrapped as in updateChannel, so a server status code sits in the cause.
            return builder.state.isChannelDeleted(result);
        } catch (Exception e) {
            throw new Exception("Push channel deletion failed", e);
        }
    }

    /**
     * Creates a channel named name for userId on the HCI server with the current subscription
     * types, language and customer type, using the same gate checks as updateChannel, and returns
     * the channel parsed from the reply.
     */
    public static PushChannel createChannel(Context context, String userId, String name, boolean ignoreRegistration) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new Exception("Push channels only supported with HCI push");
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "createChannel called without user agreement.");
        }

        if (!isRegistrationAllowed(context) && !ignoreRegistration) {
            throw new StatusException(-3, context.getString(R.string.haf_error_push_reg_postponed));
        }

        try {
            SubscrRequestBuilder builder = createHciClient(context);
            List<PushChannel.SubscriptionType> subscriptionTypes = getSubscriptionTypes();
            String languageCode = context.getString(R.string.haf_config_language_key2);
            String customerType = getCustomerType();
            HCIRequest request = builder.createChannel(userId, name, subscriptionTypes, languageCode, customerType);
            HciClient client = new HciClient(context);
            HttpRequester requester = new HttpRequester(context);
            HCIResult result = client.execute(requester, request, null);
            return builder.state.parseChannel(result);
        } catch (Exception e) {
            throw new Exception("Push channel creation failed", e);
        }
    }

    /**
     * Returns at most one id: getUrl() of the channel stored for the current user id, the value
     * that serves as channel id throughout this class, or an empty list when none is stored.
     */
    public static List<String> getRegisteredChannelIds(Context context) {
        List<String> channelIds = new ArrayList<>();
        String userId = getDmUserId(context);
        PushChannel channel = loadChannel(userId);

        if (channel != null) {
            channelIds.add(channel.getUrl());
        }
        return channelIds;
    }

    /**
     * Translates push flag bits into subscription types: 1 connection details, 2 interval details,
     * 4 journey details, 8 region statistics, 16 RSS feeds, with line statistics taken from
     * isLinePushEnabled instead of a bit. With only flags 1 and 4 set the list is
     * [DETAILS_CONNECTION, DETAILS_JOURNEY].
     */
    public static List<PushChannel.SubscriptionType> getSubscriptionTypes() {
        final List<PushChannel.SubscriptionType> subscriptionTypes = new ArrayList<>();
        MainConfig config = MainConfig.instance2;

        if (config.hasPushFlag(1)) {
            subscriptionTypes.add(PushChannel.SubscriptionType.DETAILS_CONNECTION);
        }

        if (config.hasPushFlag(2)) {
            subscriptionTypes.add(PushChannel.SubscriptionType.DETAILS_INTERVAL);
        }

        if (config.hasPushFlag(4)) {
            subscriptionTypes.add(PushChannel.SubscriptionType.DETAILS_JOURNEY);
        }

        if (config.hasPushFlag(8)) {
            subscriptionTypes.add(PushChannel.SubscriptionType.STATISTICS_REGION);
        }

        if (config.isLinePushEnabled()) {
            subscriptionTypes.add(PushChannel.SubscriptionType.STATISTICS_LINE);
        }

        if (config.hasPushFlag(16)) {
            subscriptionTypes.add(PushChannel.SubscriptionType.FEED_RSS);
        }

        return subscriptionTypes;
    }

    /**
     * Reads PUSH_CUSTOMER_TYPE, empty when unset, and returns it unchanged on every platform
     * except the one checked below.
     */
    public static String getCustomerType() {
        String push_customer = MainConfig.instance.preferences.getString("PUSH_CUSTOMER_TYPE", "");
        StringBuilder customer = new StringBuilder(push_customer);

        // On this platform the result always ends with the suffix appended last: an empty stored
        // type becomes APPLICATION_ID plus the suffix; a stored type "X" with BUILD_JOB_VARIANT
        // "beta" becomes "X.beta" plus the suffix; "X" with no variant becomes "X" plus the
        // suffix.
        if (PlatformKitLoader.platformKit.getPlatform() == Platform.HUAWEI) {
            if (TextUtils.isEmpty(customer)) {
                customer.append((String) AppUtils.getBuildConfigField("APPLICATION_ID"));
            } else if (!TextUtils.isEmpty((String) AppUtils.getBuildConfigField("BUILD_JOB_VARIANT"))) {
                customer.append(".").append((String) AppUtils.getBuildConfigField("BUILD_JOB_VARIANT"));
            }
            customer.append(".huawei");
        }

        return customer.toString();
    }

    /**
     * Asks the legacy server for the user's subscriptions, or for one of them when subscriptionId
     * is non-empty, and wraps an OK answer in JsonPushSubscriptions built with 2.
     */
    public static JsonPushSubscriptions fetchSubscription(Context context, Cancellable requester, String userId, String subscriptionId) throws Exception {
        JSONObject jsRequest = new JSONObject();

        // An empty id leaves the field out, which is what getSubscriptionDetails passes for its
        // list-all case.
        if (subscriptionId.length() != 0) {
            jsRequest.put("subscriptionId", subscriptionId);
        }

        jsRequest.put("userId", userId);
        // The JSON is appended after "?" as it stands, e.g. {"subscriptionId":"7","userId":"u1"},
        // and requestJson posts to the resulting URL.
        final String url = pushUrl("subscriptions/show").build() + "?" + jsRequest.toString();

        JSONObject jsResponse = requestJson(requester, url);
        String resultCode = jsResponse.getString("resultCode").toUpperCase();

        // throwSubscriptionError always throws, so the break after it is never reached; a result
        // code other than OK or ERROR falls out of the switch into the parse error -2.
        switch (resultCode) {
            case "OK":
                return new JsonPushSubscriptions(context, jsResponse, 2);

            case "ERROR":
                String error = jsResponse.getString("externalError");
                String errormsg = jsResponse.optString("externalErrorText", null);
                throwSubscriptionError(context, error, errormsg);
                break;
        }

        throw new StatusException(-2, context.getString(R.string.haf_error_push_parse));
    }

    /**
     * Same exchange as fetchSubscription against the cbundles endpoint, returning
     * JsonPushSubscriptions built with 3 instead of 2.
     */
    public static JsonPushSubscriptions fetchConnectionBundle(Context context, Cancellable requester, String userId, String subscriptionId) throws Exception {
        JSONObject jsRequest = new JSONObject();

        if (subscriptionId.length() != 0) {
            jsRequest.put("subscriptionId", subscriptionId);
        }

        jsRequest.put("userId", userId);
        final String url = pushUrl("cbundles/show").build() + "?" + jsRequest.toString();

        JSONObject jsResponse = requestJson(requester, url);
        String resultCode = jsResponse.getString("resultCode").toUpperCase();

        switch (resultCode) {
            case "OK":
                return new JsonPushSubscriptions(context, jsResponse, 3);

            case "ERROR":
                String error = jsResponse.getString("externalError");
                String errormsg = jsResponse.optString("externalErrorText", null);
                throwSubscriptionError(context, error, errormsg);
                break;
        }

        throw new StatusException(-2, context.getString(R.string.haf_error_push_parse));
    }

    /**
     * Reads the subscription id from a legacy delete answer; unlike parseSaveResult it also
     * returns the id for a NO_SUCH_SUBSCRIPTION error, so deleting a subscription the server no
     * longer has counts as success.
     */
    public static String parseSubscriptionId(Context context, JSONObject jsResponse) throws Exception {
        String resultCode = jsResponse.getString("resultCode").toUpperCase();

        switch (resultCode) {
            case "OK":
                return jsResponse.getString("subscriptionId");

            case "ERROR":
                // The upper-cased copy only serves the comparison; the raw name is passed on
                // below, and throwSubscriptionError upper-cases it itself.
                String error = jsResponse.getString("externalError").toUpperCase();

                // an unknown subscription still yields its id
                if ("NO_SUCH_SUBSCRIPTION".equals(error)) {
                    return jsResponse.getString("subscriptionId");
                }

                String errormsg = jsResponse.optString("externalErrorText", null);
                throwSubscriptionError(context, jsResponse.getString("externalError"), errormsg);
                break;
        }

        throw new StatusException(-2, context.getString(R.string.haf_error_push_parse));
    }

    /**
     * Returns the id the server assigned to a saved subscription or feed; any error,
     * NO_SUCH_SUBSCRIPTION included, becomes a StatusException.
     */
    public static String parseSaveResult(Context context, JSONObject jsResponse) throws Exception {
        String resultCode = jsResponse.getString("resultCode").toUpperCase();

        switch (resultCode) {
            case "OK":
                return jsResponse.getString("subscriptionId");

            case "ERROR":
                String error = jsResponse.getString("externalError");
                String errormsg = jsResponse.optString("externalErrorText", null);
                throwSubscriptionError(context, error, errormsg);
                break;
        }

        throw new StatusException(-2, context.getString(R.string.haf_error_push_parse));
    }

    /**
     * Builds the feature switches for HCI requests from configuration: the ECO flag defaults to
     * off, the other four to on, and the label is the HCI_EXT value or null when that key is
     * absent.
     */
    public static AppFlags buildFeatureConfig() {
        AppFlags config = new AppFlags();

        config.flagA = MainConfig.instance.getBoolean("HCI_CONFIG_ECO_ENABLED", false);
        config.flagB = MainConfig.instance.getBoolean("HCI_CONFIG_PLST_ENABLED", true);
        config.flagC = MainConfig.instance.getBoolean("HCI_CONFIG_POLY_ENABLED", true);
        config.flagD = MainConfig.instance.getBoolean("HCI_CONFIG_TARIFF_ENABLED", true);
        config.flagE = MainConfig.instance.getBoolean("HCI_CONFIG_GIS_DESCRIPTION_ENABLED", true);
        config.label = getHciExtension();

        return config;
    }

    /**
     * Requires HCI_AUTH_TYPE and maps the auth settings onto LabelSet fields: the type to name,
     * HCI_AUTH_AID to shortName, HCI_AUTH_PW to url and HCI_AUTH_USER to code; those three stay
     * null when unset.
     */
    public static LabelSet getHciAuthConfig() {
        LabelSet config = new LabelSet();

        if (MainConfig.instance.preferences.values.containsKey("HCI_AUTH_TYPE")) {
            config.name = MainConfig.instance.preferences.getString("HCI_AUTH_TYPE", "AID");
            config.shortName = MainConfig.instance.preferences.getString("HCI_AUTH_AID", null);
            config.url = MainConfig.instance.preferences.getString("HCI_AUTH_PW", null);
            config.code = MainConfig.instance.preferences.getString("HCI_AUTH_USER", null);
        } else {
            throw new IllegalArgumentException("missing configuration for: HCI_AUTH_TYPE");
        }

        return config;
    }

    /**
     * Describes this client for HCI requests: HCI_CLIENT_ID is required and becomes name, while
     * the other fields come from optional keys, build data and the default display size.
     */
    public static StationInfo buildClientConfig(Context context) {
        StationInfo config = new StationInfo();

        if (MainConfig.instance.preferences.values.containsKey("HCI_CLIENT_ID")) {
            config.name = MainConfig.instance.preferences.getString("HCI_CLIENT_ID", null);
        } else {
            throw new IllegalArgumentException("missing configuration for: HCI_CLIENT_ID");
        }

        // A missing HCI_CLIENT_NAME falls back to the build version label.
        if (MainConfig.instance.preferences.getString("HCI_CLIENT_NAME", null) != null) {
            config.shortName = MainConfig.instance.preferences.getString("HCI_CLIENT_NAME", null);

        } else {
            config.shortName = AppUtils.getBuildVersionLabel();
        }

        // HCI_CLIENT_L is optional; when present it fills url, otherwise url stays unset.
        if (MainConfig.instance.preferences.values.containsKey("HCI_CLIENT_L")) {
            if (MainConfig.instance.preferences.values.containsKey("HCI_CLIENT_ID")) {
                config.url = MainConfig.instance.preferences.getString("HCI_CLIENT_L", null);
            } else {
                throw new IllegalArgumentException("missing configuration for: HCI_CLIENT_L");
            }
        }

        config.code = AppUtils.getUserAgent(context);
        config.type = AppUtils.getVersionCode();
        AppUtils.getVersionName(true);

        // The screen size is best effort: any failure getting the window service or display is
        // swallowed and position stays unset, so building a client config never fails on it.
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);
            config.position = size;
        } catch (Exception e) {
        }

        return config;
    }

    /**
     * Null when HCI_EXT is absent, which leaves the label of buildFeatureConfig null.
     */
    public static String getHciExtension() {
        if (!hasHciExtension()) {
            return null;
        }
        return MainConfig.instance.preferences.getString("HCI_EXT", null);
    }

    public static boolean hasHciExtension() {
        return MainConfig.instance.preferences.values.containsKey("HCI_EXT");
    }

    /**
     * Both URL_HCI_SERVER and URL_HCI_DOCUMENT must be present; a missing one throws
     * IllegalArgumentException before any URL is built.
     */
    public static UrlBuilder getHciUrls() {
        if ((MainConfig.instance.preferences.values.containsKey("URL_HCI_SERVER") &&
                MainConfig.instance.preferences.values.containsKey("URL_HCI_DOCUMENT")) == false) {
            throw new IllegalArgumentException("missing configuration for: URL_HCI_SERVER or URL_HCI_DOCUMENT");
        }

        String server = MainConfig.instance.preferences.getString("URL_HCI_SERVER", null);
        String document = MainConfig.instance.preferences.getString("URL_HCI_DOCUMENT", null);

        return new UrlBuilder(server, document);
    }

    /**
     * Only the CHECKSUM and MICMAC sign modes use a checksum; for any other mode this returns
     * null, and for those two a missing HCI_CHECKSUM throws.
     */
    public static String getHciChecksum() {
        if (getHciValidation() != HciClient.SignMode.CHECKSUM && getHciValidation() != HciClient.SignMode.MICMAC) {
            return null;
        }

        if (!MainConfig.instance.preferences.values.containsKey("HCI_CHECKSUM")) {
            throw new IllegalArgumentException("missing configuration for: HCI_CHECKSUM");
        }

        return MainConfig.instance.preferences.getString("HCI_CHECKSUM", null);
    }

    /**
     * Looks up HCI_VALIDATION, upper-cased with Locale.US so the device language cannot change
     * letters such as "i", in SignMode.BY_CODE; an unknown value throws inside the try and is
     * swallowed, so it ends as NONE just like a missing key.
     */
    public static HciClient.SignMode getHciValidation() {
        if (MainConfig.instance.preferences.values.containsKey("HCI_VALIDATION")) {
            try {
                String validation = MainConfig.instance.preferences.getString("HCI_VALIDATION", "").toUpperCase(Locale.US);
                HciClient.SignMode sign = HciClient.SignMode.BY_CODE.get(validation);
                if (sign != null) {
                    return sign;
                } else {
                    throw new IllegalArgumentException(validation);
                }
            } catch (Exception e) {
            }
        }

        return HciClient.SignMode.NONE;
    }

    /**
     * Builder for subscription and channel requests. Like every factory below it reads
     * configuration afresh, so getHciAuthConfig, buildClientConfig and friends can throw
     * IllegalArgumentException when required keys are missing; only this one and createFullClient
     * also receive the connection option map.
     */
    public static SubscrRequestBuilder createHciClient(Context context) {
        return new SubscrRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context),
                loadConnectionOptions(context)
        );
    }

    /**
     * Trip search builder; subscribe's legacy path uses it to turn a ConnectionRequest into the
     * TripSearch JSON embedded in a connection bundle.
     */
    public static TripSearchRequestBuilder createFullClient(Context context) {
        return new TripSearchRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context),
                loadConnectionOptions(context),
                null
        );
    }

    public static JourneyDetailsRequestBuilder createSimpleClient(Context context) {
        return new JourneyDetailsRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context)
        );
    }

    public static GisRouteRequestBuilder createCompactClient(Context context) {
        return new GisRouteRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context)
        );
    }

    public static JourneyGeoPosRequestBuilder createSearchClient(Context context) {
        return new JourneyGeoPosRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context),
                null
        );
    }

    public static TimeRequestBuilder createTimeClient(Context context) {
        return new TimeRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context)
        );
    }

    /**
     * Unlike the other factories this one also receives the context and the resource package name
     * found through haf_app_name.
     */
    public static HciRequestBuilder createResourceClient(Context context) {
        String resourcePackage = context.getResources().getResourcePackageName(R.string.haf_app_name);

        return new HciRequestBuilder(
                AppUtils.getHciVersion(),
                context.getResources().getString(R.string.haf_config_language_key3),
                getHciAuthConfig(),
                buildFeatureConfig(),
                buildClientConfig(context),
                context,
                resourcePackage
        );
    }

    /**
     * Picks the sync manager for the active push mode; both kinds get the same context and
     * requester.
     */
    public static PushSyncManager createPushClient(Context context, Cancellable requester) {
        if (MainConfig.instance2.isPushHciEnabled()) {
            return new HciPushSyncManager(context, requester);
        } else {
            return new LegacyPushSyncManager(context, requester);
        }
    }

    /**
     * Registration state, user id and agreement are keys in one private preferences file shared by
     * the methods below; apply() writes in the background, but later reads in this process see the
     * new value at once.
     */
    public static void setRegisteredOnServer(Context context, boolean status) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("registered_on_server", status).apply();
    }

    /**
     * Returns "" rather than null when no user id has been stored yet.
     */
    public static String getDmUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        return preferences.getString("dm_user_id", "");
    }

    public static void setDmUserId(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        preferences.edit().putString("dm_user_id", userId).apply();
    }

    /**
     * Parses the raw connection options resource once with the Gson instance of an
     * HciOptionsLoader for the current HCI version and caches the map. An IOException or
     * JsonParseException is logged and null is returned, leaving the cache empty so a later call
     * tries again.
     */
    public static Map<String, HciOptionHandler> loadConnectionOptions(Context context) {
        if (connectionOptions == null) {
            HciOptionsLoader loader = new HciOptionsLoader(AppUtils.getHciVersionNumber());
            try (Reader reader = new InputStreamReader(context.getResources()
                    .openRawResource(R.raw.haf_hci_connection_options))) {
                Type type = new HciOptionsTypeToken(loader).getType();
                com.google.gson.Gson gson = loader.gson;
                Object options = gson.fromJson(reader, type);
                // The raw Map cast relies on the type token describing a map of option handlers
                // keyed by string.
                connectionOptions = (Map) options;
            } catch (IOException | com.google.gson.JsonParseException e) {
                Log.e("RequestOptions", "could not parse hci option handler", e);
            }
        }
        return connectionOptions;
    }

    /**
     * False until setUserAgreement stores an answer; a stored refusal also reads as false.
     */
    public static boolean hasUserAgreement(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.c2dm",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("user_agreement", false);
    }

    /**
     * Reads the channel stored as JSON under userId in the PushChannelStorage profile, or null
     * when that key is absent; the profile must be a SharedPrefsStorage or the cast throws.
     */
    public static PushChannel loadChannel(String userId) {
        SharedPrefsStorage registeredPushChannels = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("PushChannelStorage");

        if (!registeredPushChannels.prefs.contains(userId)) {
            return null;
        }
        String json = registeredPushChannels.prefs.getString(userId, null);
        return new JsonSubscription(new com.google.gson.JsonParser().parse(json).getAsJsonObject());
    }

    /**
     * Writes the channel as JSON under userId, replacing an earlier entry, in the same profile
     * loadChannel reads.
     */
    public static void saveChannelJson(String userId, PushChannel channel) {
        Storage registeredPushChannels = app.util.AppUtils.getProfileByName("PushChannelStorage");
        String json = new JsonSubscription(channel).json.toString();
        ((SharedPrefsStorage) registeredPushChannels).prefs.edit().putString(userId, json).apply();
    }

    /**
     * Inserts or replaces the row of one channel; synchronized on the class like the other table
     * writers, so their statements never run at the same time.
     */
    @SuppressLint("NewApi")
    public static synchronized void saveChannel(Context context, PushChannel channel) {
        try (SQLiteDatabase db = getDatabase(context)) {
            ContentValues values = new ContentValues();

            writeChannelValues(values, channel);
            // CONFLICT_REPLACE turns an insert that breaks a uniqueness constraint of the table
            // into a replacement of the old row.
            db.insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Deletes the row whose id equals the channel's getUrl(), the value writeChannelValues stores
     * as id.
     */
    @SuppressLint("NewApi")
    public static synchronized void removeChannelRecord(Context context, PushChannel channel) {
        try (SQLiteDatabase db = getDatabase(context)) {
            db.delete("channels", "id=?", new String[]{channel.getUrl()});
        }
    }

    /**
     * Makes the table match the list: rows whose id is not in the list are removed first, then
     * each listed channel is inserted or replaced.
     */
    @SuppressLint("NewApi")
    public static synchronized void saveChannels(Context context, List<PushChannel> channels) {
        try (SQLiteDatabase db = getDatabase(context)) {
            deleteChannelsNotIn(db, channels);
            // One ContentValues object is reused for all rows; writeChannelValues clears it before
            // filling.
            ContentValues values = new ContentValues();

            for (PushChannel channel: channels) {
                writeChannelValues(values, channel);
                db.insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Flattens a channel into the column values readChannel reads back: the lists become delimited
     * strings, and getStatus() is stored in the address column.
     */
    public static void writeChannelValues(ContentValues values, PushChannel channel) {
        // Clearing drops keys left from the previous channel when saveChannels reuses the same
        // object.
        values.clear();
        values.put("id", channel.getUrl());
        values.put("name", channel.getName());
        values.put("address", channel.getStatus());
        values.put("active", channel.isActive());
        values.put("type", channel.getPlatform().name());

        // Types are joined by commas without a trailing one, e.g. [DETAILS_CONNECTION, FEED_RSS]
        // becomes "DETAILS_CONNECTION,FEED_RSS"; no types give an empty string, which readChannel
        // turns back into an empty list.
        String subscriptionTypes = "";
        for (PushChannel.SubscriptionType subscriptionType : channel.getEventTypes()) {
            subscriptionTypes += (subscriptionTypes.isEmpty() ? "" : ",") + subscriptionType.name();
        }
        values.put("subscription_types", subscriptionTypes);

        values.put("language", channel.getDescription());

        // Each option's JSON is URL-encoded before joining with "&", so an "&" inside the JSON
        // becomes %26 and cannot be taken for a separator when readChannel splits the string.
        String options = "";
        for (PushChannel.AboParameter option : channel.getParameters()) {
            String encOption = option.toJson().toString();
            try {
                encOption = URLEncoder.encode(encOption, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
            options += (options.isEmpty() ? "" : "&") + encOption;
        }
        values.put("options", options);
    }

    /**
     * Deletes each row whose id is absent from channels, building the id list from escaped SQL
     * literals; with an empty list the statement ends in NOT IN (), which SQLite accepts and which
     * matches all rows.
     */
    public static void deleteChannelsNotIn(SQLiteDatabase db, List<PushChannel> channels) {
        String ids = "";
        for (PushChannel channel: channels) {
            if (!ids.isEmpty()) {
                ids += ",";
            }
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside, e.g.
            // ab'c becomes 'ab''c'; String.valueOf turns a null id into the text null.
            ids += DatabaseUtils.sqlEscapeString(String.valueOf(channel.getUrl()));
        }

        // The three placeholders are positional, giving e.g. DELETE FROM channels WHERE id NOT IN
        // ('a','b').
        String DELETE_SQL = "DELETE FROM %1$s WHERE %2$s NOT IN (%3$s)";
        db.execSQL(String.format(Locale.US, DELETE_SQL, "channels", "id", ids));
    }

    /**
     * All rows of the channel table, in the order SQLite returns them.
     */
    public static synchronized List<PushChannel> getChannels(Context context) {
        return queryChannels(context, "SELECT * FROM channels;");
    }

    /**
     * Asks the HCI server for the channels available to userId and converts each to a PushChannel.
     * While registration is not allowed it returns an empty list without contacting the server;
     * failures of the server call arrive wrapped in a plain Exception.
     */
    public static List<PushChannel> getAvailableChannels(final Context context, final String userId) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new Exception("Push channels only supported with HCI push");
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        // Nothing to do while registration on the server is not allowed.
        if (!isRegistrationAllowed(context)) {
            return Collections.emptyList();
        }

        try {
            final SubscrRequestBuilder builder = createHciClient(context);
            final HCIRequest request = builder.getUserDetails(userId);
            final HciClient client = new HciClient(context);

            // Builder, request and client are made once and reused if runWithRetry runs the action
            // a second time; each attempt gets a new HttpRequester.
            return runWithRetry(context, new RetryAction<List<PushChannel>>() {
                @Override
                public List<PushChannel> run() throws Exception {
                    HttpRequester requester = new HttpRequester(context);
                    HCIResult result = client.execute(requester, request, null);
                    builder.state.checkNotEmpty(result);
                    builder.state.checkServiceErrors(result);

                    List<PushChannel> channels = new ArrayList<PushChannel>();

                    List<HCIServiceResultFrame> serviceResultFrames = result.getSvcResL();
                    // Only the first service result is read, the answer to the single user-details
                    // frame; a result of another type ends with code -2.
                    HCIServiceResultFrame serviceRequestFrame = serviceResultFrames.get(0);
                    HCIServiceResult svcResult = serviceRequestFrame.getRes();

                    if (!(svcResult instanceof HCIServiceResult_SubscrUserDetails)) {
                        throw new StatusException(-2, "Invalid result");
                    }

                    HCIServiceResult_SubscrUserDetails detailsResult = (HCIServiceResult_SubscrUserDetails) svcResult;
                    HCISubscrResultStatus status = detailsResult.getResult();
                    if (status.getResultCode() != HCISubscrResultCode.OK) {
                        builder.state.throwForResultStatus(status, "Result error");
                    }
                    HCISubscrUserDetails subscrUserDetails = detailsResult.getDetails();
                    // Missing details or a missing channel list give an empty list instead of an
                    // error.
                    List<HCISubscrChannel> hciChannels = subscrUserDetails != null ? subscrUserDetails.getAvailableChannels() : null;
                    if (hciChannels != null) {
                        for (HCISubscrChannel channel : hciChannels) {
                            channels.add(builder.state.convertChannel(channel));
                        }
                    }

                    return channels;
                }

                @Override
                public void onRetry() {
                }
            });
        } catch (Exception e) {
            throw new Exception("Push channel list request failed", e);
        }
    }

    /**
     * Runs query as raw SQL and reads each row with readChannel; the text is used as given, so
     * callers must escape values, as getChannelsByIds does.
     */
    @SuppressLint("NewApi")
    public static List<PushChannel> queryChannels(Context context, String query) {
        ArrayList<PushChannel> channels = new ArrayList<>();

        try (SQLiteDatabase db = getDatabase(context)) {
            try (Cursor cursor = db.rawQuery(query, null)) {
                // moveToFirst returns false for an empty result, which skips the do-while and
                // yields an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        channels.add(readChannel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        }

        return channels;
    }

    /**
     * Selects the rows whose id is in ids, escaped as in deleteChannelsNotIn. An empty ids list
     * gives IN (), which selects nothing, so subscribe then sends its request with no channels.
     */
    public static synchronized List<PushChannel> getChannelsByIds(Context context, List<String> ids) {
        String query = "";
        for (String id: ids) {
            if (!query.isEmpty()) {
                query += ",";
            }
            query += DatabaseUtils.sqlEscapeString(String.valueOf(id));
        }
        query = "SELECT * FROM channels WHERE id IN (" + query + ");";
        return queryChannels(context, query);
    }

    /**
     * Runs allowCallback at once when no agreement is needed; otherwise shows a yes/no dialog
     * whose text depends on the push mode. Yes stores the agreement and then runs the callback, No
     * stores a refusal and does not run it, so the callback's work only follows consent.
     */
    public static void confirmUserAgreement(final Context context, final Runnable allowCallback) {
        if (needsUserAgreement(context)) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            String message = context.getString(MainConfig.instance2.isPushHciEnabled() ? R.string.haf_push_user_agreement : R.string.haf_push_user_agreement_legacy);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton(R.string.haf_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setUserAgreement(context, true);
                    allowCallback.run();
                }
            });
            dialogBuilder.setNegativeButton(R.string.haf_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setUserAgreement(context, false);
                }
            });
            dialogBuilder.show();
        } else {
            allowCallback.run();
        }
    }

    /**
     * An agreement is needed only when all three hold: PUSH_USER_AGREEMENT_REQUIRED is on (true
     * when unset), none has been stored, and isPushAvailable finds no existing push use. A user
     * with stored subscriptions is therefore never asked.
     */
    public static boolean needsUserAgreement(Context context) {
        return MainConfig.instance.getBoolean("PUSH_USER_AGREEMENT_REQUIRED", true) && !hasUserAgreement(context) && !isPushAvailable(context);
    }

    /**
     * Stores the answer from the agreement dialog; false records a refusal rather than clearing
     * the entry.
     */
    public static void setUserAgreement(Context context, boolean agreement) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("user_agreement", agreement).apply();
    }

    /**
     * Starts a server registration update only when the handler reports no registration yet;
     * forceUpdate is passed through to that update.
     */
    public static void registerIfNeeded(Context context, boolean forceUpdate) {
        PushRegistrationHandler registrationHandler = PushRegistrationHandler.getInstance();
        if (!registrationHandler.isRegisteredOnServer(context)) {
            registrationHandler.updateServerRegistration(context, forceUpdate);
        }
    }

    /**
     * Registration is allowed when PUSH_FORCE_REGISTRATION_UPDATE_ON_START is on, when push is
     * already in use, or when an agreement is stored and PUSH_USER_AGREEMENT_REQUIRED is on. Here
     * that flag counts as false when unset, so with the key missing a stored agreement alone does
     * not allow it.
     */
    public static boolean isRegistrationAllowed(Context context) {
        return MainConfig.instance.getBoolean("PUSH_FORCE_REGISTRATION_UPDATE_ON_START", false) || isPushAvailable(context) ||
                (hasUserAgreement(context) && MainConfig.instance.getBoolean("PUSH_USER_AGREEMENT_REQUIRED", false));
    }

    /**
     * Push counts as in use when line push is enabled, when any subscription id is stored, or when
     * any RSS feed has a push id.
     */
    public static boolean isPushAvailable(Context context) {
        return MainConfig.instance2.isLinePushEnabled() || !PushStorage.getIds(context).isEmpty() || RssStore.hasAnyPushId(context);
    }

    /**
     * Subscribes the current user to the RSS feed at feedUrl and returns the new subscription id.
     * After the gate checks it makes sure the device is registered on the server, then sends an
     * HCI create request or posts to the legacy feeds/save endpoint.
     */
    public static String addRSSFeed(final Context context, final Cancellable requester, String registrationId, final String feedUrl, boolean forceUpdate) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(16)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "addRSSFeed called without user agreement. Please use runIfUserHasAgreed instead.");
        }

        // The registration id is only put into the request on the legacy path, but an empty one
        // fails on both paths.
        if (TextUtils.isEmpty(registrationId)) {
            throw new StatusException(-3, context.getResources().getString(R.string.haf_error_push_reg_title));
        }

        // Registration is attempted first and then checked again; if it still has not happened,
        // the call fails with -3 before any subscription request is sent.
        registerIfNeeded(context, forceUpdate);
        if (!PushRegistrationHandler.getInstance().isRegisteredOnServer(context)) {
            throw new StatusException(-3, context.getString(R.string.haf_error_push_reg_title));
        }

        final String userId = getDmUserId(context);

        if (MainConfig.instance2.isPushHciEnabled()) {
            return runWithRetry(context, new RetryAction<String>() {
                @Override
                public String run() throws Exception {
                    // The stored channel is looked up inside the action, so a retry after
                    // re-registration sends to the channel stored by then; none stored fails with
                    // -4.
                    PushChannel channel = loadChannel(userId);
                    if (channel == null) {
                        throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
                    }
                    String channelId = channel.getUrl();
                    SubscrRequestBuilder builder = createHciClient(context);
                    LinkedList<HCIServiceRequestFrame> frames = new LinkedList<>();

                    HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
                    requestFrame.setCfg(builder.createConfig());
                    requestFrame.setMeth(HCIServiceMethod.SUBSCR_CREATE);

                    HCIServiceRequest_SubscrCreate subscrCreateRequest = new HCIServiceRequest_SubscrCreate();
                    subscrCreateRequest.setUserId(userId);
                    HCISubscrRSS rssSubscr = new HCISubscrRSS();
                    rssSubscr.setRssAddress(feedUrl);
                    subscrCreateRequest.setRssSubscr(rssSubscr);

                    // The feed is delivered to exactly one channel, the one stored for the current
                    // user.
                    List<HCISubscrChannel> hciChannels = new ArrayList<>();
                    HCISubscrChannel hciChannel = new HCISubscrChannel();
                    hciChannel.setChannelId(channelId);
                    hciChannels.add(hciChannel);
                    subscrCreateRequest.setChannels(hciChannels);

                    requestFrame.setReq(subscrCreateRequest);
                    // A single frame with id "0"; the subscription id is read from the reply by
                    // the builder's parser.
                    requestFrame.setId("0");
                    frames.add(requestFrame);

                    HCIRequest request = builder.createRequest();
                    request.setSvcReqL(frames);

                    HciClient client = new HciClient(context);
                    return builder.state.parseSubscriptionId(client.execute(requester, request, null));
                }

                @Override
                public void onRetry() {
                }
            });
        }

        // The legacy request starts from the FEED template of the haf_json raw properties and gets
        // the user id, the registration id and package name under
        // notification.channels.PUSH_ANDROID, and the feed URL.
        String rawFeed = AppUtils.loadRawProperties(context, "haf_json").get("FEED");
        JSONObject jsResult = new JSONObject(rawFeed);
        JSONObject jsFeed = jsResult.getJSONObject("feed");
        jsFeed.put("userId", userId);
        JSONObject jsPushAndroid = jsFeed.getJSONObject("notification").getJSONObject("channels")
                .getJSONObject("PUSH_ANDROID");
        jsPushAndroid.put("registrationId", registrationId);
        jsPushAndroid.put("packageName", context.getPackageName());
        jsFeed.put("feedUrl", feedUrl);

        String url = pushUrl("feeds/save").build() + "?" + jsResult.toString();
        return parseSaveResult(context, requestJson(requester, url));
    }

    /**
     * Sends a new or changed subscription to the server and returns its server id. After the gate
     * checks and a forced registration update it rejects content already held by another stored
     * subscription with code -8, then builds an HCI create or update request, or fills the item's
     * legacy JSON template and posts it.
     */
    public static String subscribe(final Context context, final Cancellable requester, final PushSubscription item) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "subscribe called without user agreement. Please use runIfUserHasAgreed instead.");
        }

        // Unlike addRSSFeed, the registration update is always forced here.
        registerIfNeeded(context, true);
        PushRegistrationHandler registrationHandler = PushRegistrationHandler.getInstance();
        if (!registrationHandler.isRegisteredOnServer(context)) {
            throw new StatusException(-3, context.getString(R.string.haf_error_push_reg_title));
        }

        // look for an already stored subscription with the same content
        boolean duplicate = false;

        // Connection duplicates in HCI mode: another active subscription matches when it has the
        // same checksum and weekday string, or the same any-day checksum and weekday string while
        // the new weekday string is not all zeros. The item's own id is skipped so saving an edit
        // does not match itself.
        if (MainConfig.instance2.isPushHciEnabled() && item.getType() == 2) {
            String checksum = item.getConnectionKey();
            String checksumAnyDay = item.getConnectionTag();
            String selectedWeekdays = PushStorage.weekdaysToString(item.getWeekdays());

            Vector<String> ids = PushStorage.getActiveIds(context);
            SharedPrefsStorage push_prefs = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("push");

            for (String id : ids) {
                if (!id.equals(item.getId())) {
                    if ((checksum.equals(push_prefs.getString(id + "." + "CHECKSUM")) && selectedWeekdays.equals(push_prefs.getString(id + ".SELECTEDWEEKDAYS"))) ||
                            (checksumAnyDay.equals(push_prefs.getString(id + ".CHECKSUMANYDAY")) && !"0000000".equals(selectedWeekdays) && push_prefs.getString(id + ".SELECTEDWEEKDAYS").equals(selectedWeekdays))) {
                        duplicate = true;
                        break;
                    }
                }
            }
        } else if (item.getType() == 3) {
            // Interval duplicates, checked in either push mode: a candidate needs the same weekday
            // string and a stored request with equal start, target and vias; then journey filters,
            // interval and time must match too.
            ConnectionRequest newRequest = item.getRequest();
            String selectedWeekdays = PushStorage.weekdaysToString(item.getWeekdays());

            if (newRequest != null) {
                // Only getHourMinute of the request time is compared later, not its date.
                int period = newRequest.interval;
                int time = newRequest.requestTime.getHourMinute();

                Location sta = newRequest.start;
                Location stp = newRequest.target;
                Location[] via = newRequest.vias;

                Vector<String> ids = PushStorage.getActiveIds(context);
                SharedPrefsStorage push_prefs = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("push");

                for (String id : ids) {
                    if (!id.equals(item.getId()) && selectedWeekdays.equals(push_prefs.getString(id + "." + "SELECTEDWEEKDAYS"))) {
                        // The stored request is kept serialized under the id plus ".RP"; a null
                        // result passes that id over.
                        ConnectionRequest oldAbo = ConnectionRequestBase.deserialize(ConnectionRequest.class, push_prefs.getString(id + ".RP"));
                        Map<String, HciOptionHandler> options = loadConnectionOptions(context);

                        if (oldAbo != null && oldAbo.start.equals(sta) && oldAbo.target.equals(stp) && Arrays.equals(oldAbo.vias, via)) {
                            // Filter hashes are computed on both requests with the same option map
                            // before the filters are compared.
                            HciUtils.computeFilterHashes(oldAbo, options);
                            HciUtils.computeFilterHashes(newRequest, options);

                            // compare the journey filters
                            boolean eqFilters = true;
                            List<DelimitedKey> oldFilters = oldAbo.journeyFilters;
                            List<DelimitedKey> newFilters = newRequest.journeyFilters;

                            if (oldFilters == null && newFilters == null) {
                                eqFilters = true;
                            } else if (oldFilters == null || newFilters == null) {
                                eqFilters = false;
                            } else {
                                // Each old filter needs a new filter with the same toString;
                                // filters present only in the new request are not looked at. E.g.
                                // old [A] and new [A, B] compare equal, while old [A, B] and new
                                // [A] do not.
                                for (DelimitedKey oldFilter : oldFilters) {
                                    boolean match = false;
                                    for (DelimitedKey newFilter : newFilters) {
                                        if (oldFilter.toString().equals(newFilter.toString())) {
                                            match = true;
                                        }
                                    }

                                    if (!match) {
                                        eqFilters = false;
                                        break;
                                    }
                                }
                            }

                            // Equal filters alone are not enough; interval and time of day must
                            // match too, e.g. 30 minutes from 07:15 differs from 60 minutes from
                            // 07:15.
                            if (eqFilters && oldAbo.interval == period && oldAbo.requestTime.getHourMinute() == time) {
                                duplicate = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Raised before any server call, so nothing is sent for a duplicate.
        if (duplicate) {
            throw new StatusException(-8, context.getString(R.string.haf_error_push_duplicate));
        }

        final String userId = getDmUserId(context);

        if (MainConfig.instance2.isPushHciEnabled()) {
            // A brand-new item with no channel attributes is bound to the channel stored for the
            // current user; an item that already has an id keeps its attributes, even empty ones.
            if (item.getId() == null && item.getAttributes().size() == 0) {
                List<String> channelIds = new ArrayList<>();
                PushChannel channel = loadChannel(userId);
                if (channel != null) {
                    channelIds.add(channel.getUrl());
                }
                item.setAttributes(channelIds);
            }

            // The action runs a second time, after re-registration, when it fails with status code
            // -9 or -10.
            return runWithRetry(context, new RetryAction<String>() {
                @Override
                public String run() throws Exception {
                    // Channels are resolved in the local table from the item's attribute ids; ids
                    // without a row are dropped.
                    List<PushChannel> channels = getChannelsByIds(context, item.getAttributes());
                    SubscrRequestBuilder builder = createHciClient(context);
                    // The HCI path expects a GenericPushAbo; another PushSubscription type fails
                    // with ClassCastException.
                    GenericPushAbo abonnement = (GenericPushAbo) item;
                    context.getString(R.string.haf_config_language_key2);
                    LinkedList<HCIServiceRequestFrame> frames = new LinkedList<>();

                    HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
                    requestFrame.setCfg(builder.createConfig());

                    HCISubscrIntvl intvlSubscr = null;
                    HCISubscrJourney jnySubscr = null;
                    HCISubscrCon conSubscr = null;
                    HCISubscrStatistics statSubscr = null;

                    // Exactly one of the four sub-requests is filled, chosen by subscription type;
                    // the others stay null in the request.
                    if (abonnement.getType() == 3) {
                        List<HCISubscrMonitorFlags> flags = builder.buildMonitorFlags(abonnement);
                        intvlSubscr = builder.createServiceIntvl(abonnement, flags);
                    } else if (abonnement.getType() == 1) {
                        // Journey subscription (type 1): trip key, departure and arrival stops and
                        // times, monitor flags and hysteresis.
                        List<HCISubscrMonitorFlags> flags = builder.buildMonitorFlags(abonnement);
                        HCISubscrHysteresisCon hysteresis = builder.createHysteresisCon(abonnement);

                        jnySubscr = new HCISubscrJourney();
                        jnySubscr.setJid(abonnement.journey.getInfo().getKey());
                        jnySubscr.setDLoc(HciUtils.toHciLocation(abonnement.fromLocation));
                        jnySubscr.setDTime(HciUtils.getHciTime(abonnement.earliest, false));
                        TalnolorDateTime latest = abonnement.latest;
                        if (latest != null) {
                            jnySubscr.setATime(HciUtils.getHciTimeWithDayOffset(latest, abonnement.earliest, true));
                        }
                        jnySubscr.setALoc(HciUtils.toHciLocation(abonnement.toLocation));
                        jnySubscr.setMonitorFlags(flags);
                        jnySubscr.setHysteresis(hysteresis);

                        HCISubscrDays days = new HCISubscrDays();
                        days.setBeginDate(HciUtils.getHciDate(abonnement.earliest));
                        // A repeating subscription runs from the earliest date to its repeat end
                        // on the selected weekdays; otherwise begin and end are the same date, a
                        // single day.
                        if (abonnement.isRepeating()) {
                            days.setEndDate(HciUtils.getHciDate(abonnement.getRepeatEndDate()));
                            days.setSelectedDays(builder.buildWeekdayBitfield(abonnement));
                        } else {
                            days.setEndDate(HciUtils.getHciDate(abonnement.earliest));
                        }
                        jnySubscr.setServiceDays(days);

                    } else if (abonnement.getType() == 2) {
                        // Connection subscription (type 2): the connection goes out as its
                        // reconstruction key, and the service days follow the journey rule but
                        // start at the request date.
                        List<HCISubscrMonitorFlags> flags = builder.buildMonitorFlags(abonnement);
                        HCISubscrHysteresisCon hysteresis = builder.createHysteresisCon(abonnement);

                        conSubscr = new HCISubscrCon();
                        conSubscr.setCtxRecon(abonnement.connection.getReconstructionKey());
                        conSubscr.setMonitorFlags(flags);
                        conSubscr.setHysteresis(hysteresis);

                        HCISubscrDays days = new HCISubscrDays();
                        days.setBeginDate(HciUtils.getHciDate(abonnement.getRequest().requestTime));
                        if (abonnement.isRepeating()) {
                            days.setEndDate(HciUtils.getHciDate(abonnement.getRepeatEndDate()));
                            days.setSelectedDays(builder.buildWeekdayBitfield(abonnement));
                        } else {
                            days.setEndDate(HciUtils.getHciDate(abonnement.getRequest().requestTime));
                        }
                        conSubscr.setServiceDays(days);

                    } else if (abonnement.getType() == 4) {
                        // Region statistics (type 4): abonnement.kind becomes the region id, with
                        // monitor flags and no service days.
                        List<HCISubscrMonitorFlags> flags = builder.buildMonitorFlags(abonnement);

                        statSubscr = new HCISubscrStatistics();
                        statSubscr.setRegExtId(abonnement.kind);
                        statSubscr.setMonitorFlags(flags);

                    } else if (abonnement.getType() == 5) {
                        // Trip statistics (type 5): one include filter on the PID tripId, weekdays
                        // as a bit string, e.g. {true,true,true,true,true,false,false} gives
                        // "1111100", and a begin date of today.
                        statSubscr = new HCISubscrStatistics();
                        HCIJourneyFilter f = new HCIJourneyFilter();
                        f.setType(HCIJourneyFilterType.PID);
                        f.setMode(HCIJourneyFilterMode.INC);
                        f.setValue(abonnement.tripId);
                        statSubscr.getJnyFltrL().add(f);

                        HCISubscrDays serviceDays = new HCISubscrDays();
                        StringBuilder selectedWeekdays = new StringBuilder(7);
                        for (boolean value: abonnement.weekdays) {
                            selectedWeekdays.append(value ? "1" : "0");
                        }
                        serviceDays.setBeginDate(HciUtils.getHciDate(new TalnolorDateTime()));
                        serviceDays.setSelectedWeekdays(selectedWeekdays.toString());
                        if (abonnement.getFromTime() != null) {
                            serviceDays.setBeginTime(HciUtils.getHciTime(abonnement.getFromTime(), false));
                        }
                        if (abonnement.getToTime() != null) {
                            serviceDays.setEndTime(HciUtils.getHciTimeWithDayOffset(abonnement.getToTime(), abonnement.getFromTime(), false));
                        }
                        statSubscr.setServiceDays(serviceDays);

                    } else {
                        // Type codes other than 1 to 5 are rejected before anything is sent.
                        throw new IllegalArgumentException("Push Type not Supported");
                    }

                    List<HCISubscrChannel> hciChannels = new ArrayList<>();
                    for (PushChannel channel: channels) {
                        HCISubscrChannel hciChannel = new HCISubscrChannel();
                        hciChannel.setChannelId(channel.getUrl());
                        hciChannels.add(hciChannel);
                    }

                    // A null message sends a create; otherwise message is parsed as the integer
                    // subscription id (loadSubscriptionDetails stores the server id there) and an
                    // update with the same parts is sent.
                    if (abonnement.message == null) {
                        requestFrame.setMeth(HCIServiceMethod.SUBSCR_CREATE);
                        HCIServiceRequest_SubscrCreate subscrCreateRequest = new HCIServiceRequest_SubscrCreate();
                        subscrCreateRequest.setUserId(userId);
                        subscrCreateRequest.setIntvlSubscr(intvlSubscr);
                        subscrCreateRequest.setJnySubscr(jnySubscr);
                        subscrCreateRequest.setConSubscr(conSubscr);
                        subscrCreateRequest.setStatSubscr(statSubscr);
                        subscrCreateRequest.setChannels(hciChannels);
                        requestFrame.setReq(subscrCreateRequest);
                    } else {
                        requestFrame.setMeth(HCIServiceMethod.SUBSCR_UPDATE);
                        HCIServiceRequest_SubscrUpdate subscrUpdateRequest = new HCIServiceRequest_SubscrUpdate();
                        subscrUpdateRequest.setSubscrId(Integer.parseInt(abonnement.message));
                        subscrUpdateRequest.setUserId(userId);
                        subscrUpdateRequest.setIntvlSubscr(intvlSubscr);
                        subscrUpdateRequest.setJnySubscr(jnySubscr);
                        subscrUpdateRequest.setConSubscr(conSubscr);
                        subscrUpdateRequest.setStatSubscr(statSubscr);
                        subscrUpdateRequest.setChannels(hciChannels);
                        requestFrame.setReq(subscrUpdateRequest);
                    }
                    requestFrame.setId("0");

                    frames.add(requestFrame);
                    HCIRequest request = builder.createRequest();
                    request.setSvcReqL(frames);

                    HciClient client = new HciClient(context);
                    HCIResult result = client.execute(requester, request, null);

                    // The id read from the reply is returned as the subscription's server id.
                    return builder.state.parseSubscriptionId(result);
                }

                @Override
                public void onRetry() {
                    // Runs between the failed and the second run: the item's channels are replaced
                    // by the channel now stored for the user, so the retry does not send to a
                    // channel id from before re-registration.
                    List<String> channelIds = new ArrayList<>();
                    PushChannel channel = loadChannel(userId);
                    if (channel != null) {
                        channelIds.add(channel.getUrl());
                    }
                    item.setAttributes(channelIds);
                }
            });

        } else {
            // The legacy request carries the device's registration id, so a missing one fails with
            // -3.
            String registrationId = registrationHandler.getRegistrationId(context);
            if (TextUtils.isEmpty(registrationId)) {
                throw new StatusException(-3, context.getString(R.string.haf_error_push_reg_title));
            }

            // Interval subscriptions (type 3) go to cbundles/save with their JSON template
            // completed by user, language, device data and a TripSearch request.
            if (item.getType() == 3) {
                Subscription abo = (Subscription) item;
                // jsonText must parse to an object whose subscription holds
                // notification.channels.PUSH_ANDROID; a missing level throws from get or the cast.
                JSONObject jsResult = (JSONObject) new JSONTokener(abo.jsonText).nextValue();
                JSONObject jsSubscription = (JSONObject) jsResult.get("subscription");

                jsSubscription.put("userId", userId);
                JSONObject jsNotification = (JSONObject) jsSubscription.get("notification");
                jsNotification.put("language", context.getString(R.string.haf_config_language_key2));
                JSONObject jsChannels = (JSONObject) jsNotification.get("channels");
                JSONObject jsPushAndroid = (JSONObject) jsChannels.get("PUSH_ANDROID");
                jsPushAndroid.put("registrationId", registrationId);
                jsPushAndroid.put("packageName", context.getPackageName());

                JSONObject jsCon;
                // The route is turned into an HCI trip search request whose TripSearch part is
                // embedded in the bundle.
                TripSearchRequestBuilder fullClient = createFullClient(context);
                ConnectionRequest request = abo.route;
                // Remove any remote ids before serializing the request
                request.start.setRemoteId(null);
                request.target.setRemoteId(null);
                // These setters act on abo.route itself, so the item keeps the cleared remote ids
                // after this call.
                for (int i = 0; i < request.vias.length; i++) {
                    if (request.vias[i] != null) {
                        request.vias[i].setRemoteId(null);
                    }
                }
                for (int i = 0; i < request.antiVias.length; i++) {
                    if (request.antiVias[i] != null) {
                        request.antiVias[i].setRemoteId(null);
                    }
                }
                HCIRequest hciRequest = fullClient.buildTripSearch(request, null);

                HciClient hciClient = new HciClient(context);

                // The HCI request is serialized to JSON text with the client's parser and read
                // back with org.json so its parts can be copied into the template.
                String str = hciClient.parser.toJson(hciRequest);

                JSONObject jsTrip = (JSONObject) new JSONTokener(str).nextValue();

                // The first service request whose meth is TripSearch supplies req; without one the
                // call fails with -2.
                JSONArray svcReql = jsTrip.getJSONArray("svcReqL");
                JSONObject jsTripSearch = null;
                for (int i = 0; i < svcReql.length(); i++) {
                    JSONObject svcReq = svcReql.getJSONObject(i);
                    if ("TripSearch".equals(svcReq.optString("meth"))) {
                        jsTripSearch = svcReq.getJSONObject("req");
                        break;
                    }
                }

                if (jsTripSearch != null) {
                    jsCon = jsSubscription.getJSONObject("connection");
                    jsCon.put("tripSearch", jsTripSearch);

                    // tripSearchHCI carries the HCI version and, when present, the extension of
                    // the serialized request next to the search itself.
                    JSONObject hciinput = new JSONObject();
                    hciinput.put("ver", jsTrip.getString("ver"));
                    if (jsTrip.optString("ext", null) != null) {
                        hciinput.put("ext", jsTrip.getString("ext"));
                    }

                    jsCon.put("tripSearchHCI", hciinput);

                    jsCon.put("tripSearch", jsTripSearch);

                    // abo.jsonText now holds the completed document. The same text is sent as the
                    // query string after "?".
                    abo.jsonText = jsResult.toString();
                } else {
                    throw new StatusException(-2, null);
                }

                // The whole completed document travels in the URL after "?", so the URL grows with
                // the route.
                String url = pushUrl("cbundles/save").build() + "?" + abo.jsonText;
                JSONObject jsResponse = requestJson(requester, url);

                return parseSaveResult(context, jsResponse);

            } else if (item.getType() == 2) {
                // Connection subscriptions (type 2) fill the same template fields but go to
                // subscriptions/save without a trip search.
                Subscription abo = (Subscription) item;
                JSONObject jsResult = (JSONObject) new JSONTokener(abo.jsonText).nextValue();
                JSONObject jsSubscription = (JSONObject) jsResult.get("subscription");

                jsSubscription.put("userId", userId);
                JSONObject jsNotification = (JSONObject) jsSubscription.get("notification");
                jsNotification.put("language", context.getString(R.string.haf_config_language_key2));
                JSONObject jsChannels = (JSONObject) jsNotification.get("channels");
                JSONObject jsPushAndroid = (JSONObject) jsChannels.get("PUSH_ANDROID");
                jsPushAndroid.put("registrationId", registrationId);
                jsPushAndroid.put("packageName", context.getPackageName());

                abo.jsonText = jsResult.toString();
                String url = pushUrl("subscriptions/save").build() + "?" + abo.jsonText;
                JSONObject jsResponse = requestJson(requester, url);

                return parseSaveResult(context, jsResponse);

            } else {
                // Only types 2 and 3 exist on the legacy path; others are rejected.
                throw new IllegalArgumentException("Push Type not supported");
            }
        }
    }

    /**
     * Pauses or resumes push messages. In HCI mode today == true snoozes or reactivates one
     * interval subscription for the current day, while today == false switches the whole stored
     * channel off (flag true) or on. In legacy mode one status command is posted, with
     * subscriptionId only when it is non-empty.
     */
    public static void setPaused(final Context context, final Cancellable requester, final String userId, final String subscriptionId, final boolean flag, final boolean today) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!isRegistrationAllowed(context)) {
            throw new StatusException(-3, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (MainConfig.instance2.isPushHciEnabled()) {
            if (today) {
                boolean ok = runWithRetry(context, new RetryAction<Boolean>() {
                    @Override
                    public Boolean run() throws Exception {
                        // The subscription is read from local storage by subscriptionId; its
                        // message must hold the server id as a decimal integer.
                        GenericPushAbo abonnement = (GenericPushAbo) PushStorage.load(context, subscriptionId);
                        if (abonnement == null) {
                            throw new StatusException(-4, context.getString(R.string.haf_error_push_snooze_today_failed));
                        }

                        List<PushChannel> channels = getChannelsByIds(context, abonnement.getAttributes());
                        SubscrRequestBuilder builder = createHciClient(context);
                        context.getString(R.string.haf_config_language_key2);
                        boolean status = false;

                        // Only interval subscriptions (type 3) support the daily snooze; other
                        // types fail with IllegalArgumentException.
                        if (abonnement.getType() == 3) {
                            HCIServiceRequest_SubscrUpdate subscrUpdate = new HCIServiceRequest_SubscrUpdate();

                            List<HCISubscrChannel> hciChannels = new ArrayList<>();
                            for (PushChannel item : channels) {
                                HCISubscrChannel hciChannel = new HCISubscrChannel();
                                hciChannel.setChannelId(item.getUrl());
                                hciChannels.add(hciChannel);
                            }

                            subscrUpdate.setUserId(userId);
                            subscrUpdate.setSubscrId(Integer.parseInt(abonnement.message));
                            HCISubscrIntvl intvl = builder.createServiceIntvl(abonnement, builder.buildMonitorFlags(abonnement));
                            // Resuming sends the rebuilt service days without a pauseEnd.
                            if (!flag) {
                                intvl.getServiceDays().setPauseEnd(null);
                            }
                            subscrUpdate.setIntvlSubscr(intvl);
                            subscrUpdate.setChannels(hciChannels);
                            if (flag == true) {
                                subscrUpdate.setStatus(HCISubscrStatus.SNOOZED_TODAY);
                            } else {
                                subscrUpdate.setStatus(HCISubscrStatus.ACTIVE);
                            }

                            HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
                            requestFrame.setCfg(builder.createConfig());
                            requestFrame.setMeth(HCIServiceMethod.SUBSCR_UPDATE);
                            requestFrame.setReq(subscrUpdate);

                            List<HCIServiceRequestFrame> frames = new ArrayList<>();
                            frames.add(requestFrame);

                            HCIRequest request = builder.createRequest();
                            request.setSvcReqL(frames);

                            HciClient client = new HciClient(context);

                            HCIResult result = client.execute(requester, request, null);
                            builder.state.checkNotEmpty(result);
                            builder.state.checkServiceErrors(result);

                            // The first reply is read; a reply of another type leaves status
                            // false.
                            HCIServiceResult svcResult = result.getSvcResL().get(0).getRes();
                            if (svcResult instanceof HCIServiceResult_SubscrUpdate) {
                                HCIServiceResult_SubscrUpdate detailsResult = (HCIServiceResult_SubscrUpdate) svcResult;
                                HCISubscrResultStatus resultStatus = detailsResult.getResult();
                                if (resultStatus.getResultCode() != HCISubscrResultCode.OK) {
                                    // Only an unknown channel or user goes to
                                    // throwForResultStatus; other error codes just leave status
                                    // false, which ends in the -6 thrown after runWithRetry.
                                    if (resultStatus.getExternalError() == HCISubscrError.NO_SUCH_CHANNEL || resultStatus.getExternalError() == HCISubscrError.NO_SUCH_USER) {
                                        builder.state.throwForResultStatus(resultStatus, "Result error");
                                    }
                                }
                                status = resultStatus.getResultCode() == HCISubscrResultCode.OK;
                            }

                        } else {
                            throw new IllegalArgumentException("Snooze today only supported by interval subscriptions");
                        }
                        return status;
                    }

                    @Override
                    public void onRetry() {
                    }
                });

                if (!ok) {
                    throw new StatusException(-6, context.getString(R.string.haf_error_push_snooze_today_failed));
                }

            } else {
                // Global pause: the stored channel's active flag is sent as a channel update; a
                // missing channel fails with -4.
                boolean ok = runWithRetry(context, new RetryAction<Boolean>() {
                    @Override
                    public Boolean run() throws Exception {
                        boolean status = true;

                        PushChannel channel = loadChannel(userId);
                        if (channel == null) {
                            throw new StatusException(-4, context.getString(R.string.haf_error_push_global_pause_failed));
                        }

                        // flag true means pause, so the channel becomes inactive; flag false
                        // activates it again.
                        channel.setActive(!flag);

                        SubscrRequestBuilder builder = createHciClient(context);
                        HCIRequest request = builder.updateChannel(userId, channel);
                        HciClient client = new HciClient(context);

                        HCIResult result = client.execute(requester, request, null);
                        builder.state.checkNotEmpty(result);
                        builder.state.checkServiceErrors(result);

                        HCIServiceResult svcResult = result.getSvcResL().get(0).getRes();
                        if (svcResult instanceof HCIServiceResult_SubscrChannelUpdate) {
                            HCIServiceResult_SubscrChannelUpdate detailsResult = (HCIServiceResult_SubscrChannelUpdate) svcResult;
                            HCISubscrResultStatus resultStatus = detailsResult.getResult();
                            if (resultStatus.getResultCode() != HCISubscrResultCode.OK) {
                                if (resultStatus.getExternalError() == HCISubscrError.NO_SUCH_CHANNEL || resultStatus.getExternalError() == HCISubscrError.NO_SUCH_USER) {
                                    builder.state.throwForResultStatus(resultStatus, "Result error");
                                }
                            }
                            if (resultStatus.getResultCode() != HCISubscrResultCode.OK) {
                                status = false;
                            }
                        } else {
                            // A reply of any type other than a channel update counts as failure.
                            status = false;
                        }
                        return status;
                    }

                    @Override
                    public void onRetry() {
                    }
                });

                if (!ok) {
                    throw new StatusException(-6, context.getString(R.string.haf_error_push_global_pause_failed));
                }
            }
        } else {

            // Legacy command: flag with today suspends the current period, flag alone suspends, no
            // flag resumes; e.g. flag true and today false sends SUSPEND.
            JSONObject jsRequest = new JSONObject();
            jsRequest.put("userId", userId);
            if (subscriptionId.length() != 0) {
                jsRequest.put("subscriptionId", subscriptionId);
            }

            if (flag) {
                if (today) {
                    jsRequest.put("command", "SUSPEND_CURRENT_PERIOD");
                } else {
                    jsRequest.put("command", "SUSPEND");
                }
            } else {
                jsRequest.put("command", "RESUME");
            }
            String url = pushUrl("subscriptions/status/change").build() + "?" + jsRequest.toString();
            // The response is not inspected; only failures inside requestJson, such as a failed
            // request without a body or a body that is not JSON, make this throw.
            requestJson(requester, url);
        }
    }

    /**
     * Deletes subscription subscrId of dmUserId and returns an id: in HCI mode the one parsed from
     * the delete reply, in legacy mode subscrId itself after one or more endpoint calls chosen by
     * categories.
     */
    public static String unsubscribe(Context context, Cancellable requester,
                                     String dmUserId, String subscrId, int categories) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!isRegistrationAllowed(context)) {
            throw new StatusException(-3, "unsubscribe called when registration on server is not allowed.");
        }

        if (MainConfig.instance2.isPushHciEnabled()) {
            SubscrRequestBuilder builder = createHciClient(context);
            HCIRequest request = builder.deleteSubscription(dmUserId, subscrId);
            HciClient client = new HciClient(context);
            HCIResult result = client.execute(requester, request, null);
            return builder.state.parseDeleteSubscrId(result);

        } else {

            // categories picks the legacy endpoint: 3 cbundles, 2 subscriptions, 5 line feeds, and
            // -1 every endpoint whose feature is enabled. E.g. -1 with flags 1 and 2 set and line
            // push off calls cbundles/delete, then subscriptions/delete.
            if (categories == 3 || (categories == -1 && MainConfig.instance2.hasPushFlag(2))) {
                JSONObject jsRequest = new JSONObject();
                jsRequest.put("subscriptionId", "" + subscrId);
                jsRequest.put("userId", dmUserId);
                String url = pushUrl("cbundles/delete").build() + "?" + jsRequest.toString();
                JSONObject jsResponse = requestJson(requester, url);
                // parseSubscriptionId accepts NO_SUCH_SUBSCRIPTION, so with -1 an id missing on
                // one endpoint does not stop the next call; any other error throws and skips the
                // remaining ones.
                parseSubscriptionId(context, jsResponse);
            }
            if (categories == 2 || (categories == -1 && MainConfig.instance2.hasPushFlag(1))) {
                JSONObject jsRequest = new JSONObject();
                jsRequest.put("subscriptionId", "" + subscrId);
                jsRequest.put("userId", dmUserId);
                String url = pushUrl("subscriptions/delete").build() + "?" + jsRequest.toString();
                JSONObject jsResponse = requestJson(requester, url);
                parseSubscriptionId(context, jsResponse);
            }
            if (categories == 5 || (categories == -1 && MainConfig.instance2.isLinePushEnabled())) {
                JSONObject jsRequest = new JSONObject();
                jsRequest.put("subscriptionId", subscrId);
                jsRequest.put("userId", dmUserId);
                String url = pushUrl("linefeeds/delete").build() + "?" + jsRequest.toString();
                JSONObject jsResponse = requestJson(requester, url);
                parseSubscriptionId(context, jsResponse);
            }
        }

        return subscrId;
    }

    /**
     * Deletes an RSS feed subscription and returns its id: HCI mode deletes it like any other
     * subscription, legacy mode uses feeds/delete. Needs push flag 16, like addRSSFeed.
     */
    public static String deleteFeed(Context context, Cancellable requester, String dmUserId, String subscriptionId) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(16)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!isRegistrationAllowed(context)) {
            throw new StatusException(-3, context.getResources().getString(R.string.haf_error_push_reg_missing));
        }

        if (MainConfig.instance2.isPushHciEnabled()) {
            SubscrRequestBuilder builder = createHciClient(context);
            HCIRequest request = builder.deleteSubscription(dmUserId, subscriptionId);
            HciClient client = new HciClient(context);
            HCIResult result = client.execute(requester, request, null);
            return builder.state.parseDeleteSubscrId(result);

        } else {

            JSONObject jsRequest = new JSONObject();
            jsRequest.put("subscriptionId", subscriptionId);
            jsRequest.put("userId", dmUserId);
            String url = pushUrl("feeds/delete").build() + "?" + jsRequest.toString();
            JSONObject jsResponse = requestJson(requester, url);
            return parseSubscriptionId(context, jsResponse);
        }
    }

    /**
     * Builds the broadcast intent of a check-out reminder alarm. With a connection it carries
     * texts, reconstruction key and checksum; with null those extras are all null, which
     * cancelReminder uses to rebuild an intent that matches the scheduled one.
     */
    public static Intent buildReminderIntent(Context context, Connection connection, int alarmIndex, int index) {
        final Resources resources = context.getResources();

        String reminderText = null;
        String reminderLongText = null;
        String journeyToken = null;
        String connectionChecksum = null;

        if (connection != null) {
            // The time shown is the arrival time at the connection's last stop on the connection
            // date.
            TalnolorDateTime depTime = new TalnolorDateTime(connection.getDate().daysSince1980(),
                    connection.getArrivalStop().getArrivalTime());
            String departureTime = depTime.formatTime();

            String ordinal = "" + index;

            reminderLongText = resources.getString(R.string.haf_checkout_reminder_notification,
                    ordinal, departureTime, connection.getArrivalStop().getLocation().getName());
            // Upper-cases only the first character, using the resources locale, e.g. "abc" becomes
            // "Abc".
            reminderText = reminderLongText.substring(0, 1).toUpperCase(resources.getConfiguration().locale)
                    + reminderLongText.substring(1);
            journeyToken = connection.getReconstructionKey();

            connectionChecksum = connection.getChecksum();
        }

        return new Intent(context, ConnectionAlertNotificationReceiver.class)
                .putExtra("de.talnolor.android.notification.extra.ALERT_TYPE", "CONNECTION_REMINDER")
                .putExtra("de.talnolor.android.notification.extra.IS_FOR_STOP", false)
                .putExtra("de.talnolor.android.notification.extra.CONNECTION_CHECKSUM", connectionChecksum)
                .putExtra("de.talnolor.android.notification.extra.ID", alarmIndex)
                .putExtra("de.talnolor.android.notification.extra.RECONSTRUCTION_KEY", journeyToken)
                .putExtra("de.talnolor.android.notification.extra.TITLE",
                        resources.getString(de.talnolor.android.R.string.haf_app_name))
                .putExtra("de.talnolor.android.notification.extra.TEXT", reminderText)
                .putExtra("de.talnolor.android.notification.extra.TEXT_LONG", reminderText);
    }

    /**
     * Cancels the check-out reminder alarm of the connection; the mapCheckOutReminders profile
     * maps a connection checksum to the alarm index.
     */
    public static void cancelReminder(Context context, Connection connection) {
        Storage reminderStorage = app.util.AppUtils.getProfileByName("mapCheckOutReminders");
        String key = connection.getChecksum();
        SharedPrefsStorage journeyCheckOutReminderData = (SharedPrefsStorage) reminderStorage;
        String alarmIndexStr = journeyCheckOutReminderData.getString(key);
        if (alarmIndexStr != null) {
            // The stored value must be a decimal alarm index; another string throws
            // NumberFormatException before the entry is removed.
            int alarmIndex = Integer.parseInt(alarmIndexStr);

            // PendingIntent matching ignores extras, so an intent for the same receiver with
            // request code 0 finds the scheduled alarm; FLAG_UPDATE_CURRENT only replaces the
            // extras of an existing one.
            Intent alarmIntent = buildReminderIntent(context, null, alarmIndex, 0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        // The entry is removed whether or not an alarm index was stored.
        journeyCheckOutReminderData.remove(connection.getChecksum());
    }

    /**
     * Fetches subscription details. HCI mode searches the ids in message on the stored channel and
     * wraps the reply in SubscriptionResult; legacy mode picks endpoints by categories. While
     * registration is not allowed it returns an EmptyQueryResult without contacting the server.
     */
    public static ResourceLookup getSubscriptionDetails(Context context, Cancellable requester,
            String userId, Vector<String> message, int categories) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        // Nothing to do while registration on the server is not allowed.
        if (!isRegistrationAllowed(context)) {
            return new EmptyQueryResult();
        }

        if (MainConfig.instance2.isPushHciEnabled()) {
            PushChannel channel = loadChannel(userId);

            if (channel == null) {
                throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
            }

            SubscrRequestBuilder builder = createHciClient(context);
            HCIRequest request = builder.searchSubscriptions(userId, message, channel.getUrl());
            HciClient client = new HciClient(context);
            HCIResult result = client.execute(requester, request, null);
            // A null reply becomes a null return instead of an exception.
            return result != null ? new SubscriptionResult(result) : null;

        } else if (categories == -1) {
            // -1 lists all subscriptions and, when isPushFlagTwoSet, attaches all connection
            // bundles as the fallback of the same result.
            JsonPushSubscriptions result = fetchSubscription(context, requester, userId, "");
            if (MainConfig.instance2.isPushFlagTwoSet()) {
                result.fallback = fetchConnectionBundle(context, requester, userId, "");
            }
            return result;
        } else if (categories == 2) {
            // For 2 and 3 only the first id in message is asked for; an empty vector throws from
            // get.
            return fetchSubscription(context, requester, userId, message.get(0));
        } else if (categories == 3) {
            return fetchConnectionBundle(context, requester, userId, message.get(0));
        } else {
            throw new IllegalArgumentException("Type not supported");
        }
    }

    /**
     * Legacy only. On HCI this throws, and getSubscriptionDetails is used instead.
     */
    @Deprecated
    public static StringService getLineAboList(Context context, Cancellable requester, String userId, String subscriptionId) throws Exception {
        if (!MainConfig.instance2.isLinePushEnabled()) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, "getLineAboList called without user agreement.");
        }

        // The return value is not used, so the method goes on whether or not registration is
        // allowed.
        isRegistrationAllowed(context);

        if (MainConfig.instance2.isPushHciEnabled()) {
            throw new IllegalArgumentException("Use getSubscriptionDetails() to get HCI line push subscriptions.");
        }

        // Same JSON query pattern as fetchSubscription against linefeeds/show; the raw response
        // goes to JsonLineFeeds without a result code check here.
        JSONObject jsRequest = new JSONObject();
        if (subscriptionId.length() != 0) {
            jsRequest.put("subscriptionId", subscriptionId);
        }
        jsRequest.put("userId", userId);
        String url = pushUrl("linefeeds/show").build() + "?" + jsRequest.toString();
        JSONObject jsResponse = requestJson(requester, url);
        return new JsonLineFeeds(jsResponse);
    }

    /**
     * Loads full details for the given HCI subscription ids and returns a RouteBundle of rebuilt
     * subscriptions, RSS feed pairs and the raw search result. A null or empty id list, or
     * registration not being allowed, yields an empty bundle without contacting the server.
     */
    public static RouteBundle loadSubscriptionDetails(final Context context, final String userId, final List<String> ids) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }
        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new Exception("Only supported with HCI push");
        }
        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        // Nothing to do while registration on the server is not allowed.
        if (!isRegistrationAllowed(context)) {
            return new RouteBundle(Collections.emptyList(), Collections.emptyList(), null);
        }

        if (ids != null && ids.size() != 0) {
            try {
                return runWithRetry(context, new RetryAction<RouteBundle>() {
                    @Override
                    public RouteBundle run() throws Exception {
                        // The stored channel is read inside the action, so a retry uses the
                        // channel stored after re-registration; none stored fails with -4.
                        PushChannel channel = loadChannel(userId);
                        if (channel == null) {
                            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
                        }

                        SubscrRequestBuilder builder = createHciClient(context);
                        HCIRequest request = builder.searchSubscriptions(userId, ids, channel.getUrl());
                        HciClient client = new HciClient(context);
                        HCIResult result = client.execute(new HttpRequester(context), request, null);
                        SubscriptionResultParser state = builder.state;
                        state.checkNotEmpty(result);
                        state.checkServiceErrors(result);

                        // collect the subscription details
                        List<PushSubscription> subscriptions = new ArrayList<>();
                        // One PushSubscription is added per details frame, even when the frame has no
                        // details and the built item stays empty.
                        for (HCIServiceResultFrame frame : result.getSvcResL()) {
                            HCIServiceResult svcResult = frame.getRes();
                            if (svcResult instanceof HCIServiceResult_SubscrDetails) {
                                HCIServiceResult_SubscrDetails detailsResult = (HCIServiceResult_SubscrDetails) svcResult;
                                HCISubscrResultStatus status = detailsResult.getResult();
                                // A single frame with a non-OK status ends the whole load through
                                // throwForResultStatus.
                                if (status.getResultCode() != HCISubscrResultCode.OK) {
                                    state.throwForResultStatus(status, "Result error");
                                }

                                GenericPushAbo.Builder aboBuilder = new GenericPushAbo.Builder();
                                HCISubscrDetails sd = detailsResult.getDetails();
                                if (sd != null) {
                                    String subscrId = String.valueOf(sd.getSubscrId());
                                    aboBuilder.checkNotBuilt();
                                    aboBuilder.abo.message = subscrId;
                                    // The subscription status name, e.g. ACTIVE, becomes the
                                    // label.
                                    aboBuilder.withLabel(sd.getStatus().name());

                                    List<HCISubscrChannel> hciChannels = sd.getChannels();
                                    ArrayList<String> channelIds = new ArrayList<>();
                                    for (HCISubscrChannel hciChannel : hciChannels) {
                                        channelIds.add(hciChannel.getChannelId());
                                    }
                                    aboBuilder.checkNotBuilt();
                                    aboBuilder.abo.attributes = channelIds;

                                    // Only one kind is read per frame, tried in the order
                                    // connection, interval, journey, statistics; a frame with none
                                    // keeps just id, label and channels.
                                    if (sd.getConSubscr() != null) {
                                        HCISubscrCon s = sd.getConSubscr();
                                        ConnectionRequest conRequest = ConnectionRequest.fromReconstructionKey(s.getCtxRecon());
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.request = conRequest;
                                        boolean[] weekdays = state.parseSelectedDays(s.getServiceDays());
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.weekdays = weekdays;
                                        aboBuilder.withFilter(state.joinMonitorFlags(s.getMonitorFlags()));
                                        if (s.getHysteresis() != null) {
                                            state.applyHysteresis(aboBuilder, s.getHysteresis());
                                        }
                                    } else if (sd.getIntvlSubscr() != null) {
                                        HCISubscrIntvl s = sd.getIntvlSubscr();
                                        LocationConverter lc = new LocationConverter();
                                        Location dep = lc.convertLocation(s.getDepLoc(), null);
                                        Location arr = lc.convertLocation(s.getArrLoc(), null);
                                        // The via array has getStationTableProductBits slots;
                                        // server vias beyond that are dropped and missing ones
                                        // stay null, e.g. 3 slots and 1 via give [via, null,
                                        // null].
                                        Location[] vias = new Location[ConfigBase.instance.getStationTableProductBits()];
                                        for (int i = 0; i < ConfigBase.instance.getStationTableProductBits(); i++) {
                                            if (i < s.getViaLocL().size()) {
                                                vias[i] = lc.convertLocation(s.getViaLocL().get(i), null);
                                            }
                                        }

                                        // The start combines the begin date of the service days
                                        // with the interval's time.
                                        TalnolorDateTime start = HciUtils.parseHciDateTime(s.getServiceDays().getBeginDate(), s.getTime());
                                        ConnectionRequest intvlRequest = new ConnectionRequest(dep, arr, vias, start);
                                        intvlRequest.interval = s.getPeriod();

                                        // Each journey filter becomes a DelimitedKey: first type,
                                        // second mode, third value, fourth meta, number location
                                        // index.
                                        List<DelimitedKey> jnyFilters = new ArrayList<>();
                                        for (HCIJourneyFilter jnyFilter : s.getJnyFltrL()) {
                                            DelimitedKey key = new DelimitedKey();
                                            key.first = jnyFilter.getType().toString();
                                            key.second = jnyFilter.getMode().toString();
                                            key.third = jnyFilter.getValue();
                                            key.fourth = jnyFilter.getMeta();
                                            key.number = jnyFilter.getLocIdx();
                                            jnyFilters.add(key);
                                        }
                                        intvlRequest.journeyFilters = jnyFilters;

                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.request = intvlRequest;
                                        // Interval weekdays come from the selectedWeekdays bit
                                        // string, while connection and journey subscriptions pass
                                        // the whole service days to parseSelectedDays.
                                        boolean[] weekdays = state.parseDayBits(s.getServiceDays().getSelectedWeekdays());
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.weekdays = weekdays;
                                        aboBuilder.withFilter(state.joinMonitorFlags(s.getMonitorFlags()));

                                        String endDate = s.getServiceDays().getEndDate();
                                        String pauseEnd = s.getServiceDays().getPauseEnd();

                                        if (endDate != null) {
                                            TalnolorDateTime end = HciUtils.parseHciDate(endDate);
                                            aboBuilder.checkNotBuilt();
                                            aboBuilder.abo.endDate = end;
                                        }

                                        if (pauseEnd != null) {
                                            // Every "Z" is removed from pauseEnd before parseIso
                                            // reads it.
                                            TalnolorDateTime pause = TalnolorDateTime.parseIso(pauseEnd.replace("Z", ""));
                                            aboBuilder.checkNotBuilt();
                                            aboBuilder.abo.pauseEnd = pause;
                                        }

                                        if (s.getHysteresis() != null) {
                                            state.applyHysteresis(aboBuilder, s.getHysteresis());
                                        }
                                    } else if (sd.getJnySubscr() != null) {
                                        HCISubscrJourney s = sd.getJnySubscr();
                                        LocationConverter lc = new LocationConverter();

                                        String jid = s.getJid();
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.abonnementId = jid;

                                        TalnolorDateTime start = HciUtils.parseHciDateTime(s.getServiceDays().getBeginDate(), s.getDTime());
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.earliest = start;

                                        Location departure = lc.convertLocation(s.getDLoc(), null);
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.fromLocation = departure;

                                        // latest combines the day number of the begin date with
                                        // the parsed arrival time.
                                        TalnolorDateTime end = TalnolorDateTime.ofHourMinute(HciUtils.parseHciDate(
                                                s.getServiceDays().getBeginDate()).daysSince1980(), HciUtils.parseHciTime(s.getATime()));
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.latest = end;

                                        Location destination = lc.convertLocation(s.getALoc(), null);
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.toLocation = destination;

                                        boolean[] weekdays = state.parseSelectedDays(s.getServiceDays());
                                        aboBuilder.checkNotBuilt();
                                        aboBuilder.abo.weekdays = weekdays;
                                        aboBuilder.withFilter(state.joinMonitorFlags(s.getMonitorFlags()));

                                        if (s.getHysteresis() != null) {
                                            state.applyHysteresis(aboBuilder, s.getHysteresis());
                                        }
                                    } else if (sd.getStatSubscr() != null) {
                                        HCISubscrStatistics s = sd.getStatSubscr();
                                        // With region id 0 the frame is read as trip statistics,
                                        // but only if a PID journey filter is present; without one
                                        // the item keeps just id, label and channels. Any other id
                                        // is read as a region subscription with its monitor flags.
                                        if (s.getRegExtId().intValue() == 0) {
                                            boolean isValidStatisticSubscription = false;

                                            for (HCIJourneyFilter jnyFilter : s.getJnyFltrL()) {
                                                if (jnyFilter.getType() == HCIJourneyFilterType.PID) {
                                                    isValidStatisticSubscription = true;
                                                    break;
                                                }
                                            }

                                            if (isValidStatisticSubscription) {
                                                HCISubscrDays serviceDays = s.getServiceDays();

                                                if (serviceDays != null) {
                                                    String endDate = serviceDays.getEndDate();
                                                    if (endDate != null) {
                                                        TalnolorDateTime end = HciUtils.parseHciDate(endDate);
                                                        aboBuilder.checkNotBuilt();
                                                        aboBuilder.abo.endDate = end;
                                                    }
                                                    boolean[] weekdays = state.parseDayBits(serviceDays.getSelectedWeekdays());
                                                    aboBuilder.checkNotBuilt();
                                                    aboBuilder.abo.weekdays = weekdays;

                                                    // Both times are parsed with the date string "0",
                                                    // and only when both exist.
                                                    if (serviceDays.getBeginTime() != null && serviceDays.getEndTime() != null) {
                                                        TalnolorDateTime from = HciUtils.parseHciDateTime("0", serviceDays.getBeginTime());
                                                        aboBuilder.checkNotBuilt();
                                                        aboBuilder.abo.fromTime = from;
                                                        TalnolorDateTime to = HciUtils.parseHciDateTime("0", serviceDays.getEndTime());
                                                        aboBuilder.checkNotBuilt();
                                                        aboBuilder.abo.toTime = to;
                                                    }
                                                }

                                                HCIJourneyFilter f = null;
                                                // Unlike the check above this loop does not stop, so
                                                // with several PID filters the last one gives
                                                // tripId.
                                                for (HCIJourneyFilter filterCandidate : s.getJnyFltrL()) {
                                                    if (filterCandidate.getType() == HCIJourneyFilterType.PID) {
                                                        f = filterCandidate;
                                                    }
                                                }
                                                if (f != null) {
                                                    String tripId = f.getValue();
                                                    aboBuilder.checkNotBuilt();
                                                    aboBuilder.abo.tripId = tripId;
                                                }
                                            }
                                        } else {
                                            int kind = s.getRegExtId();
                                            aboBuilder.checkNotBuilt();
                                            aboBuilder.abo.kind = kind;
                                            aboBuilder.withFilter(state.joinMonitorFlags(s.getMonitorFlags()));
                                        }
                                    }
                                }
                                subscriptions.add(aboBuilder.build());
                            }
                        }
                        List<PushSubscription> matchingSubscriptions = new ArrayList<>(subscriptions);

                        // collect the RSS feeds
                        state.checkNotEmpty(result);
                        // The second pass reads the same frames again and collects each RSS
                        // subscription as a pair of feed address and subscription id.
                        state.checkServiceErrors(result);
                        List<StringPair> rssResult = new ArrayList<>();
                        for (HCIServiceResultFrame frame : result.getSvcResL()) {
                            HCIServiceResult svcResult = frame.getRes();
                            if (svcResult instanceof HCIServiceResult_SubscrDetails) {
                                HCIServiceResult_SubscrDetails detailsResult = (HCIServiceResult_SubscrDetails) svcResult;
                                if (detailsResult.getResult().getResultCode() != HCISubscrResultCode.OK) {
                                    state.throwForResultStatus(detailsResult.getResult(), "Result error");
                                }
                                HCISubscrDetails sd = detailsResult.getDetails();
                                if (sd != null && sd.getRssSubscr() != null) {
                                    String rssAddress = sd.getRssSubscr().getRssAddress();
                                    String subscrId = sd.getSubscrId().toString();
                                    rssResult.add(new StringPair(rssAddress, subscrId));
                                }
                            }
                        }

                        // The raw reply is kept in the bundle as a SubscriptionResult beside the
                        // parsed lists.
                        SubscriptionResult searchResult = new SubscriptionResult(result);
                        return new RouteBundle(matchingSubscriptions, rssResult, searchResult);
                    }

                    @Override
                    public void onRetry() {
                    }
                });
            } catch (Exception e) {
                // Failures, -4 for a missing channel included, arrive wrapped in a plain
                // Exception.
                throw new Exception("Push subscription ID list request failed", e);
            }
        }

        return new RouteBundle(Collections.emptyList(), Collections.emptyList(), null);
    }

    /**
     * Lists the ids of all the user's HCI subscriptions of every kind as decimal strings. While
     * registration is not allowed it returns an empty list; in legacy mode it throws
     * IllegalStateException.
     */
    public static List<String> searchSubscriptionIds(final Context context, String userId, final Cancellable requester) throws Exception {
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new IllegalStateException("Only supported with HCI push");
        }

        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }

        if (!isRegistrationAllowed(context)) {
            return Collections.emptyList();
        }

        // Request and client are built once outside the retry action and reused by a second run.
        final SubscrRequestBuilder builder = createHciClient(context);
        HCIServiceRequest_SubscrSearch subscrSearch = new HCIServiceRequest_SubscrSearch();
        subscrSearch.setUserId(userId);

        HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
        requestFrame.setCfg(builder.createConfig());
        requestFrame.setMeth(HCIServiceMethod.SUBSCR_SEARCH);
        requestFrame.setReq(subscrSearch);
        requestFrame.setId("0");

        List<HCIServiceRequestFrame> frames = new ArrayList<>();
        frames.add(requestFrame);

        final HCIRequest request = builder.createRequest();
        request.setSvcReqL(frames);
        final HciClient client = new HciClient(context);

        return runWithRetry(context, new RetryAction<List<String>>() {
            @Override
            public List<String> run() throws Exception {
                SubscriptionResultParser state = builder.state;
                HCIResult result = client.execute(requester, request, null);
                state.checkNotEmpty(result);
                state.checkServiceErrors(result);

                List<String> subscriptionIds = new ArrayList<>();
                HCIServiceResult svcResult = result.getSvcResL().get(0).getRes();
                if (!(svcResult instanceof HCIServiceResult_SubscrSearch)) {
                    throw new StatusException(-2, "Invalid result");
                }

                HCIServiceResult_SubscrSearch searchResult = (HCIServiceResult_SubscrSearch) svcResult;
                HCISubscrResultStatus status = searchResult.getResult();
                if (status.getResultCode() != HCISubscrResultCode.OK) {
                    state.throwForResultStatus(status, "Result error");
                }

                // Ids are gathered in a fixed order of kinds: connection, interval, RSS, journey,
                // statistics.
                for (HCISubscrResultCon con : searchResult.getConSubscrL()) {
                    subscriptionIds.add(String.valueOf(con.getSubscrId()));
                }
                for (HCISubscrResultIntvl intvl : searchResult.getIntvlSubscrL()) {
                    subscriptionIds.add(String.valueOf(intvl.getSubscrId()));
                }
                for (HCISubscrResultRSS rss : searchResult.getRssSubscrL()) {
                    subscriptionIds.add(String.valueOf(rss.getSubscrId()));
                }
                for (HCISubscrResultJourney journey : searchResult.getJnySubscrL()) {
                    subscriptionIds.add(String.valueOf(journey.getSubscrId()));
                }
                for (HCISubscrResultStatistics statistics : searchResult.getStatSubscrL()) {
                    subscriptionIds.add(String.valueOf(statistics.getSubscrId()));
                }
                return subscriptionIds;
            }

            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Deletes every HCI subscription of the current user in one request with a frame per id. The
     * search runs first with its own checks; the checks below run only when it found ids, so with
     * no ids nothing else happens.
     */
    public static void deleteAllSubscriptions(Context context, Cancellable requester) throws Exception {
        String userId = getDmUserId(context);
        List<String> subscriptionIds = searchSubscriptionIds(context, userId, requester);
        if (subscriptionIds.size() > 0) {
            if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
                throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
            }
            if (needsUserAgreement(context)) {
                throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
            }
            if (!isRegistrationAllowed(context)) {
                throw new StatusException(-3, "unsubscribe called when registration on server is not allowed.");
            }
            if (!MainConfig.instance2.isPushHciEnabled()) {
                throw new IllegalStateException("Only supported with HCI push");
            }

            SubscrRequestBuilder builder = createHciClient(context);
            HciClient client = new HciClient(context);
            LinkedList<HCIServiceRequestFrame> frames = new LinkedList<>();
            int index = 0;
            for (String subscriptionId : subscriptionIds) {
                HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
                requestFrame.setCfg(builder.createConfig());
                requestFrame.setMeth(HCIServiceMethod.SUBSCR_DELETE);
                HCIServiceRequest_SubscrDelete subscrDelete = new HCIServiceRequest_SubscrDelete();
                subscrDelete.setUserId(userId);
                // Each id must parse as an int, the form searchSubscriptionIds produces.
                subscrDelete.setSubscrId(Integer.parseInt(subscriptionId));
                requestFrame.setReq(subscrDelete);
                // Frame ids count up from "0", so each delete in the request has its own id.
                requestFrame.setId("" + index);
                frames.add(requestFrame);
                index++;
            }

            HCIRequest request = builder.createRequest();
            request.setSvcReqL(frames);
            SubscriptionResultParser state = builder.state;
            HCIResult result = client.execute(requester, request, null);
            state.checkNotEmpty(result);
            state.checkServiceErrors(result);
            // A delete reply with a non-OK code fails the call with -2; replies of other types are
            // passed over.
            for (HCIServiceResultFrame frame : result.getSvcResL()) {
                HCIServiceResult svcResult = frame.getRes();
                if (svcResult instanceof HCIServiceResult_SubscrDelete && ((HCIServiceResult_SubscrDelete) svcResult)
                        .getResult().getResultCode() != HCISubscrResultCode.OK) {
                    throw new StatusException(-2, "Result error");
                }
            }
        }
    }

    /**
     * Deletes the current user on the HCI server with one SUBSCR_USER_DELETE frame whose request
     * carries only the user id.
     */
    public static void deleteUser(Context context, Cancellable requester) throws Exception {
        String userId = getDmUserId(context);
        if (!MainConfig.instance2.hasPushFlag(Integer.MAX_VALUE)) {
            throw new StatusException(-4, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }
        if (needsUserAgreement(context)) {
            throw new StatusException(-7, context.getResources().getString(R.string.haf_error_push_not_set_up));
        }
        if (!isRegistrationAllowed(context)) {
            throw new StatusException(-3, "unsubscribe called when registration on server is not allowed.");
        }
        if (!MainConfig.instance2.isPushHciEnabled()) {
            throw new IllegalStateException("Only supported with HCI push");
        }

        SubscrRequestBuilder builder = createHciClient(context);
        HciClient client = new HciClient(context);
        LinkedList<HCIServiceRequestFrame> frames = new LinkedList<>();
        HCIServiceRequestFrame requestFrame = new HCIServiceRequestFrame();
        requestFrame.setCfg(builder.createConfig());
        requestFrame.setMeth(HCIServiceMethod.SUBSCR_USER_DELETE);
        HCIServiceRequest_SubscrDelete subscrDelete = new HCIServiceRequest_SubscrDelete();
        subscrDelete.setUserId(userId);
        requestFrame.setReq(subscrDelete);
        requestFrame.setId("0");
        frames.add(requestFrame);

        HCIRequest request = builder.createRequest();
        request.setSvcReqL(frames);
        SubscriptionResultParser state = builder.state;
        HCIResult result = client.execute(requester, request, null);
        state.checkNotEmpty(result);
        state.checkServiceErrors(result);
        // Only a user-delete reply with a non-OK code fails; a reply of another type passes
        // without error.
        HCIServiceResult svcResult = result.getSvcResL().get(0).getRes();
        if (svcResult instanceof HCIServiceResult_SubscrUserDelete
                && ((HCIServiceResult_SubscrUserDelete) svcResult).getResult().getResultCode() != HCISubscrResultCode.OK) {
            throw new StatusException(-2, "Result error");
        }
    }

    /**
     * Creates a one-off connection subscription for the connection, not yet sent. The route comes
     * from suggestedRequest or, when that is null and doFallback is set, from the cached searches;
     * without a route it returns null.
     */
    public static PushSubscription buildConnectionSubscription(Context context, Connection connection, ConnectionRequest suggestedRequest, boolean doFallback) {
        ConnectionRequest request = suggestedRequest;

        if (request == null && doFallback) {
            request = findSubscriptionRoute(connection);
        }
        if (request == null) {
            return null;
        }

        request = new ConnectionRequest(request);
        request.pushRequest = true;
        final int today = connection.getDate().daysSince1980();
        final int departureTime = connection.getDepartureStop().getDepartureTime();
        // The request time becomes the connection's date with the first departure time, and
        // interval 0 is what sets this apart from buildSubscription, which uses the configured
        // interval.
        request.setRequestTime(new TalnolorDateTime(today, departureTime), false);
        request.interval = 0;

        PushSubscription abonnement;

        if (AppConfig.instance.isPushHciEnabled()) {
            GenericPushAbo abo = new GenericPushAbo();
            abonnement = abo;
            abo.request = request;
            abo.connection = connection;
            abo.label = "ACTIVE";
            // The new subscription targets only the currently stored channel, if there is one.
            abo.attributes = getRegisteredChannelIds(context);
        } else {
            // Legacy mode fills the SUBSCRIPTION, CONNECTION and CONNSECTION JSON templates of the
            // haf_json raw properties.
            final Hashtable<String, String> raw = AppUtils.loadRawProperties(context, "haf_json");
            String rawSubscription = raw.get("SUBSCRIPTION");
            String rawConnection = raw.get("CONNECTION");
            String rawConnSection = raw.get("CONNSECTION");
            String serviceDaysJson;

            try {
                JSONObject jsResult = (JSONObject) new JSONTokener(rawSubscription).nextValue();
                JSONObject jsSubscription = jsResult.getJSONObject("subscription");

                JSONArray conSections = new JSONArray();
                // Only ExtendedSection sections become entries; other sections are left out of
                // consections.
                for (int i = 0; i < connection.getSectionCount(); i++) {
                    if (connection.getSection(i) instanceof ExtendedSection) {
                        ExtendedSection section = (ExtendedSection) connection.getSection(i);
                        JSONObject jsSection = (JSONObject) new JSONTokener(rawConnSection).nextValue();
                        String c = section.getCategory();
                        // A missing category is sent as "xxx".
                        if (c == null || c.length() == 0) {
                            c = "xxx";
                        }
                        jsSection.put("c", c);
                        jsSection.put("tna", section.getName());
                        // The section number falls back to the line and then to the name, so an
                        // empty number with line "7" gives "7".
                        String nr = section.getNumber();
                        if ("".equals(nr) || nr == null) {
                            nr = section.getLine();
                        }
                        if ("".equals(nr) || nr == null) {
                            nr = section.getName();
                        }
                        jsSection.put("nr", nr);
                        jsSection.put("ss", section.getDepartureStop().getLocation().getStationNumber());
                        jsSection.put("ssName", section.getDepartureStop().getLocation().getName());
                        // Times are the connection date plus each stop's time, formatted as ISO
                        // with seconds.
                        jsSection.put("st", TalnolorDateTime.ofHourMinute(connection.getDate().daysSince1980(), section.getDepartureStop().getDepartureTime()).formatIsoWithSeconds(true));
                        jsSection.put("ds", section.getArrivalStop().getLocation().getStationNumber());
                        jsSection.put("dsName", section.getArrivalStop().getLocation().getName());
                        jsSection.put("dt", TalnolorDateTime.ofHourMinute(connection.getDate().daysSince1980(), section.getArrivalStop().getArrivalTime()).formatIsoWithSeconds(true));
                        conSections.put(jsSection);
                    }
                }

                JSONObject jsCon = (JSONObject) new JSONTokener(rawConnection).nextValue();
                jsSubscription.put("connection", jsCon);
                jsCon.accumulate("consections", conSections);
                JSONObject jsServiceDays = (JSONObject) jsCon.get("serviceDays");
                // The service days name is a day string; "selected" gets the same length with a
                // single '1' at the offset of the connection date from the service start. E.g.
                // length 5 and a connection two days after the start give "00100"; an offset
                // outside the string gives all zeros.
                serviceDaysJson = connection.getServiceDays().getName();
                jsServiceDays.put("selectable", serviceDaysJson);
                char[] selected = new char[serviceDaysJson != null ? serviceDaysJson.length() : 0];
                int diff = connection.getDate().daysSince1980() - connection.getServiceDays().getStart().daysSince1980();
                for (int i = 0; i < selected.length; ++i) {
                    selected[i] = (i == diff) ? '1' : '0';
                }
                jsServiceDays.put("selected", new String(selected));
                jsServiceDays.put("begin", connection.getServiceDays().getStart().formatDate());
                jsServiceDays.put("end", connection.getServiceDays().getEnd().formatDate());
                rawSubscription = jsResult.toString();

            } catch (JSONException e) {
                // On a template error the subscription is built with an empty JSON text instead of
                // failing.
                e.printStackTrace();
                rawSubscription = "";
            }

            String description = connection.getServiceDays().getCode();
            String checksumAnyDay = connection.getAnyDayChecksum();

            Subscription abo = new Subscription("ACTIVE", rawSubscription, request, description, checksumAnyDay);
            abo.clientSettings = connection;
            abonnement = abo;
        }

        // Lead time, delay and monitor flags come from resource defaults in both modes.
        abonnement.setLeadTime(context.getResources().getInteger(R.integer.haf_push_lead_time_minutes_default));
        abonnement.setDelay(context.getResources().getInteger(R.integer.haf_push_delay_minutes_default));
        abonnement.setMonitorFlags(context.getResources().getString(R.string.haf_push_monitorflags_flags_connection_default));

        return abonnement;
    }

    /**
     * Creates an interval subscription around a connection's route, not yet sent: request time
     * from the connection, interval from PUSH_DEFAULT_INTERVALL_MINUTES (60 when unset), and the
     * first five of seven weekdays. Returns null without a route, as buildConnectionSubscription
     * does.
     */
    public static PushSubscription buildSubscription(Context context, Connection connection, ConnectionRequest suggestedRequest, boolean doFallback, String label) {
        ConnectionRequest request = suggestedRequest;

        if (request == null && doFallback) {
            request = findSubscriptionRoute(connection);
        }
        if (request == null) {
            return null;
        }

        request = new ConnectionRequest(request);
        request.pushRequest = true;

        final int today = connection.getDate().daysSince1980();
        final int departureTime = connection.getDepartureStop().getDepartureTime();
        request.setRequestTime(new TalnolorDateTime(today, departureTime), false);
        request.interval = AppConfig.instance.preferences.getInt("PUSH_DEFAULT_INTERVALL_MINUTES", 60);

        PushSubscription abonnement;

        if (AppConfig.instance.isPushHciEnabled()) {
            // label is applied to the request only in HCI mode.
            if (label != null) {
                request.label = label;
            }
            GenericPushAbo newAbonnement = new GenericPushAbo();
            abonnement = newAbonnement;
            newAbonnement.request = request;
            newAbonnement.label = "ACTIVE";
            newAbonnement.attributes = getRegisteredChannelIds(context);
        } else {
            final Hashtable<String, String> raw = AppUtils.loadRawProperties(context, "haf_json");
            String subscription = raw.get("SUBSCRIPTION");
            String connection_s = raw.get("CONNECTION");

            try {
                JSONObject jsResult = (JSONObject) new JSONTokener(subscription).nextValue();
                JSONObject jsSubscription = jsResult.getJSONObject("subscription");

                JSONObject jsCon = (JSONObject) new JSONTokener(connection_s).nextValue();
                jsSubscription.put("connection", jsCon);

                JSONObject jsServiceDays = (JSONObject) jsCon.get("serviceDays");
                // Legacy weekdays come from PUSH_DEFAULT_DAYS_REPEAT, "1111100" when unset, the
                // same pattern as the boolean array set below.
                jsServiceDays.put("selectedWeekdays",
                        AppConfig.instance.preferences.getString("PUSH_DEFAULT_DAYS_REPEAT", "1111100"));

                subscription = jsResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                subscription = "";
            }

            // Interval subscriptions get no description and no any-day checksum.
            abonnement = new Subscription("ACTIVE", subscription, request, null, null);
        }

        abonnement.setLeadTime(context.getResources().getInteger(
                R.integer.haf_push_lead_time_minutes_default));
        abonnement.setDelay(context.getResources().getInteger(
                R.integer.haf_push_delay_minutes_default));

        abonnement.setWeekdays(new boolean[]{true, true, true, true, true, false, false});
        abonnement.setMonitorFlags(context.getResources().getString(
                R.string.haf_push_monitorflags_flags_interval_default));

        return abonnement;
    }

    /**
     * The push server user stored for userId, or null when none is stored.
     */
    public static PushUser getUser(String userId) {
        SharedPrefsStorage users = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("PushUserStorage");
        String json = users.prefs.getString(userId, null);
        if (json == null) {
            return null;
        }
        com.google.gson.JsonObject object = new com.google.gson.JsonParser().parse(json).getAsJsonObject();
        PushUser user = new PushUser(userId);
        // A missing enabled flag reads as true.
        user.setEnabled(!object.has("enabled") || object.get("enabled").getAsBoolean());
        if (object.has("language")) {
            user.language = object.get("language").getAsString();
        }
        return user;
    }

    /**
     * Stores the user under userId, replacing an earlier one.
     */
    public static void saveUser(String userId, PushUser user) {
        // enabled is always written and language only when set, which is the form getUser reads
        // back.
        com.google.gson.JsonObject object = new com.google.gson.JsonObject();
        object.addProperty("enabled", user.isEnabled());
        if (user.getLanguage() != null) {
            object.addProperty("language", user.getLanguage());
        }
        SharedPrefsStorage users = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("PushUserStorage");
        users.prefs.edit().putString(userId, object.toString()).apply();
    }

    /**
     * Drops the pending alarm intents of the reminder, so none of them can fire any more.
     */
    public static void removeReminderAlarm(Context context, int id) {
        // Alarm slots 0 to ALARMS_PER_REMINDER - 1 are each looked up through
        // ReminderStorage.alarm with null as the last argument and cancelled.
        for (int alarm = 0; alarm < ReminderStorage.ALARMS_PER_REMINDER; alarm++) {
            ReminderStorage.alarm(context, id, alarm, null).cancel();
        }
    }

    /**
     * All stored subscriptions, most recently saved first.
     */
    public static List<PushSubscription> getSubscriptions(Context context) {
        List<PushSubscription> subscriptions = new ArrayList<>();
        // Ids whose entry no longer loads are skipped.
        for (String id : PushStorage.getIds(context)) {
            PushSubscription item = PushStorage.load(context, id);
            if (item != null) {
                subscriptions.add(item);
            }
        }
        return subscriptions;
    }

    /**
     * Removes the subscription from the local storage.
     */
    public static void removeSubscription(Context context, PushSubscription subscription) {
        PushStorage.removeEntry(context, subscription.getId());
    }

    /**
     * Rebuilds a channel from one row written by writeChannelValues, splitting types at commas and
     * options at "&" and URL-decoding each option before parsing its JSON.
     */
    public static PushChannel readChannel(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        // The DataUtils helpers take a default: true for active, "" for the two lists and null for
        // language.
        boolean active = DataUtils.getBoolean(cursor, "active", true);
        // The type column must hold an exact ClientPlatform constant name; another value throws
        // IllegalArgumentException from valueOf.
        PushChannel.ClientPlatform type = PushChannel.ClientPlatform.valueOf(cursor.getString(cursor.getColumnIndex("type")));

        String subscriptionTypes = DataUtils.getString(cursor, "subscription_types", "");
        List<PushChannel.SubscriptionType> subscriptionTypeList = new ArrayList<>();
        if (!subscriptionTypes.isEmpty()) {
            for (String subType: subscriptionTypes.split(",")) {
                subscriptionTypeList.add(PushChannel.SubscriptionType.valueOf(subType));
            }
        }

        String language = DataUtils.getString(cursor, "language", null);

        String options = DataUtils.getString(cursor, "options", "");
        List<PushChannel.AboParameter> optionList = new ArrayList<>();
        if (!options.isEmpty()) {
            for (String encOption: options.split("&")) {
                try {
                    String option = URLDecoder.decode(encOption, "UTF-8");
                    optionList.add(PushChannel.AboParameter.fromJson(new com.google.gson.JsonParser().parse(option).getAsJsonObject()));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Decoding ChannelOption failed!", e);
                }
            }
        }
        // The address column, filled from getStatus(), is handed back in the address position.
        return new RouteItem(id, name, address, active, type, subscriptionTypeList, language, optionList);
    }

    /**
     * Builds an int id from the seconds since boot shifted left by 8, ORed with the counter's low
     * byte. E.g. 5000 ms elapsed and counter 3 give (5 << 8) | 3 = 1283; the long result is
     * truncated to int.
     */
    public static int nextRequestId() {
        requestCounter++;
        return (int) (SystemClock.elapsedRealtime() / 1000L << 8 | (requestCounter & 0xFF));
    }

    /**
     * Splits URL_PUSH_SERVER at its first "/" into server and document path and appends method.
     * E.g. "host/base" with "feeds/save" gives server "host" and document "base/feeds/save"; a
     * value without "/" fails with -5.
     */
    public static UrlBuilder pushUrl(String method) throws StatusException {
        String serverUrl = MainConfig.instance.preferences.getString("URL_PUSH_SERVER", null);

        if (!serverUrl.contains("/")) {
            throw new StatusException(-5, null);
        }

        String pushServer = serverUrl.substring(0, serverUrl.indexOf("/"));
        String pushDocument = serverUrl.substring(serverUrl.indexOf("/") + 1);

        // The slash is added only when missing, so "host/base/" does not produce a double slash.
        if (!pushDocument.endsWith("/")) {
            pushDocument += "/";
        }

        pushDocument += method;

        return new UrlBuilder(pushServer, pushDocument);
    }

    /**
     * The returned requester is an HttpRequester, the type requestJson casts to.
     */
    public static Cancellable createRequester(Context context) {
        return new HttpRequester(context);
    }

    /**
     * The helper is created lazily with the application context, so it does not keep the caller's
     * context alive.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (PushDatabase.instance == null) {
            PushDatabase.instance = new PushDatabase(context.getApplicationContext());
        }
        return PushDatabase.instance.getWritableDatabase();
    }

    /**
     * Finds the route of a connection in the primary cache, then in the secondary one; null when
     * neither holds it as a ConnectionItem.
     */
    public static ConnectionRequest findSubscriptionRoute(Connection connection) {
        CacheEntry entry = ((FilteredCache) CacheRegistry.getPrimary()).find(connection);

        if (entry == null) {
            entry = CacheRegistry.getSecondary().find(connection);
        }

        // A found entry of another type also yields null.
        return entry instanceof ConnectionItem ? ((ConnectionItem) entry).getConnection() : null;
    }

    /**
     * Work for runWithRetry: run may be called twice, and onRetry runs between the two calls to
     * refresh state the second call depends on.
     */
    public interface RetryAction<T> {
        T run() throws Exception;
        void onRetry();
    }

    /**
     * Runs the action once; a StatusException with code -9 or -10 triggers a non-forced
     * registration update, then onRetry and one more run whose result or exception is final. Any
     * other exception propagates unchanged.
     */
    public static <T> T runWithRetry(Context context, RetryAction<T> action) throws Exception {
        try {
            return action.run();
        } catch (StatusException e) {
            int code = e.code;
            if (code != -10 && code != -9) {
                throw e;
            }

            // re-register on the server and try again
            PushRegistrationHandler.getInstance().updateServerRegistration(context, false);
            action.onRetry();
            return action.run();
        }
    }

    /**
     * The raw List type lets any element type reach the result list.
     */
    public static void applyList(ResultList list, List objects) {
        list.setItems(objects);
    }

    /**
     * The callback always runs on the main thread, so the caller may be on any thread.
     */
    public static void notifyListener(ConnectionCallback callback, RequestError error) {
        AppUtils.runOnMainThread(() -> callback.onError(error));
    }

    /**
     * Sends a POST. If the request fails but the server sent a body, that body is parsed instead,
     * so ERROR results reach the callers' result code checks. requester must be an HttpRequester,
     * or the cast throws.
     */
    public static JSONObject requestJson(Cancellable requester, String url) throws TalnolorException, JSONException {
        byte[] data;

        try {
            Hashtable<String, String> headers = new Hashtable<>();
            data = ((HttpRequester) requester).request(url, headers, TalnolorDataTypes.HttpMethod.POST);
        } catch (TalnolorException e) {
            if (e.data != null) {
                data = e.data;
            } else {
                throw e;
            }
        }

        // The bytes are turned into text by DataUtils and parsed; a body that is not a JSON object
        // throws JSONException.
        String json = DataUtils.bytesToString(data);
        return new JSONObject(json);
    }
}
