/*
 * Base for history keys: two keys match when both their kind and their keyHash agree.
 */
package app.history.key;

public abstract class HistoryKey {

    public final int kind;

    public HistoryKey(int kind) {
        this.kind = kind;
    }

    public boolean matches(HistoryKey other) {
        return kind == other.kind && keyHash() == other.keyHash();
    }

    public abstract long keyHash();
}
