package app.push;

public interface StateListener {

    /**
     * The wait time is given in seconds.
     */
    void onStateChanged(boolean isConnected, int connectionWaitTimeSec);
}
