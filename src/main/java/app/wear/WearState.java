package app.wear;

/**
 * What is known of the paired watch: whether a watch with the app is reachable.
 */
public final class WearState {
    public static volatile boolean deviceAvailable;

    private WearState() {
    }
}
