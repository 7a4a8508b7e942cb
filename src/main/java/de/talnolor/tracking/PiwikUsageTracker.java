/*
 * Adapts UsageTracker calls to the Piwik library's tracker, which the constructor builds from a
 * site URL and site id together with the app version. startSession sends platform, OS and app
 * version as visit-scope custom variables and saves a snapshot of tracker details to private
 * preferences. trackEvent packs an entry's parameters into one action string under the entry name
 * as category. trackScreen sends the name as both path and title, with the parameters as
 * screen-scope custom variables.
 */
package de.talnolor.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.talnolor.tracking.data.TrackingEntry;
import de.talnolor.tracking.data.TrackingParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import m.a.a.a;
import m.a.a.c_2;
import m.a.a.d;
import m.a.a.e;
import m.a.a.g.b;

/**
 * This is a wrapper around the Piwik library.
 */
public class PiwikUsageTracker implements UsageTracker {

  public final d tracker;
  public final String appVersion;
  public final SharedPreferences prefs;

  public PiwikUsageTracker (Context context, String siteUrl, int siteId) {
    e config = new e(siteUrl, siteId, "Default Tracker");
    a newInstance = a.b(context);
    
    String fullDomain = config.d;
    if (fullDomain == null) {
        fullDomain = String.format("https://%s/", newInstance.b.getPackageName());
    }
    config.d = fullDomain;
    
    this.tracker = new d(newInstance, config);

    // Stays "unknown" when the package lookup fails.
    String appVersion = "unknown";
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      appVersion = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    this.appVersion = appVersion;


    // store some session info for debugging
    prefs = context.getSharedPreferences("haf_debug_runtime_info_PIWIK", Context.MODE_PRIVATE);
    
  }


  @Override
  public void updateIdentity () {
    // Each call makes a fresh random id, so every identity update starts a new user, kept both in
    // the tracker and under "tracker.userid" in its preferences.
    String newId = UUID.randomUUID().toString();
  
    tracker.i.c(m.a.a.b.USER_ID, newId);
  
    // Save the new ID to the shared preferences
    tracker.a().edit().putString("tracker.userid", newId).apply();
  }


  @Override
  public void endSession () {
    if (!tracker.m_3) {
      // The cast needs tracker.f to be this dispatcher type, or it throws ClassCastException.
      m.a.a.f.a dispatcher = (m.a.a.f.a) tracker.f;
      if (!dispatcher.a()) {
        dispatcher.i = 0;
        dispatcher.c.release();
      }
    }
  }


  @Override
  public void startSession (TrackingEntry session) {
    // Written while holding the lock on tracker.e.
    synchronized (tracker.e) {
      tracker.l = 0L;
    }

    // track platform, OS version and app version as visit scope custom variables
    b customVars = new b();
    // Visit-scope slots 1 to 3 are fixed here; trackScreen also numbers from 1, but in screen
    // scope.
    customVars.a(1, "Platform", "Android");
    customVars.a(2, "OS version", Build.VERSION.RELEASE);
    customVars.a(3, "App version", appVersion);

    c_2 v = new c_2();
    v.c(m.a.a.b.VISIT_SCOPE_CUSTOM_VARIABLES, customVars.toString());
    tracker.d(v);
    

    // apply() writes asynchronously; this copy is for debugging only.
    prefs.edit()
            .putString("Name", tracker.g)
            .putString("UserId", tracker.i.a(m.a.a.b.USER_ID))
            .putString("VisitorId", tracker.i.a(m.a.a.b.VISITOR_ID))
            .putString("APIUrl", tracker.b_4)
            .apply();
  }


  @Override
  public void trackEvent (TrackingEntry event) {
    StringBuilder paramSB = new StringBuilder();
    List<TrackingParam> params = event.getParams();
    
    String value;
    
    // No params give "-", one param gives only its value with the name dropped, more give e.g. "a:
    // 1; b: 2".
    if (params.size() == 0) {
      value = "-";
    }
    else if (params.size() == 1) {
      value = params.get(0).getValue();
    }
    else {
      for (int i=0; i<params.size(); i++) {
        TrackingParam p = params.get(i);
        
        if (i > 0) {
          paramSB.append("; ");
        }
        paramSB.append(p.getName());
        paramSB.append(": ");
        paramSB.append(p.getValue());
      }
      value = paramSB.toString().trim();
    }
    
    m.a.a.g.c_2 helper = new m.a.a.g.c_2();
    String category = event.getName();
    c_2 eventData = new c_2(helper.a_4);
    // URL_PATH and EVENT_NAME are set to null explicitly, so only category and action carry data.
    eventData.c(m.a.a.b.URL_PATH, null);
    eventData.c(m.a.a.b.EVENT_CATEGORY, category);
    eventData.c(m.a.a.b.EVENT_ACTION, value);
    eventData.c(m.a.a.b.EVENT_NAME, null);
    tracker.d(eventData);
  }


  @Override
  public void trackScreen (TrackingEntry screen) {
    m.a.a.g.c_2 helper = new m.a.a.g.c_2();
    
    String path = screen.getName();
    b customVars = new b();
    Map<Integer, String> headers = new HashMap<Integer, String>();
    String title = screen.getName();

    // use screen params as (ordered) custom variables
    for (int i=0; i < screen.getParams().size(); i++) {
      TrackingParam param = screen.getParams().get(i);
      // Slots follow list order starting at 1, e.g. the third param goes to slot 3.
      customVars.a(i + 1, param.getName(), param.getValue());
    }

    // Only null is rejected, and only after the parameters have been read; an empty name passes.
    if (path == null) {
      throw new IllegalArgumentException("Screen tracking requires a non-empty path");
    }
    c_2 screenData = new c_2(helper.a_4);
    screenData.c(m.a.a.b.URL_PATH, path);
    screenData.c(m.a.a.b.ACTION_NAME, title);
    screenData.c(m.a.a.b.CAMPAIGN_NAME, null);
    screenData.c(m.a.a.b.CAMPAIGN_KEYWORD, null);
    // The screen-scope variable is only sent when the screen had at least one param.
    if (customVars.a_4.size() > 0) {
      screenData.c(m.a.a.b.SCREEN_SCOPE_CUSTOM_VARIABLES, customVars.toString());
    }
    for (Map.Entry<Integer, String> header : headers.entrySet()) {
      m.a.a.g.a.a(screenData, header.getKey(), header.getValue());
    }

    tracker.d(screenData);
  }

  

}
