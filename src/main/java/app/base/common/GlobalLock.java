package app.base.common;

/**
 * One lock object for work that must not run while another part of the app changes shared
 * state; holders synchronize on {@link #get()}.
 */
public final class GlobalLock {

    public static final Object LOCK = new Object();

    private GlobalLock() {
    }

    public static Object get() {
        return LOCK;
    }
}
