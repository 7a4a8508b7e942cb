package app.common;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;

import l.n.a.l_2;

/**
 * 	Class that helps to monitor network status.
 */
public final class NetworkMonitor {
    /**
     *  Static initialization
     */
    public static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * 	List of callbacks to call every time network status changes.
     */
    public static final ArrayList<l_2<Boolean, l.i_2>> callbacks = new ArrayList<>();

    /**
     * 	Network connectivity manager.
     */
    public static ConnectivityManager connectivityManager;

    /**
     *	This object processes messages from ConnectivityManager.
     */
    public static final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Every callback gets true when any network becomes available.
            for (l_2<Boolean, l.i_2> cb: callbacks) {
                cb.d(true);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Every callback gets false when any single network is lost, even if another network
            // remains.
            for (l_2<Boolean, l.i_2> cb: callbacks) {
                cb.d(false);
            }
        }
    };
}
