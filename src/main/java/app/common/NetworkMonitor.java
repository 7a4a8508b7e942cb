package app.common;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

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
    public static final ArrayList<Function1<Boolean, kotlin.Unit>> callbacks = new ArrayList<>();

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
            for (Function1<Boolean, kotlin.Unit> cb: callbacks) {
                cb.invoke(true);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Every callback gets false when any single network is lost, even if another network
            // remains.
            for (Function1<Boolean, kotlin.Unit> cb: callbacks) {
                cb.invoke(false);
            }
        }
    };
}
