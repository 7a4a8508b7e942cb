/*
 * Answers push subscription lookups from the "subscriptions" array of a JSON object, where each
 * entry is matched by its "id". Every lookup scans that array; if no entry matches, the call is
 * handed to the fallback instance, so several objects can be chained and searched in order.
 * getString2 turns one event of a subscription's status history into user-facing text, preferring
 * a message sent with the event and otherwise composing it from the connection sections with
 * Android string resources. JSON errors are rethrown unchecked through sneakyThrow instead of
 * being turned into null.
 */
package app.push.subscription2;

import android.content.Context;
import android.content.res.Resources;

import app.util.AppUtils;
import app.push.subscription.ResourceLookup;
import app.push.subscription.TalnolorDateTime;
import app.common.TextStyle;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads push subscription data from a JSON object. Lookups for ids that are not
 * contained here are passed on to {@link #fallback}, if set.
 */
public class JsonPushSubscriptions implements ResourceLookup {

    /**
     * Used only to load localized strings and resources while building notification text.
     */
    public final Context context;
    public final JSONObject json;
    /**
     * Next instance to search when an id is not found here; null ends the chain.
     */
    public JsonPushSubscriptions fallback = null;
    /**
     * Returned by getCount for every id found in this object, whatever the id.
     */
    public final int index;

    public JsonPushSubscriptions(Context context, JSONObject json, int index) {
        this.context = context;
        this.json = json;
        this.index = index;
    }

    @Override
    public String getString2(String osId, int posKey) {

        try {
            // The cast requires "subscriptions" to be a JSONArray; any other type throws
            // ClassCastException, which the catch below does not handle.
            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subscription = (JSONObject) array.get(i);
                if (subscription.getString("id").equals(osId)) {
                    JSONObject statusHistory = subscription.getJSONObject("statusHistory");
                    JSONArray history = statusHistory.getJSONArray("rtEventHistory");
                    // posKey indexes rtEventHistory directly; a value outside the array throws
                    // JSONException, which is rethrown unchecked.
                    JSONObject item = history.getJSONObject(posKey);
                    // if msg not empty send this to user:
                    String msg = item.optString("msg", "");
                    // A non-empty msg on the history item is returned unchanged, skipping all
                    // client-side composition.
                    String resultString = msg;
                    if (msg.length() == 0) {
                        JSONObject lastEvent = item.getJSONObject("rtConnectionEvent");
                        // if msg not empty send this to user is activated in the config
                        msg = lastEvent.optString("msg", "");
                        // The server message of the connection event wins only when the config
                        // flag is set and the message is non-empty; otherwise text is built from
                        // the sections below, even with the flag on.
                        if (MainConfig.INSTANCE.getBoolean("PUSH_USE_SERVER_MESSAGES_FOR_SINGLE_PUSH", false) && msg.length() != 0) {
                            resultString = msg;
                        } else {
                            // start sequence to handle events by client
                            JSONArray infos = lastEvent.getJSONArray("rtConsectionInfos");
                            for (int j = 0; j < infos.length(); j++) {
                                JSONObject cinfo = infos.getJSONObject(j);

                                // Line label joins the two fields with a space, for example c
                                // "Bus" and nr "12" give "Bus 12".
                                String lineName = cinfo.getString("c") + " " + cinfo.getString("nr");

                                String ssName = cinfo.getString("ssName");
                                String dsName = cinfo.getString("dsName");
                                // Set when any free text id has one of the two prefixes; a missing
                                // freeTextIds array leaves it false.
                                boolean hasMessages = false;
                                try {
                                    JSONArray lineMessages = cinfo.getJSONArray("freeTextIds");
                                    for (int k = 0; k < lineMessages.length(); k++) {
                                        String id = lineMessages.getString(k);
                                        if (id != null && (id.startsWith("HIM_FREETEXT_") || id.startsWith("RIS_HIM_FREETEXT_"))) {
                                            hasMessages = true;
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                                // Appended after the section text on its own line, so it ends each
                                // section's block.
                                String rtMessages = hasMessages ? "\n" + context.getString(R.string.haf_ov_rt_messages) : "";

                                StringBuffer buf = new StringBuffer();
                                // Kept outside the try so the later check can tell whether the key
                                // was present; a missing key leaves it null and adds no text.
                                String xj = null;
                                try {
                                    xj = cinfo.getString("xj");
                                    // Boolean.parseBoolean gives true only for "true" in any
                                    // letter case, so any other value selects the possible
                                    // variant.
                                    if (Boolean.parseBoolean(xj)) {
                                        buf.append(context.getString(R.string.haf_push_journey_not_possible, ssName, dsName, lineName));
                                    } else {
                                        buf.append(context.getString(R.string.haf_push_journey_possible, ssName, dsName, lineName));
                                    }
                                } catch (JSONException e) {
                                }
                                try {
                                    // This text follows the previous one with no separator, and
                                    // xc, unlike the other three flags, does not take part in the
                                    // presence check below.
                                    String xc = cinfo.getString("xc");
                                    if (Boolean.parseBoolean(xc)) {
                                        buf.append(context.getString(R.string.haf_push_changing_not_possible, dsName));
                                    } else {
                                        buf.append(context.getString(R.string.haf_push_changing_possible, dsName));
                                    }
                                } catch (JSONException e) {
                                }
                                String xb = null;
                                try {
                                    xb = cinfo.getString("xb");
                                    if (Boolean.parseBoolean(xb)) {
                                        buf.append(context.getString(R.string.haf_push_boarding_not_possible, lineName, ssName));
                                    } else {
                                        buf.append(context.getString(R.string.haf_push_boarding_possible, lineName, ssName));
                                    }
                                } catch (JSONException e) {
                                }
                                String xa = null;
                                try {
                                    xa = cinfo.getString("xa");
                                    // A newline is added only when something is already in the
                                    // buffer, so an alighting text alone starts without a blank
                                    // line.
                                    if (buf.length() > 0) {
                                        buf.append("\n");
                                    }
                                    if (Boolean.parseBoolean(xa)) {
                                        buf.append(context.getString(R.string.haf_push_alighting_not_possible, lineName, dsName));
                                    } else {
                                        buf.append(context.getString(R.string.haf_push_alighting_possible, lineName, dsName));
                                    }
                                } catch (JSONException e) {
                                }
                                // Full departure and arrival details are written only when xb, xj
                                // and xa are all absent; text from xc may already be present,
                                // hence the separating newline.
                                if (xb == null && xj == null && xa == null) {// add everything
                                    if (buf.length() > 0) {
                                        buf.append("\n");
                                    }
                                    {
                                        buf.append(lineName);
                                        buf.append("\n");
                                        buf.append(ssName);
                                        try {
                                            // The departure platform is optional; when sp is
                                            // missing, the whole ", platform X" part is skipped.
                                            String platform = cinfo.getString("sp");
                                            buf.append(", ");
                                            buf.append(context.getString(R.string.haf_platform));
                                            buf.append(" ");
                                            buf.append(platform);
                                        } catch (JSONException e) {
                                        }
                                        // st is required here: a missing or bad value throws out
                                        // of the whole method through the outer catch, not just
                                        // this section.
                                        TalnolorDateTime dept = TalnolorDateTime.parseIso(cinfo.getString("st"));
                                        buf.append(" ");
                                        buf.append(context.getString(R.string.haf_departure_short));
                                        buf.append(" ");

                                        // The date is printed only when the departure falls on a
                                        // different day than today, compared as day numbers; on
                                        // the same day only the time is shown.
                                        if (new TalnolorDateTime().daysSince1980() != dept.daysSince1980()) {
                                            buf.append(AppUtils.formatDateWithRelative(context, dept, true, TextStyle.NORMAL));
                                            buf.append(" ");
                                        }

                                        buf.append(AppUtils.formatTime(context, dept));
                                        try {
                                            MainConfig.INSTANCE.getDelayedTimeFormat();
                                            // sd is optional; if absent the delay text is omitted.
                                            int delay = cinfo.getInt("sd");

                                            Resources r = context.getResources();
                                            String text = "";
                                            // Negative delays are negated before formatting with
                                            // the negative format, so -3 becomes 3 in that string.
                                            if (delay >= 0) {
                                                text = text + r.getString(R.string.haf_delay_format_positive, Integer.valueOf(delay));
                                            } else {
                                                text = text + r.getString(R.string.haf_delay_format_negative, Integer.valueOf(-delay));
                                            }

                                            buf.append(text);

                                        } catch (JSONException e) {
                                        }
                                    }
                                    buf.append("\n");
                                    {
                                        buf.append(dsName);
                                        try {
                                            String platform = cinfo.getString("dp");
                                            buf.append(", ");
                                            buf.append(context.getString(R.string.haf_platform));
                                            buf.append(" ");
                                            buf.append(platform);
                                        } catch (JSONException e) {
                                        }
                                        // dt is required like st; a missing arrival time aborts
                                        // the whole lookup.
                                        TalnolorDateTime dept = TalnolorDateTime.parseIso(cinfo.getString("dt"));
                                        buf.append(" ");
                                        buf.append(context.getString(R.string.haf_arrival_short));
                                        buf.append(" ");

                                        if (new TalnolorDateTime().daysSince1980() != dept.daysSince1980()) {
                                            buf.append(AppUtils.formatDateWithRelative(context, dept, true, TextStyle.NORMAL));
                                            buf.append(" ");
                                        }
                                        buf.append(AppUtils.formatTime(context, dept));
                                        // This catch takes any Exception, unlike the departure
                                        // block, so any failure while formatting the arrival delay
                                        // only drops the delay text.
                                        try {
                                            MainConfig.INSTANCE.getDelayedTimeFormat();
                                            int delay = cinfo.getInt("dd");

                                            Resources r = context.getResources();
                                            String text = "";
                                            if (delay >= 0) {
                                                text = text + r.getString(R.string.haf_delay_format_positive, Integer.valueOf(delay));
                                            } else {
                                                text = text + r.getString(R.string.haf_delay_format_negative, Integer.valueOf(-delay));
                                            }

                                            buf.append(text);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                buf.append(rtMessages);

                                String res = buf.toString();

                                // Section text is added only if it holds more than whitespace,
                                // each section on a new line after earlier text.
                                if (res != null && res.trim().length() != 0) {
                                    if (resultString.length() > 0) {
                                        resultString = resultString + "\n";
                                    }
                                    resultString = resultString + res;
                                }
                            }
                            // Departed and will-arrive notices are appended last, each on its own
                            // line, when their flags are true.
                            if (lastEvent.optBoolean("infoDepartured", false)) {
                                if (resultString.length() > 0) {
                                    resultString = resultString + "\n";
                                }
                                resultString = resultString + context.getString(R.string.haf_push_departed);
                            }
                            if (lastEvent.optBoolean("infoWillArrive", false)) {
                                if (resultString.length() > 0) {
                                    resultString = resultString + "\n";
                                }
                                resultString = resultString + context.getString(R.string.haf_push_will_arrive);
                            }
                            // end sequence to handle events by client
                        }
                    }
                    return resultString;
                }
            }
            // Reached only when no entry in this object has the id; the fallback chain is searched
            // next.
            if (fallback != null) {
                return fallback.getString2(osId, posKey);
            } else {
                return null;
            }
        } catch (JSONException e) {
            // sneakyThrow itself throws, so this throw is never reached and the JSONException
            // leaves as an undeclared checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Vector<String> getNames() {

        try {
            Vector<String> names = new Vector<>();

            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = (JSONObject) array.get(i);
                // only include parents (or if 'parent'-value not specified)
                if (!b.has("parent") || b.getInt("parent") == 0) {
                    names.addElement(b.getString("id"));
                }
            }

            if (fallback != null) {
                // Fallback names follow this object's names, and duplicates across the chain are
                // kept.
                names.addAll(fallback.getNames());
            }
            return names;

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public TalnolorDateTime getFirstLocation(String osId, int posKey) {
        try {
            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subscription = (JSONObject) array.get(i);
                if (subscription.getString("id").equals(osId)) {
                    JSONObject statusHistory = subscription.getJSONObject("statusHistory");
                    JSONArray history = statusHistory.getJSONArray("rtEventHistory");
                    // Returns the receive time of the history entry at posKey; the same index
                    // rules as in getString2 apply.
                    return TalnolorDateTime.parseIso(history.getJSONObject(posKey).getString("received"));
                }
            }
            if (fallback != null) {
                return fallback.getFirstLocation(osId, posKey);
            } else {
                return null;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public TalnolorDateTime getLocation(String osId, int posKey) {
        // Same result as getFirstLocation for every id and index.
        return getFirstLocation(osId, posKey);
    }

    @Override
    public int getIndex(String osId) {
        try {
            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subscription = (JSONObject) array.get(i);
                if (subscription.getString("id").equals(osId)) {
                    JSONObject statusHistory = subscription.getJSONObject("statusHistory");
                    // eventCount is read from the status history; an id found nowhere in the chain
                    // yields 0.
                    return statusHistory.getInt("eventCount");
                }
            }
            if (fallback != null) {
                return fallback.getIndex(osId);
            } else {
                return 0;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getValue(String osId) {
        try {
            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                if (item.getString("id").equals(osId)) {
                    // Returns the subscription's status string, or null when no object in the
                    // chain has the id.
                    return item.getString("status");
                }
            }
            if (fallback != null) {
                return fallback.getValue(osId);
            } else {
                return null;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int getCount(String osId) {
        try {
            JSONArray array = (JSONArray) json.get("subscriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = (JSONObject) array.get(i);
                if (b.getString("id").equals(osId)) {
                    // The result is this object's index, not a number of items; -1 means no object
                    // in the chain has the id.
                    return index;
                }
            }
            if (fallback != null) {
                return fallback.getCount(osId);
            } else {
                return -1;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Passes checked exceptions on to the caller without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked, so at run time any Throwable passes through unchanged; the
        // return type lets callers write throw sneakyThrow(e) to satisfy the compiler.
        throw (T) t;
    }
}
