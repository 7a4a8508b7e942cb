/*
 * Kind 0 key whose keyHash is always 0, so any two instances match.
 */
package app.history.key;

public class EmptyKey extends HistoryKey {

    @Override
    public long keyHash() {
        return 0;
    }

    protected EmptyKey() {
        super(0);
    }
}
