/*
 * Logs every navigation callback under the tag NavigationListener: state changes at error level,
 * and progress and events at info level.
 */
package app.navigation.log;

import android.util.Log;

import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.StateListener;

public class NavigationEventLogger implements NavigationListener, StateListener {
    @Override
    public void onStateChanged(StartState state, String s) {
        // the message is logged alongside the state
        Log.e("NavigationListener", "onNavigationError: errorType " + state + ", message " + s);
    }

    @Override
    public void onProgress(int sectionNr, int stopNr) {
        // Logs under the label onConnectionIndexChanged, with sectionNr written as sectionIndex
        // and stopNr as stopIndex.
        Log.i("NavigationListener", "onConnectionIndexChanged: sectionIndex " + sectionNr + ", stopIndex " + stopNr);
    }

    @Override
    public boolean onEvent(NavigationEvent eventData) {
        Log.i("NavigationListener", "onNavigationStatusChanged " + eventData);
        return true;
    }
}
