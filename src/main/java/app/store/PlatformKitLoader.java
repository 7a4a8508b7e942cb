/*
 * Builds the StoreLauncher implementation by reflection from a fixed class name, once, when the
 * class is initialized. A missing class, a wrong type or a failing constructor makes that
 * initialization fail.
 */
package app.store;

public final class PlatformKitLoader {

    public static final StoreLauncher platformKit;

    static {
        try {
            platformKit = Class.forName("de.talnolor.platform.PlatformKitImpl")
                    .asSubclass(StoreLauncher.class)
                    .newInstance();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
