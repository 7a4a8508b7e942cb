package app.push.subscription.test;

/**
 * Switches for testing the app against its offline data.
 */
public final class TestFlags {
    /**
     * Whether the offline data is to be used; off in normal use.
     */
    public static boolean enabled;

    /**
     * Whether this is a build for quality assurance; off in normal use.
     */
    public static boolean isQA;

    private TestFlags() {
    }
}
