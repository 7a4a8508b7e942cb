/*
 * A ConnectionHolder singleton with no state; the private constructor leaves INSTANCE as the only
 * instance.
 */
package app.util;

import app.core.holder.ConnectionHolder;

public final class EmptyConnectionHolder implements ConnectionHolder {
    public static final EmptyConnectionHolder INSTANCE = new EmptyConnectionHolder();
    private EmptyConnectionHolder() {

    }
}
