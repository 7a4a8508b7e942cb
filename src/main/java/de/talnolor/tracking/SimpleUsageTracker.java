/*
 * Writes every tracking call to the Android log at info level under the tag "TRACKING". Identity
 * and session calls log fixed text, while events and screens share one formatter that differs only
 * in its prefix.
 */
package de.talnolor.tracking;

import android.util.Log;

import de.talnolor.tracking.data.TrackingEntry;
import de.talnolor.tracking.data.TrackingParam;

/**
 * A simple tracker that writes the tracking data to the log.
 */
public class SimpleUsageTracker implements UsageTracker {

  @Override
  public void updateIdentity () {
    Log.i("TRACKING", "ID UPDATED");
  }


  @Override
  public void endSession () {
    Log.i("TRACKING", "SESSION END");
  }


  @Override
  public void startSession (TrackingEntry session) {
    Log.i("TRACKING", "SESSION START");
  }


  @Override
  public void trackEvent (TrackingEntry event) {
    logEntry("EVENT: ", event);
  }


  @Override
  public void trackScreen (TrackingEntry screen) {
    logEntry("SCREEN: ", screen);
  }


  public final void logEntry (String prefix, TrackingEntry entry) {
    // E.g. prefix "EVENT: ", name "login" and param user=x give "EVENT: login\n\tuser: x\n".
    StringBuilder logOutput = new StringBuilder(prefix).append(entry.getName()).append("\n");
    for (TrackingParam param : entry.getParams()) {
      logOutput.append("\t")
               .append(param.getName())
               .append(": ")
               .append(param.getValue())
               .append("\n");

    }
    Log.i("TRACKING", logOutput.toString());
  }


}
