package de.talnolor.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.util.AppUtils;
import app.core.HomeSettings;
import app.config.tracking.TrackingParser;
import app.base.analytics.FirebaseBaseTracker;
import app.base.analytics.FirebaseTrackerEntry;
import app.base.analytics.Tracker;
import app.base.analytics.TrackerEntry;

import de.talnolor.common.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Webbug is a general service for creating and sending tracking data to one or more tracking repositories.
 * 
 * The central point for creating tracking events is {@link #trackScreen(Activity, String, KeyValue...)} for screens (needs an {@link Activity}-Object)
 * or {@link #trackEvent(String, KeyValue...)} for not-UI-Code.
 * All trackers are managed centrally, each one wrapped in a {@link Tracker}.
 * 
 * Enabling and configuring of single trackers is done via android-resources:
 * 
 * *haf_configured_trackers*: a String-array where each entry is a name of a tracker, which will be created: simple, google, piwik, http, atinternet, firebase, adjust, external
 * *haf_tracking_mapping*: a String-array where for each tracker is resolved a mapping to the tracking repository
 * *haf_google_analytics_ids*: Tracking-IDs for GA-tracking
 * *haf_piwik_urls*: Tracking-URLs for Piwik-tracking
 * *haf_piwik_ids*: Tracking-IDs for Piwik-tracking
 * *haf_http_tracker_urls*: Tracking-URLs for http-tracking
 * *haf_atinternet_tracker_configs*: Tracking-Configs for ATI-tracking
 * 
 */
public class Webbug {

  public static final int ACTION_ADD = 1;
  public static final int ACTION_EDIT = 2;
  public static final int ACTION_DELETE = 4;

  /** Manages tracker instances centrally */
  public static List<Tracker> trackers;
  
  /** auto-increment for session-IDs */
  public final static AtomicInteger sessionCounter = new AtomicInteger(666);
  /** contains all active session-IDs */
  public final static Set<Integer> activeSessions = new HashSet<Integer>();
  
  /** flag, if all configured trackers are initialized */
  public static boolean initialized = false;


  /**
   * Key/value pair to pass tracking data
   */
  public static class KeyValue {
    public String key;
    public String value;


    public KeyValue (String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * converts a (varargs) List of {@link KeyValue}-Objects in a {@link Map}
   */
  public static Map<String, String> toMap (KeyValue... keyValues) {
    HashMap<String, String> map = new HashMap<String, String>();
    if (keyValues != null) {
      for (KeyValue kv : keyValues) {
        if (kv != null) {
          map.put(kv.key, kv.value);
        }
      }
    }
    return map;
  }


  /**
   * Stops tracking if no execution contexts are active
   */
  public static synchronized void stopTrackersIfIdle () {
    // Trackers end only when no session is left and init has run. The list is then dropped, so the
    // next startSession rebuilds every tracker from resources.
    if (activeSessions.isEmpty() && trackers != null && initialized) {
      for (Tracker t : trackers) {
        t.endSession();
      }
      trackers = null;
      initialized = false;
    }
  }

  /**
   * Initializes all configured trackers
   * 
   * @param context
   *                context for resolving resources
   */
  public static void initTrackers (Context context) {
    // Builds nothing while a list already exists. This method has no lock of its own; startSession
    // calls it while holding the Webbug.class lock.
    if (trackers == null) {
      List<Tracker> newTrackers = new ArrayList<Tracker>();

      // Map to cache one parsed XML config for each configured mapping XML
      HashMap<Integer, TrackingParser> xmlConfigs = new HashMap<Integer, TrackingParser>();

      String[] configuredTrackers = context.getResources().getStringArray(R.array.haf_configured_trackers);
      String[] mappingResources = context.getResources().getStringArray(R.array.haf_tracking_mapping);
      // The two arrays are paired by index: configuredTrackers[i] uses mappingResources[i]. On a
      // length mismatch the list stays empty but non-null, so later calls do not retry.
      if (configuredTrackers.length != mappingResources.length) {
        Log.e("TRACKING", "Mismatch: No. of configured trackers != no. of mapping configs! No trackers initialized!");
      } else {
        // counters for indexing into config arrays for each type of tracker
        int gaCounter = 0;
        int piwikCounter = 0;
        int httpCounter = 0;
        int atiCounter = 0;
        int firebaseCounter = 0;
        int adjustCounter = 0;
        int externalCounter = 0;

        // iterate over all configured trackers
        for (int i = 0; i < configuredTrackers.length; i++) {
          int xml = 0;
          String trackerId = configuredTrackers[i];
          String mappingXML = mappingResources[i];

          // A tracker whose mapping is missing is skipped before its counter moves. Its config
          // slot then goes to the next tracker of the same type.
          if (mappingXML != null && !"".equals(mappingXML)) {
            xml = context.getResources().getIdentifier(mappingXML, "xml", context.getPackageName());
            if (xml == 0) {
              Log.e("TRACKING", "No such mapping file: " + mappingXML + ".xml for tracker: " + trackerId + "[" + i
                      + "]");
              continue;
            }
          } else {
            Log.e("TRACKING", "No mapping file specified for tracker " + trackerId + "[" + i + "]");
            continue;
          }

          switch (trackerId) {
            case "simple":
              newTrackers.add(new TrackerEntry(new SimpleUsageTracker(), AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              break;
            case "google":
              try {
                // The post-increment takes effect even when the index is out of bounds, which is
                // why the log shows gaCounter - 1.
                String id = context.getResources().getStringArray(R.array.haf_google_analytics_ids)[gaCounter++];
                // Loaded by reflection. If the class or constructor is absent, the generic catch
                // logs it and no GA tracker is added.
                Class<? extends UsageTracker> clazz =
                    Class.forName("de.talnolor.tracking.GoogleAnalyticsUsageTracker").asSubclass(UsageTracker.class);
                Constructor<? extends UsageTracker> constr = clazz.getConstructor(Context.class, String.class);
                UsageTracker tracker = constr.newInstance(context, id);
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("TRACKING", "No tracking ID specified for GA Tracker [" + (gaCounter - 1) + "]", e);
              } catch (Exception e) {
                Log.e("TRACKING", "No valid tracking library for Google Analytics", e);
              }
              break;
            case "piwik":
              try {
                // URL and site ID must share an index, so both arrays need an entry for every
                // piwik tracker.
                String piwikUrl = context.getResources().getStringArray(R.array.haf_piwik_urls)[piwikCounter];
                int piwikId = context.getResources().getIntArray(R.array.haf_piwik_ids)[piwikCounter];
                Class<? extends UsageTracker> clazz =
                    Class.forName("de.talnolor.tracking.PiwikUsageTracker").asSubclass(UsageTracker.class);
                Constructor<? extends UsageTracker> constr =
                    clazz.getConstructor(Context.class, String.class, int.class);
                UsageTracker tracker = constr.newInstance(context, piwikUrl, piwikId);
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("TRACKING", "No URL or Site ID specified for Piwik Tracker [" + piwikCounter + "]", e);
              } catch (Exception e) {
                Log.e("TRACKING", "No valid tracking library for Piwik", e);
              }
              // Incremented after the try, whatever the outcome, so the log above uses
              // piwikCounter without subtracting 1.
              piwikCounter++;
              break;
            case "http":
              try {
                String httpUrl = context.getResources().getStringArray(R.array.haf_http_tracker_urls)[httpCounter++];
                HttpUsageTracker tracker = new HttpUsageTracker(context, httpUrl);
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("TRACKING", "No URL specified for http Tracker [" + (httpCounter - 1) + "]", e);
              }
              break;
            case "atinternet":
              try {
                String atiConfig =
                    context.getResources().getStringArray(R.array.haf_atinternet_tracker_configs)[atiCounter++];
                Class<? extends UsageTracker> clazz =
                    Class.forName("de.talnolor.tracking.ATUsageTracker").asSubclass(UsageTracker.class);
                Constructor<? extends UsageTracker> constr =
                    clazz.getConstructor(Context.class, String.class, Integer.class);
                // The ATInternet constructor takes a boxed Integer: its position among ATI
                // entries, 0 for the first.
                UsageTracker tracker = constr.newInstance(context, atiConfig, atiCounter - 1);
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("TRACKING", "No tracking config specified for ATInternet Tracker [" + (atiCounter - 1) + "]", e);
              } catch (Exception e) {
                Log.e("TRACKING", "No valid tracking library for ATInternet", e);
              }
              break;
            case "firebase":
              if (firebaseCounter >= 1) {
                Log.e("TRACKING", "Only one FirebaseTracker instance allowed");
                break;
              }
              // Counted before construction, so a failed first attempt still blocks any later
              // "firebase" entry.
              firebaseCounter++; // here to ensure the upper if-statement is always correct.
              try {
                Class<? extends FirebaseBaseTracker> clazz =
                    Class.forName("de.talnolor.tracking.FirebaseTracker").asSubclass(FirebaseBaseTracker.class);
                Constructor<? extends FirebaseBaseTracker> constr = clazz.getConstructor(Context.class);
                FirebaseBaseTracker tracker = constr.newInstance(context);
                newTrackers.add(new FirebaseTrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (Exception e) {
                Log.e("TRACKING", "No valid tracking library for Firebase Analytics", e);
              }
              break;
            case "adjust":
              if (adjustCounter >= 1) {
                Log.e("TRACKING", "Only one AdjustTracker instance allowed");
                break;
              }
              adjustCounter++; // here to ensure the upper if-statement is always correct.
              try {
                Class<? extends UsageTracker> clazz =
                    Class.forName("de.talnolor.tracking.AdjustTracker").asSubclass(UsageTracker.class);
                Constructor<? extends UsageTracker> constr =
                    clazz.getConstructor(Context.class, String.class, boolean.class);
                // A missing token or flag resource throws inside the try and is logged through the
                // generic catch.
                String token = context.getString(R.string.haf_adjust_tracker_token);
                boolean testEnv = context.getResources().getBoolean(R.bool.haf_adjust_tracker_test_environment);
                UsageTracker tracker = constr.newInstance(context, token, testEnv);
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              } catch (Exception e) {
                Log.e("TRACKING", "No valid tracking library for Adjust", e);
              }
              break;
            case "external":
              if (externalCounter >= 1) {
                Log.e("TRACKING", "Only one ExternalTracker instance allowed");
                break;
              } else {
                externalCounter++;
                // The static instance survives stopTrackersIfIdle. An ExternalTracker set on it
                // stays attached across rebuilds, though its session flag is reset.
                if (ExternalUsageTracker.instance == null) {
                  ExternalUsageTracker.instance = new ExternalUsageTracker();
                }
                UsageTracker tracker = ExternalUsageTracker.instance;
                newTrackers.add(new TrackerEntry(tracker, AppUtils.getTrackingConfig(xmlConfigs, context, xml)));
              }
              break;
            default:
              Log.e("TRACKING", "Unknown tracker type: " + trackerId);
          }

        }

      }
      // Assigned even when empty or partly filled. A non-null list blocks further rebuilds until
      // stopTrackersIfIdle clears it.
      trackers = newTrackers;
    }
  }


  /**
   * Initializes and starts a session for all configured trackers (if not done yet) and returns a {@link Integer}-session-Id,
   * that is used to end the session again.
   * 
   * 
   * @param ctx
   *          {@link Context}-object for resolving resources
   * @return the session-ID. This value should be used in {@link #endSession(int)} to signal the end of the session.
   */
  public synchronized static int startSession (Context ctx) {
    int newId;
    synchronized (Webbug.class) {
      newId = sessionCounter.getAndIncrement();
    }

    // init, if user has not disabled the tracking
    if (HomeSettings.getInstance().isTrackingEnabled() && !initialized) {
      initTrackers(ctx);
      for (Tracker t : trackers) {
        t.startSession();
      }
      initialized = true;
    }

    // Added in every case, so each returned ID needs exactly one endSession or a forceEndSession.
    activeSessions.add(newId);

    return newId;
  }


  /**
   * Removes the given session and stops the trackers if no session is active anymore
   * 
   * @param sessionID
   *                  the session-ID which was previously retrieved by {@link #startSession(Context)}
   */
  public static synchronized void endSession (int sessionID) {
    // If the session was never added or was already ended, return without cleaning up.
    if (!activeSessions.contains(sessionID)) {
      return;
    }

    activeSessions.remove(sessionID);
    stopTrackersIfIdle();
  }


  /**
   * Immediately ends all active sessions and stops the trackers.
   */
  public static synchronized void forceEndSession () {
    // Drops every holder's ID at once; their later endSession calls are ignored.
    activeSessions.clear();
    stopTrackersIfIdle();
  }


  /**
   * Sends a tracking information for an event. There is no automatically check for existing
   * sessions, so it makes sense to call this method in the scope of {@link #startSession(Context)} / {@link #endSession(int)}-calls
   * 
   * @param category
   *                 name of the event
   * @param params
   *                 list of key-/value-pairs, each one with key and value
   */
  public static synchronized void trackEvent (String category, KeyValue... params) {
    // Dropped silently when no trackers exist. toMap runs once per tracker, so each receives its
    // own map.
    if (trackers != null) {
      for (Tracker tracker : trackers) {
        tracker.trackEvent(category, toMap(params));
      }
    }
  }


  /**
   * Sends a tracking information for an event from another app. There is no automatically check for existing
   * sessions!
   *
   * @param category
   *          category name of the event
   * @param action
   *          action name of the event
   * @param params
   *          list of key-/value-pairs, each one with key and value
   */
  public static synchronized void trackExternalEvent (String category, String action, Map<String, String> params) {
    // The same params map is passed to every tracker.
    if (trackers != null) {
      for (Tracker tracker : trackers) {
        tracker.trackExternalEvent(category, action, params);
      }
    }
  }


  /**
   * Sends tracking information for a screen from another app. There is no automatically check for existing sessions.
   * You have to call {@link #startSession(Context)} / {@link #endSession(int)} or {@link #forceEndSession()} to clean up the data.
   * 
   * @param activity
   *          {@link Activity} to use for the tracking
   * @param screen
   *          category/reference name of the screen
   * @param action
   *          action/the final screen name
   * @param params
   *          list of key-/value-pairs, each one with key and value
   */
  public static synchronized void trackExternalScreen (Activity activity, String screen, String action, Map<String, String> params) {
    if (trackers != null) {
      for (Tracker tracker : trackers) {
        tracker.trackExternalScreen(activity, screen, action, params);
      }
    }
  }


  /**
   * Sends tracking information for a screen. There is no automatically check for existing sessions, so it makes sense
   * to call this method in the scope of {@link #startSession(Context)} / {@link #endSession(int)}-calls
   * 
   * @param activity
   *                 {@link Activity} to use for the tracking
   * @param category
   *                 screen-name
   * @param params
   *                 list of key-/value-pairs, each one with key and value
   */
  public static synchronized void trackScreen (Activity activity, String category, KeyValue... params) {
    if (trackers != null) {
      for (Tracker tracker : trackers) {
        // As with events, each tracker gets a freshly built map, and nothing is sent while
        // trackers is null.
        tracker.trackScreen(activity, category, toMap(params));
      }
    }
  }


}
